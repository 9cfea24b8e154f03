/*
 * A TimerTask that runs one daemon. It schedules itself on its own Timer, and on each tick it
 * sends an in-process request to the read-only form action with the daemon's name, once per run-as
 * user. Fixed-rate daemons run without locking. Fixed-delay ones first take the run lock shared by
 * all configurations with the same daemon name. The timer field serves as the started flag:
 * shutdown cancels and clears it, and the run loops check it to stop early. An instance can be
 * scheduled at most once, so restarting needs a new instance from copy().
 */
package tsi.config;

import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.util.log.Debug;
import com.tractionsoftware.http.client.wrappers.HttpHeaderCollection;

import core.traction.journal.atom.User_;
import core.traction.server.RecursiveRequestUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tsi.admin.ServerAdmin;

final class DaemonRunner extends TimerTask
{
    private final DaemonConfig daemon;
    private final String daemonName;
    /**
     * volatile so the timer thread sees the null written by shutdown on another thread.
     */
    private volatile Timer timer;

    public DaemonRunner(final DaemonConfig daemon)
    {
        this.daemon = daemon;
        this.daemonName = daemon.getName();
    }

    public DaemonRunner copy() {
        // Returns an unscheduled runner for the same configuration; needed because a cancelled
        // TimerTask cannot be scheduled again.
        return new DaemonRunner(this.daemon);
    }
    public final void startIfEnabledAndEligible() {
        if (!this.daemon.isEnabled()) {
            Debug.logInfo("Not starting daemon " + this.daemonName + " (disabled).");
            return;
        }

        // Checked after the enabled state; a daemon that requires a journal is skipped while the
        // server has none.
        if (this.daemon.getRequireJournal() && !ServerAdmin.hasCurrentJournal()) {
            Debug.logInfo("Not starting daemon " + this.daemonName + " (no journal).");
            return;
        }

        start();
    }

    public final synchronized void start() {
        // Call at most once per instance, since Timer rejects a task that was already scheduled.
        // The thread is named "daemon-" plus the daemon name.
        this.timer = new Timer("daemon-"+this.daemonName, this.daemon.useDaemonThread());

        if (this.daemon.isFixedRate()) {
            // Initial delay 0 runs the task at once; fixed rate times ticks from the first start,
            // so late runs are followed by catch-up runs.
            this.timer.scheduleAtFixedRate(this, 0, this.daemon.getPeriod());

            Debug.logInfo("Starting daemon " + this.daemon + ": fixed rate with period " + this.daemon.getPeriodDisplay() + ".");
        } else {
            // Fixed delay measures each period from the end of the previous run instead.
            this.timer.schedule(this, 0, this.daemon.getPeriod());

            Debug.logInfo("Starting daemon " + this.daemon + " at fixed delay with period " + this.daemon.getPeriodDisplay() + ".");
        }
    }

    public final synchronized void shutdown() {
        try {
            if (this.timer != null) {
                // cancel stops future ticks but does not interrupt a run in progress; that run
                // sees the null timer at its next user check.
                this.timer.cancel();
                this.timer = null;
            }

            Debug.logInfo("The daemon " + this.daemonName + " has been shut down.");
        }
        catch (Exception e) {
            // Errors are logged instead of thrown, so the factory's loop over runners still
            // reaches the remaining ones.
            Debug.logWarning(
                    Debug.daemon, e, "Encountered an error attempting to shut down the daemon " + this.daemonName);
        }
    }

    public final boolean isStarted() { return hasTimer(); }

    public final boolean isEnabled() { return this.daemon.isEnabled(); }

    @Override
    public final void run()
    {
        if (this.daemon.isFixedRate()) {
            // Fixed-rate runs skip the lock entirely.
            makeRequests();
        }
        else {
            makeLockedRequests();
        }
    }

    private final boolean hasTimer() { return this.timer != null; }

    private final void makeLockedRequests() {
        // Runs of the same daemon are serialized through the shared run lock.
        if (!obtainedRunLock()) {
            return;
        }
        try {

            Debug.daemon.println("Obtained lock for ", this.daemonName, " daemon. Running.");

            makeRequests();

        } finally {

            // getRunLock returns the same lock for this name every time, so this releases the lock
            // taken in obtainedRunLock.
            this.daemon.getRunLock().unlock();
        }
    }

    private final boolean obtainedRunLock() {
        for (boolean tryAgain = true; tryAgain; ) {
            try {
                this.daemon.getRunLock().lockInterruptibly();
                return true;
            }
            catch (InterruptedException e) {
                // Give up only if the daemon was shut down; otherwise keep waiting for the lock.
                if (!hasTimer()) {
                    Debug.logInfo("The daemon " + this.daemonName + " was shut down before it could obtain a lock (OK).");

                    tryAgain = false;
                }
            }
        }
        // Reached only after an interrupt arrives once the timer was cleared, so the run is
        // skipped.
        return false;
    }

    private final void makeRequests()
    {
        // For example, for a daemon named digest the URL ends in "?daemon=digest"; the name is
        // appended without encoding.
        final String url = TractionUrlGenerator.getReadOnlyFormAction()+"?daemon=" + this.daemonName;

        // The users are read from the configuration again on each run, so changes apply from the
        // next tick.
        for ( final User_ user : this.daemon.getUsers()) {

            // Stop if shutdown() cancelled the timer in the meantime.
            if (!hasTimer()) {
                Debug.daemon.println(this.daemonName, " was shut down before one or more of its tasks could be run (OK).");
                return;
            }

            Debug.daemon.println("Firing ", this.daemonName, " daemon: user=", user.getName(), " url=", url);

            // Every request carries the configured User-Agent and an X-Traction-Daemon header with
            // the daemon name.
            final HttpHeaderCollection headers = HttpHeaderCollection.createInstance(Map.of(
                DaemonConfig.PROP_USER_AGENT, List.of(this.daemon.getUserAgent()),
                "X-Traction-Daemon", List.of(this.daemon.getName())));

            try {
                // Runs synchronously on the timer thread, so a slow request delays the next user
                // and, at fixed delay, the next tick.
                RecursiveRequestUtil.runRecursiveRequestInCurrentThread(getRequestId(user), url, user, headers);
            }
            catch (Exception e) {
                try {
                    Debug.logError(e, "Unexpected exception running "+this.daemonName+" daemon as " + user);
                } catch (Exception x) {
                    // If logging fails too, the original stack trace still reaches standard error.
                    e.printStackTrace(System.err);
                }
            }
        }
    }

    private String getRequestId(final User_ user) {
        // For example, daemon digest running as bob gives "digest-bob".
        return this.daemonName + "-" + user.getName();
    }

}
