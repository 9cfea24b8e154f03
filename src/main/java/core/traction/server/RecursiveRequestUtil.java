package core.traction.server;

import com.bralatix.sdk.event.EventContext;
import com.bralatix.sdk.util.log.Debug;
import com.tractionsoftware.http.client.wrappers.HttpHeaderCollection;

import core.traction.journal.atom.User_;

import java.io.ByteArrayOutputStream;

import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;

/**
 * Runs a request inside the server, in the current thread, through the same path as requests
 * from outside.
 */
public final class RecursiveRequestUtil {
	private RecursiveRequestUtil() {
	}

	/** Serves the URL (path and query) as the user, with the headers; the response is not kept. */
	public static void runRecursiveRequestInCurrentThread(String requestId, String url, User_ user,
			HttpHeaderCollection headers) {
		runRecursiveRequestInCurrentThread(requestId, url, user, headers, null);
	}

	/** As above, with the event that the request handles kept on the request (an attribute named by EventContext). */
	public static void runRecursiveRequestInCurrentThread(String requestId, String url, User_ user,
			HttpHeaderCollection headers, EventContext event) {
		TsiServletRequest req = new TsiServletRequest(requestId, url, user, headers);
		req.setAttribute(EventContext.class.getName(), event);
		TsiServletResponse res = new TsiServletResponse(new ByteArrayOutputStream());
		RequestDispatcher.dispatch(req, res);
		res.getWriter().flush();
		if (res.getStatus() >= 400) {
			Debug.logWarning("Request " + req + " ended with status " + res.getStatus() + ".");
		}
	}
}
