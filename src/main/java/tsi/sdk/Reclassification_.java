/*
 * Presents a Reference_ as a Reclassification by forwarding each accessor to it. The request is
 * kept in a package-visible field and is not read by any of these methods.
 */
package tsi.sdk;

import com.bralatix.sdk.Reclassification;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.TractionId;

/** A reference read as a reclassification, within a request. */
public final class Reclassification_ implements Reclassification {
	private final Reference_ ref;
	final JournalRequest_ jreq;

	public Reclassification_(Reference_ ref, JournalRequest_ jreq) {
		this.ref = ref;
		this.jreq = jreq;
	}

	@Override
	public ReferenceType getType() {
		return this.ref.getType();
	}

	@Override
	public int getDirection() {
		return this.ref.getDirection();
	}

	@Override
	public TractionId getTractionId() {
		return this.ref.getTractionId();
	}

	@Override
	public TractionId getTargetId() {
		return this.ref.getTargetId();
	}
}
