/*
 * Checks the configured element factories on a copy of conf/ with test files that add a skin,
 * entry class and block settings, a feed rule, broken form and service classes, two proxy types, a
 * REST handler, a reference type and an action. The @BeforeAll method loads it once into a static
 * temp directory, so every test shares the same Factories f, and the inherited @AfterAll loads the
 * shipped conf/ again afterwards. Tests ask the factories directly, build contexts with
 * ConfigTestSupport.context, or dispatch whole pages as alice through RequestDispatcher. The
 * nested DealProxyType and FailingParser are named by class in those files.
 */
package tsi.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.FormParser;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.config.ProxyType;
import com.bralatix.sdk.form.StandardFormParser;
import com.bralatix.sdk.http.SimpleTractionHttpServlet;
import com.bralatix.sdk.http.TractionRequest;
import com.bralatix.sdk.query.ConfiguredQueryType;
import com.bralatix.sdk.search.SearchEngine;
import com.bralatix.sdk.skin.Skin;
import com.bralatix.sdk.view.ViewAssembly;

import core.traction.Engine;
import core.traction.server.RequestDispatcher;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tsi.tsiDb;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;
import tsi.sdk.JournalRequest_;
import tsi.search.EntryProxyType;

/** The element factories on the shipped conf/ and test files. */
class ElementFactoriesTest extends ConfigTestSupport {
	@TempDir
	static Path dir;

	static Factories f;

	@BeforeAll
	static void load() throws Exception {
		// Settings that pair up in the tests: dark has block_ics=false and event has
		// block_ics=true; first has priority 10; the proxy type high has priority 5 and deal has
		// -1; the file a_b is empty; failing and wrong name a throwing parser and a class that is
		// not a parser.
		f = ConfigTestSupport.load(ConfigTestSupport.conf(dir,
				"skins/dark.properties", "description=Dark\nblock_ics=false\n",
				"entry/classes/event.properties", "block_ics=true\n",
				"entry/blocks/first.properties", "priority=10\n",
				"entry/classes/act.properties", "itemicon=/images/item.png\n",
				"misc/feed.properties", "entry_properties=title,author\nauthor=feed/author,entry/byline\n",
				"forms/failing.properties", "class=" + FailingParser.class.getName() + "\n",
				"forms/wrong.properties", "class=java.lang.String\n",
				"gwt/services/bad.properties", "service=java.lang.String\n",
				"proxy/types/high.properties", "class=" + EntryProxyType.class.getName() + "\npriority=5\n",
				"proxy/types/deal.properties", "class=" + DealProxyType.class.getName() + "\npriority=-1\n",
				"rest/handlers/a_b.properties", "",
				"misc/referencetypes/cites.properties", "active=cites\npassive=is cited by\n",
				"actions/pin.properties", "class=com.bralatix.view.action.NewArticle\ntoolicon=/images/pin.png\n"));
	}

	@Test
	void dataBuckets() {
		Configuration tags = f.dataFactory.getCatchAllLabelNameBucket().getConfiguration();
		// createLabelNameBucket returns a new bucket on each call, even for the same
		// configuration.
		assertNotSame(f.dataFactory.createLabelNameBucket(tags), f.dataFactory.createLabelNameBucket(tags));
	}

	@Test
	void skinChoice() {
		DefaultSkinChooser chooser = DefaultSkinChooser.getInstance();
		// skin=dark picks the configured skin, the unknown name none falls back to the default
		// skin, and digest=_default picks the default digest skin.
		assertEquals("Dark", chooser.getSkin(ConfigTestSupport.context("/traction?skin=dark", "guest"), "html").getDescription());
		assertEquals("Default skin", chooser.getSkin(ConfigTestSupport.context("/traction?skin=none", "guest"), "html").getDescription());
		assertEquals("Default digest skin",
				chooser.getSkin(ConfigTestSupport.context("/traction?digest=_default", "guest"), "html").getDescription());
	}

