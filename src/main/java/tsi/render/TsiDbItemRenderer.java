package tsi.render;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.token.TokenContext;
import com.bralatix.sdk.token.TokenRendererSet;
import com.bralatix.sdk.util.TextFormat;

import java.io.IOException;

import org.apache.commons.lang3.StringEscapeUtils;

import tsi.pump.RecatSummary;
import tsi.sdk.Entry_;
import tsi.sdk.JournalRequest_;

/** What an entry's items are rendered with: the request, the entry, the current item and the token renderers. */
public class TsiDbItemRenderer implements TokenContext {
	/** The rendering mode; 3 renders for the full-text index, with the entry's properties. */
	public final int type;
	private final TokenRendererSet tokenRendererSet;
	private final TextFormat outputTextFormat;
	private final RecatSummary recatSummary;
	private JournalRequest_ jreq;
	private Entry_ entry;
	private int itemId;

	public TsiDbItemRenderer(int type, TokenRendererSet tokenRendererSet, TextFormat outputTextFormat, RecatSummary recatSummary) {
		this.type = type;
		this.tokenRendererSet = tokenRendererSet;
		this.outputTextFormat = outputTextFormat;
		this.recatSummary = recatSummary;
	}

	public void setJournalRequestIfUnset(JournalRequest_ jreq) {
		if (this.jreq == null) {
			this.jreq = jreq;
		}
	}

	public CJournalRequest getJournalRequest() {
		return this.jreq;
	}

	public Context getContext() {
		return this.jreq == null ? null : this.jreq.getContext();
	}

	public void setEntry(Entry_ entry) {
		this.entry = entry;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/** Whether the full-text rendering of the entry's properties tells that the entry has sections. */
	public boolean wantsEntryHasSectionsText() {
		return this.type == 3;
	}

	/** The label changes of the reclassification entry being rendered, or null. */
	public RecatSummary getRecatSummary() {
		return this.recatSummary;
	}

	public TextFormat getOutputTextFormat() {
		return this.outputTextFormat;
	}

	public TokenRendererSet getTokenRendererSet() {
		return this.tokenRendererSet;
	}

	@Override
	public Appendable applyOutputTextFormat(Appendable out) {
		if (this.outputTextFormat != TextFormat.HTML) {
			return out;
		}
		return new Appendable() {
			@Override
			public Appendable append(CharSequence s) throws IOException {
				out.append(StringEscapeUtils.escapeHtml4(String.valueOf(s)));
				return this;
			}

			@Override
			public Appendable append(CharSequence s, int start, int end) throws IOException {
				return append(String.valueOf(s).subSequence(start, end));
			}

			@Override
			public Appendable append(char c) throws IOException {
				return append(String.valueOf(c));
			}
		};
	}
}
