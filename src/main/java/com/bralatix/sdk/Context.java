package com.bralatix.sdk;

import com.bralatix.sdk.http.TractionRequest;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlFactory;
import com.bralatix.sdk.view.IncludeManager;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewAssembly;
import com.bralatix.sdk.view.ViewGenUtil;

import java.io.IOException;

import tsi.admin.ServerAdmin;
import tsi.admin.ServerDataInterpreter;
import tsi.http.TsiServletResponse;

/**
 * One request as the SDK sees it: who makes it, with what rights, and what it renders.
 */
public interface Context {
	User getUser();

	TractionSecurityManager getSecurityManager();

	TractionRequest getRequest();

	SdlFactory getSdlFactory();

	Scope getCurrentScope();

	ViewAssembly getViewAssembly();

	TractionView getTractionView();

	TsiServletResponse getResponse();

	TractionOutputStream getOutputStream();

	CJournalRequest getDefaultJournalRequest();

	/** The URL of the request. */
	CTractionUrl getUrl();

	UserAgent getUserAgent();

	/** The signed-in user's own settings. */
	Personal getPersonal();

	/** Answers the request with a redirect to url and ends the view (ViewCompleteException). */
	void sendRedirectAndCompleteView(String url) throws IOException;

	ViewGenUtil getViewGenUtil();

	/** The projects the user can see. */
	VisibleProjects getProjects();

	Journal getJournal();

	RapidSelector getRapidSelector();

	SdkFactory getSdkFactory();

	/** The URL the request came with, before any change the server made to it. */
	default CTractionUrl getOriginalUrl() {
		return getUrl();
	}

	/** Today's date for the request. */
	default java.util.Date getTodaysDate() {
		return new java.util.Date();
	}

	/** The server's settings. */
	default ServerDataInterpreter getServer() {
		return ServerAdmin.getServerDataInterpreter();
	}

	/** Writes the markup that includes stylesheets, scripts and images. */
	default IncludeManager getIncludeManager() {
		return new IncludeManager();
	}
}
