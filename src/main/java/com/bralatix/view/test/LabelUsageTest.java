/*
 * Prints, for each label group of the default request's project, how many entries use each label,
 * including labels with zero activity. Each group gets a heading and a trailing blank line.
 */
package com.bralatix.view.test;

import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.LabelGroup;
import com.bralatix.sdk.LabelUsage;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.UsageQueryOption;
import com.bralatix.sdk.iter.LabelUsageIterator;

import java.io.IOException;

class LabelUsageTest extends Test {

    public LabelUsageTest() {
    }

    public void run() throws IOException {
	Project prj = jreq.getProject();

	out.println("TESTING WITH GROUPS");
	for (LabelGroup labelGroup : prj.getLabelGroups(context)) {
	    out.println("Label Group: " + labelGroup.getName());
	    printIterator(
		    journal.getLabelUsage(labelGroup, jreq,
			    ImmutableSet.of(UsageQueryOption.INCLUDE_ZERO_ACTIVITY)));
	    out.println("");
	}
    }

    /**
     * Lines read "name : entryCount". An empty iterator prints nothing between the heading and the
     * blank line.
     */
    private void printIterator(LabelUsageIterator lui) throws IOException {
	while (lui.hasNext()) {
	    LabelUsage lu = lui.next();
	    out.println(lu.getLabelName().getName() + " : "
		    + lu.getEntryCount());
	}
    }
}
