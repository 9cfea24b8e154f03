package core.traction.sdk.util;

import com.google.common.base.Suppliers;
import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.Plugin;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.User;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.iter.CollectionEntryIterator;
import com.bralatix.sdk.iter.EntryIterator;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.PropStore;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.util.RequestTask;
import com.bralatix.sdk.util.SdkServiceUtil;
import com.bralatix.sdk.util.log.Debug;
import com.tractionsoftware.commons.util.CollectionsUtil;
import com.tractionsoftware.commons.util.ThreadsUtil;

import core.traction.Engine;
import core.traction.journal.atom.Project_;
import core.traction.sdk.UserContext;
import core.traction.util.task.SimpleStaticRequestTaskExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import tsi.sdk.settings.GroupSelect;

/**
 * Provides functionality shared by the task, worklist and goal list features.
 */
public final class PMUtil {
  public static final String PM_FEATURE_CONTROLS_PLUGIN_NAME = "com.bralatix.pm";
  
  private static final boolean pluginNotInstalledOrDisabled() {
    Plugin plugin = ServerConfiguration.getInstance().getPluginFactory().getPlugin(PM_FEATURE_CONTROLS_PLUGIN_NAME);
    
    if (plugin != null && plugin.isEnabled()) {
      return false;
    }
    
    return true;
  }
  
  private PMUtil() {
  }
  
  public static final int URL_PARAMETER_TASKS_STATUS_VALUE_OPEN_ONLY = 1;
  public static final int URL_PARAMETER_TASKS_STATUS_VALUE_OPEN_OR_CLOSED = 0;
  
  /**
   * Variable name for SDL templates that need URL query parameters that define/manage the status
   * of the tasks to include in views/datasets: all tasks, open tasks only, etc.
   */
  public static final String SDL_VARIABLE_NAME_TASKS_QUERY_PARAMETERS = "tasksQueryParameters";
  
  /**
   * TRUE if the user is allowed to use the tasks a/o burn features, or if the feature controls
   * plugin is not installed or disabled; otherwise FALSE.
   */
  public static final boolean featuresAllowed(User user) {
    if (pluginNotInstalledOrDisabled()) {
      return true;
    }
    
    return GroupSelect.userIsMemberOfJournalSettingValueGroup(user, "tasks_allowed_group");
  }
  
  /**
   * Tests whether we can perform "all projects" operations (such as editing or creating) on a
   * goal list.
   * 
   * @param project
   *          Null for "all projects".
   * @return FALSE if the user does not have permission to add, prioritize or edit goals.
   */
  public static final boolean isGoalListManager(UserContext userContext, Project project) {
    if (project != null) {
      return userContext.getSecurityManager().checkEditQ(project);
    }
    return isAllProjectsGoalListManager(userContext.getUser());
  }
  
  public static final boolean isAllProjectsGoalListManager(User user) {
    if (pluginNotInstalledOrDisabled()) {
      return true;
    }
    return GroupSelect.userIsMemberOfJournalSettingValueGroup(user, "all_projects_goallist_managers_group");
  }
  
  public static final boolean isWorklistManager(User user) {
    if (user == null || !user.isValid()) {
      return false;
    }
    if (pluginNotInstalledOrDisabled()) {
      return true;
    }
    return GroupSelect.userIsMemberOfJournalSettingValueGroup(user, "worklist_managers_group");
  }
  
  /**
   * Run the SDL asynchronously to change the default task estimate of all tasks.
   */
  public static final void updateDefaultTaskEstimate() {
    ThreadsUtil.runInSeparateThread(UPDATE_DEFAULT_TASK_ESTIMATE_TASK_EXECUTOR.get());
  }
  
