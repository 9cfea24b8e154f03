package com.bralatix.view;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.File;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewAssembly;

import core.traction.Engine;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import tsi.config.ConfigurationManager;
import tsi.config.IconFactory_;
import tsi.file.File_;

/**
 * The page of one shared file (URL parameter path, PROJECT/... under the share root), written by the template "file"
 * with the icon of the file's type (by its extension, or the folder icon) as the current Icon.
 */
public class FileView extends TractionView {
	public FileView(ViewAssembly assembly) {
		super(assembly);
	}

	protected FileView(Context context) {
		super(context);
	}

	/** The file the URL's path names, in the project of its first folder; null without a path. */
	@Override
	public File getMainFile() {
		String path = this.context.getUrl().getParameter("path");
		return path == null ? null : new File_(this.context, Engine.atoms.getProjectFromIdOrName(path.split("/", 2)[0]), path);
	}

	@Override
	public void generate() throws IOException {
		File file = getMainFile();
		if (file != null) {
			IconFactory_ icons = ConfigurationManager.getIconFactory();
			String name = StringUtils.substringAfterLast("/" + this.context.getUrl().getParameter("path"), "/");
			this.context.getCurrentScope().setCurrent(Icon.class, (file.isDirectory() ? icons.getFolderIconConfig()
					: icons.getIconConfig(StringUtils.substringAfterLast(name, "."))).getOriginal().getImage());
		}
		this.context.getSdlFactory().createSdlEvaluator(this.context, "file").eval(this.context.getResponse().getWriter());
	}
}
