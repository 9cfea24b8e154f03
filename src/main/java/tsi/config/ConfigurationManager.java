/*
 * Builds all the configuration factories for a directory and publishes them as the current set
 * that the static getters read. A build first points Engine.config at the directory and loads
 * server.properties. It then builds the factories one after another, with a Loading bootstrap
 * chained on this thread that answers for those built so far. After the build it publishes the new
 * Factories and the Loading as the loaded bootstrap. On a reload, the old daemons are shut down
 * before the new ones start.
 */
package tsi.config;

import com.bralatix.sdk.Resource;
import com.bralatix.sdk.config.DataFactory;
import com.bralatix.sdk.config.EntryClassFactory;
import com.bralatix.sdk.config.EntryFieldFactory;
import com.bralatix.sdk.config.JavascriptFactory;
import com.bralatix.sdk.config.MessageFactory;
import com.bralatix.sdk.config.PluginFactory;
import com.bralatix.sdk.config.QueryTypeFactory;
import com.bralatix.sdk.config.SearchFactory;
import com.bralatix.sdk.config.i18nFactory;

import core.traction.Engine;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import tsi.admin.ServerAdmin;
import tsi.sdk.sdl.SdlFactory_;

/**
 * Builds every configuration factory from the configuration directory, in dependency order, and
 * gives the current ones. A later build replaces the current factories and restarts the daemons.
 */
public final class ConfigurationManager {
	/**
	 * Volatile so that threads calling the getters see a newly published set without locking; a
	 * build replaces it whole.
	 */
	private static volatile Factories current;

	private ConfigurationManager() {
	}

	/**
	 * Synchronized so that two builds cannot interleave their publication, daemon shutdown and
	 * restart.
	 */
	public static synchronized Factories createInstance(String configDir) {
		// Set before any factory is built, so that code reading Engine.config during the build
		// finds this directory.
		Engine.config = new ConfigurationSystem(new File(configDir));
		try {
			ServerAdmin.load(new File(configDir, "server.properties"));
		} catch (IOException e) {
			// A failed read stops the build before any factory exists, and current keeps the
			// previous set.
			throw new UncheckedIOException(e);
		}
		// Its fields are filled in the order below, so a factory asking the bootstrap for one not
		// yet built gets null.
		Loading b = new Loading();
		Factories f;
		// Chained for this thread only, so that each factory sees those built before it.
		try (Resource resource = BootstrapConfiguration_.chain(c -> b)) {
			b.plugins = PluginFactory_.createInstance(configDir);
			b.settings = SettingFactory_.createInstance(configDir);
			// The token and SDL factories are not stored in the bootstrap; they only reach
			// Factories as arguments.
			TokenFactory tokens = TokenFactory.createInstance(configDir);
			b.userDirs = UserDirectoryFactory.createInstance(configDir);
			b.i18n = i18nFactory_.createInstance(configDir);
			SdlFactory_ sdl = SdlFactory_.createInstance(configDir);
			b.icons = IconFactory_.createInstance(configDir);
			b.queryTypes = QueryTypeFactory_.createInstance(configDir);
			b.search = SearchFactory_.createInstance(configDir);
			b.entryClasses = EntryClassFactory_.createInstance(configDir);
			b.data = DataFactory_.createInstance(configDir);
			b.actions = ActionFactory.createInstance(configDir);
			b.normalSkins = NormalSkinFactory.createInstance(configDir);
			b.digestSkins = DigestSkinFactory.createInstance(configDir);
			b.javascript = JavascriptFactory_.createInstance(configDir);
			// The factories created inside this argument list come after every bootstrap field is
			// set, but the bootstrap cannot return them.
			f = new Factories(ViewFactory_.createInstance(configDir), HandlerFactory.createInstance(configDir),
					FormParserFactory.createInstance(configDir), b.actions, sdl, b.i18n, b.userDirs,
					ProjectTemplateFactory_.createInstance(configDir), TransformerFactory_.createInstance(configDir),
					FileRepositoryFactory.createInstance(configDir), b.settings, EntryBlockFactory.createInstance(configDir),
					FeedConfiguration.createInstance(configDir), FileTemplateFactory_.createInstance(configDir),
					MailFilterFactory.createInstance(configDir), EntryFilterFactory.createInstance(configDir),
					b.entryClasses, IndexEntryTypeFactory_.createInstance(configDir), b.javascript,
					GwtFactory.createInstance(configDir), b.data, tokens, TipFactory.createInstance(configDir), b.search,
					b.plugins, ReferenceTypeFactory.createInstance(configDir), b.icons, RestFactory_.createInstance(configDir),
					b.normalSkins, b.digestSkins, EventListenerFactory_.createInstance(configDir),
					DaemonFactory_.createInstance(configDir), UserAgentManager.createInstance(configDir),
					TabFactory_.createInstance(configDir), ProxyRegistry_.createInstance(configDir),
					JmxRegistry_.createInstance(configDir), XmlFactory.createInstance(configDir),
					MessageFactory.createInstance(configDir), ImporterFactory.createInstance(configDir),
					MailProtocolFactory.createInstance(configDir), ListTypeFactory_.createInstance(configDir), b.queryTypes);
		}
		// Published only after the thread-local chain is closed; current is set before the loaded
		// bootstrap.
		Factories previous = current;
		current = f;
		BootstrapConfiguration_.setLoadedInstance(b);
		// Null on the first build, when no daemons start here; the server starts them later. On a
		// reload the old daemons stop before the new ones start.
		if (previous != null) {
			previous.daemonFactory.shutdown();
			f.daemonFactory.startIfEnabled();
			f.onReloadComplete();
		}
		return f;
	}

