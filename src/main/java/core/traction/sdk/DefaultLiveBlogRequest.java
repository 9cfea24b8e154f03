package core.traction.sdk;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.LiveBlogRequest;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionSecurityManager;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.User;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.edit.NewEntry;
import com.bralatix.sdk.form.StandardDateRange;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.query.QueryBuilder;
import com.bralatix.sdk.util.SdkServiceUtil;
import com.bralatix.sdk.util.SearchApplyResult;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.ChunkNavigation;
import com.bralatix.sdk.view.ViewType;

import core.traction.sdk.edit.NewEntry_;

import java.util.Objects;

/**
 * The (immutable) <b><code>DefaultLiveBlogRequest</code></b>
 * implements LiveBlogRequest.
 *
 * This class encapsulates the logic about journal requests for 
 * loading and posting liveblog/status entries.
 * These return different results depending on whether the view is
 * owned by an entry, a user, or neither.
 *
 * It allows other classes to get the prompt text, entry class,
 * owning entry or user, and the journal request for the feed.
 */
public final class DefaultLiveBlogRequest implements LiveBlogRequest {

    /**
     * View property naming the liveblog entry type
     */
    private static final String VIEW_PROP_NAME_LIVEBLOG_ENTRY_TYPE = "liveblog_type";
    
    /**
     * Static creation method, the instance is immutable. 
     */
    public final static DefaultLiveBlogRequest createInstance(CJournalRequest jrequest) {
        // Must come first, since both copy() and getContext() dereference the request.
        Objects.requireNonNull(jrequest, "Journal Request");

        // make a copy of the journal request because we'll customize for this feed
        return new DefaultLiveBlogRequest(jrequest.copy(), getMode(jrequest.getContext()), createOwner(jrequest));
    }

    /**
     * Simple method to determine the "mode" of the request
     * (refresh, first chunk, or a later chunk).
     */
    private final static Mode getMode(Context context) {
        // The refresh flag wins over the chunk position, so a refresh on chunk 3 is still REFRESH.
        if (context.getOriginalUrl().getBooleanProperty("refresh", false))
            return Mode.REFRESH;

        final ChunkNavigation chunkNav = context.getTractionView().getChunkNavigation();
        // No chunk navigation counts as the first chunk. Chunk 1 is INITIAL and any higher chunk
        // is MORE.
        if (chunkNav == null || chunkNav.getCurrentChunkNumber() == 1)
            return Mode.INITIAL;
        else
            return Mode.MORE;
    }
    
    //--------------------------------------------------------------------------
    // An interface and derived classes to allow the view to perform
    // different actions, depending on the owner and the owner's type.
    //--------------------------------------------------------------------------

    /**
     * An interface to capture the abstraction of the "owner" of the view as well as any subtle
     * differences.
     */
    private interface Owner {

        /**
         * Some owners will be an entry, some will be a user, some
         * might be neither .. we don't want to have
         * casts everywhere
         */
        public default Entry getEntry() { return null; }
        public default User getUser() { return null; }
        
        /**
         * Associates/filters the given journal request with this owner.
         *
         * @return true if the journal request is applied satisfactorily, otherwise false
         */
        public boolean modifyJournalRequest(JournalRequest jreq);
        
        /**
         * Return true if the user can post new entries for this owner
         */
        public boolean checkPostQ(Context ctx);
        
        /**
         * Check if the currently viewing user can directly add an entry
         */
        public void checkBeforeNewEntryX(Context ctx);
        
        public void applyToNewEntry(NewEntry_ nentry) throws AuthenticationException;
        
        /**
         * Only return project here if this owner itself dictates a project.
         */
        public default Project getCustomOnlyProject(Context ctx) { return null; }
        
        /**
         * Return any owner-specific handling of the default project,
         * given the preferred entry-class
         */
        public Project getCustomDefaultPostProject(Context ctx, String preferredEntryClassName);
    }
    
