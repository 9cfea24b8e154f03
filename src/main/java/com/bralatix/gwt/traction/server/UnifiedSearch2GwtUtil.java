package com.bralatix.gwt.traction.server;

import com.bralatix.gwt.traction.client.EntryDetails;
import com.bralatix.gwt.traction.client.rpc.query.AbstractEntryQueryOptions;
import com.bralatix.gwt.traction.client.rpc.query.AbstractEntryQueryParameters;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.search.unified.UnifiedSearchResult;

import java.util.function.Function;

/** Turns found entries into what the client shows. */
public final class UnifiedSearch2GwtUtil {
	private UnifiedSearch2GwtUtil() {
	}

	/** Each result's entry through factory, with its score and, if a template is named, that template's output for it (variable "entry"). */
	public static <T extends EntryDetails, Q extends AbstractEntryQueryParameters<T, O>, O extends AbstractEntryQueryOptions<T>> Function<UnifiedSearchResult<? extends Entry>, T> entrySearchResult2EntryDetails(
			EntryQueryParametersToUnifiedSearchQueryAdapter<T, Q, O> query, Function<Entry, T> factory, String customResultDisplaySdlTemplate) {
		return result -> {
			T details = factory.apply(result.getObject());
			details.score = result.getScore();
			if (customResultDisplaySdlTemplate != null) {
				Context ctx = query.getContext();
				SdlEvaluator ev = ctx.getSdlFactory().createSdlEvaluator(ctx, customResultDisplaySdlTemplate);
				ev.setVariable("entry", result.getObject());
				details.customDisplay = ev.eval();
			}
			return details;
		};
	}
}
