package tsi.config;

import com.bralatix.sdk.config.JavascriptFactory;

/** Factory of the named JavaScript resources; nothing in the code asks it for one yet. */
public final class JavascriptFactory_ extends AbstractConfiguredElementFactory implements JavascriptFactory {
	public static JavascriptFactory_ createInstance(String configDirectoryPath) {
		return new JavascriptFactory_(configDirectoryPath);
	}

	private JavascriptFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
