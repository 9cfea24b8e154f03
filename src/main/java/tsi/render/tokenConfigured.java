package tsi.render;

/** A token rendered by the configured template of its name. */
public abstract class tokenConfigured extends ItemToken {
	private final String name;

	protected tokenConfigured(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}
}
