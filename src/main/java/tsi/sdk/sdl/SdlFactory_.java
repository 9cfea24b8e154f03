/*
 * Compiles SDL template text into trees of tags. Tag configurations are all loaded at
 * construction. Templates are compiled on first request and cached by name. Compiler reads text
 * from left to right, making Text nodes for plain text, configured tags for t: tags, and Block
 * nodes for named blocks and attribute values that hold tags. Syntax problems are logged and
 * turned into ErrorText tags placed in the tree, so compilation always returns a template once the
 * file is read. createSdlEvaluator resolves a "template#block" spec to the tag to evaluate.
 */
package tsi.sdk.sdl;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.sdl.Attribute;
import com.bralatix.sdk.sdl.CompiledTemplate;
import com.bralatix.sdk.sdl.ErrorText;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.sdl.SdlFactory;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.util.log.Debug;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import core.traction.Engine;

import tsi.config.AbstractConfiguredElementFactory;
import tsi.config.ConfigurationSearchScope;
import tsi.config.NormalConfigurationCreator;
import tsi.config.ObjectCreator;
import tsi.config.ObjectLoadingUtil;
import tsi.config.SdlEvaluator_;
import tsi.config.SdlTagConfig;
import tsi.config.SdlTagWithTemplateConfig;
import tsi.config.SimplestConfigurationSearchParameters;

/**
 * The SDL compiler. Tags are configured in sdl/tags/NAME.properties ({@code class} names the tag class, built
 * through its (Configuration, CompiledTemplate) constructor, else its (Configuration) one) and used as
 * {@code <t:NAME attr="value">body</t:NAME>} or {@code <t:NAME attr="value"/>}; attribute values may hold tags.
 * Templates are sdl/templates/NAME.sdl; {@code <t:block name="x">...</t:block>} defines the block NAME#x.
 */
public final class SdlFactory_ extends AbstractConfiguredElementFactory implements SdlFactory {
	/**
	 * Handled by the compiler itself and never looked up in name2tag.
	 */
	private static final String BLOCK_TAG = "block";

	public static final SdlFactory_ createInstance(String configDirectoryPath) {
		return new SdlFactory_(configDirectoryPath);
	}

	/**
	 * Prefers a public (Configuration, CompiledTemplate) constructor. getConstructor throws
	 * NoSuchMethodException when there is none, which selects the plain (Configuration) form.
	 */
	private static final ObjectCreator<SdlTagConfig> TAG_CONFIG_CREATOR = new ObjectCreator<>() {
		@Override
		public Class<SdlTagConfig> getType() {
			return SdlTagConfig.class;
		}

		@Override
		public SdlTagConfig create(Configuration config) {
			Class<? extends Tag> type = ObjectLoadingUtil.loadClass(config, Tag.class);
			try {
				return new SdlTagWithTemplateConfig(config, type.getConstructor(Configuration.class, CompiledTemplate.class));
			} catch (NoSuchMethodException e) {
				return new PlainTagConfig(config, ObjectLoadingUtil.getDefaultConstructor(config, type));
			}
		}
	};

	private final Map<String, SdlTagConfig> name2tag = new HashMap<>();
	private final Map<String, CompiledTemplate> name2template = new HashMap<>();

