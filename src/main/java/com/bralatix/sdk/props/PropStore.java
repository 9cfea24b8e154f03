package com.bralatix.sdk.props;

/** A store of named properties that can be read and written. */
public interface PropStore extends GetPutProperty {
}
