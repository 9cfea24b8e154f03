package tsi.config;

import com.bralatix.sdk.Resource;
import com.bralatix.sdk.skin.Skin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tsi.sdk.Context_;

/** Base of the skin factories: loads the skins of one folder while chained into the bootstrap configuration. */
public abstract class AbstractSkinFactory extends AbstractConfiguredElementFactory {
	/** The skin given for a name that no skin has. */
	public static final String DEFAULT_SKIN = "_default";

	private final Map<String, Skin> name2skin = new HashMap<>();

	protected AbstractSkinFactory(String configDirectoryPath, String skinsDirectoryName) {
		super(configDirectoryPath);
		try (Resource resource = BootstrapConfiguration_.chain(this::getChainedBootstrapConfiguration)) {
			initLoader().createConfiguredObjects(configDirectoryPath + File.separator + skinsDirectoryName, Skin.class,
					Skin.class, this.name2skin);
		}
	}

	protected abstract BootstrapConfiguration_ getChainedBootstrapConfiguration(BootstrapConfiguration_ current);

	public boolean isDigestFactory() {
		return false;
	}

	public final Skin getSkinOrDefault(Context_ ctx, String name, Skin.SelectionSource source) {
		return getSkinOrDefault(name);
	}

	protected final Skin getSkin(String name) {
		return this.name2skin.get(name);
	}

	protected final Skin getSkinOrDefault(String name) {
		Skin skin = getSkin(name);
		return skin != null ? skin : getSkin(DEFAULT_SKIN);
	}
}
