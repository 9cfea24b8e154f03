package core.traction.sdk.event;

import com.bralatix.sdk.User;
import com.bralatix.sdk.event.EventContext;
import com.bralatix.sdk.mail.AddressException;
import com.bralatix.sdk.mail.Message;
import com.bralatix.sdk.mail.SmtpMessage;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.util.log.Debug;

import core.traction.journal.atom.User_;
import core.traction.sdk.mail.MailMessage;

import jakarta.mail.MessagingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tsi.config.ConfigurationManager;
import tsi.config.ListenerConfig;
import tsi.sdk.Context_;

/**
 * Runs the configured event listeners of an event, once for each user they notify, on a queue that
 * takes higher priorities first. A listener's "events" property lists the events it handles (all
 * when unset). Listeners of before_erase are waited for.
 */
public final class SdkEventManager {
	private static final SdkEventManager INSTANCE = new SdkEventManager();
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new PriorityBlockingQueue<>(11, Comparator.comparingInt((Runnable r) -> -((EventListenerTask) r).getPriority())),
			r -> {
				Thread t = new Thread(r, "listeners");
				t.setDaemon(true);
				return t;
			});

	public static SdkEventManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Serves a listener's request (?event=...&amp;listener=...) as the context's user: evaluates the template
	 * named by the listener's "sdl" property, with the event in the variable "event", into the response,
	 * and mails a non-blank result to the user, with the listener's "subject" (the event name unless set).
	 * A request that carries no event names a fake one by its parameters (EventContext_.getFakeEventContext).
	 */
	public static void runListener(Context_ ctx, ListenerConfig listener, EventContext event) throws IOException {
		if (event == null) {
			event = EventContext_.getFakeEventContext(ctx);
		}
		String spec = SimpleProperties.loadTrimmedOrNull(listener.getConfiguration(), "sdl");
		if (spec == null) {
			return;
		}
		SdlEvaluator sdl = ctx.getSdlFactory().createSdlEvaluator(ctx, spec);
		sdl.setVariable("event", event);
		String body = sdl.eval();
		ctx.res.getWriter().print(body);
		String to = ctx.user().getUserDataInterpreter().getPreferredEmail();
		if (!body.isBlank() && to != null) {
			try {
				SmtpMessage msg = ctx.sdkFactory().createSmtpMessage(MailMessage.Type.NOTIFICATION);
				msg.addRecipient(to, Message.SupportedRecipientType.TO);
				msg.setSubject(SimpleProperties.loadString(listener.getConfiguration(), "subject", event.getEvent()));
				msg.addBody("plain", body);
				msg.send();
			} catch (AddressException | MessagingException e) {
				throw new IOException("Failed to mail " + to + " for " + event, e);
			}
		}
	}

	public void scheduleListeners(Context_ ctx, EventContext_ event, String baseUrl,
			RunListenerAsUserConfirmationCheck check) {
		List<EventListenerTask> tasks = new ArrayList<>();
		for (ListenerConfig listener : ConfigurationManager.getEventListenerFactory().getListenerConfigurations()) {
			List<String> events = SimpleProperties.loadList(listener.getConfiguration(), "events");
			if (listener.isEnabled() && (events.isEmpty() || events.contains(event.getEvent()))) {
				Set<User> users = new LinkedHashSet<>();
				new DefaultNotifyUsers(listener.getConfiguration()).addUsersToNotify(ctx, event, users);
				for (User user : users) {
					tasks.add(new EventListenerTask(listener, (User_) user, baseUrl, check, ctx.req.getHeaders(), event));
				}
			}
		}
		CountDownLatch done = new CountDownLatch(tasks.size());
		for (EventListenerTask task : tasks) {
			task.setCountDownLatch(done);
			this.executor.execute(task);
		}
		if (event.getEvent().equals(BeforeEraseEntryEventDispatcher.BEFORE_ERASE.getEventType())) {
			try {
				done.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Debug.logWarning("Interrupted while waiting for the listeners of " + event);
			}
		}
	}
}
