package com.bralatix.view.test;

import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.form.StandardDateRange;
import com.bralatix.sdk.iter.EntryIterator;

import java.io.IOException;

/**
 * Testing the entry iterator.
 * <p>
 * Dumps the entries of a 15-day range across all visible projects.
 */
class AllEntriesTest extends Test {
    private final int flags;

    public AllEntriesTest(int flags) {
        this.flags = flags;
    }

    public void run() throws IOException {
        // The range and project changes below are applied to the result of jreq.copy(), not to
        // jreq itself.
        JournalRequest copy = jreq.copy();
        
        // Keeps the current focus date but widens the range to 15 days.
        copy.setFocusRange(
                new StandardDateRange(
                        copy.getFocusRange().getFocusDate(), 15));
        // Now for each project
        copy.setProjects(context.getProjects().getAllVisibleProjects());
        EntryIterator iter = journal.getEntries(copy);
        while (iter.hasNext()) {
            // The flags given to the constructor decide which sections are printed for each entry.
            TestView.dump_entry(out, context, iter.next(), flags);
        }
    }
}
