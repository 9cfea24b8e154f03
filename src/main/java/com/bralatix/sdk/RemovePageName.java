package com.bralatix.sdk;

/** A page-name operation of kind remove. */
public interface RemovePageName extends PageNameOperation {
}
