/*
 * Loads every daemon configuration from the daemons subdirectory when the factory is built, and
 * keeps one DaemonRunner per daemon once started. start, shutdown and updateStatus are
 * synchronized on the factory. They use the started flag to choose between starting all runners,
 * stopping all of them, or reconciling each runner with its current enabled state. Each of these
 * transitions posts an engine event. A runner that must run again is replaced by a copy rather
 * than restarted, because java.util.Timer will not schedule a TimerTask twice.
 */
package tsi.config;

import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.config.Daemon;
import com.bralatix.sdk.config.DaemonFactory;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.log.Debug;

import core.traction.Engine;
import core.traction.event.DaemonsStartedEvent;
import core.traction.event.DaemonsStoppedEvent;
import core.traction.event.DaemonsUpdatedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tsi.admin.ServerAdmin;

public final class DaemonFactory_ extends AbstractViewFactory<DaemonConfig> implements DaemonFactory
{
    /** Name of the daemons subdirectory under the configuration directory. */
    public static final String DAEMONS_DIR = "daemons";
    private static final String getDaemonConfigurationsDirectoryPath(final String configurationDirectoryPath) {
        // For example, "/conf" becomes "/conf/daemons" where the separator is "/".
        return configurationDirectoryPath+File.separator+DAEMONS_DIR;
    }

    public static final DaemonFactory_ createInstance(final String configDirectoryPath)
    {
        return new DaemonFactory_(configDirectoryPath);
    }

    /**
     * Filled once in the constructor and keyed by daemon name; runners uses the same keys and is
     * filled only by start.
     */
    private final Map<String, DaemonConfig> daemons;
    private final Map<String, DaemonRunner> runners;
    private boolean started;

    @Override
    public final List<? extends ConfiguredElement> getDaemons() { return new ArrayList<>(daemons.values()); }

    @Override
    public final Daemon getDaemon(final String name)
    {
        final DaemonConfig config = this.daemons.get(name);

        if (config == null) {
            // An unknown name yields null rather than an exception.
            return null;
        }

        return config.asDaemon();
    }

    private DaemonFactory_(final String configDirectoryPath)
    {
        super(configDirectoryPath);

        this.daemons = new HashMap<>();
        this.runners = new HashMap<>();
        this.started = false;

        // DaemonConfig serves as both the super class and the default class, so every loaded entry
        // is at least a DaemonConfig.
        initLoader().createConfiguredObjects(getDaemonConfigurationsDirectoryPath(configDirectoryPath),
            DaemonConfig.class, DaemonConfig.class, this.daemons);
    }

    public final DaemonConfig getDaemonConfig(final String name)
    {
        return this.daemons.get(name);
    }

    /** Starts the daemons unless they are disabled through server data. */
    public final void startIfEnabled()
    {
        // The server data flag "enabledaemons" defaults to true, so daemons start unless it is
        // explicitly turned off.
        if (!SimpleProperties.loadBoolean(
                ServerAdmin.getServerDataInterpreter().getPropertiesWithDefaults(),
                "enabledaemons",
                true)) {
            Debug.logWarning("Daemons were NOT started (daemons are disabled).");
            return;
        }

        start();
    }

    @Override
    protected final Class<DaemonConfig> getViewConfigSuperClass()   { return DaemonConfig.class; }

    @Override
    protected final Class<DaemonConfig> getDefaultViewConfigClass() { return DaemonConfig.class; }

    private final synchronized void start()
    {
        // Only a normal engine type runs daemons; any other type returns before touching runners
        // or the started flag.
        if (!Engine.traction.getType().isNormal()) {
            Debug.logInfo("Skipping normal daemon initialization (" + Engine.traction.getType() + ").");
            return;
        }

        // Stops any runners already started so a repeated start does not leave old timers firing;
        // it does nothing when not started.
        shutdown();

        Debug.logInfo("Starting daemons.");

        for (final Map.Entry<String, DaemonConfig> daemon : this.daemons.entrySet()) {
            // A runner is stored even when it declines to start, so updateRunners can start a copy
            // of it later.
            final DaemonRunner runner = new DaemonRunner(daemon.getValue());

            this.runners.put(daemon.getKey(), runner);

            runner.startIfEnabledAndEligible();
        }

        // Marked started even if no runner actually started.
        this.started = true;

        Engine.events.post(new DaemonsStartedEvent());
    }

    public final synchronized void shutdown()
    {
        // When nothing was started, this returns at once and posts no stopped event.
        if (this.started == false) { return; }

        Debug.logInfo("Shutting down daemons.");

        for (final DaemonRunner runner : this.runners.values()) {
            runner.shutdown();
        }

        this.runners.clear();
        this.started = false;

        Engine.events.post(new DaemonsStoppedEvent());
    }

    public final synchronized void updateStatus()
    {
        Debug.logInfo("Updating daemon status.");

        // Started and still enabled: reconcile runners. Started but now disabled: stop all. Not
        // started but enabled: start all. Not started and disabled: do nothing.
        if (this.started) {
            if (ServerAdmin.getServerDataInterpreter().getEnableDaemons())
                updateRunners();
            else
                shutdown();
        }
        else {
            if (ServerAdmin.getServerDataInterpreter().getEnableDaemons())
                start();
        }
    }

    private final void updateRunners()
    {
        for (final Map.Entry<String, DaemonRunner> entry : this.runners.entrySet()) {
            DaemonRunner runner = entry.getValue();

            if (runner.isEnabled()) {
                if (runner.isStarted() == false) {
                    // A stopped runner's task cannot be scheduled again, so a fresh copy is
                    // started. If it still declines, for example because there is no journal, the
                    // unstarted copy is stored and retried on the next update.
                    runner = runner.copy();
                    runner.startIfEnabledAndEligible();
                    // Replacing the value of an existing key is not a structural change to a
                    // HashMap, so it does not disturb the iteration.
                    this.runners.put(entry.getKey(), runner);
                }
            }
            else {
                if (runner.isStarted()) {
                    // The runner stays in the map with its timer cleared, so enabling the daemon
                    // later leads to the copy path above.
                    runner.shutdown();
                }
            }
        }
        Engine.events.post(new DaemonsUpdatedEvent());
    }
}