  private static final RequestTask UPDATE_DEFAULT_TASK_ESTIMATE_TASK = new RequestTask() {
    @Override
    public final void execute(Context context) {
      try {
        updateDefaultTaskEstimate(context);
      } catch (IOException | RuntimeException e) {
        onError(e);
      }
    }
    
    @Override
    public final void onError(Exception e) {
      Debug.logError(e, "Failed to update default task estimate");
    }
    
    @Override
    public final String getId() {
      return "update-default-task-estimate";
    }
  };
  
  /**
   * The SDL needs a Context but runs asynchronously, so it is run through an executor that
   * provides one.
   */
  private static final Supplier<Runnable> UPDATE_DEFAULT_TASK_ESTIMATE_TASK_EXECUTOR = Suppliers
      .memoize(() -> SimpleStaticRequestTaskExecutor.defaultForSuper(UPDATE_DEFAULT_TASK_ESTIMATE_TASK));

  /**
   * Sets the new default estimate value on tasks, if applicable. Does not check prerequisites,
   * e.g. whether is already done.
   */
  public static final void updateDefaultTaskEstimate(Context context) throws IOException {
    SdlEvaluator eval = context.getSdlFactory().createSdlEvaluator(context, UPDATE_DEFAULT_TASK_ESTIMATE_SDL);
    eval.evalIgoringOutput();
  }
  
  /**
   * @param originalId2copyId
   *          The IDs of the copied items, keyed by the IDs of their originals.
   * @param adminUserContext
   *          Permission to read and write the properties.
   */
  public static final Iterable<PropStore> getTractionIdPropertiesForCopyIdTranslation(
      Map<TractionId, TractionId> originalId2copyId, UserContext adminUserContext) {
    Map<Project, PropStore> ret = new HashMap<>();
    Function<Project_, PropStore> projPropStoreProvider = getProjectPropStoreProvider(adminUserContext);
    
    Set<Project_> projs = new HashSet<>();
    for (TractionId origId : originalId2copyId.keySet()) {
      projs.add((Project_) origId.getProject());
    }
    
    for (Project_ proj : projs) {
      PropStore origProjProps = CollectionsUtil.getOrCreateAndPut(ret, proj, projPropStoreProvider);
      
      for (String origPropName : origProjProps.getPropertyNames()) {
        Matcher m = PROJ_ATTR_NAME_FORMAT_ORDER.matcher(origPropName);
        if (!m.matches()) {
          continue;
        }
        long origFqid = NativeTypeConversion.stringToLong(m.group(2), Long.MIN_VALUE);
        if (origFqid == Long.MIN_VALUE) {
          continue;
        }
        
        TractionId copyId = originalId2copyId.get(Engine.atoms.getEntryId(origFqid).getOriginal());
        if (copyId == null) {
          continue;
        }
        
        String newPropValue = getUpdatedOrderPropertyValue(origProjProps.getProperty(origPropName),
            originalId2copyId);
        if (newPropValue.isEmpty()) {
          continue;
        }
        
        PropStore newProjProps = CollectionsUtil.getOrCreateAndPut(ret, (Project_) copyId.getProject(),
            projPropStoreProvider);
        newProjProps
            .putProperty(
                m.group(1) + copyId.getFqid() + StringUtils.defaultString(m.group(3)),
                newPropValue);
      }
    }
    
    return new ArrayList<>(ret.values());
  }
  
  private static final Function<Project_, PropStore> getProjectPropStoreProvider(
      UserContext adminUserContext) {
    return new Function<Project_, PropStore>() {
      @Override
      public final PropStore apply(Project_ project) {
        return project.getProjectDataInterpreter().getPropStoreForReadWrite(adminUserContext);
      }
    };
  }
  
  private static final String getUpdatedOrderPropertyValue(String orderPropValueStr,
      Map<TractionId, TractionId> originalId2copyId) {
    List<Long> list = new ArrayList<>();
    NativeTypeConversion.stringToList(orderPropValueStr, list, false, NativeTypeConversion.STRING2LONG, ",");
    StringBuilder newValue = new StringBuilder();
    for (Long oldOrderedFqid : list) {
      TractionId newId = originalId2copyId.get(Engine.atoms.getEntryId(oldOrderedFqid.longValue()));
      if (newId != null) {
        if (!newValue.isEmpty()) {
          newValue.append(",");
        }
        newValue.append(newId.getFqid());
      }
    }
    
    return newValue.toString();
  }
  
