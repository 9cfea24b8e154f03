/*
 * Serves a plain-text page that runs a list of diagnostic tests and writes their output in order.
 * generate registers the tests and hands each one the same output stream, context and journal
 * through init. It then runs each test between a header line and a blank line while timing it. The
 * static dump helpers, shared by the tests, format entries, items, attachments and references, and
 * a bit mask of the INCLUDE constants chooses which sections they print.
 */
package com.bralatix.view.test;

import com.bralatix.sdk.Attachment;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.Item;
import com.bralatix.sdk.Journal;
import com.bralatix.sdk.Reference;
import com.bralatix.sdk.iter.AttachmentIterator;
import com.bralatix.sdk.iter.ItemIterator;
import com.bralatix.sdk.iter.LabelIterator;
import com.bralatix.sdk.iter.ReferenceIterator;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewAssembly;

import java.io.IOException;
import java.util.ArrayList;

import tsi.io.TsiOutputStream;

public class TestView extends TractionView {
    /**
     * Filled by create_tests and walked in insertion order by generate.
     */
    private final ArrayList<Test> tests = new ArrayList<Test>();

    // ways of dumping items/entries
    public static final int INCLUDE_ATTACHMENTS = 0x01;
    /**
     * Each flag is a distinct bit, so they combine with |; for example INCLUDE_ITEMS |
     * INCLUDE_LABELS is 0x06.
     */
    public static final int INCLUDE_LABELS = 0x02;
    public static final int INCLUDE_ITEMS = 0x04;
    public static final int INCLUDE_REFERENCES = 0x08;
    public static final int INCLUDE_CONTENT = 0x10;
    public static final int INCLUDE_DETAILS = 0x20;
    public static final int INCLUDE_ALL = -1;

    public TestView(ViewAssembly assembly) {
        super(assembly);
    }

    /**
     * Only ProjectSetTest is registered here, so it is the only test generate runs.
     */
    public void create_tests() {
        tests.add(new ProjectSetTest());
    }

    /**
     * Override of TractionView's generate() method that runs each registered
     * test and writes its output as plain text.
     *
     * @throws IOException if it happens
     */
    public void generate() throws IOException {
        // The content type is set before any output is written, so the whole response is served as
        // text.
        context.getResponse().setContentType("text/plain");

        create_tests();

        // The cast requires the context's stream to be a TsiOutputStream; any other type throws
        // ClassCastException before any test runs.
        TsiOutputStream out = (TsiOutputStream) context.getOutputStream();
        Journal journal = context.getJournal();

        for (Test cur : tests) {
            // init has to run before run so the test's out, context, journal and request fields
            // are set.
            cur.init(out, context, journal);
            String curname = cur.name();

            printBeginTest(out, curname);
            // The finally block closes the timing even when run throws, but the exception still
            // propagates, skipping the end marker and any remaining tests.
            long start = Debug.test.timedStart(curname + "...");
            try {
                cur.run();
            } finally {
                Debug.test.timedEnd(start);
            }
            printEndTest(out, curname);
        }
    }

    private void printBeginTest(TsiOutputStream out, String name)
            throws IOException {
        // Header format, e.g. "-- [ProjectSetTest] " followed by a run of dashes.
        out.println("-- [" + name + "] ------------------------------");
    }

    /**
     * The name is unused; the end marker is only a blank line separating tests.
     */
    private void printEndTest(TsiOutputStream out, String name) throws IOException {
        out.println();
    }

    public int getVolumeIndex() {
        return 0;
    }

    /**
     * Prints the item's id line, then only the sections whose bits are set in flags, in the fixed
     * order details, labels, references, content. INCLUDE_ATTACHMENTS and INCLUDE_ITEMS have no
     * effect here.
     */
    public static void dump_item(TsiOutputStream out, Item cur, int flags)
            throws IOException {
        out.println("[" + cur.getTractionId() + "]");
        if ((flags & INCLUDE_DETAILS) != 0) {
            out.println("misc-----");
            out.println("showEllipses=" + cur.getEllipsesTargetId());
            out.println("isLabelMatch=" + cur.isLabelMatch());
            out.println("showHighlighted=" + cur.showHighlighted());
            out.println("isSearchHit=" + cur.isSearchHit());
            out.println("hasLabel=" + cur.hasLabel());
            out.println("itemid=" + cur.getId());
            out.println("itemnum=" + cur.getNumber());
            out.println("istitle=" + cur.isTitle());
            out.println("islead=" + cur.isLead());
        }

        if ((flags & INCLUDE_LABELS) != 0) {
            out.println("labels-----");
            // Only the normal label set is listed.
            LabelIterator labels = cur.getLabels().getNormal();
            while (labels.hasNext()) {
                out.println(labels.next().getName());
            }
        }

        if ((flags & INCLUDE_REFERENCES) != 0) {
            out.println("references-----");
            ReferenceIterator allrefs = cur.getReferences().getAllReferences();
            while (allrefs.hasNext()) {
                dump_reference(out, allrefs.next());
            }
        }

        if ((flags & INCLUDE_CONTENT) != 0) {
            out.println("content-----");
            out.println(cur.getContent());
        }
    }

