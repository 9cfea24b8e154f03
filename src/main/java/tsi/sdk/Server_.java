package tsi.sdk;

/** The server as the source of server setting changes. */
public final class Server_ {
}
