package com.bralatix.sdk.view;

import com.bralatix.sdk.UserAgent;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;

/** How a view action shows in a page: for items, entries, the view, or as a tool (mode 0 hides it). */
public interface ViewActionDisplay {
	/** The user agent's window features under featuresKey, else width and height, else its new-entry specs. */
	static String findWindowFeatures(UserAgent ua, String featuresKey, String widthKey, String heightKey) {
		String features = SimpleProperties.loadString(ua, featuresKey);
		if (features != null) {
			return features;
		}
		String w = SimpleProperties.loadString(ua, widthKey), h = SimpleProperties.loadString(ua, heightKey);
		return w == null || h == null ? ua.getNewEntrySpecs() : "width=" + w + ",height=" + h + ",resizable=yes,scrollbars=yes";
	}

	boolean showForItems();

	boolean showForEntries();

	boolean showForView();

	int showToolMode();

	String getItemDisplayName();

	String getEntryDisplayName();

	String getViewDisplayName();

	String getToolDisplayName();

	String getWindowUrl();

	String getWindowFeatures();

	String getWindowName();

	String getJavascript(String opttype);

	boolean getUseGwtAction();

	String getGwtActionKey();

	/** The properties the GWT client launches the action with (empty unless getUseGwtAction()). */
	GetPutProperty getGwtActionProperties();
}
