package tsi.rs;

/** A label token: its project's name (null for any project) and its value, "name" or "type:name". */
public final class RsProjectTypeValue {
	public final String projectName;
	public final String value;

	public RsProjectTypeValue(String projectName, String value) {
		this.projectName = projectName;
		this.value = value;
	}

	@Override
	public String toString() {
		return (this.projectName == null ? "*" : this.projectName) + ":" + this.value;
	}
}
