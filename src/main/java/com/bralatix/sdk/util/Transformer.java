package com.bralatix.sdk.util;

/** A change applied to text. */
public final class Transformer {
	private static final Transformer INPUT_JOURNAL_POST = new Transformer();

	private Transformer() {
	}

	/** For text posted to the journal. */
	public static Transformer inputJournalPost() {
		return INPUT_JOURNAL_POST;
	}

	/** The text with its line breaks as "\n". */
	public String transform(String text) {
		return text.replace("\r\n", "\n").replace('\r', '\n');
	}
}
