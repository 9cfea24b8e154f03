package tsi.config;

import com.bralatix.sdk.file.TempFile;
import com.bralatix.sdk.util.log.Debug;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * The configuration directory and its plugin roots (the folders under its plugins/). A folder is
 * read from the directory, then from each plugin root in name order; a plugin's file replaces the
 * file of the same name. Files may be aliases of others and inherit from others of their folder.
 */
public final class ConfigurationSystem {
	/** What loadFiles resolves. */
	public interface Options {
		boolean supportsInheritance();

		boolean supportsAliasing();
	}

	public static final String PLUGINS_DIR = "plugins";

	private final Path root;
	private final PluginFolder rootFolder;
	private final List<PluginFolder> plugins = new ArrayList<>();
	private final PropertiesFileFormat format = PropertiesFileFormat.createInstance();

	public ConfigurationSystem(File configDirectory) {
		this.root = configDirectory.toPath().toAbsolutePath().normalize();
		this.rootFolder = new PluginFolder(this.root, null);
		File[] dirs = this.root.resolve(PLUGINS_DIR).toFile().listFiles(File::isDirectory);
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File dir : dirs) {
				this.plugins.add(new PluginFolder(dir.toPath(), dir.getName()));
			}
		}
	}

	public List<File> getPluginRoots() {
		List<File> ret = new ArrayList<>();
		for (PluginFolder p : this.plugins) {
			ret.add(p.getPath().toFile());
		}
		return ret;
	}

	/**
	 * The files of a folder (a path in or relative to the configuration directory) by name. Aliases
	 * are kept only if options allow them, and inheriting files get their parent's properties
	 * under their own if options allow it.
	 */
	public Map<String, LoadedProperties> loadFiles(String directoryPath, ConfigurationFile.Extension extension,
			ConfigurationSearchScope scope, Options options) {
		ConfigurationFolder folder = new ConfigurationFolder(relative(directoryPath), extension);
		Map<ConfigurationFile, LoadedProperties> files = new LinkedHashMap<>();
		for (PluginFolder p : roots(scope, folder.getPath())) {
			this.format.loadProperties(p, folder, files);
		}
		Map<String, LoadedProperties> name2props = new TreeMap<>();
		for (LoadedProperties lp : files.values()) {
			if (lp.isAlias() && !options.supportsAliasing()) {
				Debug.logWarning("Aliases are not supported in " + folder + ": " + lp.getName() + " ignored");
			} else {
				name2props.put(lp.getName(), lp);
			}
		}
		if (options.supportsInheritance()) {
			Map<String, Properties> resolved = new HashMap<>();
			for (LoadedProperties lp : new ArrayList<>(name2props.values())) {
				if (!lp.isAlias() && lp.getProperties().getProperty(SpecialConfigurationProperty.INHERITS.key) != null) {
					Properties p = inherit(lp.getName(), name2props, resolved, new HashSet<>());
					name2props.put(lp.getName(), new NormalLoadedProperties(folder, lp.getName(), p));
				}
			}
		}
		return name2props;
	}

	/** The file's own properties over those of the configuration it inherits from, without that one's metadata. */
	private Properties inherit(String name, Map<String, LoadedProperties> all, Map<String, Properties> resolved, Set<String> visiting) {
		Properties own = all.get(name).getProperties();
		String parentName = own.getProperty(SpecialConfigurationProperty.INHERITS.key);
		if (parentName == null || resolved.containsKey(name)) {
			return resolved.getOrDefault(name, own);
		}
		LoadedProperties parent = all.get(parentName);
		if (parent != null && parent.isAlias()) {
			parentName = parent.getAliasFor();
			parent = all.get(parentName);
		}
		Properties ret = own;
		if (parent == null || parent.isAlias()) {
			Debug.logWarning("The configuration " + name + " inherits from " + parentName + ", which is not loaded");
		} else if (!visiting.add(name)) {
			Debug.logWarning("The configuration " + name + " inherits from itself through " + parentName);
		} else {
			ret = new Properties();
			ret.putAll(inherit(parentName, all, resolved, visiting));
			SpecialConfigurationProperty.removeNormalMetaDataProperties(ret);
			ret.putAll(own);
			visiting.remove(name);
		}
		resolved.put(name, ret);
		return ret;
	}

	/** The properties of one file, with its metadata. */
	public Properties loadSpecificProperties(File file) {
		Path abs = file.toPath().toAbsolutePath().normalize();
		PluginFolder owner = abs.startsWith(this.root) ? this.rootFolder : null;
		for (PluginFolder p : this.plugins) {
			if (abs.startsWith(p.getPath())) {
				owner = p;
			}
		}
		return this.format.newProperties(owner, file.toPath());
	}

	public Properties loadDraftProperties(TempFile draft) throws IOException {
		return this.format.newDraftProperties(draft);
	}

	/** The existing file at path in the scope's roots, a plugin's first; null if there is none. */
	public File findFile(String path, ConfigurationSearchScope scope) {
		Path rel = relative(path);
		List<PluginFolder> roots = roots(scope, rel);
		for (int i = roots.size() - 1; i >= 0; i--) {
			File f = roots.get(i).getPath().resolve(rel).toFile();
			if (f.exists()) {
				return f;
			}
		}
		return null;
	}

	/** The file at path in the configuration directory, whether it exists or not. */
	public File getMappedSystemFile(String path) {
		return this.root.resolve(relative(path)).toFile();
	}

	/** A path in the configuration directory made relative to it; another absolute path stays as it is. */
	private Path relative(String path) {
		Path p = Paths.get(path);
		Path abs = p.toAbsolutePath().normalize();
		if (abs.startsWith(this.root)) {
			return this.root.relativize(abs);
		}
		return p.isAbsolute() ? abs : p.normalize();
	}

	private List<PluginFolder> roots(ConfigurationSearchScope scope, Path rel) {
		List<PluginFolder> ret = new ArrayList<>();
		ret.add(this.rootFolder);
		if (scope.includesPlugins() && !rel.isAbsolute()) {
			ret.addAll(this.plugins);
		}
		return ret;
	}
}
