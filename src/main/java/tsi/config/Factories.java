/*
 * Holds one reference to each configuration factory, registry and manager the program uses, as
 * package-private final fields set once in the constructor. A full instance receives all of them.
 * The static getInstance overloads build partial instances that fill two or four fields and leave
 * the rest null. After a reload, onReloadComplete asks the index entry type factory to finish the
 * query types that depend on the journal.
 */
package tsi.config;

import com.bralatix.sdk.config.MessageFactory;
import com.bralatix.sdk.config.QueryTypeFactory;
import com.bralatix.sdk.util.log.Debug;

import tsi.sdk.sdl.SdlFactory_;

public final class Factories {

	//@formatter:off
	final ViewFactory_ viewFactory;
	final HandlerFactory handlerFactory;
	final FormParserFactory formParserFactory;
	final ActionFactory actionFactory;
	final SdlFactory_ sdlFactory;
	final i18nFactory_ i18nFactory;
	final UserDirectoryFactory userDirFactory;
	final ProjectTemplateFactory_ projectTemplateFactory;
	final TransformerFactory_ xfFactory;
	final FileRepositoryFactory fileRepositoryFactory;
	final SettingFactory_ settingFactory;
	final EntryBlockFactory entryBlockFactory;
	final FeedConfiguration feedConfig;
	final FileTemplateFactory_ fileTemplateFactory;
	final MailFilterFactory mailFilterFactory;
	final EntryFilterFactory entryFilterFactory;
	final EntryClassFactory_ entryClassFactory;
	final IndexEntryTypeFactory_ indexEntryTypeFactory;
	final JavascriptFactory_ javascriptFactory;
	final GwtFactory gwtFactory;
	final DataFactory_ dataFactory;
	final TokenFactory tokenFactory;
	final TipFactory tipFactory;
	final SearchFactory_ searchFactory;
	final PluginFactory_ pluginFactory;
	final ReferenceTypeFactory refTypeFactory;
	final IconFactory_ iconFactory;
	final RestFactory_ restFactory;
	final NormalSkinFactory normalSkinFactory;
	final DigestSkinFactory digestSkinFactory;
	final EventListenerFactory_ eventListenerFactory;
	final DaemonFactory_ daemonFactory;
	final UserAgentManager userAgentManager;
	final TabFactory_ tabFactory;
	final ProxyRegistry_ proxyRegistry;
	final JmxRegistry_ jmxRegistry;
	final XmlFactory xmlFactory;
	final MessageFactory secMessageFactory;
	final ImporterFactory importerFactory;
	final MailProtocolFactory mailProtocols;
	final ListTypeFactory_ listTypeFactory;
	final QueryTypeFactory queryTypeFactory;
	//@formatter:on

