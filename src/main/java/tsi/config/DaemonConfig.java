/*
 * Reads one daemon's settings from its Configuration: the run-as users, the period, fixed-rate
 * versus fixed-delay scheduling, whether a journal is required, the User-Agent and the thread
 * type. No value is cached here; each getter reads the configuration again on every call. The
 * enabled state is the exception, coming from the server configuration keyed by the daemon's name.
 * A static map hands out one run lock per daemon name, shared across instances, which DaemonRunner
 * takes for fixed-delay runs. The inner Daemon view and DisplayProperties expose display strings,
 * and the Daemon view shows "?" for period and users to anyone who is not a server admin.
 */
package tsi.config;

import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.config.Daemon;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.ActiveStatusFilter;
import com.bralatix.sdk.util.DurationFormats;
import com.bralatix.sdk.util.StringUtil;
import com.bralatix.sdk.util.log.Debug;

import core.traction.Engine;
import core.traction.journal.atom.User_;
import core.traction.sdk.event.DefaultNotifyUsers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

public class DaemonConfig extends BackgroundTaskViewConfig
{
    /**
     * Property keys read from the configuration; PROP_USER_AGENT is also used by DaemonRunner as
     * the HTTP header name.
     */
    public static final String PROP_USER = "user";
    public static final String PROP_PERIOD = "period";
    public static final String PROP_ENABLED = "enabled";
    public static final String PROP_FIXED_RATE = "fixed_rate";
    public static final String PROP_DAEMON = "daemon";
    public static final String PROP_REQUIRE_JOURNAL = "require_journal";
    public static final String PROP_USER_AGENT = "User-Agent";

    /**
     * One minute, used by getPeriod when the period property is absent.
     */
    private static final long DEFAULT_CYCLE_PERIOD_MS = 60000;

    /** One run lock per daemon name, shared by all configs with that name. */
    private static final ConcurrentHashMap<String, Lock> name2lock;

    static {
        name2lock = new ConcurrentHashMap<>();
    }

    /**
     * Created in the constructor from the same Configuration and returned by asDaemon.
     */
    private final DaemonImpl daemonImpl;

    @Override
    public String toString() {
        return simpleToString();
    }

    /** @see #getUserIdsOrNamesList() */
    protected String getUserIdsOrNamesListSpec() {
        String userspec = SimpleProperties.loadString(getConfiguration(), PROP_USER);

        if (userspec == null) {
            // Fallback to previous store if property is not set.
            userspec = DefaultNotifyUsers.getUserIdsOrNamesListSpecFromOtherStore(getConfiguration(), PROP_DAEMON,
                    Debug.daemon);
        }

        return userspec;
    }

    public Set<User_> getUsers()
    {
        // A LinkedHashSet keeps users in spec order and drops any user equal to one already added,
        // so listing someone by both id and name yields one entry.
        final Set<User_> ret = new LinkedHashSet<>();

        for (String userSpec : getUserIdsOrNamesList()) {

            // wildcard specified
            if (userSpec.equals("*")) {

                // add all active users and break
                ret.addAll(Engine.atoms.getUsers(ActiveStatusFilter.ACTIVE));
                // Entries after "*" are ignored, though those before it were already added; for
                // "alice,*" alice is added, then all active users, with no duplicate.
                break;
            }

            final User_ userFromIdOrName = Engine.atoms.getUserFromIdOrName(userSpec);

            // Unknown or inactive users are skipped without notice, so a bad spec can leave the
            // set empty.
            if (userFromIdOrName.isValid() && userFromIdOrName.isActive()) {
                ret.add(userFromIdOrName);
            }
        }

        return ret;
    }

    /**
     * Unlike getUsers, this resolves entries with getUser and does not stop at "*", so "All" and
     * individual names can appear together.
     */
    public String getUsersDisplay() {

        final Iterable<String> usersSpecList = getUserIdsOrNamesList();

        final Set<String> usersDisplayList = new LinkedHashSet<>();

        for (String userSpec : usersSpecList) {

            // wildcard specified
            if (userSpec.equals("*")) {

                usersDisplayList.add(i18n.core("All"));

            } else {

                final User_ user = Engine.atoms.getUser(userSpec);

                if (user.isValid() && user.isActive()) {
                    usersDisplayList.add(user.getDisplayName());
                }
            }
        }

        if (usersDisplayList.isEmpty()) {
            // Shown when no entry resolved to an active user, which includes an empty or missing
            // spec.
            return "(" + i18n.core("None") + ")";
        }

        // For example, "*" followed by bob gives "All, Bob" when bob's display name is Bob.
        return StringUtil.join(usersDisplayList, ", ");
    }

    public String getPeriodDisplay() {
        return DurationFormats.getFormattedDuration(getPeriod());
    }

