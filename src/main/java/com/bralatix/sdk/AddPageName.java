package com.bralatix.sdk;

/** A page-name operation of kind add. */
public interface AddPageName extends PageNameOperation {
}