	Factories( 
			ViewFactory_ viewFactory,
			HandlerFactory handlerFactory,
			FormParserFactory formParserFactory,
			ActionFactory actionFactory,
			SdlFactory_ sdlFactory,
			i18nFactory_ i18nFactory,
			UserDirectoryFactory userDirFactory,
			ProjectTemplateFactory_ projectTemplateFactory,
			TransformerFactory_ xfFactory,
			FileRepositoryFactory attachmentFactory,
			SettingFactory_ settingFactory,
			EntryBlockFactory entryBlocks,
			FeedConfiguration feedConfig,
			FileTemplateFactory_ fileTemplates,
			MailFilterFactory mailFilters,
			EntryFilterFactory entryFilters,
			EntryClassFactory_ entryClasses,
			IndexEntryTypeFactory_ indexEntryTypes,
			JavascriptFactory_ javascript,
			GwtFactory gwtFactory,
			DataFactory_ dataFactory,
			TokenFactory tokenFactory,
			TipFactory tipFactory,
			SearchFactory_ searchFactory,
			PluginFactory_ pluginFactory,
			ReferenceTypeFactory refTypeFactory,
			IconFactory_ iconFactory,
			RestFactory_ restFactory,
			NormalSkinFactory normalSkinFactory,
			DigestSkinFactory digestSkinFactory,
			EventListenerFactory_ eventListenerFactory,
			DaemonFactory_ daemonFactory,
			UserAgentManager userAgentManager,
			TabFactory_ tabFactory,
			ProxyRegistry_ proxyRegistry,
			JmxRegistry_ jmxRegistry,
			XmlFactory xmlFactory,
			MessageFactory secMessageFactory,
			ImporterFactory importerFactory,
			MailProtocolFactory mailProtocols,
			ListTypeFactory_ listTypeFactory,
			QueryTypeFactory queryTypeFactory) {

		// The constructor takes 42 positional parameters in the same order as the fields. Several
		// have shorter names than their fields, such as attachmentFactory for
		// fileRepositoryFactory and entryBlocks for entryBlockFactory. A null literal fits any
		// slot, so when an argument list is out of order, only the non-null arguments are caught
		// by the type check.
		this.viewFactory = viewFactory;
		this.handlerFactory = handlerFactory;
		this.formParserFactory = formParserFactory;
		this.actionFactory = actionFactory;
		this.sdlFactory = sdlFactory;
		this.i18nFactory = i18nFactory;
		this.userDirFactory = userDirFactory;
		this.projectTemplateFactory = projectTemplateFactory;
		this.xfFactory = xfFactory;
		this.fileRepositoryFactory = attachmentFactory;
		this.settingFactory = settingFactory;
		this.entryBlockFactory = entryBlocks;
		this.feedConfig = feedConfig;
		this.fileTemplateFactory = fileTemplates;
		this.mailFilterFactory = mailFilters;
		this.entryFilterFactory = entryFilters;
		this.entryClassFactory = entryClasses;
		this.indexEntryTypeFactory = indexEntryTypes;
		this.javascriptFactory = javascript;
		this.gwtFactory = gwtFactory;
		this.dataFactory = dataFactory;
		this.tokenFactory = tokenFactory;
		this.tipFactory = tipFactory;
		this.searchFactory = searchFactory;
		this.pluginFactory = pluginFactory;
		this.refTypeFactory = refTypeFactory;
		this.iconFactory = iconFactory;
		this.restFactory = restFactory;
		this.normalSkinFactory = normalSkinFactory;
		this.digestSkinFactory = digestSkinFactory;
		this.eventListenerFactory = eventListenerFactory;
		this.daemonFactory = daemonFactory;
		this.userAgentManager = userAgentManager;
		this.tabFactory = tabFactory;
		this.proxyRegistry = proxyRegistry;
		this.jmxRegistry = jmxRegistry;
		this.xmlFactory = xmlFactory;
		this.secMessageFactory = secMessageFactory;
		this.importerFactory = importerFactory;
		this.mailProtocols = mailProtocols;
		this.listTypeFactory = listTypeFactory;
		this.queryTypeFactory = queryTypeFactory;
	}

	/**
	 * Sets only userDirFactory, settingFactory, tokenFactory and pluginFactory. Every other field,
	 * including viewFactory and indexEntryTypeFactory, is null, so code given this instance may
	 * use only those four.
	 */
	public static final Factories getInstance(
			PluginFactory_ pluginFactory, 
			SettingFactory_ settingFactory, 
			TokenFactory tokenFactory,
			UserDirectoryFactory userDirFactory) {

		// The four non-null arguments have distinct types, so each compiles only in its own slot.
		// Moving one therefore fails to compile, while the nulls around it carry no such check.
		return new Factories(
			null,
			null,
			null,
			null,
			null,
			null,
			userDirFactory,
			null,
			null,
			null,
			settingFactory,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			tokenFactory,
			null,
			null,
			pluginFactory,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null);
	}
	
	/**
	 * Sets only sdlFactory and gwtFactory. All 40 other fields are null.
	 */
	public static final Factories getInstance(SdlFactory_ sdlFactory, GwtFactory gwtFactory) {

		return new Factories(
			null,
			null,
			null,
			null,
			sdlFactory,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			gwtFactory,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null);
	}
	
	/**
	 * Sets only pluginFactory and sdlFactory, the latter in the same slot as in the overload
	 * above. Everything else is null.
	 */
	public static final Factories getInstance(
			PluginFactory_ pluginFactory, SdlFactory_ sdlFactory) {

		return new Factories(
			null,
			null,
			null,
			null,
			sdlFactory,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			pluginFactory,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			null);
	}	
	
	public final void onReloadComplete() {

		// The try block catches any exception, including the NullPointerException raised when
		// indexEntryTypeFactory is null, as it is in every getInstance result. The exception is
		// logged and not passed on, so the caller that finished the reload keeps going.
		try {

			indexEntryTypeFactory.initializeJournalDependentQueryTypes();

		} catch (Exception e) {

			Debug.logError(e, "Unexpected error handling factories reload completion.");
		}
	}		 
}
