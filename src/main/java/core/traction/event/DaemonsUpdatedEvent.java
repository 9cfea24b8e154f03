package core.traction.event;

/** Posted on the engine's event bus after the enabled daemons were started or stopped to match the settings. */
public final class DaemonsUpdatedEvent {
}
