package com.bralatix.sdk.util.html;

/** One option of a select list: the text shown and the value sent. */
public record SelectOption(String getLabel, String getValue) {
}
