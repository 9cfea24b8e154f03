/*
 * Describes one SDK event: fixed fields for name, target, date and author, plus a concurrent state
 * map that every holder of the context shares. Each factory pairs the event name with one Target
 * variant, so only one kind of source (entry, file, file move, user, project, or none for the
 * server) is set, and the other getters return null or false. getSourceType derives the kind from
 * the event name alone, never from the target, so the name and the factory must agree.
 * getFakeEventContext builds a context from request parameters, and for entry events it also puts
 * subscription-shaped data into the state.
 */
package core.traction.sdk.event;

import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.User;
import com.bralatix.sdk.event.EventContext;
import com.bralatix.sdk.event.NotificationProfile;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.search.AbstractFileType;
import com.bralatix.search.EntryType;

import core.traction.Engine;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;

public final class EventContext_ implements EventContext
{
    /**
     * Each getter answers for one kind of source; a context holds exactly one Target, chosen by
     * its factory.
     */
    private static interface Target
    {
        public TractionId getEntryId();
        public User getUser();
        public Project getProject();
        public String getFilePath();
        public String getDestinationFilePath();
        public boolean isFileDirectory();
    }

    /**
     * Defaults every getter to null or false, so each subclass overrides only what its kind of
     * source supplies.
     */
    private static abstract class AbstractTarget implements Target
    {
        @Override
        public TractionId getEntryId()
        {
            return null;
        }

        @Override
        public User getUser()
        {
            return null;
        }

        @Override
        public Project getProject()
        {
            return null;
        }

        @Override
        public String getFilePath()
        {
            return null;
        }

        @Override
        public String getDestinationFilePath()
        {
            return null;
        }

        @Override
        public boolean isFileDirectory()
        {
            return false;
        }
    }

    private static final class EntryTarget extends AbstractTarget
    {
        private final TractionId targetId;

        private EntryTarget(TractionId targetId)
        {
            this.targetId = targetId;
        }

        @Override
        public final TractionId getEntryId()
        {
            return this.targetId;
        }
    }

    private static final class FileTarget extends AbstractTarget
    {
        private final String filePath;

        private FileTarget(String filePath)
        {
            this.filePath = filePath;
        }

        @Override
        public final String getFilePath()
        {
            return this.filePath;
        }
    }

    /**
     * Reports the origin through getFilePath, so getFileSource gives the move's source path, and
     * adds the destination and the directory flag.
     */
    private static final class FileMoveTarget extends AbstractTarget
    {
        private final String sourceFilePath;
        private final String destinationFilePath;
        private final boolean isDirectory;

        private FileMoveTarget(String sourceFilePath, String destinationFilePath, boolean isDirectory)
        {
            this.sourceFilePath = sourceFilePath;
            this.destinationFilePath = destinationFilePath;
            this.isDirectory = isDirectory;
        }

        @Override
        public final String getFilePath()
        {
            return this.sourceFilePath;
        }

        @Override
        public final String getDestinationFilePath()
        {
            return this.destinationFilePath;
        }

        @Override
        public final boolean isFileDirectory()
        {
            return this.isDirectory;
        }
    }

    private static final class UserTarget extends AbstractTarget
    {
        private final User user;

        private UserTarget(User user)
        {
            this.user = user;
        }

        @Override
        public final User getUser()
        {
            return this.user;
        }
    }

    private static final class ProjectTarget extends AbstractTarget
    {
        private final Project project;

        private ProjectTarget(Project project)
        {
            this.project = project;
        }

        @Override
        public final Project getProject()
        {
            return this.project;
        }
    }

    /**
     * Anonymous target with no overrides: a system event exposes no entry, file, user or project.
     */
    private static final Target SERVER_TARGET = new AbstractTarget() {};

    /**
     * The id becomes getSource; every file, user and project getter of the result returns null.
     */
    public static final EventContext_ forEntryEvent(String event, TractionId targetId, Date date, User authorUser)
    {
        return new EventContext_(event, new EntryTarget(targetId), date, authorUser);
    }

    public static final EventContext_ forFileEvent(String event, String targetFilePath, Date date, User authorUser)
    {
        return new EventContext_(event, new FileTarget(targetFilePath), date, authorUser);
    }

    public static final EventContext_ forFileMoveEvent(String event, String sourceFilePath, String destinationFilePath, Date date, User authorUser, boolean isDirectory)
    {
        return new EventContext_(event, new FileMoveTarget(sourceFilePath, destinationFilePath, isDirectory), date, authorUser);
    }

