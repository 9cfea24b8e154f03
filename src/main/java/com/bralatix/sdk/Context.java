package com.bralatix.sdk;

import com.bralatix.sdk.http.TractionRequest;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlFactory;
import com.bralatix.sdk.view.ViewAssembly;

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
}
