package core.traction.journal.record;

/**
 * A stored password: its hash and the version of the hashing that made it.
 */
public final class PasswordField {
	private final String password;
	private final int passwordVersion;

	public PasswordField(String password, int passwordVersion) {
		this.password = password;
		this.passwordVersion = passwordVersion;
	}

	public String getPassword() {
		return this.password;
	}

	public int getPasswordVersion() {
		return this.passwordVersion;
	}
}
