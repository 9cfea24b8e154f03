/*
 * Prints, for each label group of the default request's project, the activity of every label in
 * that group, with zero-activity labels included through the query option. Each group gets a
 * heading line and is followed by a blank line.
 */
package com.bralatix.view.test;

import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.LabelActivity;
import com.bralatix.sdk.LabelGroup;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.UsageQueryOption;
import com.bralatix.sdk.iter.LabelActivityIterator;

import java.io.IOException;

class LabelActivityTest extends Test {

    public LabelActivityTest() {
	
    }

    public void run() throws IOException {
	Project prj = jreq.getProject();

	out.println("TESTING WITH GROUPS");
	for (LabelGroup labelGroup : prj.getLabelGroups(context)) {
	    out.println("Label Group: " + labelGroup.getName());
	    printIterator(
		    journal.getLabelActivity(labelGroup, jreq,
			    ImmutableSet.of(UsageQueryOption.INCLUDE_ZERO_ACTIVITY)));
	    out.println("");
	}
    }

    /**
     * Prints one line per label: name, added count, removed count and entry count, joined by " :
     * ".
     */
    private void printIterator(LabelActivityIterator lai) throws IOException {
	while (lai.hasNext()) {
	    LabelActivity la = lai.next();
	    out.println(la.getLabelName().getName() + " : "
		    + la.getAddedCount() + " : " + la.getRemovedCount() + " : "
		    + la.getEntryCount());
	}
    }
}
