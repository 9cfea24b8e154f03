/*
 * Wraps a bootstrap configuration fixed at construction, so that a subclass, such as the anonymous
 * one NormalSkinFactory builds, can replace one getter while delegate() keeps returning the
 * wrapped one.
 */
package tsi.config;

import com.bralatix.sdk.config.JavascriptFactory;

/** Forwards to the configuration given at construction; subclasses override single getters. */
public class StaticForwardingBootstrapConfiguration extends ForwardingBootstrapConfiguration {
	private final BootstrapConfiguration_ current;

	public StaticForwardingBootstrapConfiguration(BootstrapConfiguration_ current) {
		this.current = current;
	}

	@Override
	protected final BootstrapConfiguration_ delegate() {
		return this.current;
	}

	@Override
	public JavascriptFactory getJavascriptFactory() {
		return this.current.getJavascriptFactory();
	}
}
