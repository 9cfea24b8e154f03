package com.bralatix.sdk;

/** A page-name operation of kind rename. */
public interface RenamePageName extends PageNameOperation {
}
