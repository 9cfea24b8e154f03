package core.traction.journal;

/** Which entries awaiting moderation a request may see; this journal stores no moderation state. */
public final class RequestModerationParameters {
}
