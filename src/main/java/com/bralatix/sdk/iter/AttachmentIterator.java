package com.bralatix.sdk.iter;

import com.bralatix.sdk.Attachment;

import java.util.Iterator;

/** An iterator over attachments. */
public interface AttachmentIterator extends Iterator<Attachment> {
}
