/*
 * Holds the state of one servlet request and response pair and hands out SDK objects bound to it.
 * The constructor links itself back onto the request through req.ctx, so code that holds only the
 * request can reach it. The user agent, cookie properties, default journal request and current
 * scope are built lazily on first use and then reused for the rest of the request. The journal,
 * URL wrapper, factories and security manager are created fresh on each call from the request and
 * its user.
 */
package tsi.sdk;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.Personal;
import com.bralatix.sdk.TractionSecurityManager;
import com.bralatix.sdk.UserAgent;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlFactory;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewAssembly;
import com.bralatix.sdk.view.ViewCompleteException;
import com.bralatix.sdk.view.ViewGenUtil;

import core.traction.Engine;
import core.traction.journal.atom.User_;
import core.traction.sdk.UserContext;

import tsi.admin.CookieProperties;
import tsi.config.ConfigurationManager;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.io.TsiOutputStream;
import tsi.sdk.sdl.GlobalScope_;
import tsi.view.URLspec;

/**
 * The context of one request, run as the request's user with that user's rights.
 */
public final class Context_ implements Context, UserContext {
	public final TsiServletRequest req;
	public final TsiServletResponse res;
	/** The request's URL, as rapid-selector lookups read it. */
	public final URLspec urlspec;
	private UserAgent userAgent;
	private CookieProperties cookieProperties;
	private JournalRequest_ defaultJournalRequest;
	private Scope currentScope;
	private ViewAssembly viewAssembly;
	private TractionView view;

	public Context_(TsiServletRequest req, TsiServletResponse res) {
		this.req = req;
		this.res = res;
		this.urlspec = req.getUrlspec();
		// This registers the context on the request; a second Context_ built for the same request
		// would replace it there.
		req.ctx = this;
	}

	/** The server's current journal. */
	@Override
	public Journal_ getJournal() {
		// A new wrapper is made on each call, so two calls do not return the same object.
		return new Journal_(Engine.journal.getJournalInfo(), this);
	}

	@Override
	public TractionUrl_ getUrl() {
		return new TractionUrl_(this, this.urlspec);
	}

	@Override
	public RapidSelector_ getRapidSelector() {
		return new RapidSelector_(this);
	}

	/** This context as its user's context. */
	public UserContext getUserContext() {
		return this;
	}

	@Override
	public SdkFactory_ getSdkFactory() {
		return sdkFactory();
	}

	public SdkFactory_ sdkFactory() {
		return new SdkFactory_(this);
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
		// A new security manager is built on each call from the request's user, so rights always
		// follow that user.
		return user().createSecurityManager();
	}

	/** The rights of the request's user, as getSecurityManager(). */
	public TractionSecurityManager security() {
		return getSecurityManager();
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
		// The scope is created once and returned on every later call, so all templates of this
		// request share the same scope object.
		if (this.currentScope == null) {
			this.currentScope = new GlobalScope_(null, this, null);
		}
		return this.currentScope;
	}

	@Override
	public ViewAssembly getViewAssembly() {
		return this.viewAssembly;
	}

	public void setViewAssembly(ViewAssembly viewAssembly) {
		this.viewAssembly = viewAssembly;
	}

	@Override
	public TractionView getTractionView() {
		return this.view;
	}

	public void setTractionView(TractionView view) {
		this.view = view;
	}

	@Override
	public TsiServletResponse getResponse() {
		return this.res;
	}

	@Override
	public TsiOutputStream getOutputStream() {
		return this.res.getOutputStream();
	}

	public UserAgent getUserAgent() {
		// The user agent is resolved once from the request and then cached for the life of this
		// context.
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
			// Built on first use, so the URL's "proj" parameter is read only once. Later calls
			// return the same mutable object, so any filters set on it stay in place for the rest
			// of the request.
			this.defaultJournalRequest = new JournalRequest_(this);
		}
		return this.defaultJournalRequest;
	}

	@Override
	public void sendRedirectAndCompleteView(String url) {
		// The redirect is sent first. Then ViewCompleteException unwinds the caller's view
		// generation, so this method never returns normally and no code after the call runs.
		this.res.sendRedirect(url);
		throw new ViewCompleteException();
	}

	@Override
	public VisibleProjects_ getProjects() {
		// The visible projects are built from the current user's security manager, so they follow
		// that user's rights.
		return new VisibleProjects_(getSecurityManager());
	}

	@Override
	public Personal getPersonal() {
		return new Personal(user().getUserDataInterpreter().getProperties());
	}

	@Override
	public ViewGenUtil getViewGenUtil() {
		return new ViewGenUtil(this);
	}
}
