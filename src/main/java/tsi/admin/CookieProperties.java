package tsi.admin;

import com.bralatix.sdk.skin.Skin;

import tsi.config.ConfigurationManager;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;

/**
 * The preferences a browser keeps in cookies: the cookie "skin" names the skin its reader chose.
 */
public final class CookieProperties {
	private static final String SKIN_COOKIE = "skin";

	private final String skinName;

	public CookieProperties(TsiServletRequest req) {
		this.skinName = req.getCookie(SKIN_COOKIE);
	}

	public static boolean isSkinFromCookie(TsiServletRequest req, TsiServletResponse res) {
		return req.getCookie(SKIN_COOKIE) != null;
	}

	/** The skin the cookie chose, or null. */
	public Skin getSkinOverride(Context_ ctx) {
		return this.skinName == null ? null : getSkin(ctx);
	}

	/** The skin the cookie chose, else the default skin. */
	public Skin getSkin(Context_ ctx) {
		return ConfigurationManager.getNormalSkinFactory().getSkinOrDefault(ctx, this.skinName,
				Skin.SelectionSource.PREFERENCE);
	}
}
