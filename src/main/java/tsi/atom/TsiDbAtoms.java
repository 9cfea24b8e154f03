package tsi.atom;

import com.bralatix.sdk.Project;
import com.bralatix.sdk.util.ActiveStatusFilter;
import com.bralatix.sdk.util.PropertiesUtil;

import com.bralatix.sdk.ReferenceType;

import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.SimpleProperties;

import core.traction.Engine;
import core.traction.journal.RequestModerationParameters;
import core.traction.journal.atom.PageName_;
import core.traction.journal.atom.LabelName_;
import core.traction.journal.atom.Project_;
import core.traction.journal.atom.TractionId_;
import core.traction.journal.atom.User_;
import core.traction.journal.atom.data.ProjectDataInterpreter;
import core.traction.journal.atom.data.UserDataInterpreter;
import core.traction.journal.record.PasswordField;
import core.traction.sdk.util.PasswordUtil;

import tsi.config.ConfigurationManager;
import tsi.config.ReferenceTypeInfo;
import tsi.rs.RsProjectEntryID;
import tsi.rs.RsProjectTypeValue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Predicate;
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
	private final Map<Integer, List<String>> project2labels = new TreeMap<>();
	/** The label with id n at n - 1: the projects' labels in the order of their ids and of their files, then each label first named later. */
	private final List<TsiDbLabelName> labelIds = new ArrayList<>();

	/**
	 * A user file has id, and may have active (default true), password and passwordversion (a hash
	 * from PasswordUtil), serveradmin, guest, fullname, email and digest. A project file has id, and
	 * may have active, skin, skinoverride and labels (a comma list of the project's label names).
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
			project.setProjectDataInterpreter(new ProjectDataInterpreter(p));
			atoms.id2project.put(project.getId(), project);
			atoms.name2project.put(project.getName(), project);
			String labels = p.getProperty("labels", "");
			atoms.project2labels.put(project.getId(), labels.isBlank() ? List.of() : List.of(labels.trim().split("\\s*,\\s*")));
		}
		atoms.project2labels.forEach((id, labels) -> labels.forEach(l -> atoms.labelIds.add(new TsiDbLabelName(atoms.id2project.get(id), l))));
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

	/** The projects the filter accepts, by id. */
	public Stream<Project_> projects(Predicate<? super Project_> filter) {
		return this.id2project.values().stream().filter(filter);
	}

	/** The label names of a project. */
	public List<String> getLabels(int projectId) {
		return this.project2labels.getOrDefault(projectId, List.of());
	}

	/** The id of the entry with this FQID, named by its project's name and its number. */
	public TsiDbTractionId getEntryId(long fqid) {
		Project_ p = this.id2project.get((int) (fqid >>> 32));
		return new TsiDbTractionId(fqid, (p == null ? "?" : p.getName()) + (int) fqid);
	}

	/** The label with this id: labels are numbered from 1 in the order of their projects' ids and of their project files, then as first named. */
	public synchronized TsiDbLabelName getLabelName(int labelNameId) {
		return labelNameId > this.labelIds.size() ? null : this.labelIds.get(labelNameId - 1);
	}

	/** The id of a project's label; a label not numbered yet gets the next id. */
	public synchronized int getLabelId(Project project, String name) {
		TsiDbLabelName l = new TsiDbLabelName((Project_) project, name);
		if (!this.labelIds.contains(l)) {
			this.labelIds.add(l);
		}
		return this.labelIds.indexOf(l) + 1;
	}

	/** Reads the ids that ComplexPropertyList.saveList stored under key. */
	public void loadIdList(String key, GetProperty store, Collection<TractionId_> ids, char separator) {
		int n = SimpleProperties.loadInt(store, key, 0);
		for (int i = 0; i < n; i++) {
			long fqid = NativeTypeConversion.stringToLong(store.getProperty(key + separator + i), 0);
			if (fqid != 0) {
				ids.add(getEntryId(fqid));
			}
		}
	}

	/**
	 * The page name as the link of entry version fqid found it: assigned to entry fqid when that exists,
	 * else to the project's (projid -1: any project's) first entry titled name; its current name is that entry's title.
	 */
	public PageName_ getHistoricName(int projid, String name, long fqid, RequestModerationParameters moderation) {
		tsi.entry e = Engine.journal.getEntry(fqid);
		if (e == null) {
			e = Engine.journal.getEntries().stream().filter(x -> (projid == -1 || x.id.getProjectId() == projid)
					&& !x.items.isEmpty() && x.texts().get(0).equalsIgnoreCase(name)).findFirst().orElse(null);
		}
		return e == null ? new PageName_(name, null, null) : new PageName_(name, e.id, e.items.isEmpty() ? name : e.texts().get(0));
	}

	/** The id of an entry named as project name plus number, e.g. "Sales2"; not valid if it names none. */
	public TsiDbTractionId getEntryId(String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*?)(\\d+)").matcher(name.trim());
		Project_ p = m.matches() ? getProjectFromIdOrName(m.group(1)) : null;
		return p == null || !p.isValid() ? new TsiDbTractionId(0, name) : getEntryId(TractionId_.fqid(p.getId(), Integer.parseInt(m.group(2))));
	}

	/** The relationship reference type (code 1) of a verb configured in misc/referencetypes, or null if there is none. */
	public ReferenceType getReferenceType(String verb) {
		ReferenceTypeInfo type = ConfigurationManager.getReferenceTypeFactory().getReferenceTypeInfo(verb);
		return type == null ? null : new ReferenceType(1, verb, type.getActiveName(verb), type.getPassiveName(verb));
	}

	/**
	 * The label a lookup names, in its own project if it names one, else in project; with neither, a relationship
	 * ("response:VERB"), which holds in every project, is named in the first active project.
	 */
	public LabelName_ getLabelName(Project project, RsProjectTypeValue ptv) {
		Project_ p = ptv.projectName != null ? getProjectFromIdOrName(ptv.projectName)
				: project != null ? (Project_) project : projects(ActiveStatusFilter.ACTIVE)
						.filter(pr -> new LabelName_(pr, ptv.value).getReferenceType() != null).findFirst().orElse(getProjectFromIdOrName(null));
		return new LabelName_(p, ptv.value);
	}

	public LabelName_ getLabelName(RsProjectTypeValue ptv) {
		return getLabelName(null, ptv);
	}

	/** The id of the entry a lookup names; not valid if it names no project. */
	public TsiDbTractionId getId(RsProjectEntryID id) {
		Project_ p = getProjectFromIdOrName(id.projectName);
		return p.isValid() ? getEntryId(TractionId_.fqid(p.getId(), id.number)) : new TsiDbTractionId(0, id.toString());
	}

	/** The standard reference types by short name: "parent" (comment, 0x80) and "email" (32); else null. */
	public ReferenceType getStandardReferenceType(String shortName) {
		return switch (shortName) {
			case "parent" -> new ReferenceType(0x80, "parent", "comments on", "has comment");
			case "email" -> new ReferenceType(32, "email", "replies to", "has reply");
			default -> null;
		};
	}

	/** The project with this id; for an unknown id, a project that is not valid. */
	public Project_ getProject(int id) {
		return getProjectFromIdOrName(Integer.toString(id));
	}

	/** Whether the name is one that a new or renamed project or user may take. */
	private static boolean free(String name, Map<String, ?> taken) {
		return name != null && !name.isBlank() && !taken.containsKey(name);
	}

	private static int nextId(Map<Integer, ?> byId) {
		return byId.isEmpty() ? 1 : Collections.max(byId.keySet()) + 1;
	}

	/** Adds an active project with the next free id; null when the name is blank or taken. */
	public synchronized Project_ createProject(String name) {
		if (!free(name, this.name2project)) {
			return null;
		}
		int id = nextId(this.id2project);
		Project_ project = new Project_(id, name, true, null, false);
		this.id2project.put(id, project);
		this.name2project.put(name, project);
		return project;
	}

	/** Gives the project another name, which its entries' names follow; false when the name is blank or taken. */
	public synchronized boolean renameProject(Project_ project, String name) {
		if (!free(name, this.name2project)) {
			return false;
		}
		this.name2project.remove(project.getName());
		project.setName(name);
		this.name2project.put(name, project);
		return true;
	}

	public synchronized void deleteProject(Project_ project) {
		this.id2project.remove(project.getId());
		this.name2project.remove(project.getName());
		this.project2labels.remove(project.getId());
	}

	/** Adds an active user with the next free id; null when the name is blank or taken. */
	public synchronized User_ createUser(String name, PasswordField password) {
		if (!free(name, this.name2user)) {
			return null;
		}
		int id = nextId(this.id2user);
		User_ user = new User_(id, name, true, password, false, false, new UserDataInterpreter(new Properties()));
		this.id2user.put(id, user);
		this.name2user.put(name, user);
		return user;
	}

	/** Gives the user another name; false when the name is blank or taken. */
	public synchronized boolean renameUser(User_ user, String name) {
		if (!free(name, this.name2user)) {
			return false;
		}
		this.name2user.remove(user.getName());
		user.setName(name);
		this.name2user.put(name, user);
		return true;
	}
}
