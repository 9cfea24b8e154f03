package com.bralatix.sdk.file;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A configured store for attached files; repositories sort by name. */
public class FileRepository extends ConfiguredElement implements Comparable<FileRepository> {
	public FileRepository(Configuration configuration) {
		super(configuration);
	}

	@Override
	public int compareTo(FileRepository other) {
		return getName().compareTo(other.getName());
	}
}
