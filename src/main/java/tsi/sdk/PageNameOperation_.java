/*
 * Wraps a stored XRefNameOp together with its request and presents it as one of the SDK's add,
 * remove or rename page-name operations, chosen by the operation's runtime class.
 */
package tsi.sdk;

import com.bralatix.sdk.AddPageName;
import com.bralatix.sdk.PageNameOperation;
import com.bralatix.sdk.RemovePageName;
import com.bralatix.sdk.RenamePageName;

import tsi.view.XRefNameOp;
import tsi.view.XRefNameRemove;
import tsi.view.XRefNameRename;

/** A stored page-name operation, as the SDK sees it. */
public abstract class PageNameOperation_ implements PageNameOperation {
	final XRefNameOp op;
	final JournalRequest_ jreq;

	PageNameOperation_(XRefNameOp op, JournalRequest_ jreq) {
		this.op = op;
		this.jreq = jreq;
	}

	@Override
	public String getPageName() {
		return this.op.getName().getName();
	}

	/**
	 * The middle argument is ignored. An op that is neither an XRefNameRemove nor an
	 * XRefNameRename becomes an Add.
	 */
	public static PageNameOperation_ fromXRefNameOp(XRefNameOp op, Object unused, JournalRequest_ jreq) {
		if (op instanceof XRefNameRemove) {
			return new Remove(op, jreq);
		}
		return op instanceof XRefNameRename ? new Rename(op, jreq) : new Add(op, jreq);
	}

	/**
	 * The three subclasses add no behaviour of their own. Each only carries its SDK marker
	 * interface over the shared wrapper.
	 */
	static final class Add extends PageNameOperation_ implements AddPageName {
		Add(XRefNameOp op, JournalRequest_ jreq) {
			super(op, jreq);
		}
	}

	static final class Remove extends PageNameOperation_ implements RemovePageName {
		Remove(XRefNameOp op, JournalRequest_ jreq) {
			super(op, jreq);
		}
	}

	static final class Rename extends PageNameOperation_ implements RenamePageName {
		Rename(XRefNameOp op, JournalRequest_ jreq) {
			super(op, jreq);
		}
	}
}
