package tsi.ui;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** One page of an admin handler, configured under handlers/. */
public class AdminHandlerPage extends ConfiguredElement {
	public AdminHandlerPage(Configuration config) {
		super(config);
	}
}