	/** The daemons; the server starts them (startIfEnabled) once its journal is open. */
	public static DaemonFactory_ getDaemonFactory() {
		// Each getter reads current at call time, so a factory kept by a caller stays the old one
		// after a reload; before the first createInstance, current is null and the call throws
		// NullPointerException.
		return current.daemonFactory;
	}

	public static ActionFactory getActionFactory() {
		return current.actionFactory;
	}

	public static SdlFactory_ getSdlFactory() {
		return current.sdlFactory;
	}

	public static ProxyRegistry_ getProxyRegistry() {
		return current.proxyRegistry;
	}

	public static ReferenceTypeFactory getReferenceTypeFactory() {
		return current.refTypeFactory;
	}

	public static GwtFactory getGwtFactory() {
		return current.gwtFactory;
	}

	public static IconFactory_ getIconFactory() {
		return current.iconFactory;
	}

	public static EventListenerFactory_ getEventListenerFactory() {
		return current.eventListenerFactory;
	}

	public static UserAgentManager getUserAgentManager() {
		return current.userAgentManager;
	}

	public static ViewFactory_ getViewFactory() {
		return current.viewFactory;
	}

	public static RestFactory_ getRestFactory() {
		return current.restFactory;
	}

	public static NormalSkinFactory getNormalSkinFactory() {
		return current.normalSkinFactory;
	}

	public static DigestSkinFactory getDigestSkinFactory() {
		return current.digestSkinFactory;
	}

	/** The bootstrap configuration of one build: its factories as they are built. */
	private static final class Loading extends BootstrapConfiguration_ {
		/**
		 * Left package-visible so createInstance assigns each factory as soon as it exists; null
		 * until then.
		 */
		PluginFactory_ plugins;
		SettingFactory_ settings;
		UserDirectoryFactory userDirs;
		i18nFactory_ i18n;
		IconFactory_ icons;
		QueryTypeFactory_ queryTypes;
		SearchFactory_ search;
		EntryClassFactory_ entryClasses;
		DataFactory_ data;
		ActionFactory actions;
		NormalSkinFactory normalSkins;
		DigestSkinFactory digestSkins;
		JavascriptFactory_ javascript;

		@Override
		public SettingFactory_ getSettingFactory() {
			return this.settings;
		}

		@Override
		public NormalSkinFactory getNormalSkinFactory() {
			return this.normalSkins;
		}

		@Override
		public DigestSkinFactory getDigestSkinFactory() {
			return this.digestSkins;
		}

		@Override
		public ActionFactory getActionFactory() {
			return this.actions;
		}

		@Override
		public UserDirectoryFactory getUserDirectoryFactory() {
			return this.userDirs;
		}

		@Override
		public PluginFactory getPluginFactory() {
			return this.plugins;
		}

		@Override
		public i18nFactory getI18nFactory() {
			return this.i18n;
		}

		@Override
		public SearchFactory getSearchFactory() {
			return this.search;
		}

		@Override
		public DataFactory getDataFactory() {
			return this.data;
		}

		@Override
		public EntryFieldFactory getEntryFieldFactory() {
			// The data factory answers both for data and for entry fields.
			return this.data;
		}

		@Override
		public EntryClassFactory getEntryClassFactory() {
			return this.entryClasses;
		}

		@Override
		public IconFactory_ getIconFactory() {
			return this.icons;
		}

		@Override
		public QueryTypeFactory getQueryTypes() {
			return this.queryTypes;
		}

		@Override
		public JavascriptFactory getJavascriptFactory() {
			return this.javascript;
		}
	}
}
