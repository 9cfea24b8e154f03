package com.bralatix.view.action;

/** How the GWT client shows a form dialog (form factory property dialog_type). */
public enum FormDialogType {
	NORMAL, LARGE, FULLSCREEN;

	/** The value of the action property dialogType. */
	public String getGwtFormDialogTypeActionPropertyValue() {
		return name().toLowerCase();
	}
}
