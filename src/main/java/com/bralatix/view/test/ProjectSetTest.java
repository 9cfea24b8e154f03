/*
 * Prints the names of the projects in seven subsets of the context's visible project set, one line
 * per subset in a fixed order.
 */
package com.bralatix.view.test;

import com.bralatix.sdk.VisibleProjects;
import com.bralatix.sdk.iter.ProjectIterator;

import java.io.IOException;

/**
 * Testing the visible project set.
 */
class ProjectSetTest extends Test {

    public void run() throws IOException {
        VisibleProjects set = context.getProjects();
        printIterator("All", set.getAllIterator());
        printIterator("Active", set.getActiveVisibleIterator());
        printIterator("Inactive", set.getInactiveVisibleIterator());
        printIterator("CanAdminister", set.getAdministerIterator());
        printIterator("CanRead", set.getReadIterator());
        printIterator("CanPost", set.getAuthorIterator());
        printIterator("CanReclassify", set.getReclassifyIterator());
    }

    /**
     * Writes the label, a colon, then each project name preceded by a space, so an empty subset
     * still prints its label alone, e.g. "CanPost:".
     */
    private final void printIterator(String name, ProjectIterator iter)
            throws IOException {
        out.print(name);
        out.print(":");
        while (iter.hasNext()) {
            out.print(" ");
            out.print(iter.next().getName());
        }
        out.println();
    }
}
