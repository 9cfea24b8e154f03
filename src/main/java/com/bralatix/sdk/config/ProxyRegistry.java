/*
 * Interface over the proxy types that finds which type owns a proxy id, URL or search document id,
 * and converts between the three forms.
 */
package com.bralatix.sdk.config;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.search.SearchEngine;

/** The proxy types, and the mappings between proxy ids, URLs and search document ids. */
public interface ProxyRegistry {
	ProxyType getProxyType(String type);

	ProxyType getProxyTypeForProxyId(Context context, String proxyId);

	ProxyType getProxyTypeForUrl(Context context, String url);

	/**
	 * Each method that works on a search document id also takes the SearchEngine, as ProxyType's
	 * matching methods do.
	 */
	ProxyType getProxyTypeForDocumentId(Context context, SearchEngine engine, String documentId);

	String getUrlForProxyId(Context context, String proxyId);

	String getProxyIdForUrl(Context context, String url);

	String getProxyIdForDocumentId(Context context, SearchEngine engine, String documentId);

	String getDocumentIdForProxyId(Context context, SearchEngine engine, String proxyId);
}
