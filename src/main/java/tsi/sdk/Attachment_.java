/*
 * Presents a file on disk as an attachment of a stored entry. Its name, size and MIME type are all
 * read from the file path, and its download URL is the entry's single-entry page with the encoded
 * file name added. The version is always 1 and no icon is given.
 */
package tsi.sdk;

import com.bralatix.sdk.Attachment;
import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrlGenerator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** A file attached to a stored entry; the journal keeps one version of each. */
public record Attachment_(TractionId getTractionId, Path file) implements Attachment {
	@Override
	public String getFilename() {
		return this.file.getFileName().toString();
	}

	/** The entry's page with the file named. */
	@Override
	public String getURL(TractionUrlGenerator urlgen) {
		// URLEncoder uses form encoding, so a space becomes '+'; for example, "my notes.txt" gives
		// "&file=my+notes.txt".
		return urlgen.singleEntry(this.getTractionId) + "&file=" + URLEncoder.encode(getFilename(), StandardCharsets.UTF_8);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public long getByteSize() {
		try {
			// The size is read from the file system on every call, and a missing or unreadable
			// file is rethrown as UncheckedIOException.
			return Files.size(this.file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String getFormattedSize() {
		long n = getByteSize();
		// Below 1024 the exact byte count is shown, below 1 << 20 it is kilobytes and above that
		// megabytes, each to one decimal; for example, 1536 gives "1.5 KB" and 3145728 gives "3.0
		// MB".
		return n < 1024 ? n + " bytes" : n < 1 << 20 ? String.format("%.1f KB", n / 1024.0) : String.format("%.1f MB", n / 1048576.0);
	}

	@Override
	public String getMimetype() {
		String type = URLConnection.guessContentTypeFromName(getFilename());
		// The type is guessed from the file name alone, and a name the guess does not recognise
		// falls back to the generic binary type.
		return type == null ? "application/octet-stream" : type;
	}

	/** The journal keeps no icons for file types. */
	@Override
	public Icon getIcon(CJournalRequest jreq) {
		return null;
	}
}