    /**
     * This owner exists to prevent null owners (and all the scattered null-checks).
     * It accepts every request and adds nothing.
     */
    private final static Owner NO_OWNER = new Owner() {

        // Without an owner the query is left unfiltered and posting isn't restricted by owner.
        public final boolean modifyJournalRequest(JournalRequest jreq) {
            // always assumes its ok
            return true;
        }

        public final boolean checkPostQ(Context ctx) {
            return true;
        }

        public final void checkBeforeNewEntryX(Context ctx) {
            // do nothing, no owner specified for this entry, no need to assert authorization
        }

        public final void applyToNewEntry(NewEntry_ nentry) {
            // do nothing
        }

        public final Project getCustomDefaultPostProject(Context ctx, String preferredEntryClassName) {
            // never has an owner specified project
            return null;
        }
    };
    
    /**
     * Base class for owners wrapping an owning object.
     */
    private abstract static class AbstractOwner<T> implements Owner {
        protected final T owner;
        
        private AbstractOwner(T owner) {
            this.owner = owner;
        }
    }
    
    private final static class EntryOwner extends AbstractOwner<Entry> {

        private EntryOwner(Entry entry) {
            super(entry);
        }

        public final Entry getEntry() {
            return owner;
        }
        
        /**
         * Projects are cleared so the owner's label alone selects the entries, not the label
         * combined with the view's earlier project filter.
         */
        public final boolean modifyJournalRequest(JournalRequest jreq) {
            // clear any projects from the request
            jreq.setProjects(null);

            final LabelName entryLabelName = owner.getLabelName();
            // A label that doesn't exist yet can't be searched. Returning false makes
            // createJournalRequestForQuery return null rather than a feed without the owner
            // filter.
            if (entryLabelName.isNew()) {
                Debug.logInfo(Debug.sdk, null, entryLabelName + " doesn't yet exist, and can't be used to query or search");
                return false;
            }
            
            // apply the label as a conjunction (or if none, set as the search)
            final SearchApplyResult result = SdkServiceUtil.addConjunctionOrSetSearchForAnyLabel(jreq, ImmutableSet.of(entryLabelName));
            
            if (result.didApplySearch()) {
                // The base request turned search off, so it has to be switched back on once the
                // label search applies.
                jreq.setSearchActive(true);
                return true;
            }
            else {
                if (result.hadError())
                    Debug.logWarning(Debug.sdk, new ConfigurationException(), "Failed to apply search for " + entryLabelName);
                else
                    Debug.logInfo(Debug.sdk, null, "No search was applied for " + entryLabelName);
                // Both a failed search and no search give false, so the query is null in either
                // case.
                return false;
            }
        }
        
        public final boolean checkPostQ(Context ctx) {
            final TractionSecurityManager security = ctx.getSecurityManager();

            // posting requires reclassify permission for the label
            return security.checkReclassifyQ(owner.getLabelName());
        }
        
        public final void checkBeforeNewEntryX(Context ctx) {
            // this implementation has no checks to do up front
        }
        
        /**
         * The reclassify check comes first, so the label is attached only if it passes.
         */
        public final void applyToNewEntry(NewEntry_ nentry) throws AuthenticationException {
            // a label just needs permissions
            nentry.getContext().getSecurityManager().checkReclassifyX(owner.getLabelName());

            // label the new entry with the owner's id
            nentry.setEntryLabels(ImmutableList.of(owner.getOriginalId()));
        }
        
        public final Project getCustomDefaultPostProject(Context ctx, String preferredEntryClassName) {
            // Only a candidate. getDefaultPostProject still requires author permission for it.
            return owner.getContainingProject();
        }
        
    }
    private final static class UserOwner extends AbstractOwner<User> {

        private UserOwner(User user) {
            super(user);
        }

        public final User getUser() {
            return owner;
        }

        public final boolean modifyJournalRequest(JournalRequest jreq) {
            // make sure we don't get contamination from any preexisting projects
            jreq.setProjects(null);
            
            // No author filter is applied for built-in accounts, and the query becomes null.
            if (owner.isBuiltInAccount()) {
                // built-in accounts can't have liveblog/status updates
                Debug.logWarning(Debug.sdk, new ConfigurationException(), owner.getDisplayName() + " can't have liveblog/status updates");
                return false;
            }
            else {
                // restrict the request to entries by this user
                jreq.setRequestedAuthors(ImmutableSet.of(owner));
                return true;
            }
        }
        
