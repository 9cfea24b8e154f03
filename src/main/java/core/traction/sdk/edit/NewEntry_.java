package core.traction.sdk.edit;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.edit.NewEntry;
import com.bralatix.sdk.edit.SubmitException;

import core.traction.Engine;
import core.traction.journal.atom.TractionId_;
import core.traction.sdk.event.EntryEventDispatcher;
import core.traction.sdk.event.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

import tsi.atom.TsiDbTractionId;
import tsi.entry;

/** A new entry in a project, or a comment on an entry, written by the context's user. */
public class NewEntry_ implements NewEntry {
	private final Context context;
	private final Project project;
	private final TractionId parent;
	private EntryClass entryClass;
	private List<TractionId> entryLabels = List.of();
	private String title = "";

	/** parent: the entry commented on, or null for a new entry. */
	public NewEntry_(Context context, Project project, TractionId parent) {
		this.context = context;
		this.project = project;
		this.parent = parent;
	}

	public Context getContext() {
		return this.context;
	}

	public void setEntryClass(EntryClass entryClass) {
		this.entryClass = entryClass;
	}

	/** The entries the new entry is labelled with. */
	public void setEntryLabels(List<TractionId> labels) {
		this.entryLabels = labels;
	}

	/** Throws unless the user may write entries of the entry class into the project. */
	public void checkEntryClassAuthorPermissionX() throws AuthenticationException {
		if (this.entryClass != null && !this.entryClass.canAuthor(this.context, this.project)) {
			throw new AuthenticationException(this.context.getUser().getName() + " may not write " + this.entryClass.getName() + " entries in "
					+ (this.project == null ? "this project" : this.project.getName()) + ".");
		}
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/** The entry gets the next number of its project, type 5 (comment) or 1, and the class as custom type. */
	@Override
	public synchronized TractionId submit() throws SubmitException {
		if (this.project == null || !this.project.isValid()) {
			throw new SubmitException("There is no project to write the entry to.");
		}
		int number = 1 + Engine.journal.getEntries().stream().map(e -> e.id).filter(id -> id.getProjectId() == this.project.getId())
				.mapToInt(TractionId_::getNumber).max().orElse(0);
		TsiDbTractionId id = new TsiDbTractionId(TractionId_.fqid(this.project.getId(), number), this.project.getName() + number);
		entry e = new entry(id, this.context.getUser().getId(), System.currentTimeMillis(), this.parent == null ? 1 : 5,
				new ArrayList<>(List.of(this.title, "")));
		e.customType = this.entryClass == null ? null : this.entryClass.getName();
		this.entryLabels.forEach(l -> e.items.get(0).addCat(Engine.atoms.getLabelId(this.project, l.getName())));
		entry parentEntry = this.parent == null ? null : Engine.journal.getEntry(this.parent.getFqid());
		if (parentEntry != null) {
			e.addReference(Engine.atoms.getStandardReferenceType("parent"), parentEntry);
		}
		Engine.journal.add(e);
		EntryEventDispatcher.POST.dispatch(this.context, id);
		SubscriptionManager.updateForMentions(this.context, id);
		return id;
	}
}
