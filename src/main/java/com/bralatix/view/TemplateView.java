package com.bralatix.view;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.sdl.tag.content.UrlEntry;

import java.io.IOException;

/**
 * The view of a template request (?sdl=NAME, or a daemon's template): its main entry is the URL's entry as the tag
 * url.entry reads it, its main file the file of the URL's path as the file view reads it; it writes the template.
 */
public class TemplateView extends FileView {
	private final SdlEvaluator sdl;

	public TemplateView(Context context, SdlEvaluator sdl) {
		super(context);
		this.sdl = sdl;
	}

	@Override
	public Entry getMainEntry() {
		TractionId id = UrlEntry.getEntryId(this.context);
		try {
			return id == null || !id.isValid() ? null : this.context.getJournal().getEntry(id, this.context.getDefaultJournalRequest());
		} catch (JournalException | AuthenticationException e) {
			return null;
		}
	}

	@Override
	public void generate() throws IOException {
		this.sdl.eval(this.context.getResponse().getWriter());
	}
}