        public final boolean checkPostQ(Context ctx) {

            // Only the requesting user may post, and only from a named account.
            if (owner.isRequestingUser(ctx) && owner.isNamedAccount()) {
                // you can post to your own statuses
                return true;
            }
            else {
                // nobody can post to anyone else's statuses in this view
                return false;
            }
        }
        
        /**
         * Anyone other than the owning user is refused. The owning user is also refused on a
         * built-in account.
         */
        public final void checkBeforeNewEntryX(Context ctx) {
            if (owner.isRequestingUser(ctx)) {
                if (owner.isBuiltInAccount()) {
                    throw new MessageException("Only registered users can create these entries.");
                }
            }
            else {
                throw new MessageException("Only " + owner.getDisplayName() + " can add entries here.");
            }
        }
        
        public final void applyToNewEntry(NewEntry_ nentry) {
            // nothing to apply for a user owner
        }
        
        public final Project getCustomDefaultPostProject(Context ctx, String preferredEntryClassName) {
            switch (preferredEntryClassName) {
                case "liveblog":
                    return owner.getLiveblogProject(ctx);

                // A null or unknown class name falls through to the status project. Only
                // "liveblog" selects the liveblog project.
                case null, default:
                    return owner.getStatusProject(ctx);
            }
        }
    }
    
    /**
     * Falls back to NO_OWNER so the owner field is never null.
     */
    private final static Owner createOwner(CJournalRequest jrequest) {
        final Entry entry = jrequest.getContext().getTractionView().getMainEntry();
        // The main entry takes precedence, so a view with both a main entry and a target user is
        // owned by the entry.
        if (entry != null) {
            return new EntryOwner(entry);
        }
        else {
            final User user = jrequest.getContext().getTractionView().getMainJournalRequest().getTargetUser();
            if (user != null)
                return new UserOwner(user);
            else
                return NO_OWNER;
        }
    }
    
    //--------------------------------------------------------------------------
    // instance data and methods
    //--------------------------------------------------------------------------

    private final JournalRequest jreq;
    private final Mode mode;
    private final Owner owner;
    
    private DefaultLiveBlogRequest(JournalRequest jreq, Mode mode, Owner owner) {
        this.jreq = jreq;
        this.mode = mode;
        this.owner = owner;
    }
    
    //--------------------------------------------------------------------------
    // public interface
    //--------------------------------------------------------------------------

    /**
     * Get the context this view is rendered in.
     */
    public final Context getContext() {
        return jreq.getContext();
    }

    /**
     * A preview=true parameter on a first or later chunk load is ignored.
     */
    public final boolean isPreviewRefresh() {
        // only refreshes can be previews, marked by the url param preview=true
        return (
                mode == Mode.REFRESH &&
                getContext().getOriginalUrl().getBooleanProperty("preview", false));
    }
    
    public final String getBaseUrl() {
        Context ctx = getContext();

        // grab the original URL and the configured data view type
        CTractionUrl base = ctx.getOriginalUrl();
        String viewType = ctx.getViewAssembly().getConfiguration().getProperty("data_viewtype");

        // Without data_viewtype the original URL is returned unchanged. With it, only the URL from
        // copy() gets the converted type, not base.
        if (viewType == null) {
            // if we don't have a special viewtype just return the basic URL
            return base.toString();
        }
        else {
            // if we have a viewtype, use it to change the type of the URL
            TractionUrl url = base.copy();
            url.setType(ViewType.normalTypeToGwtrpcType(viewType));
            return url.toString();
        }
    }
    
    public final JournalRequest createJournalRequestForQuery() {

        // The base request clears any search and marks it inactive, so the owner must run after
        // it. The owner may then set its own search.
        final JournalRequest jreq = createBaseJournalRequest();

        // let the owner have a chance to modify/override anything in the request
        if (owner.modifyJournalRequest(jreq))
            return jreq;
        else
            return null;
    }
    
