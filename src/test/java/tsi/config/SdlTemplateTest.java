/*
 * Tests SDL templates and file templates on a copy of conf/ that adds two custom tags, three
 * templates and a file template note that points at the SDL template note. Include evaluates a
 * named block of the template that holds it, and Broken throws in its constructor so that bad.sdl
 * cannot be compiled. The first test evaluates hello whole and by block; the second generates
 * numbered properties files from note, reads back their settings and recompiles one.
 */
package tsi.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.TractionRuntimeException;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.CompiledTemplate;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.sdl.Tag;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tsi.sdk.Context_;

/** SDL templates, tags that need their template, and files generated from templates. */
class SdlTemplateTest extends ConfigTestSupport {
	/**
	 * Each test gets a new directory, so the files generated from note always start from serial
	 * 001.
	 */
	@TempDir
	Path dir;

	private Factories load() throws Exception {
		return ConfigTestSupport.load(ConfigTestSupport.conf(this.dir,
				"sdl/tags/include.properties", "class=" + Include.class.getName() + "\n",
				"sdl/tags/broken.properties", "class=" + Broken.class.getName() + "\n",
				"sdl/templates/hello.sdl", "Hello <t:variable name=\"who\"/>.<t:include block=\"end\"/><t:block name=\"end\"> Bye</t:block>",
				"sdl/templates/bad.sdl", "<t:broken/>",
				"sdl/templates/note.sdl", "# {{<t:variable name=\"template_data\"/>}}\ntitle=<t:variable name=\"title\"/>\n",
				"file/templates/note.template", "sdl=note\n"));
	}

	@Test
	void templateEvaluatesTagsAndBlocks() throws Exception {
		Factories f = load();
		Context_ ctx = ConfigTestSupport.context("/traction", "guest");
		// The variable who is set on the evaluator before eval.
		SdlEvaluator eval = f.sdlFactory.createSdlEvaluator(ctx, "hello");
		eval.setVariable("who", "World");
		assertTrue(eval.isValid());
		// A block definition prints nothing where it stands. " Bye" appears once, from the
		// include, even though the include comes before the block in the text.
		assertEquals("Hello World. Bye", eval.eval());
		// "hello#end" names the block end of hello; evaluating it prints only the block.
		SdlEvaluator block = f.sdlFactory.createSdlEvaluator(ctx, "hello#end");
		assertEquals(" Bye", block.eval());
		// bad fails because its tag cannot be built, and missing has no file; both give an invalid
		// evaluator instead of throwing.
		assertFalse(f.sdlFactory.createSdlEvaluator(ctx, "bad").isValid());
		assertFalse(f.sdlFactory.createSdlEvaluator(ctx, "missing").isValid());
	}

	@Test
	void generatedFileKeepsItsSettingsAndIsRecompiled() throws Exception {
		Factories f = load();
		Context_ ctx = ConfigTestSupport.context("/traction", "admin");
		FileTemplate_ note = f.fileTemplateFactory.getTemplate("note");
		File file = note.getNextGeneratedFile();
		// Generated names carry a three-digit serial starting at 001.
		assertEquals("note001.properties", file.getName());
		note.save(ctx, file, SimpleProperties.asGetProperty(Map.of("title", "First")));
		Map<String, String> settings = FileTemplate_.getTemplateSettings(file.getPath());
		assertEquals("First", settings.get("title"));
		// The settings read back hold both the saved values and __template, the name of the
		// template that produced the file.
		assertEquals("note", settings.get("__template"));
		// 001 now exists, so the next free name is 002.
		assertTrue(note.getNextGeneratedFilePath().endsWith("note002.properties"));
		// A file at 999, the highest three-digit serial, leaves no serial after it; it is deleted
		// again right after the check.
		Files.writeString(file.toPath().resolveSibling("note999.properties"), "");
		assertThrows(TractionRuntimeException.class, note::getNextGeneratedFilePath, "no serial is left to give");
		Files.delete(file.toPath().resolveSibling("note999.properties"));
		// The edit changes only the body line after a newline. Recompiling evaluates the template
		// again from the settings kept in the file, which restores title=First.
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("\ntitle=First", "\ntitle=edited"));
		note.recompile(ctx, f.fileTemplateFactory);
		assertTrue(Files.readString(file.toPath()).endsWith("\ntitle=First\n"));
	}

	/** Evaluates a named block of the template it is in. */
	public static class Include extends Tag {
		/**
		 * The compiled template this tag sits in, given by its constructor.
		 */
		private final CompiledTemplate container;

		public Include(Configuration config, CompiledTemplate container) {
			super(config);
			this.container = container;
		}

		@Override
		public void eval(Scope scope, PrintWriter out) throws java.io.IOException {
			// The block is looked up by name each time the tag is evaluated, and it writes with
			// the tag's own scope and writer.
			this.container.getBlock(getAttributeValue("block", scope)).eval(scope, out);
		}
	}

	/** A tag whose (Configuration, CompiledTemplate) constructor refuses to create it. */
	public static class Broken extends Tag {
		public Broken(Configuration config, CompiledTemplate container) {
			super(config);
			throw new IllegalStateException("never created");
		}

		@Override
		public void eval(Scope scope, PrintWriter out) {
		}
	}
}
