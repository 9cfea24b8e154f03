package com.bralatix.sdk.skin;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.props.SimpleProperties;

/** The look of the pages, configured by name in the skins or digests folder. */
public class Skin extends ConfiguredElement {
	/** What chose a skin. */
	public enum SelectionSource {
		REQUESTED, USER_AGENT, PREFERENCE, PROJECT
	}

	public Skin(Configuration configuration) {
		super(configuration);
	}

	/** False ("supported=false") for a skin that browsers can no longer show; its "replacement" is used instead. */
	public boolean isSupportedByBrowser() {
		return SimpleProperties.loadBoolean(getConfiguration(), "supported", true);
	}

	public boolean isGwtRpcSkin() {
		return SimpleProperties.loadBoolean(getConfiguration(), "gwtrpc", false);
	}

	/** The name of the skin that GWT RPC requests use with this one, or null. */
	public String getGwtRpcSkin() {
		return SimpleProperties.loadString(getConfiguration(), "gwtrpcskin");
	}
}
