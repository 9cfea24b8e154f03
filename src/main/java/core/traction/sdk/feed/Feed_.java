/*
 * Holds one RSS/Atom feed's raw XML text and lazily parses it with Informa into a channel that the
 * accessors read. setFeedDefinition stores new XML and clears the parsed channel, cached image and
 * failure marker, so the next accessor call parses again. When parsing fails, the error message
 * and the lastUpdate value at that time are recorded. No new parse is tried until lastUpdate
 * changes or new XML arrives. When there is no channel, the channel accessors return empty
 * strings, an empty list or the NO_FEED_IMAGE sentinel. Whether an entry was already submitted is
 * looked up in the shared FeedStore.
 */
package core.traction.sdk.feed;

import com.google.common.collect.ImmutableList;
import com.bralatix.sdk.feed.input.Feed;
import com.bralatix.sdk.feed.input.FeedImage;
import com.bralatix.sdk.util.IOUtil;
import com.bralatix.sdk.util.XmlUtil;
import com.bralatix.sdk.util.log.Debug;

import core.traction.Engine;
import core.traction.journal.atom.TractionId_;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.core.ImageIF;
import de.nava.informa.core.ItemIF;
import de.nava.informa.core.ParseException;
import de.nava.informa.impl.basic.ChannelBuilder;
import de.nava.informa.parsers.FeedParser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import tsi.http.TsiServletRequest;
import tsi.util.ThreadLocalData_;

/**
 * Our implementation of a single RSS/Atom feed.
 *
 * This is simply a glorified wrapper around an Informa channel representation.
 */
public final class Feed_ implements Feed {
    public static final String LAST_ERROR = "last_error";
    public static final String LAST_UPDATE = "last_update";

    /**
     * Source of the settings (id, url, title) consulted by toString, getId, getUrl and getTitle.
     */
    private final FeedHandle ref;
    /**
     * Serializes parsing and expiry, so two threads never parse at once and an expiry cannot
     * interleave with a fill.
     */
    private final Object channelLock = new Object();
    /**
     * Null until the XML is parsed, and again after expiry or a failed parse.
     */
    private volatile ChannelIF channel;

    private volatile Date lastUpdate = null;
    private volatile String lastError = null;
    private volatile FeedImage img = null;

    /**
     * The lastUpdate value seen when parsing last failed; null when no failure is pending.
     */
    private volatile Date bogusFeedDate = null;

    /**
     * Raw feed XML; null until a definition is supplied.
     */
    private volatile String feedDefinition = null;

    public Feed_(FeedHandle ref) {
        this.ref = ref;
    }

    /**
     * The stored definition is parsed on first access, not in the constructor.
     */
    public Feed_(FeedHandle ref, String def, Date feedDate) {
        this(ref);

        // now update us with the other passed values
        this.feedDefinition = def;
        this.lastUpdate = feedDate;
    }

    @Override
    public String toString() {
        FeedSettings_ settings = ref.getSettings();
        return settings.getId() + ":" + settings.getUrl();
    }

    private final Reader getChannelDefinition() {
        // A missing definition with no recorded error is logged as unexpected; with an error
        // already recorded it returns null quietly.
        if (feedDefinition == null) {
            if (lastError == null) {
                Debug.logWarning(Debug.feed, "The feed "
                        + ref
                        + " did not have any XML channel definition or a recorded error.");
            }

            return null;
        }

        return new StringReader(feedDefinition);
    }

    /**
     * The channel is read after the lock is released, so it may be null. That happens when there
     * is no definition, parsing failed, or another thread expired it in between. Every caller
     * checks for null.
     */
    private final ChannelIF getChannel() {
        synchronized(channelLock) {
            fillInChannel();
        }

        return channel;
    }

    /**
     * Clearing the failure marker lets new XML be parsed even if lastUpdate is unchanged, and
     * clearing img makes getImage derive the image again.
     */
    private final void expireChannel() {
        synchronized (channelLock) {
            channel = null;

            // we also clear these
            bogusFeedDate = null;
            img = null;
        }
    }

    /**
     * Must run while holding channelLock, as getChannel does.
     */
    private final void fillInChannel() {
        if (channel != null) {
            return;
        }

        // If parsing failed when lastUpdate was T1, bogusFeedDate is T1. Calls return here until
        // setLastUpdate stores T2 or setFeedDefinition clears the marker.
        if (bogusFeedDate != null && bogusFeedDate.equals(getLastUpdate())) {
            // this means we tried again and the lastUpdate date hasn't changed
            return;
        }

        Reader channelReader = getChannelDefinition();
        if (channelReader == null) {
            // in this case, we didn't retrieve a feed
            return;
        }

        // On either failure the channel stays null and the user-facing message is recorded as
        // lastError.
        try {
            // parse our feed and figure out what we've got!
            channel = FeedParser.parse(new ChannelBuilder(), channelReader);
        } catch (ParseException e) {
            // mark that we've seen this lastUpdate timestamp already
            bogusFeedDate = getLastUpdate();

            setLastError("Sorry, but the response from the server was not a valid feed.");

            Debug.logWarning(Debug.feed, e, "Unexpected error parsing RSS/Atom feed");
        } catch (IOException e) {
            // mark that we've seen this lastUpdate timestamp already
            bogusFeedDate = getLastUpdate();

            setLastError("Sorry, but the response from the server was not a valid feed.");

            Debug.logWarning(Debug.feed, e, "Unexpected error retrieving RSS/Atom feed");
        } finally {
            // The StringReader is closed whether parsing succeeds or fails.
            IOUtil.close(channelReader);
        }
    }

