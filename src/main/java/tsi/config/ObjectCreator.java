package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.util.log.Debug;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

/** Builds one object of type C from a configuration. */
public interface ObjectCreator<C> {
	Class<C> getType();

	C create(Configuration config) throws InstantiationException, InvocationTargetException, IllegalAccessException;

	/** Where loading errors are written. */
	default PrintWriter getLog() {
		return Debug.err;
	}
}
