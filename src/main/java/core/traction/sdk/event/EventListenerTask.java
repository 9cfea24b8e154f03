/*
 * Runs one configured event listener for one event as one user, as a prioritized task. The
 * constructor keeps only the listener name, its priority and the user id. run() then looks up the
 * listener configuration and the user again at execution time. If the listener is enabled and the
 * optional confirmation check accepts the user, it builds a request URL with event and listener
 * query parameters and copies the triggering headers under a prefix. It then issues the request in
 * the current thread through RecursiveRequestUtil. A latch, if one was set before run(), is
 * counted down when run() ends.
 */
package core.traction.sdk.event;

import com.bralatix.sdk.event.EventContext;
import com.bralatix.sdk.util.UrlUtil;
import com.bralatix.sdk.util.log.Debug;
import com.tractionsoftware.commons.util.ThreadsUtil;
import com.tractionsoftware.http.client.wrappers.HttpHeaderCollection;

import core.traction.Engine;
import core.traction.journal.atom.User_;
import core.traction.server.RecursiveRequestUtil;
import core.traction.util.task.Taskable;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import tsi.config.ConfigurationManager;
import tsi.config.ListenerConfig;

/* package */final class EventListenerTask implements Taskable {
    /**
     * Forwarded headers are renamed, so an incoming User-Agent is sent as original-User-Agent next
     * to the listener's own User-Agent header.
     */
    private static final String HEADER_NAME_PREFIX_ORIGINAL = "original-";
    /**
     * Only the id is kept; the user object is fetched again when the task runs.
     */
    private final int targetUserId;
    private final String listenerName;
    private final int priority;
    private final String baseUrl;
    private final RunListenerAsUserConfirmationCheck confirmation;

    /**
     * Joins listener name and user name with a dash, so listener "notify" run as user "u1" gives
     * "notify-u1".
     */
    private static final String getRequestId(ListenerConfig listener, User_ user) {
        return listener.getName()
                + "-"
                + user.getName();
    }

    /**
     * Volatile so a latch set on one thread is visible to the thread that runs the task; null
     * means no one waits on this task.
     */
    private volatile CountDownLatch countDownOnCompletion = null;

    private final HttpHeaderCollection headers;
    private final EventContext eventContext;

    EventListenerTask(
            ListenerConfig listener,
            User_ user,
            String baseurl,
            RunListenerAsUserConfirmationCheck confirmation,
            HttpHeaderCollection headers,
            EventContext eventContext) {
        this.priority = listener.getPriority();
        this.listenerName = listener.getName();
        this.targetUserId = user.getId();
        this.baseUrl = baseurl;
        this.confirmation = confirmation;

        this.headers = headers;
        this.eventContext = eventContext;
    }

    @Override
    public final String toString() {
        return "EventListenerTask:"
                + listenerName
                + " for "
                + eventContext;
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    /**
     * Takes effect only if called before run() reaches its finally block; a latch set later is
     * never counted down by this task.
     */
    public final void setCountDownLatch(CountDownLatch countDownOnCompletion) {
        this.countDownOnCompletion = countDownOnCompletion;
    }

    @Override
    public void run() {
        try {
            runListenerRequestIfEnabled();
        } finally {
            // The finally block counts down even when the listener is disabled, the user is
            // skipped, or a lookup throws, so waiters on the latch are not left blocked.
            if (countDownOnCompletion != null) {
                countDownOnCompletion.countDown();
            }
        }
    }

    private final void runListenerRequestIfEnabled() {
        // The configuration is read by name at run time, so a listener disabled after the task was
        // queued does not run.
        ListenerConfig listener = getListenerConfig();
        if (!listener.isEnabled()) {
            return;
        }

        User_ user = Engine.atoms.getUser(targetUserId);

        if (shouldSkipForThisUser(user)) {
            return;
        }

        // Any exception from building or sending the request is logged here and not rethrown out
        // of run().
        try {
            tryToRunListener(listener, user);
        } catch (Exception e) {
            Debug.logError(e, "Failed to run "
                    + listener
                    + " as "
                    + user
                    + " for "
                    + eventContext);
        }
    }

    private final ListenerConfig getListenerConfig() {
        return ConfigurationManager.getEventListenerFactory()
                .getListenerConfig(listenerName);
    }

    private final boolean shouldSkipForThisUser(User_ user) {
        // Without a confirmation check, the listener runs for every user it was queued for.
        if (confirmation == null) {
            return false;
        }

        return !confirmation.checkRunListenerAsUser(user);
    }

    private final void tryToRunListener(ListenerConfig config, User_ user) {
        String fullUrl = getFullUrl(config);

        String useragent = config.getConfiguration()
                .getProperty("User-Agent");

        if (useragent == null) {
            useragent = "teampage";
        }

        // A fresh collection per run; the captured headers are only read, never changed.
        HttpHeaderCollection listenerHeaders = HttpHeaderCollection.createEmptyInstance();
        listenerHeaders.add("User-Agent", useragent);

        if (headers != null) {
            for (HttpHeaderCollection.Header header : headers.all()) {
                // we add a prefix for each header
                listenerHeaders.add(HEADER_NAME_PREFIX_ORIGINAL + header.getName(), header.getValue());
            }
        }

        Debug.event.println("Running ",
                config.getName(),
                " listener for ",
                eventContext,
                " as ",
                user,
                " (request URL: ",
                fullUrl,
                ")");

        // The thread keeps this name after the request; this method does not restore it.
        ThreadsUtil.tryToSetCurrentThreadName("listener-"
                + config.getName());

        RecursiveRequestUtil.runRecursiveRequestInCurrentThread(
                getRequestId(config, user),
                fullUrl,
                user,
                listenerHeaders,
                eventContext);
    }

    private final String getFullUrl(ListenerConfig config) {
        // A base of "/run" gets "?event=…&listener=…" appended, while "/run?x=1" gets "&event=…"
        // instead. Map.of rejects null values, so a null event or listener name throws here.
        char sep = baseUrl.indexOf('?') != -1 ? '&' : '?';

        return baseUrl
                + sep
                + UrlUtil.getQueryString(Map.of(
                        "event", eventContext.getEvent(),
                        "listener", config.getName()));
    }

}
