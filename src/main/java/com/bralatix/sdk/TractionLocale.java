package com.bralatix.sdk;

import java.util.Locale;

/** A language that localized strings and property values can be given in. */
public final class TractionLocale {
	private final Locale locale;

	public TractionLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return this.locale;
	}

	@Override
	public String toString() {
		return this.locale.toString();
	}
}
