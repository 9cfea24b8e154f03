package tsi.sdk;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionSecurityManager;
import com.bralatix.sdk.UserAgent;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlFactory;
import com.bralatix.sdk.view.ViewAssembly;

import core.traction.journal.atom.User_;

import tsi.admin.CookieProperties;
import tsi.config.ConfigurationManager;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.sdl.GlobalScope_;

/**
 * The context of one request, run as the request's user with that user's rights.
 */
public final class Context_ implements Context {
	public final TsiServletRequest req;
	public final TsiServletResponse res;
	private UserAgent userAgent;
	private CookieProperties cookieProperties;
	private JournalRequest_ defaultJournalRequest;
	private Scope currentScope;
	private ViewAssembly viewAssembly;

	public Context_(TsiServletRequest req, TsiServletResponse res) {
		this.req = req;
		this.res = res;
	}

	public User_ user() {
		return this.req.getUser();
	}

	@Override
	public User_ getUser() {
		return user();
	}

	@Override
	public TractionSecurityManager getSecurityManager() {
		return user().createSecurityManager();
	}

	@Override
	public TsiServletRequest getRequest() {
		return this.req;
	}

	@Override
	public SdlFactory getSdlFactory() {
		return ConfigurationManager.getSdlFactory();
	}

	/** The scope that templates of this request evaluate in; at first the request's global scope. */
	@Override
	public Scope getCurrentScope() {
		if (this.currentScope == null) {
			this.currentScope = new GlobalScope_(null, this, null);
		}
		return this.currentScope;
	}

	public void setCurrentScope(Scope scope) {
		this.currentScope = scope;
	}

	@Override
	public ViewAssembly getViewAssembly() {
		return this.viewAssembly;
	}

	public void setViewAssembly(ViewAssembly viewAssembly) {
		this.viewAssembly = viewAssembly;
	}

	public UserAgent getUserAgent() {
		if (this.userAgent == null) {
			this.userAgent = ConfigurationManager.getUserAgentManager().getUserAgent(this.req);
		}
		return this.userAgent;
	}

	public CookieProperties getCookieProperties() {
		if (this.cookieProperties == null) {
			this.cookieProperties = new CookieProperties(this.req);
		}
		return this.cookieProperties;
	}

	/** The journal request of the request's own URL. */
	public JournalRequest_ getDefaultJournalRequest() {
		if (this.defaultJournalRequest == null) {
			this.defaultJournalRequest = new JournalRequest_(this);
		}
		return this.defaultJournalRequest;
	}
}
