package com.bralatix.settings.special;

import java.util.List;

/** The page sizes offered to users. */
public final class ChunkSize {
	public static final List<Integer> CHUNK_SIZES = List.of(10, 20, 50, 100);

	private ChunkSize() {
	}
}