    public final Mode getRequestMode() {
        return mode;
    }

    public final Entry getOwningEntry() {
        return owner.getEntry();
    }

    public final User getOwningUser() {
        return owner.getUser();
    }
    
    public final EntryClass getEntryClass() {
        return ServerConfiguration.getInstance().getEntryClassFactory().getEntryClass(getEntryClassName());
    }
    
    public final Project getOnlyProject() {
        // first check if the owner overrides with a specific custom only
        final Project customOnly = owner.getCustomOnlyProject(getContext());
        if (customOnly != null)
            return customOnly;
        
        // if entry is non-null, just return null here.
        // Otherwise, fall back on the standard implementation of getOnlyProject
        if (owner.getEntry() == null)
            return jreq.getOnlyProject();
        else
            return null;
    }
    
    public final Project getDefaultPostProject() {
        final Context ctx = getContext();
        final TractionSecurityManager security = ctx.getSecurityManager();

        final String preferredEntryClassName = getEntryClassName();

        // first, let the owner have a chance to override the project
        final Project customProject = owner.getCustomDefaultPostProject(ctx, preferredEntryClassName);
        // Each candidate is used only if the user may author in it. Otherwise the next is tried:
        // the owner's project, then the request's only project, then the user's liveblog or status
        // project.
        if (customProject != null && security.checkAuthorQ(customProject))
            return customProject;
        
        // next, check if the request has an only project
        final Project searchProject = jreq.getOnlyProject();
        if (searchProject != null && security.checkAuthorQ(searchProject))
            return searchProject;
        
        // now determine what the default would be if no other conditions are met
        final Project defaultServerWide;
        switch (preferredEntryClassName) {
            case "liveblog":
                defaultServerWide = ctx.getUser().getLiveblogProject(ctx);
                break;
            default:
                defaultServerWide = ctx.getUser().getStatusProject(ctx);
                break;
        }
        
        // With all projects in view, the user's default project is returned without an authoring
        // check. With a restricted view, it is returned only if that view lists it, and null
        // leaves the choice to the user.
        if (jreq.includesAllProjects()) {
            // if the view includes all projects, then just return the default
            return defaultServerWide;
        }
        else {
            // We have a custom project set, so if the default project is part of the view,  
            // then we will try posting to it, otherwise we set the default post project to
            // null and expect the user to manually select one.
            return (jreq.getProjects().contains(defaultServerWide)
                            ? defaultServerWide
                            : null);
        }
    }
    
    public final boolean checkCreateNewEntryQ() {
        final Context ctx = getContext();
        
        // Posting needs all three: the owner allows it, the user may author, and the entry class
        // may be authored.
        return (
                owner.checkPostQ(ctx) &&
                ctx.getSecurityManager().checkAuthorQ(null) &&
                getEntryClass().canAuthor(ctx, null));
    }

    /**
     * Returns false for every id.
     */
    public boolean checkCreateNewCommentQ(TractionId comment_id)
    {
        // no comments are allowed
        return false;
    }
    
    public final String getPromptText() {
        // prefer the prompt text for the current custom project
        final Project project = getOnlyProject();
        if (project != null)
            return getPromptText(project);
        else
            return getDefaultPromptText();
    }

    public final String getSaveNewEntryText() {
        return i18n.core("gwtrpc_status_post_update_link_text");
    }

    /**
     * The owner's check runs before the post project is chosen or the entry is built, so a refused
     * user gets its MessageException first.
     */
    public final NewEntry createNewEntry() throws AuthenticationException {        
        // we don't need to ask the owner for much, but it still has a chance to validate
        owner.checkBeforeNewEntryX(getContext());

        // first create the base newentry using the default project
        NewEntry_ newEntry = createBaseNewEntry();

        // now apply changes from this "post"
        modifyNewEntry(newEntry);
        
        // done!
        return newEntry;
    }

