package tsi.sdk;

import com.bralatix.sdk.Reference;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.TractionId;

/** A stored reference from source to target, as seen from one end (direction 1 at the target, 2 at the source). */
public record Reference_(ReferenceType getType, TractionId source, TractionId getTargetId, int getDirection) implements Reference {
	@Override
	public TractionId getTractionId() {
		return getDirection == 1 ? this.source : this.getTargetId;
	}
}
