/*
 * Adds nothing to ReferenceBucket and only passes the configuration to the parent constructor.
 */
package tsi.sdk.data;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.data.ReferenceBucket;

/** The default ReferenceBucket class. */
public class ReferenceBucket_ extends ReferenceBucket {
	public ReferenceBucket_(Configuration config) {
		super(config);
	}
}
