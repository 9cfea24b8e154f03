package core.traction.sdk.event;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.User;
import com.bralatix.sdk.event.EventContext;
import com.bralatix.sdk.event.NotifyAuthorUser;
import com.bralatix.sdk.event.NotifyUsers;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.props.SimplePropertyNameMapper;
import com.bralatix.sdk.util.ActiveStatusFilter;
import com.bralatix.sdk.util.StringUtil;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.util.log.DebugWriter;
import com.tractionsoftware.commons.util.CollectionsUtil;

import core.traction.Engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import tsi.admin.ServerAdmin;

/**
 * Default implementation of {@linkplain NotifyUsers} which looks at the
 * "user" property.
 * 
 * If that property is missing, the users are read from either the journal
 * properties or the server settings, as chosen by the "user_store" property.
 */
public class DefaultNotifyUsers extends NotifyUsers
{
    public static final String PROP_USER           = "user";

    public static final String PROP_USER_STORE     = "user_store";

    public static final String USER_STORE_JOURNAL  = "journal";
    public static final String USER_STORE_SERVER   = "server";

    /**
     * Nests the name and then the prefix around PROP_USER, i.e. ns(prefix, ns(name, "user")).
     */
    public static final String getUserPropertyName(String prefix, String name)
    {
       return SimplePropertyNameMapper.ns(prefix, SimplePropertyNameMapper.ns(name, PROP_USER));
    }

    /**
     * Only a user_store of "journal", in any case, reads journal properties. Any other value,
     * including none, reads server settings. The property name is keyed by the configuration's
     * name.
     */
    public static final String getUserIdsOrNamesListSpecFromOtherStore(Configuration config, String prefix, DebugWriter debug)
    {
        String userPropertyStoreName = config.getProperty(PROP_USER_STORE);
        String userPropertyName = getUserPropertyName(prefix, config.getName());

        if (USER_STORE_JOURNAL.equalsIgnoreCase(userPropertyStoreName))
        {
            return getUserIdsOrNamesListSpecFromJournalStore(userPropertyName, debug);
        }
        else
        {
            return getUserIdsOrNamesListSpecFromServerStore(userPropertyName, debug);
        }
    }

    /**
     * Adds every user with ACTIVE status.
     */
    protected static final void addAllActiveUsers(Set<User> recipients)
    {
        recipients.addAll(Engine.atoms.getUsers(ActiveStatusFilter.ACTIVE));
    }

    /**
     * Journal properties with their defaults applied.
     */
    private static final GetProperty journalProps()
    {
        return ServerAdmin.getJournalInfo().getJournalDataInterpreter().getPropertiesWithDefaults();
    }

    private static final String getUserIdsOrNamesListSpecFromJournalStore(String userPropertyName, DebugWriter debug)
    {
        String userFromJournal = SimpleProperties.loadString(journalProps(), userPropertyName);
        debug.println("User for daemon/listener from journal properties ", userPropertyName, " was ", userFromJournal);
        return userFromJournal;
    }

    private static final String getUserIdsOrNamesListSpecFromServerStore(String userPropertyName, DebugWriter debug)
    {
        String userFromServerProps = ServerAdmin.getServerSettings().getProperty(userPropertyName);
        debug.println("User for daemon/listener from server properties ", userPropertyName, " was ", userFromServerProps);
        return userFromServerProps;
    }

    /**
     * Construct this.
     *
     * @param config Configuration that says who to notify.
     */
    public DefaultNotifyUsers(Configuration config)
    {
        super(config);
    }

    /**
     * Add the users to be notified.
     *
     * @param activator Context performing the action that caused the
     * notification.
     * @param event Event that caused the notification.
     *
     * @param recipients Set to which to add the users.
     */
    @Override
    public void addUsersToNotify(Context activator, EventContext event, Set<User> recipients)
    {
        // Null means neither the "user" property nor the chosen store gave a value. In that case
        // only the event's author is notified.
        String userIdsOrNamesListSpec = getUsers(getConfiguration());

        if (userIdsOrNamesListSpec == null)
        {
            NotifyAuthorUser.addAuthorUserToNotify(activator, event, recipients);
        }
        else
        {
            addUsersFromUserIdsOrNames(getUserIdsOrNames(userIdsOrNamesListSpec), recipients);
        }
    }

    /**
     * Get the display string that says who we would notify if this
     * instance was used to do so.
     *
     * @return the string.
     */
    @Override
    public String getUsersDisplay()
    {
        String userIdsOrNamesListSpec = getUsers(getConfiguration());

        // Same null rule as addUsersToNotify, so the display shows the author label in
        // parentheses.
        if (userIdsOrNamesListSpec == null)
        {
            return "(" + i18n.core("document_author_label") + ")";
        }

        List<User> recipients = new ArrayList<>();

        for (String userName : getUserIdsOrNames(userIdsOrNamesListSpec))
        {
            // A "*" anywhere in the list makes the display the All label, even after named users
            // were already collected.
            if ("*".equals(userName))
            {
                return i18n.core("All");
            }
            else
            {
                User user = Engine.atoms.getUserFromIdOrName(userName);

                // Ids or names that resolve to no valid user are left out silently.
                if (user.isValid())
                {
                    recipients.add(user);
                }
            }
        }

        // Display names joined with ", ". This is empty if nothing resolved.
        return StringUtil.join(CollectionsUtil.convertingIterable(recipients, User::getDisplayName), ", ");
    }

    protected Collection<String> getUserIdsOrNames(String userIdsOrNamesListSpec)
    {
        ArrayList<String> userIdsOrNames = new ArrayList<>();
        NativeTypeConversion.string2list(userIdsOrNamesListSpec, userIdsOrNames, true);
        return userIdsOrNames;
    }

    protected void addUsersFromUserIdsOrNames(Collection<String> userIdsOrNames, Set<User> recipients)
    {
        for (String userName : userIdsOrNames)
        {
            // "*" adds all active users and stops. Names before it are kept, names after it are
            // never looked up.
            if ("*".equals(userName))
            {
                addAllActiveUsers(recipients);
                return;
            }

            User user = Engine.atoms.getUserFromIdOrName(userName);

            if (user.isValid())
            {
                recipients.add(user);
            }
        }
    }

    /**
     * Get the users property from the given configuration
     * 
     * In this implementation, we look for the {@value PROP_USER} 
     * property in {@link Configuration}, and if not found, we try the
     * store named by the {@value PROP_USER_STORE} property.
     * 
     * @param config configuration to read from
     * @return the user ids or names list, or null if none is set
     */
    public String getUsers(Configuration config)
    {
        // The configuration's own "user" property wins. The other store is consulted under the
        // "listener" prefix only when it is absent.
        String user = config.getProperty(PROP_USER);
        if (user == null)
        {
            user = getUserIdsOrNamesListSpecFromOtherStore(config, "listener", Debug.event);
        }
        return user;
    }
}
