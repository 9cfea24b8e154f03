package com.bralatix.sdk.iter;

import com.bralatix.sdk.AddPageName;

/** Page-name operations read as add operations. */
public interface AddPageNameIterator {
	AddPageName nextAddPageName();
}
