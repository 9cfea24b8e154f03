/*
 * A skin factory for digest skins, kept under a "digests" subdirectory of the config directory.
 * Its chained bootstrap configuration answers getDigestSkinFactory with this instance, and
 * isDigestFactory reports true.
 */
package tsi.config;

public final class DigestSkinFactory extends AbstractSkinFactory {

	private static final String DIGESTS_DIR = "digests";

	public static final DigestSkinFactory createInstance(String configDirectoryPath){
		return new DigestSkinFactory(configDirectoryPath);
	}

	private DigestSkinFactory(String configDirectoryPath){
		super(configDirectoryPath, DIGESTS_DIR);
	}

	@Override
	protected final BootstrapConfiguration_ getChainedBootstrapConfiguration(BootstrapConfiguration_ current){
		return new StaticForwardingBootstrapConfiguration(current){
			@Override
			public final DigestSkinFactory getDigestSkinFactory(){
				return DigestSkinFactory.this;
			}
		};
	}

	@Override
	public final boolean isDigestFactory(){
		return true;
	}
}
