package tsi.config;

import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.log.Debug;

import core.traction.Engine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The file templates (name.template files of file/templates) and the files generated from them,
 * which are written to the same folder.
 */
public final class FileTemplateFactory_ extends AbstractConfiguredElementFactory {
	/** Relative to the configuration directory. */
	public static final String TEMPLATES_DIR = "file" + File.separator + "templates";

	/** Which generated files to list, and as what. */
	public interface Request<T extends ConfiguredElement> {
		/** The folder, relative to the configuration directory. */
		String getDirectoryPath();

		/** Without the '.'. */
		String getExtension();

		String getTemplateDirectoryPath();

		Class<T> getSuperClass();

		Class<? extends T> getDefaultClass();

		/** Whether to sort by name. */
		boolean shouldSort();

		boolean requireSelectable();

		/** Whether to leave out files whose "browsable" property is false. */
		boolean requireBrowsable();
	}

	/** A request for sorted, selectable and browsable files. */
	public static class SimpleDefaultFilterRequest<T extends ConfiguredElement> implements Request<T> {
		private final String directoryPath;
		private final String extension;
		private final String templateDirectoryPath;
		private final Class<T> superClass;
		private final Class<? extends T> defaultClass;

		public SimpleDefaultFilterRequest(String directoryPath, String extension, String templateDirectoryPath,
				Class<T> superClass, Class<? extends T> defaultClass) {
			this.directoryPath = directoryPath;
			this.extension = extension;
			this.templateDirectoryPath = templateDirectoryPath;
			this.superClass = superClass;
			this.defaultClass = defaultClass;
		}

		@Override
		public String getDirectoryPath() {
			return this.directoryPath;
		}

		@Override
		public String getExtension() {
			return this.extension;
		}

		@Override
		public String getTemplateDirectoryPath() {
			return this.templateDirectoryPath;
		}

		@Override
		public Class<T> getSuperClass() {
			return this.superClass;
		}

		@Override
		public Class<? extends T> getDefaultClass() {
			return this.defaultClass;
		}

		@Override
		public boolean shouldSort() {
			return true;
		}

		@Override
		public boolean requireSelectable() {
			return true;
		}

		@Override
		public boolean requireBrowsable() {
			return true;
		}
	}

	public static FileTemplateFactory_ createInstance(String configDirectoryPath) {
		return new FileTemplateFactory_(configDirectoryPath);
	}

	private final Map<String, FileTemplate_> name2template = new TreeMap<>();
	private final Map<String, String> path2hash = new ConcurrentHashMap<>();

	private FileTemplateFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
		String templateDir = configDirectoryPath + File.separator + TEMPLATES_DIR;
		initLoader().createConfiguredObjects(
				new SimplestConfigurationSearchParameters(new File(templateDir), ConfigurationFile.TEMPLATE,
						ConfigurationSearchScope.PLUGINS_HOME_AND_ROOT),
				NormalConfigurationCreator.withNoDefaults(),
				DefaultConfiguredElementCreator.createInstance(FileTemplate_.class, FileTemplate_.class),
				this.name2template);
		for (FileTemplate_ template : this.name2template.values()) {
			template.setTemplateDirectory(templateDir);
			template.setGeneratedFileDirectoryPath(TEMPLATES_DIR);
		}
	}

	public FileTemplate_ getTemplate(String name) {
		return this.name2template.get(name);
	}

	/** The generated files (names ending in three digits) of the request's folder, in every root. */
	public <T extends ConfiguredElement> List<T> getFiles(Request<T> request) {
		Map<String, T> name2file = new TreeMap<>();
		initLoader().createConfiguredObjects(
				new SimplestConfigurationSearchParameters(Engine.config.getMappedSystemFile(request.getDirectoryPath()),
						new ConfigurationFile.Extension(request.getExtension()), ConfigurationSearchScope.PLUGINS_HOME_AND_ROOT),
				NormalConfigurationCreator.withNoDefaults(),
				DefaultConfiguredElementCreator.createInstance(request.getSuperClass(), request.getDefaultClass()),
				name2file);
		Predicate<String> generated = FileTemplate_.getGeneratedElementFileNameExtensionMatcher(request.getExtension());
		List<T> ret = new ArrayList<>();
		for (Map.Entry<String, T> e : name2file.entrySet()) {
			T file = e.getValue();
			if (generated.test(e.getKey() + "." + request.getExtension())
					&& (!request.requireSelectable() || file.isSelectable())
					&& (!request.requireBrowsable() || SimpleProperties.loadBoolean(file.getConfiguration(), "browsable", true))) {
				ret.add(file);
			}
		}
		if (request.shouldSort()) {
			ret.sort(Comparator.comparing(ConfiguredElement::getName));
		}
		return ret;
	}

	/**
	 * One generated file, found in the plugin roots or the configuration directory; null if there
	 * is none.
	 *
	 * @param dotExtension the extension with its leading '.'
	 */
	public ConfiguredElement getFile(String directoryPath, String name, String dotExtension, String templateDirectoryPath) {
		File file = Engine.config.findFile(directoryPath + File.separator + name + dotExtension,
				ConfigurationSearchScope.PLUGINS_HOME_AND_ROOT);
		return file == null ? null : initLoader().createSingleGenericConfiguredElement(name, file);
	}

	/** Records the SHA-256 of the file's content as written by the server. */
	public void storeHash(File file) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
			this.path2hash.put(file.getAbsolutePath(), HexFormat.of().formatHex(digest));
		} catch (IOException | NoSuchAlgorithmException e) {
			Debug.logWarning(Debug.file, e, "Could not record the hash of " + file);
		}
	}
}
