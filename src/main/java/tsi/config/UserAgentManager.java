/*
 * Loads the user-agent configurations at construction and compiles their patterns into a list in
 * priority order. Matching a request walks that list until a pattern is found in the header. An
 * agent without a pattern can be returned only as the fallback, when its name is _default.
 */
package tsi.config;

import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.UserAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import tsi.http.TsiServletRequest;

/**
 * The user agents of the "useragents" folder. A request gets the highest-priority one whose
 * "pattern" (a regular expression) is found in its User-Agent header, else "_default".
 */
public final class UserAgentManager extends AbstractConfiguredElementFactory {
	private static final String USER_AGENTS_DIR = "useragents";
	public static final String DEFAULT_USER_AGENT = "_default";

	public static UserAgentManager createInstance(String configDirectoryPath) {
		return new UserAgentManager(configDirectoryPath);
	}

	private final Map<String, UserAgent> name2agent = new HashMap<>();
	private final Map<Pattern, UserAgent> pattern2agent = new LinkedHashMap<>();

	private UserAgentManager(String configDirectoryPath) {
		super(configDirectoryPath);
		initLoader().createConfiguredObjects(configDirectoryPath + File.separator + USER_AGENTS_DIR, UserAgent.class,
				UserAgent.class, this.name2agent);
		List<UserAgent> agents = new ArrayList<>(this.name2agent.values());
		// The LinkedHashMap keeps insertion order, which is the order getUserAgent tries the
		// patterns; the sort is stable, so agents of equal priority keep the HashMap's arbitrary
		// order.
		agents.sort(ConfiguredElement.getDescendingPriorityOrderComparator());
		for (UserAgent agent : agents) {
			String pattern = agent.getConfiguration().getProperty("pattern");
			if (pattern != null) {
				// An invalid expression throws PatternSyntaxException here, during construction.
				this.pattern2agent.put(Pattern.compile(pattern), agent);
			}
		}
	}

	public UserAgent getUserAgent(TsiServletRequest req) {
		// A missing header becomes the empty string, so only a pattern that can match empty text,
		// such as ".*", selects an agent.
		String header = StringUtils.defaultString(req.getHeader("User-Agent"));
		for (Map.Entry<Pattern, UserAgent> entry : this.pattern2agent.entrySet()) {
			if (entry.getKey().matcher(header).find()) {
				return entry.getValue();
			}
		}
		// Null when no agent is named _default.
		return this.name2agent.get(DEFAULT_USER_AGENT);
	}
}
