/*
 * Builds the comment action on the new-article launcher. The display finds the target entry and
 * checks comment permission in that entry's project. It then adds the target either to the normal
 * new-entry URL or to the GWT form properties. The handler does no work of its own and redirects
 * to the comment view.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;
import com.tractionsoftware.commons.util.ObjectsUtil;

/** Posts a comment on the entry in scope or view, in the comment view or form. */
public class Comment extends NewArticle {
	/** Whether the comment form opens in a window or inline in the page (property mode). */
	public enum Mode {
		WINDOW, INLINE
	}

	private final Mode mode;

	public Comment(Configuration config) {
		// An unset or unmatched mode property falls back to WINDOW, and the match ignores case and
		// surrounding spaces, so " inline " gives INLINE.
		this(config, ObjectsUtil.enumFromString(Mode.class, config.getProperty("mode"), Mode.WINDOW));
	}

	public Comment(Configuration config, Mode mode) {
		super(config);
		this.mode = mode;
	}

	protected class Display extends NewArticleDisplay {
		protected Display(Context context) {
			super(context);
		}

		/** The entry commented on. */
		public Entry getEntry() {
			return getEntryFromScopeOrView();
		}

		private boolean canComment() {
			Entry entry = getEntry();
			// Permission is checked against the entry's project, so with no entry the action is
			// never offered.
			return entry != null && context.getSecurityManager().checkPostCommentQ(entry.getTractionId().getProject());
		}

		@Override
		public boolean showForEntries() {
			return canComment();
		}

		@Override
		public int showToolMode() {
			return canComment() ? -1 : 0;
		}

		@Override
		protected String getNewViewType() {
			return "comment";
		}

		@Override
		protected void modifyNormalNewUrl(TractionUrl url) {
			super.modifyNormalNewUrl(url);
			Entry entry = getEntry();
			if (entry != null) {
				// Without a target entry no curentry parameter is added and the URL keeps what the
				// superclass set.
				url.setParameter("curentry", entry.getTractionId().toString());
			}
		}

		@Override
		protected final void modifyNormalGwtActionProperties(GetPutProperty gwtActionProps) {
			super.modifyNormalGwtActionProperties(gwtActionProps);
			// The mode is sent lowercased, so WINDOW becomes "window".
			SimpleProperties.saveString(gwtActionProps, "mode", mode.name().toLowerCase());
			// The reply target is written only when an entry exists, because the method below
			// calls getEntry() without a null check.
			if (getEntry() != null) {
				modifyNormalGwtActionPropertiesForReplyTarget(gwtActionProps);
			}
		}

		/** Names the entry replied to in the form's properties. */
		protected void modifyNormalGwtActionPropertiesForReplyTarget(GetPutProperty gwtActionProps) {
			SimpleProperties.saveLong(gwtActionProps, "comment_fqid", getEntry().getTractionId().getFqid());
		}
	}

	@Override
	public ViewActionDisplay createActionDisplay(Context context) {
		return new Display(context);
	}

	@Override
	public ViewActionHandler createActionHandler(Context context) {
		// The handler only forwards the request to the URL of the comment view.
		return new RedirectViewActionHandler(context) {
			@Override
			protected String getRedirectUrl() {
				return getForwardActionToViewUrl("comment").toString();
			}
		};
	}
}