    /**
     * Follows the same steps as createNewEntry, using the comment factory with the given id.
     */
    public final NewEntry createNewComment(TractionId id)  throws AuthenticationException {        
        // we don't need to ask the owner for much, but it still has a chance to validate
        owner.checkBeforeNewEntryX(getContext());

        // first create the base newentry using the default project
        NewEntry_ newEntry = createBaseNewComment(id);

        // now apply changes from this "post"
        modifyNewEntry(newEntry);
        
        // done!
        return newEntry;
    }
    
    //--------------------------------------------------------------------------
    // private implementation
    //--------------------------------------------------------------------------
    
    private final NewEntry_ createBaseNewEntry() throws AuthenticationException {
        final Context ctx = getContext();
        return (NewEntry_)ctx.getSdkFactory().createNewEntry(getDefaultPostProject());
    }

    private final NewEntry_ createBaseNewComment(TractionId id) throws AuthenticationException {
        final Context ctx = getContext();
        return (NewEntry_)ctx.getSdkFactory().createNewComment(getDefaultPostProject(), id);
    }

    /**
     * The entry class is set before its author permission is checked. The owner's changes come
     * last, so an entry owner's reclassify check and label apply to an entry that already has its
     * class.
     */
    private final void modifyNewEntry(NewEntry_ newEntry) throws AuthenticationException {
        EntryClass entryClass = getEntryClass();
        newEntry.setEntryClass(entryClass);
        newEntry.checkEntryClassAuthorPermissionX();
        owner.applyToNewEntry(newEntry);
    }

    private final JournalRequest createBaseJournalRequest() {
        // Works on a copy so the stored request stays unchanged, and every call starts from the
        // same state.
        JournalRequest njreq = jreq.copy();
        
        // request the correct entry type
        njreq.setRequestedIndexEntryTypeNames(ImmutableSet.of(getIndexEntryTypeName()));

        // A refresh loads everything from 0 to Integer.MAX_VALUE with no chunking and no focus
        // range. First and later chunks use the view's chunking and focus on the range around
        // today.
        if (mode == Mode.REFRESH) {
            // when refreshing, remove all chunking
            QueryBuilder.modifyJournalRequestForNoChunking(njreq, 0, Integer.MAX_VALUE);
        }
        else { 
            // apply the correct chunking for this view
            QueryBuilder.modifyJournalRequestForChunking(njreq, getContext().getTractionView());

            // focus on the whole date range around today
            njreq.setFocusRange(StandardDateRange.createSimpleAllInstance(getContext().getTodaysDate()));
        }
        // ignore the previous search
        njreq.setSearch(null);
        // Drops the view's own search so it can't narrow the feed. Only the owner may add a search
        // afterwards.
        njreq.setSearchActive(false);

        // set the sort order
        njreq.setSortOrder(2);
        
        // set the volume
        njreq.setVolume('n');

        return njreq;
    }

    /**
     * Returns the same view property as getEntryClassName, so one setting drives both the indexed
     * type and the posted class.
     */
    private final String getIndexEntryTypeName() {
        return getEntryTypeName();
    }
    
    private final String getEntryClassName() {
        return getEntryTypeName();
    }

    // Returns the configured entry type name of the view, "status" by default
    private final String getEntryTypeName() {
        // Falls back to "status" when the view doesn't set liveblog_type.
        final String entryType = SimpleProperties.loadString(
                getContext().getViewAssembly().getConfiguration(), VIEW_PROP_NAME_LIVEBLOG_ENTRY_TYPE, 
                "status");

        // return either custom or standard entry type
        return entryType;
    }    
    
    private final String getPromptText(Project project) {
        switch (getEntryClassName()) {
            case "liveblog":
                return project.getSettings().getProperty("liveblog_prompt");

            // Null or any name other than "liveblog" uses the status prompt.
            case null, default:
                return project.getSettings().getProperty("status_prompt");
        }
    }
    
    private final String getDefaultPromptText() {
        switch (getEntryClassName()) {
            case "liveblog":
                return getContext().getJournal().getJournalProperties().getProperty("liveblog_prompt");

            // Null or any name other than "liveblog" uses the journal's status prompt.
            case null, default:
                return getContext().getJournal().getJournalProperties().getProperty("status_prompt");
        }
    }
}
