package core.traction.sdk.util;

import com.bralatix.sdk.Icon;
import com.bralatix.sdk.util.IconFile;

import core.traction.Engine;

import java.io.File;

/** A label icon: an image of the label-icon folder (images/labelicons under the configuration), by file name. */
public final class LabelIconFile implements IconFile {
	private static final String LABEL_ICON_DIR = "images/labelicons/";
	/** A transparent image shown where a label has no icon. */
	public static final String EMPTY_LABEL_ICON_PLACEHOLDER_URL_PATH = "images/transparent.gif";

	private final String fileName;
	private final File file;

	private LabelIconFile(String fileName) {
		this.fileName = fileName;
		this.file = Engine.config.getMappedSystemFile(LABEL_ICON_DIR + fileName);
	}

	public static LabelIconFile createInstance(String fileName) {
		return new LabelIconFile(fileName);
	}

	/** Whether the label icon exists. */
	public boolean isValid() {
		return this.file.isFile();
	}

	@Override
	public Icon getImage() {
		return SimpleIconFile.createInstance(this.file, Icon.ImageResourceType.LABEL_ICON);
	}

	@Override
	public String getFilename() {
		return this.fileName;
	}
}
