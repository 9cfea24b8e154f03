package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A configured element that stands for a class of objects it creates. */
public abstract class TemplatingConfiguredElement<T> extends ConfiguredElement {
	public TemplatingConfiguredElement(Configuration config) {
		super(config);
	}

	/** The class of the objects created. */
	public abstract Class<? extends T> getObjectType();
}
