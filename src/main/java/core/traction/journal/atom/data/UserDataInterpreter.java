package core.traction.journal.atom.data;

import com.bralatix.sdk.skin.Skin;

import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.util.ActiveStatusFilter;

import core.traction.Engine;
import core.traction.journal.atom.Project_;
import core.traction.sdk.OtherUserContext;

import java.util.Properties;

import tsi.config.ConfigurationManager;
import tsi.sdk.Context_;
import tsi.sdk.props.UserPropChanges;

/**
 * Reads a user's stored data: full name, e-mail address, digest skin.
 */
public final class UserDataInterpreter {
	private final Properties data;

	public UserDataInterpreter(Properties data) {
		this.data = data;
	}

	/** All the stored data. */
	public com.bralatix.sdk.props.GetProperty getProperties() {
		return com.bralatix.sdk.props.SimpleProperties.asGetProperty(this.data, "user");
	}

	public String getFullName() {
		return this.data.getProperty("fullname");
	}

	/** The reference type codes (bits) that the user reads as comments, the property commentreferencetypes. */
	public int getCommentReferenceTypeBitmask() {
		return NativeTypeConversion.stringToInt(this.data.getProperty("commentreferencetypes"), 0);
	}

	/** The relationship verbs that the user reads as comments, the comma list commentcustomreferencetypes. */
	public java.util.Set<String> getCommentCustomReferenceTypes() {
		java.util.Set<String> ret = new java.util.LinkedHashSet<>();
		NativeTypeConversion.stringToList(this.data.getProperty("commentcustomreferencetypes", ""), ret);
		return ret;
	}

	public String getPreferredEmail() {
		return this.data.getProperty("email");
	}

	/** Changes to the properties of the user with this data, made as the given user. */
	public UserPropChanges getUserPropChanges(OtherUserContext by) {
		return new UserPropChanges(Engine.atoms.getUsers(ActiveStatusFilter.EITHER).stream()
				.filter(u -> u.getUserDataInterpreter() == this).findFirst().orElseThrow(), this.data);
	}

	/** Property liveblogproject: the project (name or id) of the user's live-blog posts, or null. */
	public Project_ getLiveblogProject() {
		return project("liveblogproject");
	}

	/** Property statusproject: the project (name or id) of the user's status updates, or null. */
	public Project_ getStatusProject() {
		return project("statusproject");
	}

	private Project_ project(String name) {
		String p = this.data.getProperty(name);
		Project_ project = p == null ? null : Engine.atoms.getProjectFromIdOrName(p.trim());
		return project != null && project.isValid() ? project : null;
	}

	/** Property authentication_enabled: whether the user may sign in (true unless set). */
	public boolean isAuthenticationEnabled() {
		return NativeTypeConversion.stringToBoolean(this.data.getProperty("authentication_enabled"), true);
	}

	/** The digest skin the user chose, or the default digest skin. */
	public Skin getDigest(Context_ ctx) {
		return ConfigurationManager.getDigestSkinFactory().getSkinOrDefault(ctx, this.data.getProperty("digest"),
				Skin.SelectionSource.PREFERENCE);
	}
}
