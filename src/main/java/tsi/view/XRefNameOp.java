package tsi.view;

/** A stored page-name operation of an entry on a page name. */
public class XRefNameOp {
	private final XRefName name;

	public XRefNameOp(XRefName name) {
		this.name = name;
	}

	public XRefName getName() {
		return this.name;
	}

	/** A page name: the name it was given, and the name it has now (null once removed). */
	public static final class XRefName {
		private final String name;
		String currentName;

		public XRefName(String name, String currentName) {
			this.name = name;
			this.currentName = currentName;
		}

		public String getName() {
			return this.name;
		}

		public String getCurrentName() {
			return this.currentName;
		}
	}
}
