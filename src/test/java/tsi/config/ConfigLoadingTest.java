/*
 * Loads the shipped conf, and small conf trees written into a temporary folder, into Factories.
 * The tests cover reloads, aliases, inheritance, plugin overrides, class checks, single-file and
 * draft loading, i18n substitution, and what an element sees of the factories while it is being
 * loaded. Each ConfigurationManager.createInstance call builds fresh Factories, and the static
 * getters then answer from the latest.
 */
package tsi.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.config.QueryTypeFactory;
import com.bralatix.sdk.file.TempFile;
import com.bralatix.sdk.query.ConfiguredQueryType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading folders into factories. */
class ConfigLoadingTest extends ConfigTestSupport {
	@TempDir
	Path dir;

	@Test
	void shippedConfLoadsAndReloads() {
		Factories first = ConfigTestSupport.load(Path.of("conf"));
		assertNotNull(first.daemonFactory.getDaemonConfig("heartbeat"));
		assertNotNull(first.entryClassFactory.getDefaultEntryClass());
		assertNotNull(first.refTypeFactory.getReferenceTypeInfo("relates"));
		Factories second = ConfigurationManager.createInstance("conf");
		// Both ConfigurationManager and the bootstrap instance answer from the second load, not
		// the first.
		assertNotSame(first, second);
		assertSame(second.daemonFactory, ConfigurationManager.getDaemonFactory());
		assertSame(second.iconFactory, BootstrapConfiguration_.getInternalInstance().getIconFactory());
	}

	@Test
	void aliasesInheritancePluginsAndClasses() throws Exception {
		// The arguments after dir come as path and content pairs.
		Factories f = ConfigTestSupport.load(ConfigTestSupport.conf(this.dir,
				"entry/classes/task.properties", "description=Task\ncolor=red\n",
				"entry/classes/todo.properties", "alias_for=task\n",
				"entry/classes/subtask.properties", "inherits=todo\ncolor=blue\n",
				"entry/classes/loop.properties", "inherits=loop\ncolor=grün\n",
				"entry/classes/notes.txt", "description=not a configuration\n",
				"entry/classes/bad.properties", "class=no.such.Klass\n",
				"entry/classes/string.properties", "class=java.lang.String\n",
				"entry/classes/orphan.properties", "alias_for=nothing\n",
				"plugins/p/entry/classes/task.properties", "description=Plugin task\n",
				"entry/blocks/alias.properties", "alias_for=ics\n",
				"entry/filters/plain.properties", "description=no class, and filters have no default\n"));
		EntryClassFactory_ classes = f.entryClassFactory;
		EntryClass task = classes.getEntryClass("task");
		assertSame(task, classes.getEntryClass("todo"));
		// The plugin's task file replaces the base one entirely: its description wins, and the
		// base color is dropped rather than merged.
		assertEquals("Plugin task", task.getDescription());
		assertTrue(task.isFromPlugin());
		assertNull(task.getConfiguration().getProperty("color"));
		Configuration sub = classes.getEntryClass("subtask").getConfiguration();
		assertEquals("Plugin task", sub.getProperty("description"));
		assertEquals("blue", sub.getProperty("color"));
		// loop inherits from itself yet still loads with its own values, and the non-ASCII value
		// reads back intact.
		assertEquals("grün", classes.getEntryClass("loop").getConfiguration().getProperty("color"));
		assertEquals(EntryClass.class, classes.getEntryClass("subtask").getClass());
		// Each of these leaves no entry class: a missing class, a class that is not an EntryClass,
		// an alias to nothing, and a file not ending in .properties.
		assertNull(classes.getEntryClass("bad"));
		assertNull(classes.getEntryClass("string"));
		assertNull(classes.getEntryClass("orphan"));
		assertNull(classes.getEntryClass("notes"));
		// The block alias points at ics, which this tree does not define. A filter file without a
		// class loads no filter, while the filter none is available without any file.
		assertNull(f.entryBlockFactory.getBlock("alias"));
		assertNull(f.entryFilterFactory.getFilter("plain"));
		assertNotNull(f.entryFilterFactory.getFilter("none"));
	}

	@Test
	void singleFileAndDraft() throws Exception {
		ConfigTestSupport.load(ConfigTestSupport.conf(this.dir, "plugins/p/misc/one.properties", "a=1\n"));
		ConfiguredObjectLoadingService loader = AbstractConfiguredElementFactory.initLoader();
		// The element is named after its file without the extension, and its path under plugins
		// marks it as coming from a plugin.
		ConfigFile one = loader.createSingleGenericConfiguredElement(this.dir.resolve("plugins/p/misc/one.properties").toFile());
		assertEquals("one", one.getName());
		assertEquals("1", one.getConfiguration().getProperty("a"));
		assertTrue(one.isFromPlugin());
		Path draft = Files.writeString(this.dir.resolve("draft.tmp"), "a=2\n");
		// A draft is loaded from a temp file under a given name and carries the temp file's
		// values.
		assertEquals("2", loader.createDraftGenericConfiguredElement("one", new TempFile(draft.toFile()))
				.getConfiguration().getProperty("a"));
	}

	@Test
	void i18nValuesJoinFixedTextAndKeys() throws Exception {
		Factories f = ConfigTestSupport.load(ConfigTestSupport.conf(this.dir,
				"i18n/test.properties", "greeting=Hello {{who}}, {{none}}!\nwho=World\nplain=just text\n"));
		// {{key}} is replaced by that key's value from the same file, and an unknown key stays as
		// written.
		assertEquals("Hello World, {{none}}!", f.i18nFactory.getString("test", "greeting", null));
		assertEquals("just text", f.i18nFactory.getString("test", "plain", null));
	}

	@Test
	void factoryAnswersForItselfWhileLoading() throws Exception {
		Factories f = ConfigTestSupport.load(ConfigTestSupport.conf(this.dir,
				"query/types/probe.properties", "class=" + Probe.class.getName() + "\n"));
		Probe probe = (Probe) f.queryTypeFactory.getQueryType("probe");
		// While the factory loads probe, the bootstrap instance is a
		// ForwardingBootstrapConfiguration that already answers with the factory being loaded and
		// the new icon factory.
		assertSame(f.queryTypeFactory, probe.queryTypes);
		assertSame(f.iconFactory, probe.icons);
		assertInstanceOf(ForwardingBootstrapConfiguration.class, probe.bootstrap);
	}

	/** A query type that records the bootstrap configuration its loading sees. */
	public static class Probe extends ConfiguredQueryType {
		/**
		 * Field initializers run when the loader constructs the probe, so they capture the
		 * bootstrap configuration as it is during loading.
		 */
		final BootstrapConfiguration_ bootstrap = BootstrapConfiguration_.getInternalInstance();
		final QueryTypeFactory queryTypes = this.bootstrap.getQueryTypes();
		final IconFactory_ icons = this.bootstrap.getIconFactory();

		public Probe(Configuration config) {
			super(config);
		}
	}
}
