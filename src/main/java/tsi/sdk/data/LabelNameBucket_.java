/*
 * Adds nothing to LabelNameBucket and only passes the configuration to the parent constructor.
 */
package tsi.sdk.data;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.data.LabelNameBucket;

/** The default LabelNameBucket class. */
public class LabelNameBucket_ extends LabelNameBucket {
	public LabelNameBucket_(Configuration config) {
		super(config);
	}
}
