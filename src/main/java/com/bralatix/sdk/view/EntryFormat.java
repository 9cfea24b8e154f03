package com.bralatix.sdk.view;

/** The format in which a page shows entries; names the format of a journal request. */
public class EntryFormat {
}