	@Test
	void entryBlocksClassesFilters() {
		assertInstanceOf(IcsEntryBlock_.class, f.entryBlockFactory.getBlock("ics"));
		// The priority of 10 puts the block first ahead of the shipped blocks.
		assertEquals("first", f.entryBlockFactory.getBlocks().get(0).getName());
		// meeting has no class file, so the effective class wraps _default: it keeps meeting as
		// its custom type name and shares the configuration of _default.
		EntryClass meeting = f.entryClassFactory.getEffectiveEntryClass("meeting", null);
		assertEquals("meeting", meeting.getOtherCustomEntryTypeName());
		assertSame(f.entryClassFactory.getDefaultEntryClass().getConfiguration(), meeting.getConfiguration());
		// Asked with act as its second argument, it returns the same object as
		// getEntryClass("act").
		assertSame(f.entryClassFactory.getEntryClass("act"), f.entryClassFactory.getEffectiveEntryClass(null, "act"));
		assertNull(EntryClassFactory_.createInstance(dir.resolve("none").toString()).getEffectiveEntryClass("meeting", null), "no _default to wrap");
		// The two unknown names still give a list of one filter.
		assertEquals(1, f.entryFilterFactory.getFilters(Set.of("none", "nothing")).size());
	}

	@Test
	void icsBlockNeedsEntryClassAndSkin() {
		IcsEntryBlock_ ics = (IcsEntryBlock_) f.entryBlockFactory.getBlock("ics");
		Context_ ctx = ConfigTestSupport.context("/traction", "guest");
		JournalRequest_ jreq = new JournalRequest_(ctx);
		// A preview is refused. A _default entry lacks the block_ics=true of the event class. Even
		// an event entry is refused under dark, whose block_ics is false, so both the class and
		// the skin must allow the block.
		assertFalse(ics.shouldDisplay(null, entry(true, "event"), null));
		assertFalse(ics.shouldDisplay(null, entry(false, "_default"), null));
		// Each method of this view assembly answers with the dark skin.
		ctx.setViewAssembly(answering(ViewAssembly.class, m -> f.normalSkinFactory.getSkinOrDefault(ctx, "dark", Skin.SelectionSource.REQUESTED)));
		assertFalse(ics.shouldDisplay(jreq, entry(false, "event"), null));
	}

	/** An entry of the class, a preview or not; it answers nothing else. */
	private static Entry entry(boolean preview, String entryClass) {
		return answering(Entry.class, m -> m.equals("isPreview") ? preview : f.entryClassFactory.getEntryClass(entryClass));
	}

	/** An object of the interface (entry or view assembly data) whose methods answer by name. */
	private static <T> T answering(Class<T> type, Function<String, Object> byMethod) {
		// The handler ignores the arguments and answers by method name alone.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> byMethod.apply(m.getName())));
	}

	@Test
	void feedPropertiesWithRulesAreNotStandard() {
		// title is listed with no rule and counts as standard; author has a rule in
		// feed.properties and does not.
		assertEquals(Boolean.TRUE, f.feedConfig.includeStandardProperty("title"));
		assertFalse(f.feedConfig.includeStandardProperty("author"));
	}

	@Test
	void aRepositoryNamedByNoneIsTheDefault() {
		// A null repository name gives the repository named default.
		assertEquals("default", f.fileRepositoryFactory.getRepository(null).getName());
	}

	@Test
	void urlReferenceTypesAreTheConfiguredOnes() {
		// reftype=cites in the URL resolves to the type from cites.properties, with the passive
		// name given there.
		ReferenceType cites = ConfigTestSupport.context("/traction?proj=Sales&reftype=cites", "guest").getUrl().getReferenceTypes().iterator().next();
		assertEquals("is cited by", cites.getPassiveName());
	}

