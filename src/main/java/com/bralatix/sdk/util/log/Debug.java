/*
 * Static channels each wrap a PrintWriter that goes to standard error when enabled and to a null
 * writer otherwise. The static log helpers write a level, a message, optional context and a stack
 * trace on a chosen channel. Which channels are enabled is fixed once, when the class loads.
 */
package com.bralatix.sdk.util.log;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The server log and its debug channels. Each channel is a writer to the server log (standard
 * error); a channel other than "err" and "log" writes only when it is named in the comma-separated
 * system property "debug" (or that property is "all").
 */
public final class Debug extends PrintWriter implements DebugWriter {
	/**
	 * This set must be declared before the channels, because their constructors read it during
	 * static initialization. With no property, the set holds only the empty string, so only err
	 * and log write.
	 */
	private static final Set<String> ENABLED = new HashSet<>(
			Arrays.asList(System.getProperty("debug", "").split(",")));

	public static final Debug err = new Debug("err", true);
	public static final Debug log = new Debug("log", true);
	public static final Debug action = new Debug("action", false);
	public static final Debug daemon = new Debug("daemon", false);
	public static final Debug event = new Debug("event", false);
	public static final Debug explain = new Debug("explain", false);
	public static final Debug feed = new Debug("feed", false);
	public static final Debug file = new Debug("file", false);
	public static final Debug forms = new Debug("forms", false);
	public static final Debug gwt = new Debug("gwt", false);
	public static final Debug lists = new Debug("lists", false);
	public static final Debug proxies = new Debug("proxies", false);
	public static final Debug render = new Debug("render", false);
	public static final Debug rs = new Debug("rs", false);
	public static final Debug sdk = new Debug("sdk", false);
	public static final Debug sdl = new Debug("sdl", false);
	public static final Debug test = new Debug("test", false);

	private final boolean enabled;

	private Debug(String name, boolean always) {
		this(always || ENABLED.contains(name) || ENABLED.contains("all"));
	}

	private Debug(boolean enabled) {
		// Both writers autoflush, so each println reaches standard error at once. A disabled
		// channel still accepts writes and drops them.
		super(enabled ? new PrintWriter(System.err, true) : Writer.nullWriter(), true);
		this.enabled = enabled;
	}

	public boolean enabled() {
		return this.enabled;
	}

	@Override
	public void println(Object... parts) {
		// Parts are joined with no separator, so println("took ", 5, " ms") writes "took 5 ms".
		StringBuilder line = new StringBuilder();
		for (Object part : parts) {
			line.append(part);
		}
		println(line.toString());
	}

	public void printStackTrace(Throwable e) {
		e.printStackTrace(this);
	}

	/**
	 * Prints without a line end and flushes, so the text shows before the timed work starts;
	 * timedEnd then finishes the line, as in "Loading (12 ms)".
	 */
	public long timedStart(String what) {
		print(what);
		flush();
		return System.currentTimeMillis();
	}

	public void timedEnd(long start) {
		println(" (" + (System.currentTimeMillis() - start) + " ms)");
	}

	public static void logError(Throwable e, String message, Object... context) {
		log(err, "ERROR", e, message, context);
	}

	public static void logSevere(Throwable e, String message) {
		log(err, "SEVERE", e, message);
	}

	public static void logWarning(String message) {
		log(err, "WARNING", null, message);
	}

	public static void logWarning(Debug channel, String message) {
		log(channel, "WARNING", null, message);
	}

	public static void logWarning(Debug channel, Throwable e, String message) {
		log(channel, "WARNING", e, message);
	}

	public static void logInfo(String message) {
		log(log, "INFO", null, message);
	}

	public static void logInfo(Debug channel, Throwable e, String message) {
		log(channel, "INFO", e, message);
	}

	private static void log(Debug channel, String level, Throwable e, String message, Object... context) {
		// A disabled channel falls back to err, which is always enabled, so warnings and infos
		// still appear when their channel is off.
		Debug out = channel.enabled ? channel : err;
		// Context is appended in brackets: logError(e, "Save failed", "a", 3) writes "ERROR: Save
		// failed [a, 3]".
		out.println(level + ": " + message + (context.length == 0 ? "" : " " + Arrays.toString(context)));
		if (e != null) {
			e.printStackTrace(out);
		}
	}
}
