package com.bralatix.sdk.view;

import com.bralatix.sdk.util.TextFormat;

/** A heading that starts an item of an entry, for a table of contents; level is 1-6, relative to the minimum level shown. */
public record Heading(int itemId, int level, int minimumLevel, String text, TextFormat textFormat) {
}