    /**
     * The context argument is not used; this overload only reorders isDirectory and date and then
     * delegates.
     */
    public static final EventContext_ forFileMoveEvent(Context context, String event, String sourceFilePath, String destinationFilePath, boolean isDirectory, Date date, User authorUser)
    {
        return forFileMoveEvent(event, sourceFilePath, destinationFilePath, date, authorUser, isDirectory);
    }

    public static final EventContext_ forUserEvent(String event, User targetUser, Date date, User authorUser)
    {
        return new EventContext_(event, new UserTarget(targetUser), date, authorUser);
    }

    public static final EventContext_ forProjectEvent(String event, Project targetProject, Date date, User authorUser)
    {
        return new EventContext_(event, new ProjectTarget(targetProject), date, authorUser);
    }

    public static final EventContext_ forSystemEvent(String event, Date date)
    {
        // System events have no author, so getAuthorUser returns null for them.
        return new EventContext_(event, SERVER_TARGET, date, null);
    }

    private final String                  event;
    private final Target                  target;
    /**
     * Returned as-is by getState, so every holder reads and writes the same entries;
     * setFakeSubscriptionProfileData puts "data" and "eventtype" here.
     */
    private final ConcurrentMap<Object, Object> state = new ConcurrentHashMap<>();
    private final Date                    date;
    private final User                    authorUser;

    private EventContext_(String event, Target target, Date date, User authorUser)
    {
        this.event = event;
        this.target = target;
        this.date = date;
        this.authorUser = authorUser;
    }

    @Override
    public final String toString()
    {
        // The Target classes do not override toString, so the target part prints in Object's
        // default class@hash form.
        return this.event + " targeting " + this.target + " by " + this.authorUser;
    }

    @Override
    public final String getEvent()
    {
        return this.event;
    }

    @Override
    public final EventContext.SourceType getSourceType()
    {
        // Recomputed from the event name on each call; the target is not consulted.
        return EventContext.SourceType.fromEvent(this.event);
    }

    /**
     * Null unless the context came from forEntryEvent.
     */
    @Override
    public final TractionId getSource()
    {
        return this.target.getEntryId();
    }

    @Override
    public final String getFileSource()
    {
        return this.target.getFilePath();
    }

    /**
     * Non-null only for contexts made by forFileMoveEvent.
     */
    @Override
    public final String getFileMoveDestination()
    {
        return this.target.getDestinationFilePath();
    }

    @Override
    public final boolean isFileDirectory()
    {
        return this.target.isFileDirectory();
    }


    @Override
    public final User getUserSource()
    {
        return this.target.getUser();
    }

    @Override
    public final Project getProjectSource()
    {
        return this.target.getProject();
    }

    @Override
    public final ConcurrentMap<Object, Object> getState()
    {
        return this.state;
    }

    @Override
    public final Date getDate()
    {
        return this.date;
    }

    @Override
    public final User getAuthorUser()
    {
        return this.authorUser;
    }

    /**
     * Returns whichever source the type names. For example, a file event yields its path string
     * and a system event yields the literal "server"; any type not listed gives "(?)".
     */
    public final Object getOneSource()
    {
        Object source;

        switch (getSourceType())
        {
        case ENTRY:
            source = getSource();
            break;
        case FILE:
            source = getFileSource();
            break;
        case USER:
            source = getUserSource();
            break;
        case PROJECT:
            source = getProjectSource();
            break;
        case SYSTEM:
            source = "server";
            break;
        default:
            source = "(?)";
        }

        return source;
    }

    /**
     * Only entry and file sources have a document id; every other type gives null.
     */
    @Override
    public final String getSourceDocumentId()
    {
        String documentId;

        switch (getSourceType())
        {
        case ENTRY:
            documentId = EntryType.getExactEntryDocumentIdForNotification(getSource());
            break;
        case FILE:
            // For a file move, getFileSource is the source path, so the document id refers to the
            // file's origin, not its destination.
            documentId = AbstractFileType.getDocumentIdForAnyFilePath(getFileSource()).getId();
            break;
        default:
            documentId = null;
        }

        return documentId;
    }

