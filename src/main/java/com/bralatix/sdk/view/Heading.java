package com.bralatix.sdk.view;

/** A heading that starts an item of an entry, for a table of contents; level is 1-6, relative to the minimum level shown. */
public record Heading(int itemId, int level, int minimumLevel, String text) {
}
