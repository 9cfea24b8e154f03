package tsi.file;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.File;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.file.FileRef;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.props.SimplePropertyNameMapper;

import core.traction.Engine;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import tsi.admin.ServerAdmin;
import tsi.entry;
import tsi.sdk.Entry_;
import tsi.sdk.JournalRequest_;

/** A file or folder under the server's share root (setting share_root, the data folder's "shares" unless set), in a project. */
public final class File_ implements File {
	private final Context context;
	private final Project project;
	private final String relative;

	public File_(Context context, Project project, String relative) {
		this.context = context;
		this.project = project;
		this.relative = relative;
	}

	/** The share folder of the entry: PROJECT/ENTRY under the share root. */
	public static File_ forShare(Context context, Entry entry) {
		Project project = entry.getTractionId().getProject();
		return new File_(context, project, project.getName() + "/" + entry.getTractionId().getName());
	}

	private Path path() {
		return Path.of(SimpleProperties.loadString(ServerAdmin.getServerDataInterpreter().getPropertiesWithDefaults(),
				"share_root", Engine.files.shares.toString())).resolve(relative);
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public boolean isDirectory() {
		return Files.isDirectory(path());
	}

	/** Those who may edit in the file's project may describe it. */
	@Override
	public Permissions getPermissions() {
		return () -> context.getSecurityManager().checkEditQ(project);
	}

	@Override
	public String getDirectURL(TractionUrlGenerator urlgen) {
		return "/shares/" + relative;
	}

	@Override
	public String getDisplayURL(TractionUrlGenerator urlgen) {
		return TractionUrlGenerator.getReadOnlyFormAction() + "?type=file&path=" + URLEncoder.encode(relative, StandardCharsets.UTF_8);
	}

	/** The entry whose property file_url (written by the description form) is this file's URL, or null. */
	@Override
	public Entry getDescriptionEntry(CJournalRequest jreq) {
		String url = getDirectURL(null);
		for (entry e : Engine.journal.getEntries()) {
			if (url.equals(e.properties.getProperty(SimplePropertyNameMapper.ns("file", "url")))) {
				return Entry_.forNormal(Engine.journal.getJournalInfo(), e.id.getFqid(), e, (JournalRequest_) jreq);
			}
		}
		return null;
	}

	@Override
	public FileRef getFileRef() {
		return new FileRef(path());
	}

	@Override
	public String toString() {
		return relative;
	}
}
