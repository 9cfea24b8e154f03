package com.bralatix.sdk.edit;

import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The user's settings of the instant publisher, the desktop client that writes entries. */
public class PublisherClientSettings {
	private final GetProperty settings;

	public PublisherClientSettings(GetProperty settings) {
		this.settings = settings;
	}

	/** The URL protocol the client is registered under (setting publisher_protocol), or null when it is not used. */
	public String getProtocol() {
		return SimpleProperties.loadTrimmedOrNull(settings, "publisher_protocol");
	}

	/** The client URL that opens a new entry for the server of url, into the project and from the template given (each may be null). */
	public String getNewEntryUrl(CTractionUrl url, Project project, TractionId template) {
		return getProtocol() + ":new?server=" + URLEncoder.encode(url.toString(), StandardCharsets.UTF_8)
				+ (project == null ? "" : "&proj=" + URLEncoder.encode(project.getName(), StandardCharsets.UTF_8))
				+ (template == null ? "" : "&template=" + template.getFqid());
	}
}
