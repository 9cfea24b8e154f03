package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.util.HtmlUtil;
import com.bralatix.sdk.view.ChunkNavigation;
import com.bralatix.settings.special.ChunkSize;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * This tag renders a select box of chunk sizes.
 * The current chunk size is taken from the ChunkNavigation in scope.
 * The attributes is used to determine the select box (size, id etc.)
 */
public final class SelectChunkSize extends Tag {

    public static final String ATTR_NAME = "name";
    public static final String ATTR_ATTRIBUTES = "attributes";
    
    /**
     * Constructor.
     *
     * @param config
     */
    public SelectChunkSize(Configuration config) {
	super(config);
    }

    @Override
    public final void eval(Scope scope, PrintWriter out) throws IOException {
	// The field name defaults to "rs", and the attributes default to empty.
	String name = getAttributeValue(ATTR_NAME, scope, "rs");
	String attributes = getAttributeValue(ATTR_ATTRIBUTES, scope, "");;
	ChunkNavigation chunkNav = scope.getVariable("chunk.navigation", ChunkNavigation.class);
	// Without a ChunkNavigation in scope nothing is written, not even an empty select.
	if (chunkNav == null) {
	    this.logMissingObjectWarning(scope, ChunkNavigation.class);
	    return; // Cant do anything without a ChunkNavigation.
	}
	int currentChunkSize = chunkNav.getChunkSize();
	HtmlUtil.printBeginSelect(out, name, attributes);

	boolean foundCurrent = false;
	
	// Print all the options
	for (Integer chunkSize : ChunkSize.CHUNK_SIZES) {
	    String chunkSizeStr = chunkSize.toString();
	    boolean selected = false;
	    // chunkSize is unboxed here, so this compares values, not Integer identity.
	    if (chunkSize == currentChunkSize) {
		selected = true;
		if (!foundCurrent) {
		    // In case we get multiple selected
		    foundCurrent = true;
		}
	    }
	    HtmlUtil.printOption(out, chunkSizeStr, "chunk " + chunkSizeStr, selected);
	}
	
	// If we cant find a selected "add one"
	if (!foundCurrent) {
	    // When the current size is not among the standard sizes, it is appended as the last,
	    // selected option, e.g. a current size of 37 adds "chunk 37".
	    String currentChunkSizeStr = String.valueOf(currentChunkSize);
	    HtmlUtil.printOption(out, currentChunkSizeStr, "chunk " + currentChunkSizeStr, true);
	}

	HtmlUtil.printEndSelect(out);
    }
}
