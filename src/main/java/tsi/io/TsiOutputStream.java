/*
 * Passes byte ranges straight to the wrapped stream and adds print methods that encode text as
 * UTF-8.
 */
package tsi.io;

import com.bralatix.sdk.TractionOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A response's byte output that also prints text, in UTF-8. */
public class TsiOutputStream extends TractionOutputStream {
	public TsiOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		this.out.write(b, off, len);
	}

	public void print(String s) throws IOException {
		// A null string is printed as the text "null", not rejected.
		write(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
	}

	public void println(String s) throws IOException {
		print(s + "\n");
	}

	public void println() throws IOException {
		print("\n");
	}
}
