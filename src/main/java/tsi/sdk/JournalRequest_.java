package tsi.sdk;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.token.TokenRendererSet;

import core.traction.Engine;
import core.traction.journal.atom.Project_;

import java.util.ArrayList;
import java.util.List;

/**
 * What a request asks of the journal; its projects are named by the URL parameter "proj", a comma
 * list of project names or ids.
 */
public final class JournalRequest_ implements CJournalRequest {
	private final Context_ ctx;
	private final List<Project_> projects = new ArrayList<>();
	private TokenRendererSet tokenRendererSet;

	public JournalRequest_(Context_ ctx) {
		this.ctx = ctx;
		String spec = ctx.req.getUrlspec().getParam("proj");
		if (spec != null) {
			for (String p : spec.split(",")) {
				Project_ project = Engine.atoms.getProjectFromIdOrName(p.trim());
				if (project.isValid() && !this.projects.contains(project)) {
					this.projects.add(project);
				}
			}
		}
	}

	/** The token renderers that the request renders entry text with, or null before it renders. */
	public static TokenRendererSet getTokenRendererSet(CJournalRequest jreq) {
		return ((JournalRequest_) jreq).tokenRendererSet;
	}

	public void setTokenRendererSet(TokenRendererSet set) {
		this.tokenRendererSet = set;
	}

	@Override
	public Context_ getContext() {
		return this.ctx;
	}

	@Override
	public List<Project_> getProjects() {
		return this.projects;
	}

	@Override
	public Project getOnlyProject() {
		return this.projects.size() == 1 ? this.projects.get(0) : null;
	}
}
