/*
 * Holds the server's admin state in static fields: the settings Properties, one
 * ServerDataInterpreter over them, the current journal and five admin event managers. load fills
 * the settings object in place, and the interpreter is built once over that same object, so it
 * reads whatever load has put there. createEventManagers must run before the event manager getters
 * are used, since they return null until then. setCurrentJournal, getJournalInfo and
 * hasCurrentJournal all share the one volatile journal field.
 */
package tsi.admin;

import com.bralatix.sdk.util.PropertiesUtil;

import core.traction.journal.admin.event.AbstractJournalEventManager;
import core.traction.journal.admin.event.AbstractLabelEventManager;
import core.traction.journal.admin.event.AbstractProjectEventManager;
import core.traction.journal.admin.event.AbstractServerEventManager;
import core.traction.journal.admin.event.AbstractUserEventManager;
import core.traction.journal.admin.event.PropertyChangeListener;
import core.traction.journal.atom.LabelName_;
import core.traction.journal.atom.Project_;
import core.traction.journal.atom.User_;
import core.traction.sdk.event.AdminEventListeners;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import tsi.config.ConfigurationManager;
import tsi.sdk.Server_;
import tsi.sdk.admin.AdminRecord_;

/**
 * The server's administration data: its settings.
 */
public final class ServerAdmin {
	/**
	 * getServerSettings returns this same object, so a change made through it reaches
	 * serverDataInterpreter and every other reader.
	 */
	private static final Properties serverSettings = new Properties();
	private static final ServerDataInterpreter serverDataInterpreter = new ServerDataInterpreter(serverSettings);
	/**
	 * Volatile so that a journal set on one thread is seen by readers on other threads; null means
	 * the server has no current journal.
	 */
	private static volatile JournalInfo journalInfo;
	private static AbstractServerEventManager<AdminRecord_> serverEvents;
	private static AbstractJournalEventManager<AdminRecord_, JournalInfo> journalEvents;
	private static AbstractProjectEventManager<AdminRecord_, Project_> projectEvents;
	private static AbstractLabelEventManager<AdminRecord_, LabelName_> labelEvents;
	private static AbstractUserEventManager<AdminRecord_, User_> userEvents;

	private ServerAdmin() {
	}

	public static Properties getServerSettings() {
		return serverSettings;
	}

	public static ServerDataInterpreter getServerDataInterpreter() {
		return serverDataInterpreter;
	}

	/** Reads the server settings from a file such as conf/server.properties. */
	public static void load(File file) throws IOException {
		// Loads into the shared object, so serverDataInterpreter sees the new values without being
		// rebuilt.
		PropertiesUtil.loadPropertiesUtf8AllowError(serverSettings, file);
	}

	/** The current journal, or null while the server has none. */
	public static JournalInfo getJournalInfo() {
		return journalInfo;
	}

	public static void setCurrentJournal(JournalInfo journal) {
		journalInfo = journal;
	}

	/**
	 * Creates the admin event managers, once at start, with the event listeners' bridge and the daemons' update on a
	 * change of enabledaemons or daemon_*; the user one subscribes to Engine.events.
	 */
	public static synchronized void createEventManagers() {
		// userEvents is the last manager assigned in this block, so a non-null value shows setup
		// has run; with synchronized, any later call does nothing.
		if (userEvents == null) {
			serverEvents = new AbstractServerEventManager<>();
			// One listener is added under both enabledaemons and daemon_*, so a change to either
			// makes the daemon factory recheck which daemons run.
			PropertyChangeListener<AdminRecord_, Server_> daemons = (s, e) -> ConfigurationManager.getDaemonFactory().updateStatus();
			serverEvents.addPropertyChangeListener("enabledaemons", daemons);
			serverEvents.addPropertyChangeListener("daemon_*", daemons);
			journalEvents = new AbstractJournalEventManager<>();
			projectEvents = new AbstractProjectEventManager<>();
			labelEvents = new AbstractLabelEventManager<>();
			userEvents = new AbstractUserEventManager<>();
			AdminEventListeners.register();
		}
	}

	public static AbstractServerEventManager<AdminRecord_> getServerEventManager() {
		return serverEvents;
	}

	public static AbstractJournalEventManager<AdminRecord_, JournalInfo> getJournalEventManager() {
		return journalEvents;
	}

	public static AbstractProjectEventManager<AdminRecord_, Project_> getProjectEventManager() {
		return projectEvents;
	}

	public static AbstractLabelEventManager<AdminRecord_, LabelName_> getLabelEventManager() {
		return labelEvents;
	}

	public static AbstractUserEventManager<AdminRecord_, User_> getUserEventManager() {
		return userEvents;
	}

	public static boolean hasCurrentJournal() {
		return journalInfo != null;
	}
}
