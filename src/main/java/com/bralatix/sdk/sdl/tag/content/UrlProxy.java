/*
 * Resolves the proxy named by a request parameter, but only when a selected search engine with an
 * engine is available. getProxy reads the URL parameter named by the "param" attribute, which
 * defaults to "proxyid". It then calls getOrSetSelectedEngine, which first tries to build and
 * store a selection from the "engine" attribute or URL parameter, and otherwise falls back to a
 * selection already in the scope. Each missing value yields null, and lookup failures are logged
 * rather than thrown.
 */
package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Proxy;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.query.tag.ProxyTag;
import com.bralatix.sdk.sdl.MissingObjectException;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.search.SearchEngine;
import com.bralatix.search.shared.tag.SearchEngineTag;

/**
 * <p>
 * This tag will retrieve the Proxy whose id is given as a parameter of the request.
 * If possible, it will restore the selected SearchEngine to the Scope. If no SearchEngine can be found, this tag will not work.
 * </p>
 * @see SearchEngineTag.SelectedSearchEngine
 * @see Proxy
 */
public final class UrlProxy extends ProxyTag {

	private static final String ATTR_NAME_PARAM = "param";

	private static final String ATTR_ENGINE_NAME = "engine";

	/**
	 * Returns the selection just built from the attribute or URL; if none was built, returns
	 * whatever the scope already holds, which may be null.
	 */
	public static final SearchEngineTag.SelectedSearchEngine getOrSetSelectedEngine(final Tag tag, final Scope s) {
		final SearchEngineTag.SelectedSearchEngine current = setSelectedSearchEngine(tag, s);

		if (current == null) {
			return s.getCurrent(SearchEngineTag.SelectedSearchEngine.class);
		}
		return current;
	}

	public static final SearchEngineTag.SelectedSearchEngine setSelectedSearchEngine(final Tag tag, final Scope s) {
		// The "engine" attribute wins, and the original URL's "engine" parameter is its default,
		// so engineName is null only when neither is given.
		final String engineName = tag.getAttributeValue(ATTR_ENGINE_NAME, s, s.getContext().getOriginalUrl().getParameter("engine"));

		if (engineName == null) {
			return null;
		}

		final SearchEngine engine = ServerConfiguration.getInstance().getSearchFactory().getSearchEngine(engineName);
		if (engine == null) {
			return null;
		}

		// The new selection is stored in the scope before it is returned, so later tags in the
		// same scope can read it.
		final SearchEngineTag.SelectedSearchEngine selectedEngine = new SearchEngineTag.SelectedSearchEngine(engine, true);
		SearchEngineTag.setCurrentSelectedSearchEngine(s, selectedEngine);
		return selectedEngine;
	}

	/**
	 * Constructor
	 */
	public UrlProxy(final Configuration config) {
		super(config);
	}

	@Override
	protected final Proxy getProxy(final Scope s) {
		final String paramName = getAttributeValue(ATTR_NAME_PARAM, s, "proxyid");
		final String proxyId = s.getContext().getUrl().getParameter(paramName);
		if (proxyId == null) {
			return null;
		}

		final SearchEngineTag.SelectedSearchEngine engine = getOrSetSelectedEngine(this, s);
		if (engine == null) {
			logMissingObjectWarning(s, new MissingObjectException("Failed to retrieve or resolve a SearchEngineTag.SelectedSearchEngine."));
			return null;
		}

		if (engine.getEngine() == null) {
			logMissingObjectWarning(s, new MissingObjectException("SearchEngineTag.SelectedSearchEngine had no SearchEngine."));
			return null;
		}

		try {
			return Proxy.fromProxyId(s.getContext(), proxyId);
		} catch (final Exception e) {
			// Any exception from the lookup, checked or not, is logged with the proxy id and
			// engine, and null is returned instead.
			logUnexpectedProxyRetrievalError(e, "ID " + proxyId + " / " + engine.getEngine());
			return null;
		}
	}
}
