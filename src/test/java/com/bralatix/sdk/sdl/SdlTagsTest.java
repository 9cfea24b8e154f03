/*
 * Boots one server on a temporary copy of the conf directory plus a few extra property and asset
 * files, then checks what single template tags print. Each check writes its template text to a
 * freshly numbered .sdl file and asks the context's SDL factory for an evaluator of that name. It
 * then binds variables or current objects from name/value pairs and returns what eval prints.
 * Contexts are built from a request URL and a user name, so tags that read the URL, the user's
 * rights or the response status see that request. The server, the temp directory and the template
 * counter are static, so every test shares one booted configuration.
 */
package com.bralatix.sdk.sdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.EntrySet;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.token.ImageToken;
import com.bralatix.sdk.token.Token;
import com.bralatix.sdk.view.ChunkNavigation;
import com.bralatix.sdk.view.IncludeManager;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.search.shared.tag.SearchEngineTag;

import core.traction.Engine;
import core.traction.sdk.IdCollectionSet_;
import core.traction.sdk.IdCollection_;
import core.traction.server.Copy;
import core.traction.server.RequestDispatcher;
import core.traction.server.Server;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tsi.admin.ServerAdmin;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;

/** The template tags, each in a small template compiled and evaluated by the server's SDL factory on the shipped conf. */
class SdlTagsTest {
	/**
	 * Static so that the single server booted in load serves every test and stop can shut it down.
	 */
	private static final Server server = new Server();

	/**
	 * Static, so JUnit creates the directory once for the class; the server boots on it, and the
	 * templates the tests write later go under its sdl/templates.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void load() throws Exception {
		// The extra files feed particular tests. main.properties lists the two URLs that html.css
		// name=main links, and a.css is the file that inline mode reads. No web/b.css is written,
		// so inlining b.css fails. w.properties gives the script URL for widget w, and proxy.url
		// registers ProxyUrl as a tag class.
		Copy.tree(Path.of("conf"), dir);
		write("css/main.properties", "urls=/a.css,/b.css");
		write("web/a.css", "p{}");
		write("gwt/widgets/w.properties", "js=/html/gwt/w/w.js");
		write("sdl/tags/proxy.url.properties", "class=" + ProxyUrl.class.getName());
		// Engine.config and the server settings are static, so they are emptied before boot and
		// the boot does not start from values already held in the JVM.
		Engine.config = null;
		ServerAdmin.getServerSettings().clear();
		// The conf comes from the temp copy, while the data directory is the shared one used as
		// is.
		server.boot(dir.toString(), Path.of("data"));
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	private static void write(String path, String text) throws Exception {
		Path to = dir.resolve(path);
		Files.createDirectories(to.getParent());
		Files.writeString(to, text);
	}

	/**
	 * Each render takes the next value, so no two generated templates share a file name.
	 */
	private static int count;

	/** Evaluates the text as a template of its own, with the variables and current objects given as name, value, ... */
	private static String render(String template, Object... vars) throws Exception {
		return renderAt("/traction", template, vars);
	}

	/**
	 * Like render, but the request URL decides which entry, target or proxy the URL tags find.
	 */
	private static String renderAt(String url, String template, Object... vars) throws Exception {
		return renderIn(context(url), template, vars);
	}

	private static Context_ context(String url) {
		return context(url, "admin");
	}

	/**
	 * The response writes into a byte buffer that is never read; tests look at the response only
	 * for its status.
	 */
	private static Context_ context(String url, String user) {
		return new Context_(new TsiServletRequest("test", url, Engine.atoms.getUser(user), null), new TsiServletResponse(new ByteArrayOutputStream()));
	}

	private static String renderIn(Context_ context, String template, Object... vars) throws Exception {
		// Pre-increment makes the first template t1.
		String name = "t" + ++count;
		write("sdl/templates/" + name + ".sdl", template);
		return evalTemplate(context, name, vars);
	}

	/**
	 * Walks vars two at a time, so its length must be even; a trailing lone key throws
	 * ArrayIndexOutOfBoundsException. A Class key sets the current object of that type in the
	 * evaluator's scope. Any other key is cast to String and used as a variable name, so a key of
	 * another type throws ClassCastException.
	 */
	private static String evalTemplate(Context_ context, String name, Object... vars) throws Exception {
		SdlEvaluator sdl = context.getSdlFactory().createSdlEvaluator(context, name);
		for (int i = 0; i < vars.length; i += 2) {
			if (vars[i] instanceof Class<?> c) {
				sdl.getScope().setCurrent((Class<Object>) c, vars[i + 1]);
			} else {
				sdl.setVariable((String) vars[i], vars[i + 1]);
			}
		}
		return sdl.eval();
	}

