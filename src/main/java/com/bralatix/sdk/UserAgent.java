package com.bralatix.sdk;

import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;

import java.util.Set;

/**
 * A configured kind of browser or client, as told by its User-Agent header.
 */
public class UserAgent extends ConfiguredElement implements GetProperty {
	public UserAgent(Configuration config) {
		super(config);
	}

	/** The skin that this kind of client always gets, or null. */
	public String getSkin() {
		return getConfiguration().getProperty("skin");
	}

	@Override
	public String getProperty(String name) {
		return getConfiguration().getProperty(name);
	}

	@Override
	public Set<String> getPropertyNames() {
		return getConfiguration().getPropertyNames();
	}

	/** The window features of a new-entry window. */
	public String getNewEntrySpecs() {
		return SimpleProperties.loadString(this, "newentry_specs", "width=800,height=600,resizable=yes,scrollbars=yes");
	}

	public boolean supportsRichTextEditing() {
		return SimpleProperties.loadBoolean(this, "richtext", true);
	}

	/** The URL of the JavaScript for this kind of client. */
	public String getJavaScriptURL() {
		return SimpleProperties.loadString(this, "javascript_url", "/images/modern/js/useragent.js");
	}
}
