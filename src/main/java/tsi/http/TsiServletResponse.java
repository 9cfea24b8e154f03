package tsi.http;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * The response to a request: status, content type and body.
 */
public final class TsiServletResponse {
	private final PrintWriter writer;
	private int status = 200;
	private String contentType = "text/html; charset=UTF-8";

	public TsiServletResponse(OutputStream out) {
		this.writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public PrintWriter getWriter() {
		return this.writer;
	}
}
