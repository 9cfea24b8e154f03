package core.traction.server;

import com.bralatix.sdk.util.log.Debug;

import java.io.PrintWriter;

import tsi.config.ConfigurationManager;
import tsi.config.DaemonConfig;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;

/**
 * The one entry point that serves every request, from outside or inside the server, as the
 * request's user.
 */
public final class RequestDispatcher {
	private RequestDispatcher() {
	}

	public static void dispatch(TsiServletRequest req, TsiServletResponse res) {
		Context_ ctx = new Context_(req, res);
		String daemon = req.getParameter("daemon");
		if (daemon != null) {
			runDaemon(ctx, daemon);
		} else {
			notFound(res, req.getUrlspec().getPath());
		}
		res.getWriter().flush();
	}

	private static void notFound(TsiServletResponse res, String what) {
		res.setStatus(404);
		res.setContentType("text/plain; charset=UTF-8");
		res.getWriter().println("Not found: " + what);
	}

	/** Runs the named daemon's request as the context's user, and records the run. */
	private static void runDaemon(Context_ ctx, String name) {
		DaemonConfig daemon = ConfigurationManager.getDaemonFactory().getDaemonConfig(name);
		if (daemon == null) {
			notFound(ctx.res, "daemon " + name);
			return;
		}
		Debug.daemon.println("Daemon ", name, " ran as ", ctx.user(), " (", ctx.req.getRequestId(), ")");
		ctx.res.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = ctx.res.getWriter();
		out.println("daemon=" + name);
		out.println("user=" + ctx.user().getName());
	}
}
