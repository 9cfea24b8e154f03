package com.bralatix.sdk.iter;

import com.bralatix.sdk.RenamePageName;

/** Page-name operations read as rename operations. */
public interface RenamePageNameIterator {
	RenamePageName nextRenamePageName();
}
