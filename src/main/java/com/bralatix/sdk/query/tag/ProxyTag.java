package com.bralatix.sdk.query.tag;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Proxy;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.BooleanScopeTag;
import com.bralatix.sdk.util.log.Debug;

/** Runs its body with the proxy that getProxy finds as the current Proxy; without one the body is skipped. */
public abstract class ProxyTag extends BooleanScopeTag {
	public ProxyTag(Configuration config) {
		super(config);
	}

	protected abstract Proxy getProxy(Scope scope);

	@Override
	public boolean isTrue(Scope scope) {
		Proxy proxy = getProxy(scope);
		if (proxy != null) {
			scope.setCurrent(Proxy.class, proxy);
		}
		return proxy != null;
	}

	protected final void logUnexpectedProxyRetrievalError(Exception e, String what) {
		Debug.logError(e, "Unexpected error retrieving the proxy " + what + " in " + this);
	}
}