  /**
   * @return Separator-type entries for the given entry, in the same order as in the sequence. Never
   *         null.
   */
  public static final EntryIterator getSeparatorEntries(CJournalRequest jrequest, TractionId entryId) {
    List<Entry> ret = new ArrayList<>();
    for (Long fqid : getSeparatorEntryFqids(entryId)) {
      try {
        ret.add(jrequest.getContext().getJournal().getEntry(Engine.atoms.getEntryId(fqid.longValue()), jrequest));
      } catch (JournalException | AuthenticationException e) {
        Debug.logWarning(Debug.sdk, e, "Failed to load separator entries for " + entryId);
      }
    }
    
    return new CollectionEntryIterator(ret, 0);
  }
  
  private static final Iterable<Long> getSeparatorEntryFqids(TractionId entryId) {
    String entryType = getEntryType(entryId);
    if (StringUtils.isBlank(entryType)) {
      return Collections.emptyList();
    }
    
    String propName = PROJ_ATTR_NAME_ORDER_PREFIX + entryType + "_" + entryId.getFqid()
        + PROJ_ATTR_NAME_ORDER_OPTIONAL_SUFFIX;
    String fqidsListSpec = SimpleProperties.loadString(((Project_) entryId.getProject()).getProjectDataInterpreter()
        .getPropertiesNoDefaults(), propName, null);
    if (StringUtils.isBlank(fqidsListSpec)) {
      return Collections.emptyList();
    }
    
    List<Long> ret = new ArrayList<>();
    NativeTypeConversion.stringToList(fqidsListSpec, ret, false, NativeTypeConversion.STRING2LONG, ",");
    return ret;
  }
  
  private static final String getEntryType(TractionId entryId) {
    try {
      return Engine.meta.getEntryInfo(entryId.getFqid(), true).getCustomEntryType();
    } catch (EntryOutOfRangeException e) {
      Debug.logError(e, "Failed to look up entry type of " + entryId);
    }
    return null;
  }
  
  /**
   * Use the SDL template to get the entries to include in a user's worklist.
   * 
   * @throws MessageException
   *           If the {@code user} is a built-in account.
   */
  public static final EntryIterator getWorklistEntries(CJournalRequest jrequest, User user) {
    if (user.isBuiltInAccount()) {
      throw new MessageException("Target user is a built-in account.");
    }
    
    Context context = jrequest.getContext();
    SdlEvaluator eval = context.getSdlFactory().createSdlEvaluator(context,
        SDL_TEMPLATE_WORKLIST_ENTRIES);
    Scope scope = eval.getScope();
    scope.setCurrentUser(user);
    scope.setCurrentJournalRequest(jrequest);
    return SdkServiceUtil.getEntriesFromSdlEvaluation(eval);
  }
  
  private static final String PROJ_ATTR_NAME_ORDER_PREFIX = "order_";
  private static final String PROJ_ATTR_NAME_ORDER_OPTIONAL_SUFFIX = "_s";
  public static final Pattern PROJ_ATTR_NAME_FORMAT_ORDER = Pattern.compile(
      "(" + PROJ_ATTR_NAME_ORDER_PREFIX + "[^0-9]*)([1-9][0-9]+)" + "("
          + PROJ_ATTR_NAME_ORDER_OPTIONAL_SUFFIX + ")*");
  
  public static final String SDL_TEMPLATE_WORKLIST_ENTRIES = "com.bralatix.sdl.tasks.worklist#for-each-entry";
  private static final String UPDATE_DEFAULT_TASK_ESTIMATE_SDL = "com.bralatix.sdl.tasks.burn#update-default-estimate";
}
