/*
 * Creates SDK objects for one context. Projects and ids are resolved through the engine's atoms,
 * new entries and comments are bound to the context, and reclassifications start from the
 * context's default journal request.
 */
package tsi.sdk;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.SdkFactory;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.edit.NewSingleReclassify;
import com.bralatix.sdk.mail.SmtpMessage;

import core.traction.Engine;
import core.traction.journal.atom.Project_;
import core.traction.journal.atom.TractionId_;
import core.traction.sdk.edit.NewEntry_;
import core.traction.sdk.mail.MailMessage;

import tsi.admin.ServerAdmin;

/** Makes SDK objects for a request: mail messages set up from the server settings. */
public final class SdkFactory_ implements SdkFactory {
	private final Context_ ctx;

	public SdkFactory_(Context_ ctx) {
		this.ctx = ctx;
	}

	@Override
	public Project_ createProject(String nameOrId) {
		return Engine.atoms.getProjectFromIdOrName(nameOrId);
	}

	@Override
	public TractionId createTractionId(Project project, int entry) {
		// The display form is the project name followed by the number: a project named X with
		// entry 42 gives X42. An id that isn't valid yields null.
		TractionId_ id = new TractionId_(TractionId_.fqid(project.getId(), entry), project.getName() + entry);
		return id.isValid() ? id : null;
	}

	@Override
	public TractionId createTractionId(long fqid) {
		return Engine.atoms.getEntryId(fqid);
	}

	@Override
	public NewSingleReclassify createNewSingleReclassify(TractionId target) throws AuthenticationException, EntryOutOfRangeException {
		JournalRequest_ jreq = this.ctx.getDefaultJournalRequest();
		// The target's entry is loaded under the default request and wrapped as a normal Entry_,
		// which then creates the reclassify editor.
		return Entry_.forNormal(Engine.journal.getJournalInfo(), target.getFqid(), Entry_.getEntry(target.getFqid(), 0, jreq), jreq)
				.createNewSingleReclassify();
	}

	@Override
	public NewEntry_ createNewEntry(Project project) {
		// A null target id is what sets a new entry apart from a comment below.
		return new NewEntry_(this.ctx, project, null);
	}

	@Override
	public NewEntry_ createNewComment(Project project, TractionId id) {
		return new NewEntry_(this.ctx, project, id);
	}

	public SmtpMessage createSmtpMessage(MailMessage.Type type) {
		return new SmtpMessage(ServerAdmin.getServerDataInterpreter().getPropertiesWithDefaults(), type);
	}
}
