/*
 * Reads and edits a request URL held in a URLspec and resolves its parameters into journal objects
 * for the request's context. Entry lookups cascade: target, or curentry when target is absent, is
 * tried first, then proj together with rec, and an item parameter narrows the entry down to one
 * item. Setters write straight into the URLspec, so copy is needed to change a URL without
 * affecting this one. toString gives a relative form unless a fully-qualify mode has been set.
 */
package tsi.sdk;

import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.UnrecognizedLabelException;

import core.traction.Engine;
import core.traction.journal.atom.Project_;
import core.traction.journal.atom.TractionId_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import tsi.admin.ServerAdmin;
import tsi.atom.TsiDbTractionId;
import tsi.view.URLspec;

/** A request URL over a URLspec, read in a request's context. */
public final class TractionUrl_ implements TractionUrl {
	private final Context_ ctx;
	private final URLspec urlspec;
	/**
	 * Zero, the default, keeps toString relative. Any other value prefixes a scheme and host.
	 */
	private int fullyQualifyMode;

	public TractionUrl_(Context_ ctx, URLspec urlspec) {
		this.ctx = ctx;
		this.urlspec = urlspec;
	}

	public URLspec getUrlspec() {
		return this.urlspec;
	}

	@Override
	public String getParameter(String name) {
		return this.urlspec.getParam(name);
	}

	@Override
	public String getProperty(String name) {
		return getParameter(name);
	}

	@Override
	public Set<String> getPropertyNames() {
		return this.urlspec.getParamNames();
	}

	@Override
	public void setParameter(String name, String value) {
		this.urlspec.setParam(name, value);
	}

	@Override
	public void setFullyQualifyMode(int mode) {
		this.fullyQualifyMode = mode;
	}

	/** Nothing to do: the URLs made from this one carry all its parameters. */
	@Override
	public void keepParameter(String name) {
	}

	/** Adds the name to the parameter sticky, the list of the parameters that the pages reached from here carry on. */
	@Override
	public void stickParameter(String name) {
		// Names are matched whole against the comma list. With sticky=a,b, the name b leaves it as
		// is, while the name c turns it into a,b,c.
		String sticky = getParameter("sticky");
		if (sticky == null || !List.of(sticky.split(",")).contains(name)) {
			setParameter("sticky", sticky == null ? name : sticky + "," + name);
		}
	}

	@Override
	public String getType() {
		return getParameter("type");
	}

	@Override
	public void setType(String type) {
		setParameter("type", type);
	}

	@Override
	public String getProj() {
		return this.urlspec.getProj();
	}

	@Override
	public String getRec() {
		return getParameter("rec");
	}

	@Override
	public void removeRec() {
		setParameter("rec", null);
	}

	@Override
	public TractionId getEntry() {
		Project_ p = Engine.atoms.getProjectFromIdOrName(getProj());
		String rec = getRec();
		// rec must be one to nine digits, which keeps parseInt within int range. For example,
		// rec=12 in a valid project gives that project's entry 12, and rec=abc gives null.
		return p.isValid() && rec != null && rec.matches("\\d{1,9}")
				? Engine.atoms.getEntryId(TractionId_.fqid(p.getId(), Integer.parseInt(rec))) : null;
	}

	@Override
	public TractionId getTargetId() {
		// target takes priority over curentry.
		String target = getParameter("target") != null ? getParameter("target") : getParameter("curentry");
		TsiDbTractionId id = target == null ? null : Engine.atoms.getEntryId(target);
		// If a target is given but doesn't resolve to a valid id, the result is null rather than
		// the rec entry. Only when there is no target at all does it fall back to getEntry.
		return id != null && id.isValid() ? id : target == null ? getEntry() : null;
	}

	@Override
	public TractionId getCurrentEntry() {
		TractionId target = getTargetId();
		return target != null ? target : getEntry();
	}

	@Override
	public TractionId getCurrentItem() {
		TractionId entry = getCurrentEntry();
		String item = getParameter("item");
		// item goes through the same digit check as rec and is applied only when an entry was
		// found.
		return entry != null && item != null && item.matches("\\d{1,9}") ? ((TractionId_) entry).forItem(Integer.parseInt(item)) : null;
	}

	@Override
	public TractionId getCurrentItemOrEntry() {
		TractionId item = getCurrentItem();
		return item != null ? item : getCurrentEntry();
	}

	@Override
	public Collection<? extends TractionId> getEntriesDisplayed() {
		return RapidSelector_.parseTractionIdsFromRsProjectEntryIdList(this.urlspec, getParameter("entries"));
	}

	@Override
	public Iterable<? extends LabelName> getLabelNames() {
		try {
			return RapidSelector_.parseLabelNames(this.urlspec, getParameter("label"), null);
		} catch (UnrecognizedLabelException e) {
			return List.of();
		}
	}

	@Override
	public Iterable<? extends ReferenceType> getReferenceTypes() {
		List<ReferenceType> ret = new ArrayList<>();
		String spec = getParameter("reftype");
		if (spec != null) {
			Project_ p = Engine.atoms.getProjectFromIdOrName(getProj());
			for (String t : spec.split(",")) {
				try {
					// Each comma-separated name is trimmed and resolved within the URL's project
					// when that project is valid, and with no project otherwise.
					ReferenceType type = new RapidSelector_(this.ctx).parseReferenceType(t.trim(), p.isValid() ? p : null);
					if (type != null) {
						ret.add(type);
					}
				} catch (UnrecognizedLabelException e) {
					// a type the journal doesn't know is left out
				}
			}
		}
		return ret;
	}

	@Override
	public TractionUrlGenerator getUrlGenerator() {
		return new TractionUrlGenerator(this);
	}

	@Override
	public TractionUrl_ copy() {
		return new TractionUrl_(this.ctx, this.urlspec.copy());
	}

	@Override
	public String toString() {
		if (this.fullyQualifyMode != 0) {
			String host = this.ctx.req.getHeader("Host");
			String path = this.urlspec.toString();
			// The Host header wins. Without it, the host is localhost with the port setting, or
			// 8080 if that setting is unset. A slash is added only when the path lacks a leading
			// one.
			return "http://" + (host != null ? host : "localhost:" + ServerAdmin.getServerSettings().getProperty("port", "8080").trim())
					+ (path.startsWith("/") ? "" : "/") + path;
		}
		return this.urlspec.toString();
	}
}
