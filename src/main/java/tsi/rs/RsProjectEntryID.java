package tsi.rs;

/** An entry token: the entry's project name (null if none) and number. */
public final class RsProjectEntryID {
	public final String projectName;
	public final int number;

	public RsProjectEntryID(String projectName, int number) {
		this.projectName = projectName;
		this.number = number;
	}

	@Override
	public String toString() {
		return (this.projectName == null ? "" : this.projectName) + this.number;
	}
}
