package core.traction.sdk.event;

import core.traction.journal.atom.User_;

/** Decides whether an event listener may run as a user. */
public interface RunListenerAsUserConfirmationCheck {
	boolean checkRunListenerAsUser(User_ user);
}
