/*
 * Makes at most one admin change per request and then prints a plain-text listing. The page
 * parameter picks projects, users or settings, and the tab, read from the parameter named after
 * the page, picks the change; with no tab the page only lists. A branch checks its target with
 * found, makes the change through Engine.atoms or a property store, and then most branches tell
 * the matching admin event manager. Unknown tabs and pages fail with a message.
 */
package com.bralatix.view;

import com.bralatix.sdk.ForbiddenException;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.NotFoundMessageException;
import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.admin.IllegalPasswordException;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.ActiveStatusFilter;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewAssembly;

import core.traction.Engine;
import core.traction.journal.admin.event.LabelActiveChangeEvent;
import core.traction.journal.admin.event.ProjectActiveChangeEvent;
import core.traction.journal.admin.event.ProjectCreateEvent;
import core.traction.journal.admin.event.ProjectDeleteEvent;
import core.traction.journal.admin.event.ProjectRenameEvent;
import core.traction.journal.admin.event.PropertyChangeEvent;
import core.traction.journal.admin.event.UserCreateEvent;
import core.traction.journal.admin.event.UserPrincipalChangeEvent;
import core.traction.journal.admin.event.UserRenameEvent;
import core.traction.journal.atom.LabelName_;
import core.traction.journal.atom.Project_;
import core.traction.journal.atom.User_;
import core.traction.sdk.OtherUserContext;
import core.traction.sdk.util.PasswordUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashSet;
import java.util.Set;

import tsi.admin.ServerAdmin;
import tsi.sdk.Context_;
import tsi.sdk.Server_;
import tsi.sdk.admin.AdminRecord_;
import tsi.sdk.props.UserPropChanges;

/**
 * The server setup page of the server admins (type=serversetup, page=projects, users or settings). Its
 * tab parameter (PAGE_tab=PAGE-add, -rename, -delete, -active, -setting, -label, -principal, or settings-server,
 * settings-journal) makes that change, which the admin event managers tell their listeners; the page
 * then lists the projects, users or settings as plain text.
 */
public class ServerSetupView extends TractionView {
	public ServerSetupView(ViewAssembly assembly) {
		super(assembly);
	}