	/**
	 * html.encode escapes <, > and &. attribute.encode also escapes the double quote, and
	 * form.encode escapes both quote kinds, the single one as &#39;.
	 */
	@Test
	void encoders() throws Exception {
		assertEquals("a&lt;b&gt; &amp;|x&quot;y&lt;&amp;|x&quot;&#39;",
				render("<t:html.encode>a<b> &</t:html.encode>|<t:html.attribute.encode input='x\"y<&'/>|<t:form.encode>x\"'</t:form.encode>"));
	}

	/**
	 * In url mode the rel given in the tag is dropped from the output. name mode gives one link
	 * per URL of css/main.properties, and inline mode puts the file's text in a style element. An
	 * unknown name or a missing file becomes an HTML comment, and with neither url nor name
	 * nothing is printed.
	 */
	@Test
	void stylesheets() throws Exception {
		assertEquals("<link rel=\"stylesheet\" href=\"/s.css\" media=\"print\" id=\"x\">", render("<t:html.css url=\"/s.css\" media=\"print\" id=\"x\" rel=\"r\"/>"));
		assertEquals("<link rel=\"stylesheet\" href=\"/a.css\"><link rel=\"stylesheet\" href=\"/b.css\">", render("<t:html.css name=\"main\"/>"));
		assertEquals("<style>p{}</style>", render("<t:html.css url=\"/a.css\" mode=\"inline\"/>"));
		assertEquals("<!-- failed to include CSS name=nope -->", render("<t:html.css name=\"nope\"/>"));
		assertEquals("<!-- failed to include CSS url=/b.css -->", render("<t:html.css url=\"/b.css\" mode=\"inline\"/>"));
		assertEquals("", render("<t:html.css media=\"print\"/>"));
	}

	@Test
	void scripts() throws Exception {
		// type and mode=link do not appear in the printed tag; only src and defer do.
		assertEquals("<script src=\"/x.js\" defer=\"defer\"></script>", render("<t:html.js url=\"/x.js\" defer=\"defer\" type=\"t\" mode=\"link\"/>"));
		assertEquals("<script src=\"/html/gwt/w/w.js\"></script>", render("<t:html.js widget=\"w\"/>"));
		assertEquals("<!-- failed to include javascript widget=nope-->", render("<t:html.js widget=\"nope\"/>"));
	}

	/**
	 * blank.image adds a fixed spacer source and border 0, and html.image encodes the alt text.
	 * profilepicture with displaytype small gives a 24 by 24 image for the admin principal.
	 * icon.image prints nothing without a current Icon, and image without url prints a failure
	 * comment.
	 */
	@Test
	void images() throws Exception {
		assertEquals("<img src=\"/images/modern/px.gif\" width=\"10\" border=\"0\">", render("<t:html.blank.image width=\"10\"/>"));
		assertEquals("<img src=\"/i.png\" width=\"20\" alt=\"A &amp; B\" class=\"c\">", render("<t:html.image url=\"/i.png\" mode=\"normal\" width=\"20\" alt=\"A & B\" class=\"c\"/>"));
		assertEquals("<img src=\"/images/profiles/admin.png\" width=\"24\" height=\"24\">",
				render("<t:html.profilepicture.image target=\"principal\" displaytype=\"small\"/>"));
		assertEquals("<img src=\"/ic.gif\" title=\"T\">", render("<t:html.icon.image title=\"T\"/>", com.bralatix.sdk.Icon.class, com.bralatix.sdk.Icon.forUrl("/ic.gif")));
		assertEquals("", render("<t:html.icon.image/>"));
		assertEquals("<!-- failed to include image url=null {}-->", render("<t:html.image/>"));
	}

	@Test
	void tokenImage() throws Exception {
		// The tag reads its parameters from the variable token.html.image.parameters. It prints
		// them only when the current Token is an ImageToken; a plain Token gives empty output.
		IncludeManager.ImageParameters params = IncludeManager.createImageParametersForUrl("/t.png", com.bralatix.sdk.Icon::forUrl, false, null, "tok", null,
				Map.of(), false, null);
		assertEquals("<img src=\"/t.png\" alt=\"tok\" title=\"T\">",
				render("<t:html.token.image title=\"T\"/>", Token.class, new ImageToken() {
				}, "token.html.image.parameters", params));
		assertEquals("", render("<t:html.token.image/>", Token.class, new Token() {
		}, "token.html.image.parameters", params));
	}