    public boolean isFixedRate() {
        // Defaults to false, so DaemonRunner schedules with a fixed delay unless fixed_rate is
        // set.
        return SimpleProperties.loadBoolean(getConfiguration(), PROP_FIXED_RATE, false);
    }

    public boolean isEnabled() {
        // The enabled state comes from the server configuration by daemon name, not from this
        // configuration's properties.
        return ServerConfiguration.getInstance().getServer().daemonEnabled(getName());
    }

    public boolean useDaemonThread() {
        // Defaults to true; DaemonRunner passes this to Timer, and a daemon timer thread does not
        // keep the JVM alive.
        return SimpleProperties.loadBoolean(getConfiguration(), PROP_DAEMON, true);
    }

    /** @return the period as number of milliseconds */
    public long getPeriod() {
        // Falls back to 60000 ms when the period property is absent.
        return SimpleProperties.loadDurationMillis(getConfiguration(), PROP_PERIOD, DEFAULT_CYCLE_PERIOD_MS);
    }

    public boolean getRequireJournal() {
        // Defaults to true; DaemonRunner then will not start this daemon while there is no current
        // journal.
        return SimpleProperties.loadBoolean(getConfiguration(), PROP_REQUIRE_JOURNAL, true);
    }

    public String getUserAgent() {
        // Sent as the User-Agent header of every daemon request.
        return SimpleProperties.loadString(getConfiguration(), PROP_USER_AGENT, "teampage");
    }

    protected final Lock getRunLock()
    {
        // Fast path: most calls find the lock already present and create nothing.
        final Lock lock = name2lock.get(getName());
        if (lock != null) { return lock; }

        final Lock olock = new ReentrantLock();
        // putIfAbsent settles a race between two first callers for the same name. The loser's new
        // lock is dropped and both get the stored one. Entries are never removed, so a name maps
        // to the same lock for the life of the process.
        final Lock match = name2lock.putIfAbsent(getName(), olock);
        return match == null? olock : match;
    }

    @Override
    public GetProperty getDisplayProperties()
    {
        // The daemon-specific keys are answered first, with the superclass's display properties
        // supplied as defaults.
        return new DaemonConfig.DisplayProperties().withDefaults(super.getDisplayProperties());
    }

    public final Daemon asDaemon() {
        return this.daemonImpl;
    }

    /**
     * An inner, non-static class, so every method reads the owning DaemonConfig's current values
     * instead of keeping copies.
     */
    private final class DaemonImpl extends Daemon
    {
        private DaemonImpl(final Configuration configuration) {
            super(configuration);
        }

        @Override
        public final String toString()
        {
            final StringBuilder ret = new StringBuilder();

            ret.append("Daemon (impl):");
            ret.append(getName());

            return ret.toString();
        }

        @Override
        public final GetProperty getDisplayProperties()
        {
            return DaemonConfig.this.getDisplayProperties();
        }

        @Override
        public final String getPeriodDisplay(final Context context)
        {
            // Only server admins see the period; everyone else gets "?".
            if (context.getSecurityManager().checkServerAdminQ()) {
                return DaemonConfig.this.getPeriodDisplay();
            } else {
                return "?";
            }
        }

        @Override
        public final String getRunAsUsersDisplay(final Context context)
        {
            // Same admin check as getPeriodDisplay, so user names are not shown to non-admins.
            if (context.getSecurityManager().checkServerAdminQ()) {
                return DaemonConfig.this.getUsersDisplay();
            } else {
                return "?";
            }

        }
    }

    private final class DisplayProperties implements GetProperty
    {
        @Override public final String getProperty(final String key)
        {
            // defaultString turns a null key into "", so the switch does not throw on null and
            // simply falls through.
            switch (StringUtils.defaultString(key)) {
                case "run_as_display": return DaemonConfig.this.getUsersDisplay();
                case "period_display": return DaemonConfig.this.getPeriodDisplay();
                case "fixed_rate": return NativeTypeConversion.booleanToString(DaemonConfig.this.isFixedRate());
            }
            // Any key not in the switch yields null.
            return null;
        }
        @Override public final Set<String> getPropertyNames() {
            // These names must match the switch cases in getProperty.
            return ImmutableSet.of("run_as_display", "period_display", "fixed_rate");
        }
    }

    private final Iterable<String> getUserIdsOrNamesList()
    {
        // Convert list spec (comma separated) to list of users.

        List<String> usersSpecList = new ArrayList<String>();
        NativeTypeConversion.stringToList(getUserIdsOrNamesListSpec(), usersSpecList);
        return usersSpecList;
    }

    public DaemonConfig(final Configuration configuration)
    {
        super(configuration);
        // The Daemon view is built after super(...) with the same configuration, so both views
        // share it.
        this.daemonImpl = new DaemonImpl(configuration);
    }
}
