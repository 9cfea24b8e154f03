package tsi.config;

import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.skin.Skin;

import tsi.sdk.Context_;

/** Skin factory for the "skins" folder. */
public final class NormalSkinFactory extends AbstractSkinFactory {
	private static final String SKINS_DIR = "skins";

	public static NormalSkinFactory createInstance(String configDirectoryPath) {
		return new NormalSkinFactory(configDirectoryPath);
	}

	private NormalSkinFactory(String configDirectoryPath) {
		super(configDirectoryPath, SKINS_DIR);
	}

	@Override
	protected BootstrapConfiguration_ getChainedBootstrapConfiguration(BootstrapConfiguration_ current) {
		return new StaticForwardingBootstrapConfiguration(current) {
			@Override
			public NormalSkinFactory getNormalSkinFactory() {
				return NormalSkinFactory.this;
			}
		};
	}

	/** For a skin that the browser cannot show: the skin its "replacement" property names, else the default. */
	public Skin getReplacementSkin(Context_ ctx, Skin skin) {
		return getSkinOrDefault(SimpleProperties.loadString(skin.getConfiguration(), "replacement"));
	}

	/** The named GWT RPC skin, or the main skin when no skin has that name. */
	public Skin getGwtRpcSkinOrDefault(Skin mainSkin, String name) {
		Skin skin = getSkin(name);
		return skin != null ? skin : mainSkin;
	}
}
