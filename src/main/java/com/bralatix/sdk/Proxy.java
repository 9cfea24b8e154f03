package com.bralatix.sdk;

import com.bralatix.sdk.config.ProxyType;

import tsi.config.ConfigurationManager;

/** An outside document that the server shows through a proxy type, by its proxy id. */
public record Proxy(ProxyType getType, String getUrl) {
	/** The proxy of the type that claims the id; NotFoundMessageException when none does. */
	public static Proxy fromProxyId(Context context, String proxyId) {
		ProxyType type = ConfigurationManager.getProxyRegistry().getProxyTypeForProxyId(context, proxyId);
		if (type == null) {
			throw new NotFoundMessageException("No proxy type claims the proxy id " + proxyId);
		}
		return new Proxy(type, type.getUrlForProxyId(context, proxyId));
	}
}
