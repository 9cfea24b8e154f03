package core.traction.server;

import com.bralatix.sdk.ForbiddenException;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.NotFoundMessageException;
import com.bralatix.sdk.Resource;
import com.bralatix.sdk.event.EventContext;
import com.bralatix.sdk.http.RequestHandler;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewCompleteException;
import com.bralatix.view.TemplateView;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import core.traction.sdk.event.SdkEventManager;

import tsi.config.AbstractViewConfig;
import tsi.config.ConfigurationManager;
import tsi.config.DaemonConfig;
import tsi.config.DefaultSkinChooser;
import tsi.config.ListenerConfig;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;
import tsi.sdk.view.AbstractViewAssembly;
import tsi.util.ThreadLocalData_;

/**
 * The one entry point that serves every request, from outside or inside the server, as the
 * request's user.
 */
public final class RequestDispatcher {
	private RequestDispatcher() {
	}

	/** The page an action without ?type= runs on. */
	private static final String DEFAULT_VIEW_TYPE = "test";

	/**
	 * Serves ?action=NAME (the handler, or with display=1 the page's link) on the page ?type=TYPE,
	 * ?daemon=NAME, ?event=EVENT&listener=NAME, a view (?type=TYPE), a template (?sdl=NAME or
	 * NAME#block), or else the REST handler that the path names. A message exception answers with its
	 * message: 403 when forbidden, 404 when not found, else 400.
	 */
	public static void dispatch(TsiServletRequest req, TsiServletResponse res) {
		Context_ ctx = new Context_(req, res);
		String daemon = req.getParameter("daemon");
		String listener = req.getParameter("listener");
		String type = req.getParameter("type");
		String sdl = req.getParameter("sdl");
		String action = req.getParameter("action");
		RequestHandler rest;
		try (Resource thread = ThreadLocalData_.setRequest(req)) {
			if (action != null) {
				if (createView(ctx, type != null ? type : DEFAULT_VIEW_TYPE) != null) {
					ConfigurationManager.getActionFactory().serve(ctx, action);
				}
			} else if (daemon != null) {
				runDaemon(ctx, daemon);
			} else if (listener != null && req.getParameter("event") != null) {
				runListener(ctx, listener);
			} else if (type != null) {
				runView(ctx, type);
			} else if (sdl != null) {
				runTemplate(ctx, sdl);
			} else if ((rest = ConfigurationManager.getRestFactory().getHandler(ctx)) != null) {
				rest.handle(ctx);
			} else {
				notFound(res, req.getUrlspec().getPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ViewCompleteException e) {
			// the response is complete
		} catch (MessageException e) {
			res.setStatus(e instanceof ForbiddenException ? 403 : e instanceof NotFoundMessageException ? 404 : 400);
			res.setContentType("text/plain; charset=UTF-8");
			res.getWriter().print(e.getMessage());
		}
		res.getWriter().flush();
	}

	/** Lets the view of the type write the response. */
	private static void runView(Context_ ctx, String type) throws IOException {
		TractionView view = createView(ctx, type);
		if (view != null) {
			view.generate();
		}
	}

	/** Makes the context's view of the type from its configuration, with the request's skin; null (answered 404) for an unknown type. */
	private static TractionView createView(Context_ ctx, String type) {
		AbstractViewConfig config = ConfigurationManager.getViewFactory().getViewConfig(type);
		if (config == null) {
			notFound(ctx.res, "view " + type);
			return null;
		}
		AbstractViewAssembly<?> assembly = config.createViewAssembly(ctx, DefaultSkinChooser.getInstance().getSkin(ctx, type));
		ctx.setViewAssembly(assembly);
		TractionView view = (TractionView) assembly.createView();
		ctx.setTractionView(view);
		return view;
	}

	private static void runTemplate(Context_ ctx, String spec) throws IOException {
		SdlEvaluator sdl = ctx.getSdlFactory().createSdlEvaluator(ctx, spec);
		if (!sdl.isValid()) {
			notFound(ctx.res, "template " + spec);
			return;
		}
		TemplateView view = new TemplateView(ctx, sdl);
		ctx.setTractionView(view);
		view.generate();
	}

	/** Runs the named listener for the event that the request carries, as the context's user. */
	private static void runListener(Context_ ctx, String name) throws IOException {
		ListenerConfig listener = ConfigurationManager.getEventListenerFactory().getListenerConfig(name);
		if (listener == null || !listener.isEnabled()) {
			notFound(ctx.res, "listener " + name);
			return;
		}
		SdkEventManager.runListener(ctx, listener, (EventContext) ctx.req.getAttribute(EventContext.class.getName()));
	}

	private static void notFound(TsiServletResponse res, String what) {
		res.setStatus(404);
		res.setContentType("text/plain; charset=UTF-8");
		res.getWriter().println("Not found: " + what);
	}

	/** Runs the named daemon's request as the context's user: its template (property sdl) if it has one, else records the run. */
	private static void runDaemon(Context_ ctx, String name) throws IOException {
		DaemonConfig daemon = ConfigurationManager.getDaemonFactory().getDaemonConfig(name);
		if (daemon == null) {
			notFound(ctx.res, "daemon " + name);
			return;
		}
		Debug.daemon.println("Daemon ", name, " ran as ", ctx.user(), " (", ctx.req.getRequestId(), ")");
		String spec = SimpleProperties.loadTrimmedOrNull(daemon.getConfiguration(), "sdl");
		if (spec != null) {
			runTemplate(ctx, spec);
			return;
		}
		ctx.res.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = ctx.res.getWriter();
		out.println("daemon=" + name);
		out.println("user=" + ctx.user().getName());
	}
}
