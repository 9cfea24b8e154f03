package com.bralatix.gwt.traction.client;

import java.io.Serializable;

/** What the client shows of a found object. */
public class ViewContent implements Serializable {
}
