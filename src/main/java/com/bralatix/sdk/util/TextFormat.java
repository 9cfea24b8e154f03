package com.bralatix.sdk.util;

/** The format of rendered text. */
public enum TextFormat {
	TEXT_ONLY, HTML
}