	@Test
	void formParsers() throws Exception {
		// form=failing names FailingParser, whose constructor throws, so the factory falls back to
		// StandardFormParser. wrong names String, which is no parser: the fallback is used again,
		// and with false as the third argument it answers null.
		Context_ ctx = ConfigTestSupport.context("/traction?form=failing", "guest");
		assertInstanceOf(StandardFormParser.class, f.formParserFactory.getFormParser(ctx.req));
		assertEquals(StandardFormParser.class, f.formParserFactory.getFormParser(ctx.req, "wrong").getClass());
		assertNull(f.formParserFactory.getFormParser(ctx.req, "wrong", false));
		// A separate conf folder where the standard form itself fails.
		Path failing = Files.createDirectories(dir.resolve("failing/forms"));
		Files.writeString(failing.resolve("standard.properties"), "class=" + FailingParser.class.getName() + "\n");
		assertThrows(ConfigurationException.class, () -> FormParserFactory.createInstance(failing.getParent().toString()).getFormParser(ctx.req),
				"the standard form has no fallback");
	}

	@Test
	void gwtServices() {
		// Each getService call returns a new service object; bad names String and gives null.
		assertNotSame(f.gwtFactory.getService("subscribe").getService(), f.gwtFactory.getService("subscribe").getService());
		assertNull(f.gwtFactory.getService("bad"));
	}

	@Test
	void handlerPages() {
		assertNotNull(f.handlerFactory.getHandlerPage("server", "daemons"));
		// An unknown page still gets a configuration, named by joining the section and the page
		// with "_".
		assertEquals("server_nothing", f.handlerFactory.getHandlerPageConfiguration("server", "nothing").getName());
		// Built with a null configuration, it reports ViewAssembly as its type but refuses to
		// create one.
		HandlerPageViewConfig view = HandlerPageViewConfig.createInstance(null);
		assertEquals(ViewAssembly.class, view.getObjectType());
		assertThrows(UnsupportedOperationException.class, () -> view.createViewAssembly(null, null));
	}

	@Test
	void actionDisplayShowsTheActionsIcon() {
		// The page shows the action's toolicon, with only the file name pin.png left in src.
		assertTrue(request("/traction?action=pin&display=1").contains("><img src=\"pin.png\" alt=\"\">"));
	}

	@Test
	void fileViewShowsTheIconOfTheFilesType() {
		// The upper-case .PDF extension still maps to the pdf icon ic_pdf.gif.
		assertTrue(request("/traction?type=file&path=Sales/Sales1/report.PDF").contains("<p class=\"file\"><img src=\"ic_pdf.gif\"> The shared file"));
	}

	@Test
	void iconFilesAreKeptAndUnknownTypesGetTheDefault() {
		// An unknown type gets the default config object itself. Looking up the pdf icon file by
		// its path gives the same object as the config's original.
		assertSame(f.iconFactory.getDefaultIconConfig(), f.iconFactory.getIconConfig("nothing"));
		assertSame(f.iconFactory.getIconConfig("pdf").getOriginal(), f.iconFactory.getIconFile("images/modern/fileicons/ic_pdf.gif", Icon.ImageResourceType.ACTION_ICON));
	}

