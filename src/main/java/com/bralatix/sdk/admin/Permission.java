/*
 * Marks each right as project or server by a flag, and the two static getters build a new set of
 * the constants whose flag matches.
 */
package com.bralatix.sdk.admin;

import java.util.EnumSet;
import java.util.Set;

/** A right a user has in a project or on the server. */
public enum Permission {
	/**
	 * With these constants, getProjectPermissions yields {READ} and getServerPermissions yields
	 * {SERVER_ADMIN}.
	 */
	READ(false), SERVER_ADMIN(true);

	private final boolean server;

	Permission(boolean server) {
		this.server = server;
	}

	public boolean isServerPermission() {
		return this.server;
	}

	public static Set<Permission> getProjectPermissions() {
		return of(false);
	}

	public static Set<Permission> getServerPermissions() {
		return of(true);
	}

	private static Set<Permission> of(boolean server) {
		Set<Permission> ret = EnumSet.noneOf(Permission.class);
		for (Permission p : values()) {
			if (p.server == server) {
				ret.add(p);
			}
		}
		return ret;
	}
}
