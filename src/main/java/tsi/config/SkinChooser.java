package tsi.config;

import com.bralatix.sdk.skin.Skin;

import tsi.sdk.Context_;

/** Chooses the skin of a request. */
public interface SkinChooser {
	Skin getSkin(Context_ ctx, String viewType);

	/** The skin for GWT RPC requests made from pages in the main skin, or null for the main skin itself. */
	Skin getGwtRpcSkin(Skin mainSkin);
}
