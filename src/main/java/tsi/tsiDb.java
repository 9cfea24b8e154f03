package tsi;

import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.util.ActiveStatusFilter;
import com.bralatix.sdk.util.PropertiesUtil;

import core.traction.Engine;
import core.traction.journal.RequestModerationParameters;
import core.traction.journal.atom.Project_;
import core.traction.journal.atom.TractionId_;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbAtoms;
import tsi.atom.TsiDbProject;
import tsi.atom.TsiDbTractionId;
import tsi.journal.TsiDbEntryInfo;

/**
 * The current journal: its entries by FQID, held in memory.
 */
public class tsiDb {
	private final Map<Long, entry> entries = new TreeMap<>();
	private final TsiDbJournalInfo info = new TsiDbJournalInfo(this);

	/**
	 * Loads entries/PROJECT/NUMBER.properties under dataDir: author (user name), date (ISO instant),
	 * type (default 1), customtype, name (page name), item1, item2 … (item1 is the title), labels
	 * (comma list), refs (comma list of "verb TARGET", TARGET an entry name such as Sales2, verb a
	 * relationship of the atoms), updated (ISO instant) with updateauthor, erased, and header.NAME for
	 * each e-mail header. The files in attachments/NAME/ (NAME the entry's, e.g. Sales1) are attached.
	 * Any other key is an entry property (such as file_url).
	 */
	public static tsiDb load(Path dataDir, TsiDbAtoms atoms) throws IOException {
		tsiDb db = new tsiDb();
		Map<entry, String> refs = new LinkedHashMap<>();
		Path dir = dataDir.resolve("entries");
		if (!Files.isDirectory(dir)) {
			return db;
		}
		try (Stream<Path> files = Files.walk(dir)) {
			for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".properties")).sorted()::iterator) {
				Properties p = PropertiesUtil.loadPropertiesAllowError(f.toFile());
				Project_ proj = atoms.getProjectFromIdOrName(f.getParent().getFileName().toString());
				String n = f.getFileName().toString().replace(".properties", "");
				ArrayList<String> items = new ArrayList<>();
				for (int i = 1; p.getProperty("item" + i) != null; i++) {
					items.add(p.getProperty("item" + i));
				}
				entry e = new entry(new TsiDbTractionId(TractionId_.fqid(proj.getId(), Integer.parseInt(n)), proj.getName() + n),
						atoms.getUser(p.getProperty("author")).getId(), Instant.parse(p.getProperty("date")).toEpochMilli(),
						Integer.parseInt(p.getProperty("type", "1")), items);
				list(p.getProperty("labels")).forEach(l -> e.items.get(0).addCat(atoms.getLabelId(proj, l)));
				e.customType = p.getProperty("customtype");
				e.name = p.getProperty("name");
				e.erased = Boolean.parseBoolean(p.getProperty("erased"));
				p.stringPropertyNames().stream().filter(k -> k.startsWith("header.")).forEach(k -> e.headers.put(k.substring(7), p.getProperty(k)));
				p.stringPropertyNames().stream().filter(k -> !k.matches("author|date|type|customtype|name|item\\d+|labels|refs|updated|updateauthor|erased|header\\..*"))
						.forEach(k -> e.properties.putProperty(k, p.getProperty(k)));
				if (p.getProperty("updated") != null) {
					e.updated = Instant.parse(p.getProperty("updated")).toEpochMilli();
					e.updateAuthor = atoms.getUser(p.getProperty("updateauthor")).getId();
				}
				Path attached = dataDir.resolve("attachments").resolve(e.id.getName());
				if (Files.isDirectory(attached)) {
					try (Stream<Path> list = Files.list(attached)) {
						list.sorted().forEach(e.attachments::add);
					}
				}
				db.add(e);
				refs.put(e, p.getProperty("refs"));
			}
		}
		for (Map.Entry<entry, String> r : refs.entrySet()) {
			for (String ref : list(r.getValue())) {
				String[] vt = ref.split("\\s+");
				entry target = db.getEntry(atoms.getEntryId(vt[1]).getFqid());
				ReferenceType type = atoms.getReferenceType(vt[0]);
				if (target != null && type != null) {
					r.getKey().addReference(type, target);
				}
			}
		}
		return db;
	}

	private static List<String> list(String spec) {
		return spec == null || spec.isBlank() ? List.of() : Arrays.stream(spec.split(",")).map(String::trim).toList();
	}

	public TsiDbJournalInfo getJournalInfo() {
		return this.info;
	}

	/** Adds a new entry to the journal. */
	public synchronized void add(entry e) {
		this.entries.put(e.id.getFqid(), e);
	}

	/** The stored entry, or null. */
	public synchronized entry getEntry(long fqid) {
		return this.entries.get(fqid);
	}

	/** All entries, in FQID order. */
	public synchronized Collection<entry> getEntries() {
		return new ArrayList<>(this.entries.values());
	}

	/** The entries' metadata, as the code reaches it through tsiDb.Meta. */
	public static final class Meta {
		public static long getEntryDateRaw(long fqid) {
			return Engine.meta.getEntryDateRaw(fqid);
		}

		public static Set<TsiDbProject> getProjectSet(ActiveStatusFilter filter) {
			return Engine.meta.getProjectSet(filter);
		}

		public static TsiDbEntryInfo getBasicEntryMetadata(long fqid, boolean b, RequestModerationParameters moderation)
				throws EntryOutOfRangeException {
			return Engine.meta.getBasicEntryMetadata(fqid, b, moderation);
		}
	}

	/** Whether the journal's users are being moved to other principals; this server never does that. */
	public boolean isInPrincipalMigration() {
		return false;
	}
}