    /**
     * Find the value of a given element on the channel.
     *
     * If there is no channel, returns the empty string.
     *
     * @param xpath the string to retrieve
     *
     * @return the value of the given element as a {@link String}.
     */
    public final String getElementValue(String xpath) {
        // The xpath is passed unchanged to Informa.
        ChannelIF useChannel = getChannel();

        if (useChannel == null) {
            return "";
        }

        return useChannel.getElementValue(xpath);
    }

    @Override
    public final String getLink() {
        ChannelIF useChannel = getChannel();

        if (useChannel == null) {
            return "";
        }

        URL site = useChannel.getSite();
        if (site == null)
        {
            return "";
        }

        return site.toString();
    }

    /**
     * @return the creator of this feed, if any.
     */
    public final String getCreator() {
        ChannelIF useChannel = getChannel();

        if (useChannel == null) {
            return "";
        }

        return useChannel.getCreator();
    }

    @Override
    public final String getDescription() {
        ChannelIF useChannel = getChannel();

        if (useChannel == null) {
            return "";
        }

        return useChannel.getDescription();
    }

    /**
     * @return the copyright for this feed, if any.
     */
    @Override
    public final String getCopyright() {
        ChannelIF useChannel = getChannel();

        if (useChannel == null) {
            return "";
        }

        return useChannel.getCopyright();
    }

    public final String getFeedLink() {
        ChannelIF useChannel = getChannel();

        if (useChannel == null) {
            return "";
        }

        URL location = useChannel.getLocation();
        if (location == null) {
            return "";
        }

        return location.toString();
    }

    /**
     * @return the publisher of this feed, if any.
     */
    @Override
    public final String getPublisher() {
        ChannelIF useChannel = getChannel();

        if (useChannel == null) {
            return "";
        }

        return useChannel.getPublisher(); 
    }

    @Override
    public final String getTitle() {
        // first look to our settings to see if we have a title...
        String fromSettings = ref.getSettings().getTitle();
        // Any non-null settings title wins, even an empty one, and the channel is then not parsed.
        if (fromSettings != null) {
            return fromSettings;
        }

        ChannelIF useChannel = getChannel();
        if (useChannel == null) {
            return "";
        }

        // A channel without a title gives "" rather than null.
        return StringUtils.defaultString(useChannel.getTitle());
    }

    @Override
    public final String getId() {
        return ref.getSettings().getId();
    }

    @Override
    public final String getUrl() {
        // Non-admin callers within a request get null.
        if (admin()) {
            return ref.getSettings().getUrl();
        }

        return null;
    }

    @Override
    public final boolean hasImage() {
        // Compares by identity with the sentinel and calls getFeedImage directly, bypassing the
        // img cache, so each call may build a new wrapper.
        return getFeedImage() != NO_FEED_IMAGE;
    }

    /**
     * @return the image for this channel, if any.  There will always be an
     * image returned, but it will be the special {@link #NO_FEED_IMAGE}
     * if there was no image specified by the feed.
     */
    @Override
    public final FeedImage getImage() {
        // The result, including the sentinel, is kept until a new definition expires the channel.
        if (img == null) {
            img = getFeedImage();
        }

        return img;
    }

    /**
     * @return a {@link List} of all the entries.
     */
    @Override
    public final List<FeedEntry_> getEntries() {
        // Each call returns a new list of new FeedEntry_ wrappers that point back to this feed.
        ChannelIF useChannel = getChannel();

        if (useChannel == null) {
            return ImmutableList.of();
        }

        // now see if we have any entries to process
        List<FeedEntry_> ret = new ArrayList<FeedEntry_>();

        // Informa returns a raw collection here, hence the cast.
        for (ItemIF item : (java.util.Collection<ItemIF>) useChannel.getItems()) {
            ret.add(new FeedEntry_(item, this));
        }

        return ret;
    }

    @Override
    public int compareTo(Feed other) {
        // Ordering is delegated entirely to DEFAULT_COMPARATOR.
        return DEFAULT_COMPARATOR.compare(this, other);
    }

    /**
     * @return the optional image for this feed.
     */
    @SuppressWarnings("deprecation")
    private final FeedImage getFeedImage() {
        // Any exception while parsing or reading the image is logged and turned into the sentinel.
        try {
            ChannelIF useChannel = getChannel();

            if (useChannel == null) {
                return NO_FEED_IMAGE;
            }

            // only the single channel image is used
            ImageIF img = useChannel.getImage();
            if (img != null) {
                return new FeedImage_(img);
            }
        } catch (Exception e) {
            Debug.logWarning(Debug.feed, e, "Unable to retrieve the image for this channel.");
        }

        return NO_FEED_IMAGE;
    }

