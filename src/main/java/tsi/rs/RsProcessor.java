package tsi.rs;

import com.bralatix.sdk.util.ActiveStatusFilter;

import core.traction.Engine;
import core.traction.journal.atom.Project_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import tsi.view.URLspec;

/**
 * Reads rapid-selector expressions: tokens split by spaces or commas, each an entry ("Sales12", or
 * "12" in the URL's project), a project name, or a label ("name" in the URL's project, "Project:name",
 * "Project:type:name", "::Project:name", or "::*…" for any project; "+" before a label adds it in a label edit
 * list). The flags choose what a token may be; negative flags read a label edit list, of several tokens even in mode 1.
 */
public final class RsProcessor {
	public static final int PROJECTS = 32;
	public static final int LABELS = 256;
	public static final int ENTRIES = 16384;
	private static final Pattern ENTRY = Pattern.compile("([^:\\s]*?)(\\d{1,9})");

	private RsProcessor() {
	}

	/** Mode 1 reads a single token, mode 2 a list. */
	public static RsResponse lookup(String expr, URLspec url, int mode, int flags) throws RsException {
		List<String> texts = expr == null ? List.of()
				: Arrays.stream(expr.trim().split("[\\s,]+")).filter(s -> !s.isEmpty()).toList();
		if (mode == 1 && flags >= 0 && texts.size() > 1) {
			throw new RsUnrecognizedException("A single item expected", true, texts.get(1), expr);
		}
		List<RsToken> tokens = new ArrayList<>();
		List<RsProjectTypeValue> values = new ArrayList<>();
		List<RsProjectEntryID> ids = new ArrayList<>();
		URLspec nav = url.copy();
		for (String t : texts) {
			List<?> meanings = meanings(t, url, flags, expr);
			tokens.add(new RsToken(t, meanings));
			if (meanings.size() == 1) {
				switch (meanings.get(0)) {
					case RsProjectEntryID id -> ids.add(id);
					case RsProjectTypeValue v -> values.add(v);
					default -> nav.setProj((String) meanings.get(0));
				}
			}
		}
		if (!ids.isEmpty()) {
			nav.setProj(ids.get(0).projectName);
			nav.setParam("target", ids.get(0).toString());
		}
		if (!values.isEmpty()) {
			nav.setParam("label", values.stream().map(v -> v.value).collect(Collectors.joining(",")));
		}
		RsResponseEntry r = new RsResponseEntry();
		r.values = values;
		r.value = values.isEmpty() ? null : values.get(0);
		r.misc = ids;
		r.object = ids.isEmpty() ? null : ids.get(0);
		r.urlspec = texts.isEmpty() ? null : nav;
		return new RsResponse(tokens, r);
	}

	private static List<?> meanings(String t, URLspec url, int flags, String expr) throws RsException {
		String proj = "*".equals(url.getProj()) ? null : url.getProj();
		// "+" adds the label in a label edit list; "::project:label" (project possibly quoted) names the project.
		t = t.startsWith("+") ? t.substring(1) : t;
		t = t.startsWith("::") && !t.startsWith("::*") ? t.substring(2).replaceFirst("^\"([^\"]*)\":", "$1:") : t;
		Matcher m = ENTRY.matcher(t);
		if ((flags & ENTRIES) != 0 && m.matches()) {
			String p = m.group(1).isEmpty() ? proj : m.group(1);
			Project_ project = Engine.atoms.getProjectFromIdOrName(p);
			if (p == null || project.isValid()) {
				return List.of(new RsProjectEntryID(p == null ? null : project.getName(), Integer.parseInt(m.group(2))));
			}
		}
		if ((flags & PROJECTS) != 0 && !t.contains(":") && !m.matches() && Engine.atoms.getProjectFromIdOrName(t).isValid()) {
			return List.of(Engine.atoms.getProjectFromIdOrName(t).getName());
		}
		if ((flags & LABELS) == 0) {
			throw new RsUnrecognizedException("Unrecognized", true, t, expr);
		}
		String p = t.startsWith("::*") ? null : t.contains(":") ? t.substring(0, t.indexOf(':')) : proj;
		String rest = t.startsWith("::*") ? t.substring(3) : t.contains(":") ? t.substring(t.indexOf(':') + 1) : t;
		rest = rest.startsWith(":") ? rest.substring(1) : rest;
		p = p != null && p.isEmpty() ? proj : p;
		if (p != null && !p.isEmpty() && !p.equals("*")) {
			Project_ project = Engine.atoms.getProjectFromIdOrName(p);
			if (!project.isValid()) {
				throw new RsUnrecognizedException("No such project", true, t, expr);
			}
			return List.of(new RsProjectTypeValue(project.getName(), rest));
		}
		String name = rest;
		List<RsProjectTypeValue> in = name.contains(":") ? List.of()
				: Engine.atoms.projects(ActiveStatusFilter.ACTIVE).filter(pr -> Engine.atoms.getLabels(pr.getId()).contains(name))
						.map(pr -> new RsProjectTypeValue(pr.getName(), name)).toList();
		return in.isEmpty() ? List.of(new RsProjectTypeValue(null, rest)) : in;
	}
}
