/*
 * Provides two fixed Permissions implementations: one that grants everything, and one limited to a
 * chosen set of server-level permissions. The grant-all object is a single shared, stateless
 * instance that answers true to every check and lists projects straight from Engine.atoms. The
 * limited class copies only the server permissions from its input, refuses every check against a
 * real project and reports no projects. allPermissions and getSuperuserPermissions both return the
 * same grant-all instance, while getSpecificServerPermissionsOnly builds a new limited object on
 * each call.
 */
package core.traction.sdk.util;

import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.admin.Permission;
import com.bralatix.sdk.admin.Permissions;
import com.bralatix.sdk.util.ActiveStatusFilter;

import core.traction.Engine;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class PermissionsUtil {
  /**
   * Every boolean check returns true whatever its arguments, including a null project or an empty
   * permission set.
   */
  private static final Permissions ALL_PERMISSIONS = new Permissions() {
    @Override
    public final boolean hasPermission(Project project, Permission perm) {
      return true;
    }
    
    @Override
    public final boolean hasAnyPermission(Project project, Set<Permission> perms) {
      return true;
    }
    
    @Override
    public final boolean hasPermission(Permission perm) {
      return true;
    }
    
    @Override
    public final boolean hasAnyPermission(Set<Permission> perms) {
      return true;
    }
    
    @Override
    public final Set<Permission> getPermissions(Project project) {
      return Permission.getProjectPermissions();
    }
    
    @Override
    public final Set<Permission> getPermissions() {
      return Permission.getServerPermissions();
    }
    
    @Override
    public final Set<? extends Project> getProjects(Set<Permission> perms) {
      // The requested permissions are ignored; EITHER lists inactive as well as active projects.
      return allProjects(ActiveStatusFilter.EITHER);
    }
    
    @Override
    public final Set<? extends Project> getProjects(Set<Permission> perms,
        Predicate<? super Project> filter) {
      // The permissions are ignored, so the caller's filter alone decides which projects are
      // returned.
      return allProjects(filter);
    }
    
    @Override
    public final Set<? extends Project> getProjects(Permission perms,
        Predicate<? super Project> filter) {
      return allProjects(filter);
    }
    
    @Override
    public final Set<? extends Project> getActiveProjects(Set<Permission> perms) {
      // Only active projects are returned, regardless of which permissions were asked for.
      return allProjects(ActiveStatusFilter.ACTIVE);
    }
    
    @Override
    public final Set<? extends Project> getActiveProjects(Permission perm) {
      return allProjects(ActiveStatusFilter.ACTIVE);
    }
    
    private final Set<? extends Project> allProjects(Predicate<? super Project> filter) {
      // A new LinkedHashSet is built on each call, keeping the order in which Engine.atoms streams
      // the projects.
      return Engine.atoms.projects(filter).collect(Collectors.toCollection(LinkedHashSet::new));
    }
    
    @Override
    public final boolean hasActiveProject(Permission perm) {
      return true;
    }
    
    @Override
    public final boolean hasAnyActiveProject(Set<Permission> perms) {
      return true;
    }
    
    @Override
    public final boolean isServerAdmin() {
      return true;
    }
  };
  
  /**
   * Answers only server-level questions; anything scoped to a project is denied.
   */
  private static final class SpecificServerPermissionsOnly implements Permissions {
    /**
     * Filled once by the constructor. getPermissions hands out this same mutable set, so changing
     * the returned set changes later answers.
     */
    private final Set<Permission> perms = new LinkedHashSet<>();
    
    private SpecificServerPermissionsOnly(Set<Permission> perms) {
      for (Permission p : perms) {
        // Project permissions in the input are dropped. For example, an input holding one server
        // permission and one project permission keeps only the server permission.
        if (p.isServerPermission()) {
          this.perms.add(p);
        }
      }
    }
    
    @Override
    public final boolean hasPermission(Project project, Permission perm) {
      // A null project means a server-level check, so it falls through to the set lookup; any real
      // project gets false.
      if (project == null) {
        return hasPermission(perm);
      } else {
        return false;
      }
    }
    
    @Override
    public final boolean hasAnyPermission(Project project, Set<Permission> perms) {
      // As with hasPermission, only a null project is checked against the held server permissions.
      if (project == null) {
        return hasAnyPermission(perms);
      } else {
        return false;
      }
    }
    
    @Override
    public final boolean hasPermission(Permission perm) {
      return this.perms.contains(perm);
    }
    
    @Override
    public final Set<Permission> getPermissions(Project project) {
      // A new empty EnumSet is returned, because no project permissions are ever held.
      return EnumSet.noneOf(Permission.class);
    }
    
    @Override
    public final Set<Permission> getPermissions() {
      return perms;
    }
    
    @Override
    public final Set<? extends Project> getProjects(Set<Permission> perms) {
      // No project-scoped permissions are held, so no project can qualify.
      return ImmutableSet.of();
    }
    
    @Override
    public final Set<? extends Project> getProjects(Permission perms,
        Predicate<? super Project> filter) {
      return ImmutableSet.of();
    }
    
    @Override
    public final Set<? extends Project> getProjects(Set<Permission> perms,
        Predicate<? super Project> filter) {
      return ImmutableSet.of();
    }
    
    @Override
    public final Set<? extends Project> getActiveProjects(Permission perms) {
      return ImmutableSet.of();
    }
    
    @Override
    public final Set<? extends Project> getActiveProjects(Set<Permission> perms) {
      return ImmutableSet.of();
    }
    
    @Override
    public final boolean hasActiveProject(Permission perm) {
      return false;
    }
    
    @Override
    public final boolean hasAnyActiveProject(Set<Permission> perms) {
      return false;
    }
  };
  
  /**
   * A Permissions object that allows all actions. Do not use this method without first inspecting
   * the usages of the returned Permissions object, so that actions the user has no legitimate
   * access to are not (accidentally) allowed.
   */
  public static final Permissions allPermissions() {
    // The same shared instance is returned on every call.
    return ALL_PERMISSIONS;
  }
  
  /**
   * @return A Permissions object that indicates the user may do everything.
   */
  public static final Permissions getSuperuserPermissions() {
    return allPermissions();
  }
  
  /**
   * @return A Permissions object that has nothing except for the specific server-level {@code
   *         perms} given.
   */
  public static final Permissions getSpecificServerPermissionsOnly(Set<Permission> perms) {
    // The input set is read once in the constructor and is not kept.
    return new SpecificServerPermissionsOnly(perms);
  }
}
