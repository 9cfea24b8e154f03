package core.traction.journal.event;

import com.bralatix.sdk.TractionId;

import core.traction.Engine;
import core.traction.journal.atom.User_;
import core.traction.sdk.event.EventContext_;

import java.util.Date;

/** Tells the server's own parts of entry events, by posting them on Engine.events. */
public final class EntryEventManager {
	private EntryEventManager() {
	}

	public static void dispatchEntryEvent(String eventType, TractionId id, User_ author, Date date) {
		Engine.events.post(EventContext_.forEntryEvent(eventType, id, date, author));
	}
}