    /**
     * Singleton returned whenever no image exists; hasImage relies on its identity, so an equal
     * copy would count as a real image.
     */
    private static final FeedImage NO_FEED_IMAGE = new FeedImage() {
        @Override
        public final String getTitle() {
            return "";
        }

        @Override
        public final String getSrc() {
            return "";
        }

        @Override
        public final String getLink() {
            return "";
        }

        @Override
        public final int getWidth() {
            return 0;
        }

        @Override
        public final int getHeight() {
            return 0;
        }

        @Override
        public final String getWidthHTML() {
            return "";
        }

        @Override
        public final String getHeightHTML() {
            return "";
        }

        @Override
        public final String getHTML() {
            return "";
        }
    };

    /**
     * Unlike the sentinel, getSrc and getLink return null when the feed omits those URLs.
     */
    private static final class FeedImage_
    implements
    FeedImage {
        private final ImageIF wrappedImg;

        private FeedImage_(ImageIF wrappedImg) {
            this.wrappedImg = wrappedImg;
        }

        @Override
        public final String getTitle() {
            return wrappedImg.getTitle();
        }

        @Override
        public final String getSrc() {
            URL location = wrappedImg.getLocation();
            if (location == null) {
                return null;
            }

            return location.toString();
        }

        @Override
        public final String getLink() {
            URL link = wrappedImg.getLink();
            if (link == null) {
                return null;
            }

            return link.toString();
        }

        @Override
        public final int getWidth() {
            return wrappedImg.getWidth();
        }

        @Override
        public final int getHeight() {
            return wrappedImg.getHeight();
        }

        @Override
        public final String getWidthHTML() {
            int w = getWidth();
            // Only positive sizes produce an attribute: a width of 88 gives width="88", while 0
            // gives "".
            if (w > 0) {
                return "width=\"" + w + "\"";
            }

            return "";
        }

        @Override
        public final String getHeightHTML() {
            int h = getHeight();
            if (h > 0) {
                return "height=\"" + h + "\"";
            }

            return "";
        }

        @Override
        public final String getHTML() {
            // Escapes link, src and title for HTML. With no link, src "a.png", width 88, height 0
            // and title "Logo" it yields <img border="0" src="a.png" width="88"  alt="Logo">,
            // where the double space comes from the empty height.
            StringBuilder ret = new StringBuilder();

            String link = getLink();
            if (link != null) {
                ret.append("<a href=\"");
                ret.append(StringEscapeUtils.escapeHtml4(link));
                ret.append("\">");
            }

            ret.append("<img border=\"0\" src=\"");
            // A missing src becomes src="" rather than the text "null".
            ret.append(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(getSrc())));
            ret.append("\" ");

            ret.append(getWidthHTML());

            ret.append(" ");

            ret.append(getHeightHTML());

            String title = getTitle();
            if (title != null) {
                // use the title as the alt title
                ret.append(" alt=\"");
                ret.append(StringEscapeUtils.escapeHtml4(title));
                ret.append("\"");
            }

            ret.append(">");

            if (link != null) {
                ret.append("</a>");
            }

            return ret.toString();
        }
    }

    @Override
    public final Date getLastUpdate() {
        return lastUpdate;
    }

    public final void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public final String getLastError() {
        return lastError;
    }

    public final void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public final boolean wasSubmitted(FeedEntry_ entry) {
        return getFeedStore().wasSubmitted(entry);
    }

    public final TractionId_ getPost(FeedEntry_ entry) {
        // A negative fqid means the entry was never submitted, so there is no post.
        long submittedAsFqid = getFeedStore().getSubmittedFqid(entry);
        if (submittedAsFqid < 0) {
            return null;
        }

        return Engine.atoms.getEntryId(submittedAsFqid);
    }

    /**
     * lastUpdate is left unchanged; only the parsed state is reset.
     */
    final void setFeedDefinition(String feedDefinition) {
        this.feedDefinition = feedDefinition;

        // we also expire what we know about the XML feed
        expireChannel();
    }

    /**
     * XmlUtil turns the fetched bytes into the XML string that is stored.
     */
    final void setFeedDefinition(byte[] bytes) {
        setFeedDefinition(XmlUtil.getXmlStringFromBytes(bytes));
    }

    final String getFeedDefinition() {
        return this.feedDefinition;
    }

    private final FeedStore getFeedStore() {
        return FeedProcessor.getFeedStore(null);
    }

    private static final boolean admin() {
        TsiServletRequest req = ThreadLocalData_.getRequest();

        // When there is no current request or context, this returns true, and getUrl then returns
        // the URL.
        if (req != null && req.ctx != null) {
            return req.ctx.getSecurityManager().checkServerAdminQ();
        }

        // we assume this is secure if called in this environment
        return true;
    }
}