	@Override
	public void generate() throws IOException {
		Context_ ctx = (Context_) this.context;
		// Only server admins pass, and the check comes before any parameter is read or the
		// response is touched.
		if (!ctx.user().createSecurityManager().checkServerAdminQ()) {
			throw new ForbiddenException("Only server admins may set up the server.");
		}
		CTractionUrl url = ctx.getUrl();
		String page = url.getParameter("page");
		// With no page this reads the parameter null_tab, and the page switch then rejects the
		// null page.
		String tab = url.getParameter(page + "_tab");
		String name = url.getParameter("name");
		// Boolean.parseBoolean turns a missing value, or anything but true in any case, into
		// false, so projects-active without active deactivates the project.
		boolean active = Boolean.parseBoolean(url.getParameter("active"));
		this.context.getResponse().setContentType("text/plain; charset=UTF-8");
		PrintWriter out = this.context.getResponse().getWriter();
		switch (page) {
			case "projects" -> {
				var events = ServerAdmin.getProjectEventManager();
				Project_ project = Engine.atoms.getProjectFromIdOrName(url.getParameter("proj"));
				// Adding and plain listing need no existing project; every other tab needs proj to
				// name a valid one, or the request is answered as not found.
				found(tab == null || tab.equals("projects-add") || project.isValid());
				switch (tab) {
					// No tab means nothing changes and only the listing below is printed.
					case null -> { }
					case "projects-add" -> {
						project = Engine.atoms.createProject(name);
						// A null result stops the request before any create event goes out.
						if (project == null) {
							throw new MessageException("The project name is blank or taken.");
						}
						events.notifyProjectCreate(project, new ProjectCreateEvent<>());
					}
					case "projects-rename" -> {
						if (!Engine.atoms.renameProject(project, name)) {
							throw new MessageException("The project name is blank or taken.");
						}
						events.notifyProjectRename(project, new ProjectRenameEvent<>());
					}
					case "projects-delete" -> {
						Engine.atoms.deleteProject(project);
						events.notifyProjectDelete(project, new ProjectDeleteEvent<>());
					}
					case "projects-active" -> {
						project.setActive(active);
						events.notifyProjectActiveChange(project, new ProjectActiveChangeEvent<>());
					}
					case "projects-setting" -> {
						project.getProjectDataInterpreter().getPropStoreForReadWrite(ctx.getUserContext()).putProperty(name, url.getParameter("value"));
						events.notifyPropertyChange(project, new PropertyChangeEvent<>(name));
					}
					case "projects-label" -> {
						LabelName_ label = new LabelName_(project, url.getParameter("label"));
						found(label.isValid());
						var props = project.getProjectDataInterpreter().getPropStoreForReadWrite(ctx.getUserContext());
						Set<String> inactive = new LinkedHashSet<>(SimpleProperties.loadListSingleProperty(props, "inactivelabels"));
						// The set holds the labels in inactivelabels: activating removes the label
						// and deactivating adds it. The list is rewritten and the event sent only
						// when the set changed. Example: with a,b stored, deactivating b adds
						// nothing, so there is neither a write nor an event.
						if (active ? inactive.remove(label.getName()) : inactive.add(label.getName())) {
							props.putProperty("inactivelabels", String.join(",", inactive));
							ServerAdmin.getLabelEventManager().notifyLabelActiveChange(label, new LabelActiveChangeEvent<>());
						}
					}
					default -> throw new MessageException("Unknown tab " + tab);
				}
				// The predicate accepts every project, so inactive ones are listed too, marked
				// (inactive).
				Engine.atoms.projects(p -> true).forEach(p -> out.println(p.getName() + (p.isActive() ? "" : " (inactive)")));
			}
			case "users" -> {
				var events = ServerAdmin.getUserEventManager();
				User_ user = Engine.atoms.getUser(url.getParameter("user"));
				found(tab == null || tab.equals("users-add") || user.isValid());
				switch (tab) {
					case null -> { }
					case "users-add" -> {
						String password = url.getParameter("password");
						// A password is optional. When given, it is checked against a new User_
						// for the name before the account exists, so an illegal password creates
						// no user.
						if (password != null) {
							try {
								PasswordUtil.checkNewPasswordLegalX(new User_(name), password);
							} catch (IllegalPasswordException e) {
								throw new MessageException(e.getMessage());
							}
						}
						user = Engine.atoms.createUser(name, PasswordUtil.getPasswordField(password));
						if (user == null) {
							throw new MessageException("The user name is blank or taken.");
						}
						events.notifyUserCreate(user, new UserCreateEvent<>());
					}
					case "users-rename" -> {
						if (!Engine.atoms.renameUser(user, name)) {
							throw new MessageException("The user name is blank or taken.");
						}
						events.notifyUserRename(user, new UserRenameEvent<>());
					}
					// This tab sends no event of its own, unlike the principal tab below.
					case "users-active" -> commit(user, "active", Boolean.toString(active));
					case "users-principal" -> {
						commit(user, "principal", url.getParameter("principal"));
						events.notifyUserPrincipalChange(user, new UserPrincipalChangeEvent<>());
					}
					default -> throw new MessageException("Unknown tab " + tab);
				}
				// Users of both statuses are listed, with inactive ones marked.
				Engine.atoms.getUsers(ActiveStatusFilter.EITHER).forEach(u -> out.println(u.getName() + (u.isActive() ? "" : " (inactive)")));
			}
			case "settings" -> {
				String value = url.getParameter("value");
				var journal = ServerAdmin.getJournalInfo().getJournalDataInterpreter();
				// Settings have no found check, since they belong to the server or the journal
				// rather than to a project or user.
				switch (tab) {
					case null -> { }
					case "settings-server" -> {
						ServerAdmin.getServerSettings().setProperty(name, value);
						ServerAdmin.getServerEventManager().notifyPropertyChange(new Server_(), new PropertyChangeEvent<>(name));
					}
					case "settings-journal" -> {
						journal.putProperty(name, value);
						ServerAdmin.getJournalEventManager().notifyPropertyChange(ServerAdmin.getJournalInfo(), new PropertyChangeEvent<>(name));
					}
					default -> throw new MessageException("Unknown tab " + tab);
				}
				// Only the named setting is echoed. After a journal change it shows the journal
				// value with defaults; otherwise, including with no tab, the server value.
				// Example: tab settings-journal and name x print x= and the journal's effective
				// value.
				if (name != null) {
					out.println(name + "=" + ("settings-journal".equals(tab) ? journal.getPropertiesWithDefaults().getProperty(name)
							: ServerAdmin.getServerSettings().getProperty(name)));
				}
			}
			// A missing or unknown page is answered as not found.
			case null, default -> throw new NotFoundMessageException("No such setup page.");
		}
	}

	/** Changes one property of the user, which UserPropChanges tells the user listeners. */
	private static void commit(User_ user, String name, String value) {
		// Every edit here runs under OtherUserContext.forSuper() and is committed with a fresh
		// AdminRecord_.
		UserPropChanges changes = user.getUserDataInterpreter().getUserPropChanges(OtherUserContext.forSuper());
		changes.putProperty(name, value);
		changes.commitChanges(AdminRecord_.createInstance());
	}

	/**
	 * Shared by the project, label and user checks: a false check becomes a not-found message.
	 */
	private static void found(boolean valid) {
		if (!valid) {
			throw new NotFoundMessageException("No such project, label or user.");
		}
	}
}
