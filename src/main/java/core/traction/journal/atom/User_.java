package core.traction.journal.atom;

import com.bralatix.sdk.TractionSecurityManager;
import com.bralatix.sdk.User;

import core.traction.journal.atom.data.UserDataInterpreter;
import core.traction.journal.record.PasswordField;

import java.util.Properties;

/**
 * A user of the journal.
 */
public class User_ implements User {
	private final String name;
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

	public int getPasswordVersion() {
		return this.password == null ? 0 : this.password.getPasswordVersion();
	}

	public UserDataInterpreter getUserDataInterpreter() {
		return this.data;
	}

	/** The rights of this user. */
	public TractionSecurityManager createSecurityManager() {
		return () -> isValid() && isActive() && this.serverAdmin;
	}

	@Override
	public String toString() {
		return this.name + "#" + this.id;
	}
}