	@Test
	void parseSelector() throws Exception {
		// Evaluated here rather than through render so that the scope can be read after eval.
		// set=p stores a list whose first element answers tag, class and id, and id is null for a
		// selector without an id part.
		Context_ context = context("/traction");
		write("sdl/templates/sel.sdl", "<t:html.css.selector.parse selector=\"p.note\" set=\"p\"/>");
		SdlEvaluator sdl = context.getSdlFactory().createSdlEvaluator(context, "sel");
		sdl.eval();
		GetProperty p = ((List<GetProperty>) sdl.getScope().getVariable("p")).get(0);
		assertEquals("p note null", p.getProperty("tag") + " " + p.getProperty("class") + " " + p.getProperty("id"));
	}

	@Test
	void chunkSizes() throws Exception {
		// The fixed options 10, 20, 50 and 100 come first. The navigation's own size, 15, is not
		// among them, so it is appended and marked selected. Without a chunk.navigation variable
		// the tag prints nothing.
		ChunkNavigation nav = new ChunkNavigation() {
			@Override
			public int getChunkSize() {
				return 15;
			}

			@Override
			public int getCurrentChunkNumber() {
				return 1;
			}
		};
		assertEquals("<select name=\"rs\"><option value=\"chunk 10\">10</option><option value=\"chunk 20\">20</option>"
				+ "<option value=\"chunk 50\">50</option><option value=\"chunk 100\">100</option><option value=\"chunk 15\" selected>15</option></select>",
				render("<t:select.chunksize/>", "chunk.navigation", nav));
		assertEquals("", render("<t:select.chunksize/>"));
	}

	@Test
	void urlEntry() throws Exception {
		// The entry comes from tractionid or fqid in the URL, and its references link lists Sales2
		// then Sales1. An unknown id or no id at all leaves the body out.
		String t = "<t:url.entry>[<t:url.urlgen.references/>]</t:url.entry>";
		assertEquals("[/traction?tractionid=Sales2&type=multiple&ids=Sales2%2CSales1]", renderAt("/traction?tractionid=Sales2", t));
		long fqid = Engine.atoms.getEntryId("Sales2").getFqid();
		assertEquals("[/traction?fqid=" + fqid + "&type=multiple&ids=Sales2%2CSales1]", renderAt("/traction?fqid=" + fqid, t));
		assertEquals("", renderAt("/traction?tractionid=Sales99", t));
		assertEquals("", renderAt("/traction", t));
		// Renders the conf's own entry template, where the same references link appears with &
		// written as &amp; inside the href.
		String page = evalTemplate(context("/traction?tractionid=Sales2"), "entry");
		assertTrue(page.contains("<style>body{") && page.contains("<img src=\"/images/profiles/admin.png\" width=\"24\" height=\"24\" class=\"profile\">")
				&& page.contains("href=\"/traction?tractionid=Sales2&amp;type=multiple&amp;ids=Sales2%2CSales1\""), page);
	}

	@Test
	void entryOfAProjectTheUserMayNotReadIsDenied() throws Exception {
		// The alice account gets empty output and a 401 status for an entry of a project it may
		// not read. The default admin context reads the same entry.
		String url = "/traction?fqid=" + Engine.atoms.getEntryId("Archive1").getFqid();
		Context_ alice = context(url, "alice");
		assertEquals("", renderIn(alice, "<t:url.entry>x</t:url.entry>"));
		assertEquals(401, alice.getResponse().getStatus());
		assertEquals("x", renderAt(url, "<t:url.entry>x</t:url.entry>"), "a server admin reads inactive projects");
	}

	@Test
	void targetEntry() throws Exception {
		// type=parameter reads the entry from the named parameter, and the default reads target.
		// type=current keeps other request parameters such as item in the generated URL.
		assertEquals("[/traction?e=Sales2&type=multiple&ids=Sales2%2CSales1]",
				renderAt("/traction?e=Sales2", "<t:url.targetentry type=\"parameter\" name=\"e\">[<t:url.urlgen.references/>]</t:url.targetentry>"));
		assertEquals("", renderAt("/traction?target=Sales99", "<t:url.targetentry>x</t:url.targetentry>"));
		assertEquals("[/traction?target=Sales2&item=2&type=multiple&ids=Sales2%2CSales1]",
				renderAt("/traction?target=Sales2&item=2", "<t:url.targetentry type=\"current\">[<t:url.urlgen.references/>]</t:url.targetentry>"));
	}

