package core.traction.event;

/** Posted on the engine's event bus when the daemons have started. */
public final class DaemonsStartedEvent {
}
