package core.traction;

import com.google.common.eventbus.EventBus;

import tsi.atom.TsiDbAtoms;
import tsi.config.ConfigurationSystem;
import tsi.file.TsiDbFiles;
import tsi.journal.TsiDbMeta;
import tsi.tsiDb;

/**
 * The server's running parts, set up by the start.
 */
public final class Engine {
	/** The configuration folder and its plugin roots. */
	public static ConfigurationSystem config;
	/** Users, projects, labels and ids. */
	public static TsiDbAtoms atoms;
	/** The current journal. */
	public static tsiDb journal;
	/** Entry metadata. */
	public static TsiDbMeta meta;
	/** Files and temp files. */
	public static TsiDbFiles files;
	/** The server's event bus. */
	public static final EventBus events = new EventBus("server");
	/** What kind of server this is. */
	public static Traction traction;

	private Engine() {
	}
}
