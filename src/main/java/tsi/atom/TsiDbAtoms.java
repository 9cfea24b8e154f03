package tsi.atom;

import com.bralatix.sdk.util.ActiveStatusFilter;
import com.bralatix.sdk.util.PropertiesUtil;

import core.traction.journal.atom.Project_;
import core.traction.journal.atom.User_;
import core.traction.journal.atom.data.UserDataInterpreter;
import core.traction.journal.record.PasswordField;
import core.traction.sdk.util.PasswordUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * The journal's users and projects, by id and by name. They are loaded from a data folder with one
 * file per user in users/ and per project in projects/, each named NAME.properties.
 */
public final class TsiDbAtoms {
	private final Map<Integer, User_> id2user = new TreeMap<>();
	private final Map<String, User_> name2user = new TreeMap<>();
	private final Map<Integer, Project_> id2project = new TreeMap<>();
	private final Map<String, Project_> name2project = new TreeMap<>();

	/**
	 * A user file has id, and may have active (default true), password and passwordversion (a hash
	 * from PasswordUtil), serveradmin, guest, fullname, email and digest. A project file has id, and
	 * may have active, skin and skinoverride.
	 */
	public static TsiDbAtoms load(Path dataDir) throws IOException {
		TsiDbAtoms atoms = new TsiDbAtoms();
		for (Map.Entry<String, Properties> e : loadFolder(dataDir.resolve("users")).entrySet()) {
			Properties p = e.getValue();
			String hash = p.getProperty("password");
			PasswordField password = hash == null ? null : new PasswordField(hash,
					Integer.parseInt(p.getProperty("passwordversion", "" + PasswordUtil.HASH_VERSION_LATEST)));
			User_ user = new User_(Integer.parseInt(p.getProperty("id").trim()), e.getKey(), flag(p, "active", true),
					password, flag(p, "serveradmin", false), flag(p, "guest", false), new UserDataInterpreter(p));
			atoms.id2user.put(user.getId(), user);
			atoms.name2user.put(user.getName(), user);
		}
		for (Map.Entry<String, Properties> e : loadFolder(dataDir.resolve("projects")).entrySet()) {
			Properties p = e.getValue();
			Project_ project = new Project_(Integer.parseInt(p.getProperty("id").trim()), e.getKey(),
					flag(p, "active", true), p.getProperty("skin"), flag(p, "skinoverride", false));
			atoms.id2project.put(project.getId(), project);
			atoms.name2project.put(project.getName(), project);
		}
		return atoms;
	}

	private static boolean flag(Properties p, String key, boolean def) {
		return Boolean.parseBoolean(p.getProperty(key, Boolean.toString(def)).trim());
	}

	private static Map<String, Properties> loadFolder(Path dir) throws IOException {
		Map<String, Properties> ret = new TreeMap<>();
		if (Files.isDirectory(dir)) {
			try (Stream<Path> files = Files.list(dir)) {
				for (Path f : (Iterable<Path>) files::iterator) {
					String name = f.getFileName().toString();
					if (name.endsWith(".properties")) {
						ret.put(name.substring(0, name.length() - ".properties".length()),
								PropertiesUtil.loadPropertiesAllowError(f.toFile()));
					}
				}
			}
		}
		return ret;
	}

	/** The user with this id; for an unknown id, a user that is not valid. */
	public User_ getUser(int id) {
		User_ user = this.id2user.get(id);
		return user != null ? user : new User_(Integer.toString(id));
	}

	/** The user with this name; for an unknown name, a user that is not valid. */
	public User_ getUser(String name) {
		User_ user = name == null ? null : this.name2user.get(name);
		return user != null ? user : new User_(name);
	}

	/** By id when the spec is a number, else by name. */
	public User_ getUserFromIdOrName(String idOrName) {
		return isId(idOrName) ? getUser(Integer.parseInt(idOrName.trim())) : getUser(idOrName);
	}

	private static boolean isId(String spec) {
		return spec != null && spec.trim().matches("\\d{1,9}");
	}

	/** The users the filter accepts, by id. */
	public Collection<User_> getUsers(ActiveStatusFilter filter) {
		List<User_> ret = new ArrayList<>();
		for (User_ user : this.id2user.values()) {
			if (filter.test(user)) {
				ret.add(user);
			}
		}
		return ret;
	}

	/** The active user that requests signed in as nobody run as, or null if there is none. */
	public User_ getGuestUser() {
		for (User_ user : this.id2user.values()) {
			if (user.isVisitor() && user.isActive()) {
				return user;
			}
		}
		return null;
	}

	/** The project with this id or name; for an unknown one, a project that is not valid. */
	public Project_ getProjectFromIdOrName(String idOrName) {
		Project_ project = isId(idOrName) ? this.id2project.get(Integer.parseInt(idOrName.trim()))
				: idOrName == null ? null : this.name2project.get(idOrName);
		return project != null ? project : new Project_(-1, idOrName, false, null, false);
	}
}
