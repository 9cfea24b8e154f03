/*
 * Loads entry block definitions from the entry/blocks subfolder of a configuration directory once,
 * at construction, and serves them by name or as a list in descending priority order. The loader
 * fills name2block, and the constructor then copies its values into all and sorts them, so both
 * hold the same blocks, and the code shown never changes either one afterwards.
 */
package tsi.config;

import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.view.EntryBlock;
import com.bralatix.sdk.view.SimpleEntryBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EntryBlockFactory extends AbstractConfiguredElementFactory {

	public static final EntryBlockFactory createInstance(String configDirectoryPath) {

		return new EntryBlockFactory(configDirectoryPath);
	}

	public static final String ENTRY_DIR = "entry";

	public static final String getEntryBaseDirectoryPath(String configDir) {

		// For "conf" on a Unix-like system this gives "conf/entry", the folder that the filter and
		// class factories also build on.
		return configDir + File.separator + ENTRY_DIR;
	}

	private static final String BLOCKS_DIR = "blocks";

	private static final String getBlocksDirectoryPath(String configDir) {

		return getEntryBaseDirectoryPath(configDir) + File.separator + BLOCKS_DIR;
	}

	private EntryBlockFactory(String configDirectoryPath) {

		super(configDirectoryPath);

		// name2block and all are declared below, but their initializers run right after super(),
		// so both are ready here.
		initLoader().createConfiguredObjects(getBlocksDirectoryPath(configDirectoryPath), EntryBlock.class,
				SimpleEntryBlock.class, name2block);

		all.addAll(name2block.values());
		all.sort(ConfiguredElement.getDescendingPriorityOrderComparator());
	}

	private final Map<String, EntryBlock> name2block = new HashMap<>();

	private final List<EntryBlock> all = new ArrayList<>();

	public final EntryBlock getBlock(String name) {

		return name2block.get(name);
	}

	public final List<EntryBlock> getBlocks() {

		return Collections.unmodifiableList(all);
	}
}
