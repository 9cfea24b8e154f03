package com.bralatix.sdk.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.search.SearchEngine;

/**
 * One kind of proxy: claims the proxy ids, URLs and search document ids it knows, and maps between
 * them; a mapping it cannot make gives null.
 */
public abstract class ProxyType extends ConfiguredElement {
	protected ProxyType(Configuration configuration) {
		super(configuration);
	}

	public abstract boolean claimsProxyId(Context context, String proxyId);

	public abstract boolean claimsUrl(Context context, String url);

	public abstract boolean claimsDocumentId(Context context, SearchEngine engine, String documentId);

	public abstract String getUrlForProxyId(Context context, String proxyId);

	public abstract String getProxyIdForUrl(Context context, String url);

	public abstract String getProxyIdForDocumentId(Context context, SearchEngine engine, String documentId);

	public abstract String getDocumentIdForProxyId(Context context, SearchEngine engine, String proxyId);
}
