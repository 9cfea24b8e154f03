/*
 * Interface for asking which rights a user holds, per project or on the server, and which projects
 * those rights reach; the two methods with bodies both rest on the server-wide
 * hasPermission(Permission).
 */
package com.bralatix.sdk.admin;

import com.bralatix.sdk.Project;

import java.util.Set;
import java.util.function.Predicate;

/** The rights of a user: per project, and on the server. */
public interface Permissions {
	boolean hasPermission(Project project, Permission perm);

	boolean hasAnyPermission(Project project, Set<Permission> perms);

	boolean hasPermission(Permission perm);

	/** Whether any of the server permissions is held. */
	default boolean hasAnyPermission(Set<Permission> perms) {
		// Stops at the first right held; an empty set gives false.
		return perms.stream().anyMatch(this::hasPermission);
	}

	Set<Permission> getPermissions(Project project);

	Set<Permission> getPermissions();

	Set<? extends Project> getProjects(Set<Permission> perms);

	Set<? extends Project> getProjects(Set<Permission> perms, Predicate<? super Project> filter);

	Set<? extends Project> getProjects(Permission perm, Predicate<? super Project> filter);

	Set<? extends Project> getActiveProjects(Set<Permission> perms);

	Set<? extends Project> getActiveProjects(Permission perm);

	boolean hasActiveProject(Permission perm);

	boolean hasAnyActiveProject(Set<Permission> perms);

	default boolean isServerAdmin() {
		// Being a server admin means holding SERVER_ADMIN on the server, with no project involved.
		return hasPermission(Permission.SERVER_ADMIN);
	}
}
