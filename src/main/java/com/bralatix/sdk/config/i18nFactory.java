package com.bralatix.sdk.config;

import com.bralatix.sdk.TractionLocale;

/** Localized strings, in bundles of named keys. */
public interface i18nFactory {
	/** The string for key in the bundle, in locale (null for the source language); null if there is none. */
	String getString(String bundle, String key, TractionLocale locale);
}
