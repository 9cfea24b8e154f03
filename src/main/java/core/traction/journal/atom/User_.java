package core.traction.journal.atom;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.IdCollectionSet;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionSecurityManager;
import com.bralatix.sdk.User;
import com.bralatix.sdk.UserPreferences;
import com.bralatix.sdk.props.SimpleProperties;

import core.traction.Engine;
import core.traction.sdk.IdCollectionSet_;
import core.traction.sdk.OtherUserContext;
import core.traction.journal.atom.data.UserDataInterpreter;
import core.traction.journal.record.PasswordField;

import java.util.Properties;

import tsi.admin.ServerAdmin;

/**
 * A user of the journal.
 */
public class User_ implements User {
	private String name;
	private int id = -1;
	private boolean active;
	private PasswordField password;
	private boolean serverAdmin;
	private boolean visitor;
	private UserDataInterpreter data = new UserDataInterpreter(new Properties());

	public User_(String name) {
		this.name = name;
	}

	/** A user of the journal as stored: a null password can't be signed in with. */
	public User_(int id, String name, boolean active, PasswordField password, boolean serverAdmin,
			boolean visitor, UserDataInterpreter data) {
		this(name);
		this.id = id;
		this.active = active;
		this.password = password;
		this.serverAdmin = serverAdmin;
		this.visitor = visitor;
		this.data = data;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getId() {
		return this.id;
	}

	/** Whether this is a user of the journal, not a name that matched none. */
	@Override
	public boolean isValid() {
		return this.id > 0;
	}

	@Override
	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isVisitor() {
		return this.visitor;
	}

	@Override
	public String getDisplayName() {
		String full = this.data.getFullName();
		return full == null || full.isBlank() ? this.name : full;
	}

	/** The stored password hash, or null. */
	public String getPassword() {
		return this.password == null ? null : this.password.getPassword();
	}

	/** Sets the stored password, as a password change does. */
	public void setPassword(PasswordField password) {
		this.password = password;
	}

	public int getPasswordVersion() {
		return this.password == null ? 0 : this.password.getPasswordVersion();
	}

	public UserDataInterpreter getUserDataInterpreter() {
		return this.data;
	}

	/** The rights of this user. */
	public TractionSecurityManager createSecurityManager() {
		return new tsi.sdk.TractionSecurityManager_(this, this.serverAdmin);
	}

	@Override
	public boolean isRequestingUser(Context context) {
		return context.getUser().getId() == this.id;
	}

	/** Stored in the user's data; saving goes through the user's property changes. */
	@Override
	public IdCollectionSet getIdCollections(Context context) {
		return new IdCollectionSet_(this.data.getUserPropChanges(OtherUserContext.forSuper()));
	}

	/** User property liveblogproject: a project name or id. */
	@Override
	public Project getLiveblogProject(Context context) {
		return this.data.getLiveblogProject();
	}

	/** User property statusproject: a project name or id. */
	@Override
	public Project getStatusProject(Context context) {
		return this.data.getStatusProject();
	}

	@Override
	public String toString() {
		return this.name + "#" + this.id;
	}

	@Override
	public boolean isBuiltInAccount() {
		return this.visitor;
	}

	/** The project named by the server setting profile_project ("Profiles" unless set), or null. */
	@Override
	public Project getProfileProject(Context context) {
		return Engine.atoms.getProjectFromIdOrName(SimpleProperties.loadString(
				ServerAdmin.getServerDataInterpreter().getPropertiesWithDefaults(), "profile_project", "Profiles"));
	}

	/** A server admin may create or edit any profile, a user the own one where it may write. */
	@Override
	public Permissions getPermissions(Context context) {
		return () -> context.getSecurityManager().checkServerAdminQ()
				|| context.getUser().getId() == this.id && context.getSecurityManager().checkAuthorQ(getProfileProject(context));
	}

	/** The first of the user's notification profiles, or "default". */
	public String getDefaultUserNotificationProfileName() {
		var profiles = getUserPreferences(null).getNotificationProfiles();
		return profiles.isEmpty() ? "default" : profiles.getFirst().getName();
	}

	@Override
	public UserPreferences getUserPreferences(Context context) {
		return new UserPreferences(this.data.getProperties());
	}
}