	@Test
	void urlLoopsAndProxy() throws Exception {
		// label and reftype each carry two values, so the body is printed twice. url.proxy prints
		// its body only for a proxyid naming an existing entry together with an engine.
		assertEquals("xx", renderAt("/traction?proj=Sales&label=todo,customer", "<t:url.labelnames>x</t:url.labelnames>"));
		assertEquals("xx", renderAt("/traction?proj=Sales&reftype=relates,replies", "<t:url.referencetypes>x</t:url.referencetypes>"));
		assertEquals("", renderAt("/traction?proxyid=p1", "<t:url.proxy>x</t:url.proxy>"));
		assertEquals("", renderAt("/traction?proxyid=Sales99&engine=entries", "<t:url.proxy>x</t:url.proxy>"));
		assertEquals("/traction?type=single&curentry=Sales2 entries",
				renderAt("/traction?proxyid=Sales2&engine=entries", "<t:url.proxy><t:proxy.url/></t:url.proxy>"));
	}

	/** Prints the current proxy's URL and the name of the selected search engine. */
	public static class ProxyUrl extends Tag {
		public ProxyUrl(com.bralatix.sdk.Configuration config) {
			super(config);
		}

		@Override
		public void eval(Scope s, java.io.PrintWriter out) {
			// The engine is cast to ConfiguredElement to read its name, so an engine of another
			// type throws ClassCastException.
			out.print(s.getCurrent(com.bralatix.sdk.Proxy.class).getUrl() + " "
					+ ((ConfiguredElement) s.getCurrent(SearchEngineTag.SelectedSearchEngine.class).getEngine()).getName());
		}
	}

	@Test
	void entrySetContains() throws Exception {
		// The lambda set holds only Sales2, so "in" shows only for that URL. entries.displayed
		// holds whichever entry url.entry shows, so "shown" appears for both.
		EntrySet set = id -> id.getName().equals("Sales2");
		String t = "<t:url.entry><t:variable.entryset.contains name=\"set\">in</t:variable.entryset.contains>"
				+ "<t:variable.entryset.contains name=\"entries.displayed\">shown</t:variable.entryset.contains></t:url.entry>";
		assertEquals("inshown", renderAt("/traction?tractionid=Sales2", t, "set", set));
		assertEquals("shown", renderAt("/traction?tractionid=Sales1", t, "set", set));
	}

	@Test
	void collectionContents() throws Exception {
		// The collection is saved into admin's collections on the shared server and stays there
		// for later tests. Sales9 names no entry, so its option shows Invalid Reference, while
		// Sales2 is numbered, titled and selected.
		IdCollectionSet_ set = (IdCollectionSet_) Engine.atoms.getUser("admin").getIdCollections(null);
		IdCollection_ picks = new IdCollection_();
		picks.setTitle("Picks");
		picks.addTractionId(Engine.atoms.getEntryId("Sales2"));
		picks.addTractionId(Engine.atoms.getEntryId("Sales9"));
		set.save(picks);
		assertEquals("<select name=\"ids\" multiple><option value=\"Sales2\" selected>1. Sales2:  Win the Acme customer</option>"
				+ "<option value=\"Sales9\">2. Sales9:  (Invalid Reference)</option></select>",
				render("<t:select.collection.contents collection=\"Picks\" shownumbers=\"true\" selected=\"Sales2\"/>"));
	}

	@Test
	void viewMainEntryAndFile() throws Exception {
		// main.sdl is served through RequestDispatcher with sdl=main, so the view tags see the
		// whole request, and the path parameter shows up URL-encoded in the references link.
		write("sdl/templates/main.sdl", "<t:view.mainentry>[<t:url.urlgen.references/>]</t:view.mainentry>|<t:view.mainfile>file</t:view.mainfile>");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		RequestDispatcher.dispatch(new TsiServletRequest("test", "/traction?sdl=main&tractionid=Sales2&path=Sales/Sales1/calls.txt",
				Engine.atoms.getUser("admin"), null), new TsiServletResponse(body));
		assertEquals("[/traction?sdl=main&tractionid=Sales2&path=Sales%2FSales1%2Fcalls.txt&type=multiple&ids=Sales2%2CSales1]|file", body.toString());
		// For the file case, a view is built from the file view config and set on the context by
		// hand, so view.mainfile and the current File are available without dispatching.
		Context_ file = context("/traction?type=file&path=Sales/Sales1/calls.txt");
		file.setTractionView((TractionView) tsi.config.ConfigurationManager.getViewFactory().getViewConfig("file").createViewAssembly(file, null).createView());
		assertEquals("file", renderIn(file, "<t:view.mainfile>file</t:view.mainfile>"));
		assertTrue(new com.bralatix.sdk.sdl.tag.content.ViewMainFile(null).isTrue(file.getCurrentScope()));
		assertEquals("/shares/Sales/Sales1/calls.txt", file.getCurrentScope().getCurrent(com.bralatix.sdk.File.class).getDirectURL(null));
	}
}
