package com.bralatix.sdk;

/** A request URL that can be changed. */
public interface TractionUrl extends CTractionUrl {
	/** Sets a parameter; null removes it. */
	void setParameter(String name, String value);

	void setType(String type);

	/** 0: the URL as is; 1: with the scheme and host of the server. */
	void setFullyQualifyMode(int mode);

	void removeRec();

	/** Keeps the parameter (e.g. h_referer) in the URLs made from this one. */
	void keepParameter(String name);

	/** Makes the parameter sticky: the pages reached from this URL carry it on. */
	void stickParameter(String name);
}
