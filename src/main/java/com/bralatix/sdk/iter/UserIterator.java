package com.bralatix.sdk.iter;

import com.bralatix.sdk.User;

import java.util.Iterator;

/** An iterator over users. */
public interface UserIterator extends Iterator<User> {
}
