/*
 * Base type for the tests run by the test view. init fills the shared public fields and takes the
 * context's default journal request as jreq. run writes to out using those fields, so init must
 * come first.
 */
package com.bralatix.view.test;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Journal;

import java.io.IOException;

import tsi.io.TsiOutputStream;

abstract class Test {
    public TsiOutputStream out;
    public Context context;
    public Journal journal;
    public CJournalRequest jreq;

    public void init(TsiOutputStream out, Context context, Journal journal) {
        this.out = out;
        this.context = context;
        this.journal = journal;
        jreq = context.getDefaultJournalRequest();
    }

    /**
     * Derived from the runtime class, so each subclass reports its own simple name.
     */
    public String name() {
        return chopClassName(getClass().getName());
    }

    public abstract void run() throws IOException;

    /**
     * Drops the package prefix: "com.bralatix.view.test.ProjectSetTest" becomes "ProjectSetTest".
     * A name without a dot is returned unchanged.
     */
    private String chopClassName(String name) {
        int i = name.lastIndexOf('.');
        return (i == -1) ? name : name.substring(i + 1);
    }

}
