package tsi.config;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.GenericNotFoundMessageException;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.util.HtmlUtil;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;
import com.bralatix.sdk.view.ViewCompleteException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The view actions, one per file of &lt;config&gt;/actions, each created by its class property. */
public final class ActionFactory extends AbstractConfiguredElementFactory {
	public static ActionFactory createInstance(String configDirectoryPath) {
		return new ActionFactory(configDirectoryPath);
	}

	private final Map<String, ViewAction> name2action = new HashMap<>();

	private ActionFactory(String configDirectoryPath) {
		super(configDirectoryPath);
		initLoader().createConfiguredObjects(configDirectoryPath + File.separator + "actions", ViewAction.class,
				ViewAction.class, name2action);
	}

	/** The action of that name, or null. */
	public ViewAction getAction(String name) {
		return name == null ? null : name2action.get(name);
	}

	private ViewAction getExistingAction(String name) {
		ViewAction action = getAction(name);
		if (action == null) {
			throw new GenericNotFoundMessageException("There is no action " + name + ".");
		}
		return action;
	}

	/** How the named action shows in the page of the request. */
	public ViewActionDisplay createActionDisplay(String name, Context context) {
		return getExistingAction(name).createActionDisplay(context);
	}

	/** The handler that runs the named action for the request (the request of the action's URL). */
	public ViewActionHandler createActionHandler(String name, Context context) {
		return getExistingAction(name).createActionHandler(context);
	}

	/**
	 * Serves ?action=NAME: with display set, the action's link or tool as a page shows it, for the URL's
	 * target entry (if any) as the entry in scope, on the page of the URL without action and display; else runs
	 * the action's handler.
	 */
	public void serve(Context context, String name) throws IOException {
		if (context.getUrl().getParameter("display") == null) {
			createActionHandler(name, context).execute();
			return;
		}
		if (context.getUrl() instanceof TractionUrl page) {
			page.setParameter("action", null);
			page.setParameter("display", null);
		}
		TractionId target = context.getUrl().getTargetId();
		if (target != null) {
			try {
				context.getCurrentScope().setCurrentEntry(context.getJournal().getEntry(target, context.getDefaultJournalRequest()));
			} catch (AuthenticationException e) {
				e.bail(context);
				throw new ViewCompleteException();
			} catch (JournalException e) {
				throw new MessageException(e);
			}
		}
		context.getResponse().getWriter().print(renderActionDisplay(name, context));
	}

	/** The named action's link or tool in a page, with the icon the icon factory gives it there; empty when the action shows nowhere. */
	public String renderActionDisplay(String name, Context context) {
		ViewActionDisplay d = createActionDisplay(name, context);
		int toolMode = d.showToolMode();
		if (toolMode == 0 && !d.showForView() && !d.showForEntries() && !d.showForItems()) {
			return "";
		}
		StringBuilder b = new StringBuilder("<a class=\"action\" data-action=\"").append(HtmlUtil.getTagAttributeValue(name))
				.append("\" data-toolmode=\"").append(toolMode).append('"');
		attribute(b, "data-view", d.showForView() ? d.getViewDisplayName() : null);
		attribute(b, "data-entry", d.showForEntries() ? d.getEntryDisplayName() : null);
		attribute(b, "data-item", d.showForItems() ? d.getItemDisplayName() : null);
		if (d.getUseGwtAction()) {
			attribute(b, "data-gwt", d.getGwtActionKey());
			GetProperty props = d.getGwtActionProperties();
			for (String p : props.getPropertyNames()) {
				attribute(b, "data-gwt-" + p.replaceAll("[^A-Za-z0-9_.-]", "_"), props.getProperty(p));
			}
		} else {
			String js = d.getJavascript(null);
			attribute(b, "href", js == null ? d.getWindowUrl() : "#");
			attribute(b, "onclick", js);
			attribute(b, "target", d.getWindowName());
			attribute(b, "data-features", d.getWindowFeatures());
		}
		b.append('>');
		ViewAction.Icons icons = ConfigurationManager.getIconFactory().getActionIcons(getExistingAction(name).getConfiguration());
		Icon icon = toolMode != 0 ? icons.forTool() : d.showForView() ? icons.forView() : d.showForEntries() ? icons.forEntry() : icons.forItem();
		if (icon != null) {
			b.append("<img src=\"").append(HtmlUtil.getTagAttributeValue(icon.getUrl())).append("\" alt=\"\">");
		}
		String text = d.getToolDisplayName();
		return b.append(HtmlUtil.getLiteralText(text != null ? text : d.getViewDisplayName())).append("</a>").toString();
	}

	private static void attribute(StringBuilder b, String name, String value) {
		if (value != null) {
			b.append(' ').append(name).append("=\"").append(HtmlUtil.getTagAttributeValue(value)).append('"');
		}
	}
}
