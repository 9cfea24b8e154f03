package core.traction.util.task;

import com.bralatix.sdk.util.RequestTask;
import com.bralatix.sdk.util.ActiveStatusFilter;

import core.traction.Engine;
import core.traction.journal.atom.User_;

import java.io.ByteArrayOutputStream;

import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;

/** Runs request tasks in a context of their own. */
public final class SimpleStaticRequestTaskExecutor {
	private SimpleStaticRequestTaskExecutor() {
	}

	/** Runs the task as the first active server admin, passing failures to its onError. */
	public static Runnable defaultForSuper(RequestTask task) {
		return () -> {
			try {
				User_ admin = Engine.atoms.getUsers(ActiveStatusFilter.ACTIVE).stream()
						.filter(u -> u.createSecurityManager().checkServerAdminQ()).findFirst().orElseThrow();
				task.execute(new Context_(new TsiServletRequest(task.getId(), "/", admin, null),
						new TsiServletResponse(new ByteArrayOutputStream())));
			} catch (RuntimeException e) {
				task.onError(e);
			}
		};
	}
}