    /**
     * Prints the entry's id, then details, attachments, all labels, items and references as flags
     * allow. The same flags are passed on to dump_item. For example, flags 0x06 print the entry's
     * labels plus each item's id and labels, but no details, references or content.
     */
    public static void dump_entry(TsiOutputStream out, Context context,
            Entry msg, int flags) throws IOException {
        out.println("[" + msg.getTractionId() + "]");
        if ((flags & INCLUDE_DETAILS) != 0) {
            out.println("misc-----");
            out.println("entryType=" + msg.getEntryType());
            out.println("isSearchActive=" + msg.isSearchActive());
            out.println("isSearchHit=" + msg.isSearchHit());
            // Prints only the title item's id rather than dumping the item.
            out.println("titleItem=" + msg.getTitleItem().getTractionId());
            out.println("author=" + msg.getAuthor());
            out.println("date=" + msg.getDate());
            out.println("hasUpdates=" + msg.hasUpdates());
            out.println("updateAuthor=" + msg.getUpdateAuthor());
            out.println("updateDate=" + msg.getDateUpdated());
            out.println("entryUpdated=" + msg.getOriginalId());
            out.println("hasSignificantReferences="
                    + msg.hasSignificantReferences());
            out.println("hasReferences=" + msg.hasReferences());
        }

        if ((flags & INCLUDE_ATTACHMENTS) != 0) {
            out.println("attachments-----");
            AttachmentIterator attach = msg.getAttachments();
            while (attach.hasNext()) {
                dump_attachment(out, context, attach.next());
            }
        }

        if ((flags & INCLUDE_LABELS) != 0) {
            out.println("alllabels-----");
            LabelIterator alllabels = msg.getAllLabels().getNormal();
            while (alllabels.hasNext()) {
                out.println(alllabels.next().getName());
            }
        }

        if ((flags & INCLUDE_ITEMS) != 0) {
            out.println("items-----");
            ItemIterator iter = msg.getItems();
            while (iter.hasNext()) {
                dump_item(out, iter.next(), flags);
            }
        }

        if ((flags & INCLUDE_REFERENCES) != 0) {
            out.println("references-----");
            // Unlike dump_item, which calls getAllReferences with no argument, this passes 3 to
            // the entry's reference set.
            ReferenceIterator allrefs = msg.getReferences().getAllReferences(3);
            while (allrefs.hasNext()) {
                dump_reference(out, allrefs.next());
            }
        }
    }

    /**
     * Prints attachment metadata one property per line. The attachment URL and icon image URL are
     * both built with the context's URL generator.
     */
    public static void dump_attachment(TsiOutputStream out, Context context,
            Attachment attach)
            throws IOException {
        out.println("[" + attach.getTractionId() + "]");
        out.println("filename=" + attach.getFilename());
        out.println("url=" + attach.getURL(context.getUrl().getUrlGenerator()));
        out.println("version=" + attach.getVersion());
        out.println("bytesize=" + attach.getByteSize());
        out.println("formattedSize=" + attach.getFormattedSize());
        out.println("mimetype=" + attach.getMimetype());

        // The icon is looked up with the context's default journal request, not a caller's
        // request. A null icon prints one placeholder line instead of its four properties.
        Icon icon = attach.getIcon(context.getDefaultJournalRequest());
        if (icon == null) {
            out.println("icon=null");
        }
        else {
            out.println("icon.filename=" + icon.getFilename());
            out.println("icon.width=" + icon.getWidth());
            out.println("icon.height=" + icon.getHeight());
            out.println("icon.getImageURL()=" + icon.getImageURL(context.getUrl().getUrlGenerator()));
        }
    }

    /**
     * Prints one line per reference: the type's passive name for direction 1 or its active name
     * for direction 2, each followed by the target id's name. Any other direction prints a fixed
     * fallback line.
     */
    public static void dump_reference(TsiOutputStream out, Reference ref)
            throws IOException {
        if (ref.getDirection() == 1) {
            out.println(ref.getType().getPassiveName() + " "
                    + ref.getTractionId().getName());
        }
        else if (ref.getDirection() == 2) {
            out.println(ref.getType().getActiveName() + " "
                    + ref.getTractionId().getName());
        }
        else {
            out.println("strange direction... SUMMARY?");
        }
    }
}
