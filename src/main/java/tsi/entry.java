package tsi;

import com.bralatix.sdk.Entry;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.token.TokenRendererSet;
import com.bralatix.sdk.util.TextFormat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import core.traction.Engine;
import core.traction.journal.atom.Project_;

import tsi.atom.TsiDbLabelName;
import tsi.atom.TsiDbTractionId;
import tsi.render.TsiDbItemRenderer;
import tsi.sdk.JournalRequest_;
import tsi.sdk.Reference_;

/** A stored entry: id, author, date (ms), entry type, items (the first is the title, which holds its label ids), references and its last update. */
public final class entry {
	public final TsiDbTractionId id;
	public final int author;
	public final long date;
	public final int type;
	/** Its items, the title (id 0) first, each with its text as text and wiki-link tokens. */
	public final List<item> items = new ArrayList<>();
	/** The page name, or null. */
	public String name;
	/** The custom entry type's name, or null. */
	public String customType;
	/** When and by whom it was last updated; 0 if never. */
	public long updated;
	public int updateAuthor;
	/** The e-mail headers of an entry that came by e-mail (names as sent). */
	public final java.util.Map<String, String> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	public boolean erased;
	/** Its attached files. */
	public final List<java.nio.file.Path> attachments = new ArrayList<>();
	/** Its references, outgoing and incoming. */
	public final List<Reference_> refs = new ArrayList<>();

	public entry(TsiDbTractionId id, int author, long date, int type, List<String> items) {
		this.id = id;
		this.author = author;
		this.date = date;
		this.type = type;
		for (String text : items) {
			item it = new item();
			it.itemId = (short) this.items.size();
			it.setTextRaw(text);
			it.tokens.addAll(tsi.rs.WikiLinkProcessor.tokenize(text, (short) id.getProjectId()));
			this.items.add(it);
		}
	}

	/** Its labels: the label ids of its title item. */
	public Set<TsiDbLabelName> getLabelNames() {
		return this.items.isEmpty() ? Set.of()
				: this.items.get(0).getLabelIds().stream().map(Engine.atoms::getLabelName).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** The texts of its items, as stored. */
	public List<String> texts() {
		return this.items.stream().map(i -> i.inputText).toList();
	}

	public tsi.journal.TsiDbEntryInfo createEntryInfo() {
		return new tsi.journal.TsiDbEntryInfo(this);
	}

	public int getEntryType() {
		return this.type;
	}

	/** Its entry properties, such as was_named. */
	public final EntryProperties properties = new EntryProperties();

	public EntryProperties getEntryProperties() {
		return this.properties;
	}

	public Project_ getProject() {
		return Engine.atoms.getProject(this.id.getProjectId());
	}

	/** Whether the entry's content was erased (excised). */
	public boolean excised;
	private TsiDbItemRenderer renderer;

	public boolean isExcised() {
		return this.excised;
	}

	/** The entry type code (see Entry.Type). */
	public int getRequest() {
		return this.type;
	}

	public boolean isReclassification() {
		return this.type == Entry.Type.RECLASSIFY;
	}

	public TsiDbTractionId getTractionId() {
		return this.id;
	}

	/** The renderer its items render with as HTML, with the token renderers of jreq (else the default ones); made once, for the first jreq. */
	public synchronized TsiDbItemRenderer getOrSetRenderer(JournalRequest_ jreq) {
		if (this.renderer == null) {
			TokenRendererSet set = jreq == null ? null : JournalRequest_.getTokenRendererSet(jreq);
			this.renderer = new TsiDbItemRenderer(0, set != null ? set : new TokenRendererSet(SimpleProperties.getEmptyConfiguration("default")),
					TextFormat.HTML, null);
		}
		this.renderer.setJournalRequestIfUnset(jreq);
		return this.renderer;
	}

	public TsiDbItemRenderer getOrSetRenderer() {
		return getOrSetRenderer(null);
	}

	/** A new renderer of its text for the full-text index. */
	public TsiDbItemRenderer getFulltextRenderer(JournalRequest_ jreq) {
		TsiDbItemRenderer r = new TsiDbItemRenderer(3, new TokenRendererSet(SimpleProperties.getEmptyConfiguration("fulltext")), TextFormat.TEXT_ONLY, null);
		r.setJournalRequestIfUnset(jreq);
		return r;
	}

	/** Adds a reference from this entry to target, seen from both ends. */
	public void addReference(ReferenceType type, entry target) {
		this.refs.add(new Reference_(type, this.id, target.id, 2));
		target.refs.add(new Reference_(type, this.id, target.id, 1));
	}
}
