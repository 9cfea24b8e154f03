package com.bralatix.sdk.iter;

import com.bralatix.sdk.RemovePageName;

/** Page-name operations read as remove operations. */
public interface RemovePageNameIterator {
	RemovePageName nextRemovePageName();
}