	private SdlFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
		// Runs in the constructor, so name2tag is complete before any template can be compiled.
		initLoader().createConfiguredObjects(SimplestConfigurationSearchParameters.withDefaultOptions(getSdlDirectoryPath("tags")),
				NormalConfigurationCreator.withNoDefaults(), TAG_CONFIG_CREATOR, this.name2tag);
	}

	private String getSdlDirectoryPath(String folder) {
		// For example, directory "cfg" and folder "tags" give "cfg/sdl/tags" with the platform
		// separator.
		return this.configDirectoryPath + File.separator + "sdl" + File.separator + folder;
	}

	/** The template's file, a plugin's first, or null. */
	private File getTemplateFile(String name) {
		return Engine.config.findFile(getSdlDirectoryPath("templates") + File.separator + name + ".sdl",
				ConfigurationSearchScope.PLUGINS_HOME_AND_ROOT);
	}

	/** Compiled on first use and kept; a missing template is looked for again on each call. */
	@Override
	public synchronized CompiledTemplate getCompiledTemplate(String name) {
		// Synchronized, so concurrent callers share the one cache. A null result is not stored, so
		// a missing template is looked for again on each call.
		CompiledTemplate template = this.name2template.get(name);
		if (template == null && (template = compile(name)) != null) {
			this.name2template.put(name, template);
		}
		return template;
	}

	private CompiledTemplate compile(String name) {
		File file = getTemplateFile(name);
		if (file == null) {
			Debug.sdl.println("No SDL template " + name);
			return null;
		}
		try {
			Template template = new Template();
			// Line counting starts at 1, and a null open reads the whole file into the root block.
			new Compiler(Files.readString(file.toPath()), file.getName(), template, 1).parseBody(template.root, null);
			return template;
		} catch (IOException e) {
			Debug.logError(e, "Can't read SDL template " + file);
			return null;
		}
	}

	@Override
	public SdlEvaluator createSdlEvaluator(Context context, String spec) {
		Reference ref = createReference(spec);
		CompiledTemplate template = getCompiledTemplate(ref.template());
		// An unknown template yields a null tag, and so does an unknown block, because getBlock
		// returns null for a name it lacks.
		Tag tag = template == null ? null : ref.block() == null ? template.getRootBlock() : template.getBlock(ref.block());
		return new SdlEvaluator_(context, tag);
	}

	@Override
	public Scope createGlobalScope(CompiledTemplate template, Context context, Tag tag) {
		return new GlobalScope_(template, context, tag);
	}

	@Override
	public Reference createReference(String spec) {
		// The spec is split at the first '#': "page#head" gives template "page" and block "head",
		// "page" gives a null block, and "a#b#c" gives "a" and "b#c".
		int hash = spec.indexOf('#');
		return hash < 0 ? new Reference(spec, null) : new Reference(spec.substring(0, hash), spec.substring(hash + 1));
	}

	@Override
	public boolean isReferenceModifiedSince(Reference reference, Date date) {
		File file = getTemplateFile(reference.template());
		// A missing file counts as not modified.
		return file != null && file.lastModified() > date.getTime();
	}

	/** Reads one template text (a whole file, or an attribute value) into tags. */
	private final class Compiler {
		private final String text;
		private final String filename;
		private final Template template;
		/**
		 * The index of the next unread character of text.
		 */
		private int pos;
		private int line;
		/**
		 * The position up to which newlines are counted into line.
		 */
		private int counted;

		Compiler(String text, String filename, Template template, int firstLine) {
			this.text = text;
			this.filename = filename;
			this.template = template;
			this.line = firstLine;
		}

		private int lineAt(int p) {
			for (; this.counted < p; this.counted++) {
				if (this.text.charAt(this.counted) == '\n') {
					this.line++;
				}
			}
			return this.line;
		}

		/**
		 * Logs the message and returns an ErrorText tag, which the caller places in the tree where
		 * the faulty part was.
		 */
		private ErrorText error(int line, String message) {
			String where = this.filename + ":" + line + ": " + message;
			Debug.logWarning(Debug.sdl, "SDL compile error " + where);
			return new ErrorText(where);
		}

		/** Reads tags and text into parent up to the end tag of open, or to the end when open is null. */
		void parseBody(Tag parent, String open) {
			while (this.pos < this.text.length()) {
				int start = this.text.indexOf("<t:", this.pos);
				int end = this.text.indexOf("</t:", this.pos);
				// next is the nearer of a tag start and an end tag. With a start at 10 and an end
				// at 4, next is 4. "</t:" never contains "<t:", so the two searches never find the
				// same place.
				int next = start < 0 ? end : end < 0 ? start : Math.min(start, end);
				if (next < 0) {
					// With no tag left, the rest of the text is plain text.
					next = this.text.length();
				}
				if (next > this.pos) {
					parent.addBodyTag(new Text(this.text.substring(this.pos, next)));
					this.pos = next;
				}
				// Once the text is consumed, next is an end tag, a tag start, or the text's end,
				// which matches neither branch and ends the loop.
				if (next == end) {
					int close = this.text.indexOf('>', end);
					// end + 4 skips "</t:". An end tag without '>' gets the name "" and consumes
					// the rest of the text.
					String name = close < 0 ? "" : this.text.substring(end + 4, close).trim();
					this.pos = close < 0 ? this.text.length() : close + 1;
					// equals(null) is false, so at the top level every end tag is reported as
					// unexpected.
					if (name.equals(open)) {
						return;
					}
					// A mismatched end tag is reported and skipped, and parsing goes on in the
					// same parent.
					parent.addBodyTag(error(lineAt(end), "unexpected </t:" + name + ">"));
				} else if (next == start) {
					parseTag(parent);
				}
			}
			if (open != null) {
				parent.addBodyTag(error(lineAt(this.pos), "missing </t:" + open + ">"));
			}
		}

		private String readName() {
			int from = this.pos;
			while (this.pos < this.text.length() && isNameChar(this.text.charAt(this.pos))) {
				this.pos++;
			}
			return this.text.substring(from, this.pos);
		}

		private boolean isNameChar(char c) {
			return Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-';
		}

		private void parseTag(Tag parent) {
			int tagLine = lineAt(this.pos);
			// Skips "<t:".
			this.pos += 3;
			String name = readName();
			Map<String, String> rawAttributes = new LinkedHashMap<>();
			Tag tag = null;
			boolean empty = false;
			while (true) {
				while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos))) {
					this.pos++;
				}
				if (this.text.startsWith("/>", this.pos) || this.text.startsWith(">", this.pos)) {
					empty = this.text.charAt(this.pos) == '/';
					this.pos += empty ? 2 : 1;
					break;
				}
				String attrName = readName();
				// The quote must follow '=' directly. For x="y", pos is at '=', the quote is at
				// pos + 1, and the value ends at the next same quote, so a value cannot contain
				// its own quote character.
				char quote = this.pos + 1 < this.text.length() ? this.text.charAt(this.pos + 1) : ' ';
				int close = quote == '"' || quote == '\'' ? this.text.indexOf(quote, this.pos + 2) : -1;
				// Bad syntax turns the whole tag into an error. Its remaining attributes are
				// skipped up to the next '>', and a '/' right before that '>' still marks the tag
				// as empty.
				if (attrName.isEmpty() || !this.text.startsWith("=", this.pos) || close < 0) {
					tag = error(tagLine, "bad attribute syntax in <t:" + name + ">");
					int gt = this.text.indexOf('>', this.pos);
					empty = gt > 0 && this.text.charAt(gt - 1) == '/';
					this.pos = gt < 0 ? this.text.length() : gt + 1;
					break;
				}
				rawAttributes.put(attrName, this.text.substring(this.pos + 2, close));
				this.pos = close + 1;
			}
			// A block is stored only in the template's map and not added to the parent, so its
			// content does not appear where it is defined. A repeated name replaces the earlier
			// block, and a block without a name is parsed but kept nowhere.
			if (tag == null && BLOCK_TAG.equals(name)) {
				tag = new Block();
				String blockName = rawAttributes.get("name");
				if (blockName == null) {
					parent.addBodyTag(error(tagLine, "<t:block> without name"));
				} else {
					this.template.blocks.put(blockName, tag);
				}
			} else {
				if (tag == null) {
					// May return an ErrorText, which gets the file name and line like any tag.
					tag = createTag(name, tagLine);
					tag.setFilename(this.filename);
					tag.setLineNumber(tagLine);
					for (Map.Entry<String, String> a : rawAttributes.entrySet()) {
						tag.addAttribute(new Attribute(a.getKey(), compileValue(a.getValue(), tagLine)));
					}
				}
				parent.addBodyTag(tag);
			}
			if (!empty) {
				// The body goes into whatever tag was made, including an error tag, and ends at
				// the end tag with this name.
				parseBody(tag, name);
			}
		}

		private Tag createTag(String name, int tagLine) {
			SdlTagConfig config = SdlFactory_.this.name2tag.get(name);
			if (config == null) {
				return error(tagLine, "unknown tag t:" + name);
			}
			try {
				// The factory and the template being compiled are passed to the tag configuration,
				// so a tag can be built with its template.
				return config.createTag(SdlFactory_.this, this.template);
			} catch (ConfigurationException e) {
				return error(tagLine, "t:" + name + " not created: " + e.getMessage());
			}
		}

		private Tag compileValue(String value, int valueLine) {
			if (!value.contains("<t:")) {
				return new Text(value);
			}
			Block block = new Block();
			// A separate Compiler with its own position reads the value. Its line numbers count on
			// from the tag's line, not from the value's own line.
			new Compiler(value, this.filename, this.template, valueLine).parseBody(block, null);
			return block;
		}
	}

	private static final class Template implements CompiledTemplate {
		final Block root = new Block();
		/**
		 * Filled by the compiler as <t:block> tags are read; a later block with the same name
		 * replaces an earlier one.
		 */
		final Map<String, Tag> blocks = new HashMap<>();

		@Override
		public Tag getRootBlock() {
			return this.root;
		}

		@Override
		public Tag getBlock(String name) {
			return this.blocks.get(name);
		}
	}

	/** Literal template text. */
	private static final class Text extends Tag {
		private final String text;

		Text(String text) {
			super(null);
			this.text = text;
		}

		@Override
		public void eval(Scope scope, PrintWriter out) {
			out.print(this.text);
		}
	}

	/** A sequence of tags: a template's top level, a named block, or an attribute value. */
	private static final class Block extends Tag {
		Block() {
			super(null);
		}

		@Override
		public void eval(Scope scope, PrintWriter out) throws IOException {
			// A block prints nothing of its own; evalBody evaluates its child tags in order.
			evalBody(scope, out);
		}
	}

	/** A tag built through its (Configuration) constructor. */
	private static final class PlainTagConfig extends SdlTagConfig {
		private final Constructor<? extends Tag> constructor;

		PlainTagConfig(Configuration config, Constructor<? extends Tag> constructor) {
			super(config);
			this.constructor = constructor;
		}

		@Override
		protected Tag createTagImpl(SdlFactory_ factory, CompiledTemplate container) throws InvocationTargetException, InstantiationException, IllegalAccessException {
			// Only the configuration is passed; the factory and the template are not used by this
			// form.
			return this.constructor.newInstance(getConfiguration());
		}

		@Override
		public Class<? extends Tag> getObjectType() {
			// Reports the class that declares the constructor, which is the configured tag class.
			return this.constructor.getDeclaringClass();
		}
	}
}
