package com.bralatix.view.action;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.view.ViewAction;

/** An action that opens a form: a GWT form dialog where the skin supports it, else a window. */
public abstract class AbstractFormLauncherViewAction extends ViewAction {
	/** The properties that name the template the new form starts from. */
	public static GetPutProperty getGwtActionPropertiesFormTemplate(GetPutProperty gwtActionProps) {
		return gwtActionProps.getPrefix("formTemplate");
	}

	/** The default values of the form's fields. */
	public static GetPutProperty getGwtActionPropertiesFormDefaults(GetPutProperty gwtActionProps) {
		return gwtActionProps.getPrefix("formDefaults");
	}

	protected AbstractFormLauncherViewAction(Configuration config) {
		super(config);
	}

	public abstract class AbstractFormLauncherDisplay extends AbstractViewActionDisplay {
		protected AbstractFormLauncherDisplay(Context context) {
			super(context);
		}

		protected boolean skinSupportsGwtActions() {
			return context.getViewAssembly().getSkin().isGwtRpcSkin();
		}

		/** The view type of the page the action is launched from. */
		protected String getSourceViewType() {
			return context.getUrl().getType();
		}
	}
}
