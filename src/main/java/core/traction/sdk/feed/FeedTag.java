package core.traction.sdk.feed;

import static org.apache.commons.lang3.StringEscapeUtils.escapeHtml4;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

import core.traction.journal.atom.TractionId_;

import java.io.PrintWriter;

/**
 * Tag feed: with url= (and title=) it reads the feed id from the URL, as the feeds daemon's template does; else
 * it writes the feed read under id: its linked title, image, last error and entries, each posted one with its post.
 */
public final class FeedTag extends Tag {
	public FeedTag(Configuration config) {
		super(config);
	}

	@Override
	public void eval(Scope scope, PrintWriter out) {
		String id = getAttributeValue("id", scope);
		String url = getAttributeValue("url", scope);
		if (url != null) {
			FeedProcessor.update(new FeedSettings_(id, url, getAttributeValue("title", scope)));
			return;
		}
		FeedHandle handle = FeedProcessor.getFeedHandle(id);
		if (handle == null) {
			return;
		}
		Feed_ feed = handle.getFeed();
		out.println("<h2><a href=\"" + escapeHtml4(feed.getLink()) + "\">" + escapeHtml4(feed.getTitle()) + "</a></h2>" + feed.getImage().getHTML());
		if (feed.getLastError() != null) {
			out.println("<p class=\"error\">" + escapeHtml4(feed.getLastError()) + "</p>");
		}
		out.println("<ul>");
		for (FeedEntry_ entry : feed.getEntries()) {
			TractionId_ post = entry.getPost();
			out.println("<li><a href=\"" + escapeHtml4(entry.getLink()) + "\">" + escapeHtml4(entry.getTitle()) + "</a>"
					+ (post != null ? " (posted as " + escapeHtml4(post.getName()) + ")" : "") + "</li>");
		}
		out.println("</ul>");
	}
}
