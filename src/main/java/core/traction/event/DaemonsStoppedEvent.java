package core.traction.event;

/** Posted on the engine's event bus when the daemons have stopped. */
public final class DaemonsStoppedEvent {
}