	/** The page of a request as alice. */
	private static String request(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The request is named t; the page is read back as UTF-8.
		RequestDispatcher.dispatch(new TsiServletRequest("t", url, Engine.atoms.getUser("alice"), null), new TsiServletResponse(out));
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void proxyTypesByPriorityAndChaining() throws Exception {
		// The proxy lookups need the entries of the shipped journal.
		Engine.journal = tsiDb.load(Path.of("data"), Engine.atoms);
		String url = f.proxyRegistry.getUrlForProxyId(null, "Sales2");
		assertEquals("/traction?type=single&curentry=Sales2", url);
		// high, an EntryProxyType with priority 5, claims the URL made for Sales2.
		assertEquals("high", f.proxyRegistry.getProxyTypeForUrl(null, url).getName());
		assertEquals("entries", f.proxyRegistry.getProxyType("entries").getName());
		assertNull(f.proxyRegistry.getProxyTypeForProxyId(null, "Sales99"));
		SearchEngine engine = f.searchFactory.getSearchEngine("entries");
		// A search document id is the entry's fqid written in decimal.
		String fqid = Long.toString(Engine.atoms.getEntryId("Sales2").getFqid());
		// Types are applied in priority order: high turns the fqid into Sales2, then deal, at -1,
		// turns that into deal-Sales2. A null from a type leaves the value as it was.
		assertEquals("deal-Sales2", f.proxyRegistry.getProxyIdForDocumentId(null, engine, fqid), "a later type's null keeps the value");
		// deal strips "deal-" first, then high maps Sales2 back to the fqid. For plain Sales2 deal
		// answers null, so only high acts.
		assertEquals(fqid, f.proxyRegistry.getDocumentIdForProxyId(null, engine, "deal-Sales2"), "undone in reverse order");
		assertEquals(fqid, f.proxyRegistry.getDocumentIdForProxyId(null, engine, "Sales2"));
		// With no search engine, the id comes back unchanged.
		assertEquals("Sales2", f.proxyRegistry.getDocumentIdForProxyId(null, null, "Sales2"), "no type transforms it");
	}

	@Test
	void queryTypesAndGroups() {
		assertInstanceOf(ConfiguredQueryType.class, f.queryTypeFactory.getQueryType("label"));
		assertNotNull(f.queryTypeFactory.getQueryTypeGroup("standard"));
	}

	@Test
	void restPathsMatchJoinedParts() {
		Context_ ctx = ConfigTestSupport.context("/rest/a/b/c/d", "guest");
		// /rest/a/b/c/d joins its first two parts into a_b to find the handler, and stores the
		// remaining parts c and d in the request attribute named after SimpleTractionHttpServlet.
		assertEquals("a_b", ((ConfiguredElement) f.restFactory.getHandler(ctx)).getName());
		assertEquals(List.of("c", "d"), ctx.req.getAttribute(SimpleTractionHttpServlet.class.getName() + ".targetPathParts"));
		// A single part, entry, matches the shipped handler of that name.
		assertEquals("entry", ((ConfiguredElement) f.restFactory.getHandler(ConfigTestSupport.context("/rest/entry", "guest"))).getName());
		// x_y has no handler, and a bare /rest has no part to match.
		assertNull(f.restFactory.getHandler(ConfigTestSupport.context("/rest/x/y", "guest")));
		assertNull(f.restFactory.getHandler(ConfigTestSupport.context("/rest", "guest")));
	}

	/** At the lowest priority, maps the entries' proxy ids to "deal-" ones and back. */
	public static class DealProxyType extends ProxyType {
		public DealProxyType(Configuration config) {
			super(config);
		}

		/**
		 * It claims no id, URL or document and makes no URLs, so it acts only through the two
		 * document-id methods.
		 */
		@Override
		public boolean claimsProxyId(Context context, String proxyId) {
			return false;
		}

		@Override
		public boolean claimsUrl(Context context, String url) {
			return false;
		}

		@Override
		public boolean claimsDocumentId(Context context, SearchEngine engine, String documentId) {
			return false;
		}

		@Override
		public String getUrlForProxyId(Context context, String proxyId) {
			return null;
		}

		@Override
		public String getProxyIdForUrl(Context context, String url) {
			return null;
		}

		@Override
		public String getProxyIdForDocumentId(Context context, SearchEngine engine, String documentId) {
			// Sales2 gives deal-Sales2; any other id gives null, which leaves the earlier type's
			// value.
			return documentId.startsWith("Sales") ? "deal-" + documentId : null;
		}

		@Override
		public String getDocumentIdForProxyId(Context context, SearchEngine engine, String proxyId) {
			// substring(5) drops the five characters of "deal-", so deal-Sales2 gives Sales2.
			return proxyId.startsWith("deal-") ? proxyId.substring(5) : null;
		}
	}

	/**
	 * Its constructor throws for every request, so the factory can never build it; the forms
	 * failing and standard use it.
	 */
	public static class FailingParser implements FormParser {
		public FailingParser(Configuration config, TractionRequest req) {
			throw new IllegalStateException("fails for every request");
		}
	}
}
