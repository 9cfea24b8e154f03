package com.bralatix.sdk.util.html;

import java.util.Collection;

/** A labelled group of select options. */
public record SelectOptionGroup(String getLabel, String getValue, Collection<?> getOptions) {
}
