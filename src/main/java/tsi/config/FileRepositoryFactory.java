/*
 * Loads file repository definitions from file/repositories under a configuration directory at
 * construction. It serves them by name, as a sorted array of the selectable ones, or as the
 * default repository named in the journal defaults.
 */
package tsi.config;

import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.file.FileRepository;
import com.bralatix.sdk.props.SimpleProperties;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tsi.sdk.props.MasterPropStore;

public final class FileRepositoryFactory extends AbstractConfiguredElementFactory {

	public static final FileRepositoryFactory createInstance(String configDirectoryPath) {

		return new FileRepositoryFactory(configDirectoryPath);
	}

	public static final String FILE_DIR = "file";

	public static final String REPOSITORIES_DIR = "repositories";

	private static final String getRepositoryConfigurationsDirectoryPath(String configDirectoryPath) {

		return configDirectoryPath + File.separator + FILE_DIR + File.separator + REPOSITORIES_DIR;
	}

	private final Map<String, FileRepository> name2repo = new ConcurrentHashMap<String, FileRepository>();

	private FileRepositoryFactory(String configDirectoryPath) {

		super(configDirectoryPath);

		initLoader().createConfiguredObjects(getRepositoryConfigurationsDirectoryPath(configDirectoryPath),
				FileRepository.class, null, name2repo);
	}

	public final FileRepository[] getSelectableRepositories() {

		List<FileRepository> ret = ConfigurationUtils.getSelectable(name2repo.values());

		// This sorts in place by FileRepository's natural ordering, so the array order does not
		// depend on map iteration order.
		Collections.sort(ret);

		return ret.toArray(new FileRepository[ret.size()]);
	}

	public final FileRepository getRepository(String name) {

		// ConcurrentHashMap throws NullPointerException on a null key, so null is handled before
		// the lookup, and it means the default repository.
		if (name == null) {

			// If no name is provided, we provide the journal default.

			return getDefault();
		}

		return name2repo.get(name);
	}

	public final FileRepository getDefault() {

		String defaultRepoName = SimpleProperties
				.loadString(MasterPropStore.getJournalDefaultsReadOnly(), "attachmentstore");

		// The default name comes from the attachmentstore key, and this throws when that key is
		// absent. If the name matches no loaded repository, getRepository returns null. The name
		// is non-null by this point, so the call below never comes back here.
		if (defaultRepoName == null) {

			throw new ConfigurationException(
					"No default FileRepository has been designated in the default journal configuration properties.");
		}

		return getRepository(defaultRepoName);
	}
}