    // Builds an event context from the request parameters, with the current
    // user as author and the current time as event date.
    public static final EventContext_ getFakeEventContext(Context context)
    {
        CTractionUrl url = context.getUrl();

        // A missing event parameter becomes an empty name and goes through SourceType.fromEvent
        // like any other name.
        String event = SimpleProperties.loadString(url, "event", "");
        EventContext.SourceType type = EventContext.SourceType.fromEvent(event);
        EventContext_ ret;

        switch (type)
        {
        // Takes the target from the request's entry, failing with a message when there is none.
        case ENTRY:
        {
            TractionId entryId = url.getEntry();

            if (entryId == null)
            {
                throw new MessageException("No target entry.");
            }

            ret = forEntryEvent(event, entryId, getFakeEventDate(), context.getUser());
            break;
        }
        case FILE:
        {
            // Whitespace-only paths count as missing, because isBlank is used.
            String filePath = SimpleProperties.loadString(url, "path");

            if (StringUtils.isBlank(filePath))
            {
                throw new MessageException("No target file.");
            }

            // Only the exact name "file_move" reads a destination and the directory flag (default
            // false); other file events use the path alone.
            if ("file_move".equals(event))
            {
                String destinationFilePath = SimpleProperties.loadString(url, "destination");

                if (StringUtils.isBlank(destinationFilePath))
                {
                    throw new MessageException("No destination file path.");
                }

                ret = forFileMoveEvent(event, filePath, destinationFilePath, getFakeEventDate(), context.getUser(), SimpleProperties.loadBoolean(url, "directory", false));
            }
            else
            {
                ret = forFileEvent(event, filePath, getFakeEventDate(), context.getUser());
            }

            break;
        }
        case USER:
        {
            // A missing or non-numeric rec converts to -2 instead of throwing, which leaves the
            // decision to isValid.
            User user = Engine.atoms.getUser(NativeTypeConversion.stringToInt(url.getRec(), -2));

            if (!user.isValid())
            {
                throw new MessageException("No target user.");
            }

            ret = forUserEvent(event, user, getFakeEventDate(), context.getUser());
            break;
        }
        case PROJECT:
        {
            // The proj parameter may hold either a project id or a name.
            Project project = Engine.atoms.getProjectFromIdOrName(url.getProj());

            if (!project.isValid())
            {
                throw new MessageException("No target project.");
            }

            ret = forProjectEvent(event, project, getFakeEventDate(), context.getUser());
            break;
        }
        case SYSTEM:
        {
            ret = forSystemEvent(event, getFakeEventDate());
            break;
        }
        // Reached for any type not handled above, including whatever fromEvent returns for an
        // unrecognised name.
        default:
        {
            throw new MessageException("Unknown event type '" + event + "'.");
        }
        }

        if (ret.getSourceType() == EventContext.SourceType.ENTRY)
        {
            // For entry events, collect up the subscription profile that was in the request.
            // Of course there isn't actually any subscription, but this will at least put the
            // profile in to the "data" state entry.
            setFakeSubscriptionProfileData(context, url, ret);
        }

        return ret;
    }

    /**
     * Each call creates a new Date, so a context built here is stamped with the moment it was
     * built.
     */
    private static final Date getFakeEventDate()
    {
        return new Date();
    }

    /**
     * Shapes the state as data → user id string → subscription id → {profile: name}. Example: user
     * 7, no subscriptionid parameter and profile "daily" gives data = {"7": {"dummy-sub-id":
     * {"profile": "daily"}}}.
     */
    private static final void setFakeSubscriptionProfileData(Context context, CTractionUrl url, EventContext_ ret)
    {
        HashMap<String, String> sub = new HashMap<>();

        String profileName = SimpleProperties.loadString(url, "profile", "");

        // Without a profile parameter, uses the first of the user's notification profiles; if the
        // user has none, the inner map stays empty.
        if (StringUtils.isBlank(profileName))
        {
            List<? extends NotificationProfile> allProfiles = context.getUser().getUserPreferences(context).getNotificationProfiles();

            if (!allProfiles.isEmpty())
            {
                profileName = allProfiles.getFirst().getName();
            }
        }

        if (!StringUtils.isBlank(profileName))
        {
            sub.put("profile", profileName);
        }

        HashMap<String, HashMap<String, String>> id2sub = new HashMap<>();

        String subscriptionId = SimpleProperties.loadString(url, "subscriptionid", "dummy-sub-id");

        id2sub.put(subscriptionId, sub);

        HashMap<String, HashMap<String, HashMap<String, String>>> userid2user = new HashMap<>();

        userid2user.put(String.valueOf(context.getUser().getId()), id2sub);

        ret.state.put("data", userid2user);

        // eventtype is a state key separate from the event name, and it defaults to "post" when
        // the request omits it.
        ret.state.put("eventtype", SimpleProperties.loadString(url, "eventtype", "post"));
    }
}
