package tsi.config;

import com.bralatix.sdk.Resource;
import com.bralatix.sdk.config.EntryFieldFactory;
import com.bralatix.sdk.config.QueryTypeFactory;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.config.i18nFactory;

import java.util.function.Function;

/**
 * The configuration factories as code running now sees them: the loaded ones, or, on a thread
 * that is loading factories, those chained in so that a factory being built answers for itself.
 */
public abstract class BootstrapConfiguration_ extends ServerConfiguration {
	private static volatile BootstrapConfiguration_ loaded;
	private static final ThreadLocal<BootstrapConfiguration_> chained = new ThreadLocal<>();

	public static BootstrapConfiguration_ getInternalInstance() {
		BootstrapConfiguration_ current = chained.get();
		return current != null ? current : loaded;
	}

	static void setLoadedInstance(BootstrapConfiguration_ configuration) {
		loaded = configuration;
	}

	/** Makes fn(current) this thread's current configuration until the returned resource is closed. */
	public static Resource chain(Function<BootstrapConfiguration_, BootstrapConfiguration_> fn) {
		BootstrapConfiguration_ previous = chained.get();
		chained.set(fn.apply(getInternalInstance()));
		return () -> chained.set(previous);
	}

	public abstract SettingFactory_ getSettingFactory();

	public abstract NormalSkinFactory getNormalSkinFactory();

	public abstract DigestSkinFactory getDigestSkinFactory();

	public abstract ActionFactory getActionFactory();

	public abstract UserDirectoryFactory getUserDirectoryFactory();

	public abstract i18nFactory getI18nFactory();

	public abstract EntryFieldFactory getEntryFieldFactory();

	public abstract IconFactory_ getIconFactory();

	public abstract QueryTypeFactory getQueryTypes();
}
