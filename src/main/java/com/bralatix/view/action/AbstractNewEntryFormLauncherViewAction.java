package com.bralatix.view.action;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;

import core.traction.sdk.util.PMUtil;

/** A form launcher that creates a new entry of the entry class named by the property entryclass. */
public abstract class AbstractNewEntryFormLauncherViewAction extends AbstractEntryFormLauncherViewAction {
	protected AbstractNewEntryFormLauncherViewAction(Configuration config) {
		super(config);
	}

	/** The configured entry class, or null when none or an unknown one is named. */
	public EntryClass getEntryClass(Context context) {
		String name = SimpleProperties.loadString(getConfiguration(), "entryclass");
		return name == null ? null : ServerConfiguration.getInstance().getEntryClassFactory().getEntryClass(name);
	}

	public abstract class AbstractNewEntryFormLauncherDisplay extends AbstractEntryFormLauncherDisplay {
		protected AbstractNewEntryFormLauncherDisplay(Context context) {
			super(context);
		}

		protected String getNewEntryActionDisplayText(EntryClass entryClass) {
			return entryClass.getNewEntryLinkText();
		}

		/** The new entry goes to the request's project when it names only one. */
		protected void setDefaultProjectForGwtAction(GetPutProperty gwtActionProps) {
			CJournalRequest jreq = context.getDefaultJournalRequest();
			if (!jreq.includesAllProjects() && jreq.getOnlyProject() != null) {
				SimpleProperties.saveString(gwtActionProps, "proj", jreq.getOnlyProject().getKey());
			}
		}

		/** The goal and milestone that the URL names become the form's defaults, if the user may use tasks. */
		protected void setPMEntryTagDefaults(GetPutProperty gwtActionProps) {
			if (!PMUtil.featuresAllowed(context.getUser())) {
				return;
			}
			GetPutProperty defaults = AbstractFormLauncherViewAction.getGwtActionPropertiesFormDefaults(gwtActionProps);
			for (String tag : new String[] { "goal", "milestone" }) {
				String value = context.getUrl().getParameter(tag);
				if (value != null) {
					SimpleProperties.saveString(defaults, tag, value);
				}
			}
		}
	}
}
