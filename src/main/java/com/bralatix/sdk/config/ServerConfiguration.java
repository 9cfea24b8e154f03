/*
 * Abstract entry point to the server's configuration: getInstance returns the internal bootstrap
 * instance, getServer reaches the server data interpreter through ServerAdmin, and subclasses
 * supply the factories.
 */
package com.bralatix.sdk.config;

import tsi.admin.ServerAdmin;
import tsi.admin.ServerDataInterpreter;
import tsi.config.BootstrapConfiguration_;

/** The server's settings and configuration factories, as code running now sees them. */
public abstract class ServerConfiguration {
	/**
	 * FormFactory's schema builder calls this to reach the data factory.
	 */
	public static ServerConfiguration getInstance() {
		return BootstrapConfiguration_.getInternalInstance();
	}

	public ServerDataInterpreter getServer() {
		return ServerAdmin.getServerDataInterpreter();
	}

	public abstract DataFactory getDataFactory();

	public abstract EntryClassFactory getEntryClassFactory();

	public abstract JavascriptFactory getJavascriptFactory();

	public abstract SearchFactory getSearchFactory();

	public abstract PluginFactory getPluginFactory();
}
