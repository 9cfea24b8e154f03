/*
 * Pairs a system file with its image resource type; toString joins them as "TYPE:path", and the
 * file name is the path's last part.
 */
package core.traction.sdk.util;

import com.bralatix.sdk.Icon;
import com.bralatix.sdk.util.IconFile;

import java.io.File;

/** An icon file in the server's system files. */
public final class SimpleIconFile implements IconFile, Icon {
	public static SimpleIconFile createInstance(File file, Icon.ImageResourceType type) {
		return new SimpleIconFile(file, type);
	}

	private final File file;
	private final Icon.ImageResourceType type;

	private SimpleIconFile(File file, Icon.ImageResourceType type) {
		this.file = file;
		this.type = type;
	}

	@Override
	public Icon getImage() {
		// The object is its own Icon, so no separate image is made.
		return this;
	}

	@Override
	public String getFilename() {
		return file.getName();
	}

	@Override
	public String toString() {
		return type + ":" + file;
	}
}
