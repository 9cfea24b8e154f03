/*
 * Picks the skin for a request in priority order. First comes a skin named in the URL ("skin",
 * then "digest"). Next, for digest views, the digest version of the user's preferred skin. Then a
 * user agent's special skin, unless a cookie chose the skin. Last, the single project's override
 * skin or the cookie-stored preference. If the chosen skin is not supported by the browser, the
 * normal skin factory supplies a replacement. The chooser is a stateless singleton whose helpers
 * reach the skin factories through ConfigurationManager.
 */
package tsi.config;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.ProjectSettings;
import com.bralatix.sdk.UserAgent;
import com.bralatix.sdk.skin.Skin;

import tsi.admin.CookieProperties;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;

public final class DefaultSkinChooser implements SkinChooser {

	private static final DefaultSkinChooser INSTANCE = new DefaultSkinChooser();

	public static final DefaultSkinChooser getInstance(){
		return INSTANCE;
	}

	public static final String getSkinOverrideByUserAgent(Context_ ctx){
		return getSkinOverrideByUserAgent(ctx.req, ctx.res, ctx.getUserAgent());
	}

	public static final String getSkinOverrideByUserAgent(TsiServletRequest req, TsiServletResponse res){
		return getSkinOverrideByUserAgent(req, res, null);
	}

	private static final String getSkinOverrideByUserAgent(TsiServletRequest req, TsiServletResponse res, UserAgent ua){
		// With no UserAgent given, it is looked up from the request. A skin chosen by cookie beats
		// the agent's special skin, so the result is then null.
		if(null == ua){
			ua = ConfigurationManager.getUserAgentManager().getUserAgent(req);
		}
		String specialUserAgentSkin = ua.getSkin();
		if(null != specialUserAgentSkin){
			if(CookieProperties.isSkinFromCookie(req, res)){
				return null;  // It's overridden so return null
			} else {
				return specialUserAgentSkin;
			}
		} else {
			return null;
		}
	}

	public static final Skin getExplicitlyRequestedSkin(Context_ ctx){

		// Normal one...
		String urlSkinName = ctx.req.getUrlspec().getParam("skin");
		// "skin" wins over "digest" when both are present: ?skin=a&digest=b asks the normal
		// factory for "a".
		if(null != urlSkinName){
			return normalSkinFactory().getSkinOrDefault(ctx, urlSkinName, Skin.SelectionSource.REQUESTED);
		} else {
			// Try the digest version then
			urlSkinName = ctx.req.getUrlspec().getParam("digest");
			if(null != urlSkinName){
				return digestSkinFactory().getSkinOrDefault(ctx, urlSkinName, Skin.SelectionSource.REQUESTED);
			} else {
				return null;
			}
		}
	}

	public static final Skin getImpliedDigestSkin(Context_ ctx, String viewType){
		// Only the "digest_html" and "digest_text" view types imply a digest skin.
		if("digest_html".equals(viewType) || "digest_text".equals(viewType)){
			// Return the digest version of their preferred skin
			return ctx.user().getUserDataInterpreter().getDigest(ctx);
		} else {
			return null;
		}
	}

	public static final Skin getUserAgentDefaultSkin(Context_ ctx){
		String specialUserAgentSkin = getSkinOverrideByUserAgent(ctx);
		if(null != specialUserAgentSkin){
			return normalSkinFactory().getSkinOrDefault(ctx, specialUserAgentSkin, Skin.SelectionSource.USER_AGENT);
		} else {
			return null;
		}
	}

	public static final Skin getPreferredSkin(Context_ ctx, String viewType){
		CookieProperties cp = ctx.getCookieProperties();
		Skin projectOrOverride = getProjectOrOverrideSkin(ctx, viewType, cp);
		if(null == projectOrOverride){
			return cp.getSkin(ctx);
		} else {
			return projectOrOverride;
		}
	}

	/**
	 * A project skin applies only when the view is not an all-projects view, the request targets
	 * exactly one project, and that project's settings mark a skin override. A cookie override
	 * whose name differs from the project skin wins. For example, project "blue" with cookie
	 * override "plain" gives "plain", while a cookie of "blue" or none gives the project skin. A
	 * project with no skin yields the cookie override, which may be null.
	 */
	private static final Skin getProjectOrOverrideSkin(Context_ ctx, String viewType, CookieProperties cp){

		// All-projects views never use a project skin
		if(ConfigurationManager.getViewFactory().isAllProjectsView(viewType)){
			return null;
		}

		CJournalRequest jreq = ctx.getDefaultJournalRequest();
		Project project = jreq.getOnlyProject();
		if(null != project){
			ProjectSettings settings = project.getSettings();
			if(settings.isSkinOverride()){
				Skin projectSkin = settings.getSkin(ctx);

				// If there is a custom skin type and it's disallowed by their preferences then
				// fall back...
				Skin cookieOverride = cp.getSkinOverride(ctx);
				if(null != projectSkin){
					if(null != cookieOverride && !projectSkin.getName().equals(cookieOverride.getName())){
						return cookieOverride;  // Fall back to this
					} else {
						return projectSkin;  // Project skin is OK
					}
				} else {
					return cookieOverride;
				}

			} else {
				return null;  // Project isn't marked with a skin override
			}
		} else {
			return null;  // No single project, so it's not applicable
		}
	}

	private static final NormalSkinFactory normalSkinFactory(){
		return ConfigurationManager.getNormalSkinFactory();
	}

	private static final DigestSkinFactory digestSkinFactory(){
		return ConfigurationManager.getDigestSkinFactory();
	}

	private DefaultSkinChooser(){}

	@Override
	public final Skin getSkin(Context_ ctx, String viewType){
		Skin skin;

		// Use the first explicitly-requested skin, either for the main skin or digest
		skin = getExplicitlyRequestedSkin(ctx);

		// Implied digest skin
		if(null == skin){
			skin = getImpliedDigestSkin(ctx, viewType);
		}

		// Default for user agent, if there is one
		if(null == skin){
			skin = getUserAgentDefaultSkin(ctx);
		}

		// Regular / preferred
		if(null == skin){
			skin = getPreferredSkin(ctx, viewType);
		}
		// The browser check runs last, whichever step picked the skin.
		if(!skin.isSupportedByBrowser()){
			skin = normalSkinFactory().getReplacementSkin(ctx, skin);
		}
		return skin;
	}

	@Override
	public final Skin getGwtRpcSkin(Skin mainSkin){
		String gwtRpcSkinName = mainSkin.getGwtRpcSkin();
		// Null when the main skin names no GWT RPC skin. Otherwise the named one is resolved
		// against the main skin.
		if(null == gwtRpcSkinName){
			return null;
		} else {
			return normalSkinFactory().getGwtRpcSkinOrDefault(mainSkin, gwtRpcSkinName);
		}
	}
}
