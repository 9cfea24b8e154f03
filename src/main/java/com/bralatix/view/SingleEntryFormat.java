package com.bralatix.view;

import com.bralatix.sdk.view.EntryFormat;

/** The format of a page that shows one entry. */
public class SingleEntryFormat extends EntryFormat {
}
