/*
 * Subscribes to the server admin's server, journal, project, label and user event managers, and
 * turns each change into an SDK event context. Every event then goes through one scheduling step.
 * That step stores any key/value state on the event, picks a context from the thread's request or
 * builds one for the event's author, and queues the listeners at "/traction" plus a query naming
 * the changed project or user. register must run before these changes are reported.
 */
package core.traction.sdk.event;

import core.traction.Engine;
import core.traction.journal.admin.event.AdminEventManager;
import core.traction.journal.admin.event.LabelActiveChangeEvent;
import core.traction.journal.admin.event.LabelChangeListener;
import core.traction.journal.admin.event.ProjectActiveChangeEvent;
import core.traction.journal.admin.event.ProjectChangeListener;
import core.traction.journal.admin.event.ProjectCreateEvent;
import core.traction.journal.admin.event.ProjectDeleteEvent;
import core.traction.journal.admin.event.ProjectRenameEvent;
import core.traction.journal.admin.event.PropertyChangeEvent;
import core.traction.journal.admin.event.UserActiveChangeEvent;
import core.traction.journal.admin.event.UserChangeListener;
import core.traction.journal.admin.event.UserCreateEvent;
import core.traction.journal.admin.event.UserPasswordChangeEvent;
import core.traction.journal.admin.event.UserPrincipalChangeEvent;
import core.traction.journal.admin.event.UserRenameEvent;
import core.traction.journal.atom.LabelName_;
import core.traction.journal.atom.Project_;
import core.traction.journal.atom.User_;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Set;

import tsi.admin.ServerAdmin;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;
import tsi.sdk.admin.AdminRecord_;
import tsi.util.ThreadLocalData_;

/**
 * Hands the admin changes on to the configured event listeners, as the events project_create,
 * project_rename, project_delete, project_active, project_label_active, project_change, user_create,
 * user_rename, user_active, user_password, user_principal, user_change and server_change (a server
 * or journal setting); the state "property" names a changed property.
 */
public final class AdminEventListeners {
	/**
	 * Only static helpers, so no instances.
	 */
	private AdminEventListeners() {
	}

	/** Registers for every change of the server admin's event managers. */
	public static void register() {
		// One wildcard name set is shared by the project, label and user registrations, so every
		// name is matched.
		Set<String> all = Set.of(AdminEventManager.NAME_WILDCARD);
		// Changes to server settings and to journal settings both become the same server_change
		// event.
		ServerAdmin.getServerEventManager().addPropertyChangeListener(AdminEventManager.NAME_WILDCARD, (s, e) -> system(e));
		ServerAdmin.getJournalEventManager().addPropertyChangeListener(AdminEventManager.NAME_WILDCARD, (s, e) -> system(e));
		ServerAdmin.getProjectEventManager().addProjectChangeListener(all, new ProjectChangeListener<AdminRecord_, Project_>() {
			public void propertyChanged(Project_ p, PropertyChangeEvent<AdminRecord_> e) {
				// String.valueOf turns a null property name into the text "null" and does not
				// throw.
				project("project_change", p, "property", String.valueOf(e.getName()));
			}

			public void created(Project_ p, ProjectCreateEvent<AdminRecord_> e) {
				project("project_create", p, null, null);
			}

			public void nameChanged(Project_ p, ProjectRenameEvent<AdminRecord_> e) {
				project("project_rename", p, null, null);
			}

			public void deleted(Project_ p, ProjectDeleteEvent<AdminRecord_> e) {
				project("project_delete", p, null, null);
			}

			public void activeChanged(Project_ p, ProjectActiveChangeEvent<AdminRecord_> e) {
				project("project_active", p, null, null);
			}
		});
		ServerAdmin.getLabelEventManager().addLabelChangeListener(all, new LabelChangeListener<AdminRecord_, LabelName_>() {
			// A label's property change raises no event; only its active change does.
			public void propertyChanged(LabelName_ l, PropertyChangeEvent<AdminRecord_> e) {
			}

			public void activeChanged(LabelName_ l, LabelActiveChangeEvent<AdminRecord_> e) {
				// A label change is reported as a project event of the label's project, with the
				// label's name under the state key "label".
				project("project_label_active", l.getProject(), "label", l.getName());
			}
		});
		ServerAdmin.getUserEventManager().addUserChangeListener(all, new UserChangeListener<AdminRecord_, User_>() {
			public void propertyChanged(User_ u, PropertyChangeEvent<AdminRecord_> e) {
				user("user_change", u, "property", String.valueOf(e.getName()));
			}

			public void created(User_ u, UserCreateEvent<AdminRecord_> e) {
				user("user_create", u, null, null);
			}

			public void nameChanged(User_ u, UserRenameEvent<AdminRecord_> e) {
				user("user_rename", u, null, null);
			}

			public void activeChanged(User_ u, UserActiveChangeEvent<AdminRecord_> e) {
				user("user_active", u, null, null);
			}

			public void passwordChanged(User_ u, UserPasswordChangeEvent<AdminRecord_> e) {
				user("user_password", u, null, null);
			}

			public void principalChanged(User_ u, UserPrincipalChangeEvent<AdminRecord_> e) {
				user("user_principal", u, null, null);
			}
		});
	}

	private static void system(PropertyChangeEvent<AdminRecord_> e) {
		// The empty query makes the listener path just "/traction".
		schedule(EventContext_.forSystemEvent("server_change", new Date()), "property", String.valueOf(e.getName()), "");
	}

	private static void project(String name, Project_ project, String key, String value) {
		// Project events have no changed user to fall back on, so their author is the request's
		// user or null. For project 7 the path becomes "/traction?proj=7".
		schedule(EventContext_.forProjectEvent(name, project, new Date(), by(null)), key, value, "?proj=" + project.getId());
	}

	private static void user(String name, User_ user, String key, String value) {
		// A user event without a request, such as a sign-in, is credited to the user it changed.
		schedule(EventContext_.forUserEvent(name, user, new Date(), by(user)), key, value, "?rec=" + user.getId());
	}

	/** The user of the thread's request; without one (e.g. a sign-in), the user changed, or nobody. */
	private static User_ by(User_ changed) {
		TsiServletRequest req = ThreadLocalData_.getRequest();
		// The request's user takes precedence over the changed user whenever a request is bound to
		// the thread.
		return req != null ? req.getUser() : changed;
	}

	/**
	 * Queues the event's listeners, each run at /traction plus query as its users, in the context of the thread's
	 * request, else in one of the event's author (the guest for none).
	 */
	private static void schedule(EventContext_ event, String key, String value, String query) {
		// A null key adds nothing to the state, as in create, rename and active events.
		if (key != null) {
			event.getState().put(key, value);
		}
		TsiServletRequest req = ThreadLocalData_.getRequest();
		User_ author = (User_) event.getAuthorUser();
		// Without a request, a request named "admin-event" is built at "/traction" for the author,
		// or the guest user when there is none. Its response writes to an in-memory buffer.
		Context_ ctx = req != null ? req.ctx
				: new Context_(new TsiServletRequest("admin-event", "/traction", author != null ? author : Engine.atoms.getGuestUser(), null),
						new TsiServletResponse(new ByteArrayOutputStream()));
		// The filter u -> true admits every user, so no listener is left out on account of its
		// user here.
		SdkEventManager.getInstance().scheduleListeners(ctx, event, "/traction" + query, u -> true);
	}
}
