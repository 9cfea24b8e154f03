/*
 * Looks up one entry by project name and entry number, then dumps every section of it. The id is
 * built through the context's SDK factory. A null id prints a message instead of querying the
 * journal. Authentication and journal failures are reported as a single line naming the exception
 * type, while other IOExceptions propagate to the caller.
 */
package com.bralatix.view.test;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;

import java.io.IOException;

/**
 * Testing the getEntry() method.
 */
class CompleteEntryTest extends Test {
    private final String project;
    private final int entry;

    public CompleteEntryTest(String project, int entry) {
        this.project = project;
        this.entry = entry;
    }

    /**
     * Appends the project and number with no separator, so project "ABC" and entry 12 give
     * "CompleteEntryTest ABC12".
     */
    public String name() {
        return super.name() + " " + project + entry;
    }

    public void run() throws IOException {
        Project proj = context.getSdkFactory().createProject(project);
        TractionId id = context.getSdkFactory().createTractionId(proj, entry);
        if (id == null) {
            out.println("Invalid TractionId: " + project + entry);
        }
        else {
            try {
                Entry msg = journal.getEntry(id, jreq);
                // INCLUDE_ALL (-1) sets every flag bit, so every section of the entry is dumped.
                TestView.dump_entry(out, context, msg, TestView.INCLUDE_ALL);
            }
            catch (AuthenticationException ae) {
                out.println("AuthenticationException");
            }
            catch (JournalException e) {
                out.println("JournalException");
            }
        }
    }
}
