package com.bralatix.sdk.query.tag;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Proxy;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.util.log.Debug;

import java.io.IOException;
import java.io.PrintWriter;

/** Runs its body with the proxy that getProxy finds as the current Proxy; without one the body is skipped. */
public abstract class ProxyTag extends Tag {
	public ProxyTag(Configuration config) {
		super(config);
	}

	protected abstract Proxy getProxy(Scope scope);

	@Override
	public void eval(Scope scope, PrintWriter out) throws IOException {
		Scope s = scope.create(this);
		Proxy proxy = getProxy(s);
		if (proxy != null) {
			s.setCurrent(Proxy.class, proxy);
			evalBody(s, out);
		}
	}

	protected final void logUnexpectedProxyRetrievalError(Exception e, String what) {
		Debug.logError(e, "Unexpected error retrieving the proxy " + what + " in " + this);
	}
}
