package tsi.http;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import tsi.io.TsiOutputStream;

/**
 * The response to a request: status, content type and body.
 */
public final class TsiServletResponse {
	private final PrintWriter writer;
	private final TsiOutputStream stream;
	private int status = 200;
	private String contentType = "text/html; charset=UTF-8";
	private final Map<String, String> headers = new LinkedHashMap<>();

	public TsiServletResponse(OutputStream out) {
		this.writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		this.stream = new TsiOutputStream(out);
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

	/** The body as bytes; what the writer holds is written first. */
	public TsiOutputStream getOutputStream() {
		this.writer.flush();
		return this.stream;
	}

	/** Sets a header of the response (other than Content-Type). */
	public void setHeader(String name, String value) {
		this.headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return this.headers;
	}

	/** Answers with a redirect (302) to url. */
	public void sendRedirect(String url) {
		this.status = 302;
		setHeader("Location", url);
	}
}
