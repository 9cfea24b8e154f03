package com.bralatix.sdk.view;

/** The paging state of a view: which chunk (page) of its results it shows, and how many per chunk. */
public interface ChunkNavigation {
	int getChunkSize();

	int getCurrentChunkNumber();
}
