package com.bralatix.sdk.iter;

import com.bralatix.sdk.Project;

import java.util.Iterator;

/** Projects, one after the other. */
public interface ProjectIterator extends Iterator<Project> {
}
