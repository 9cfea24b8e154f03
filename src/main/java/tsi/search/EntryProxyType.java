/*
 * Maps one entry between three keys: a proxy id through the atoms' entry ids, a URL through the
 * read-only single-entry link, and a search document id through the FQID, the last only for an
 * EntriesSearchEngine. Each claims method asks whether the matching lookup finds an entry, and
 * each lookup gives null when it doesn't.
 */
package tsi.search;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.config.ProxyType;
import com.bralatix.sdk.search.SearchEngine;
import com.bralatix.sdk.props.NativeTypeConversion;

import core.traction.Engine;

import tsi.entry;
import tsi.atom.TsiDbTractionId;
import tsi.view.URLspec;

/**
 * The journal's own entries as proxies: the proxy id is the entry's id (e.g. "Sales2"), its URL the entry's
 * page, and its document id in an EntriesSearchEngine its FQID.
 */
public final class EntryProxyType extends ProxyType {
	public EntryProxyType(Configuration config) {
		super(config);
	}

	private static entry byProxyId(String proxyId) {
		TsiDbTractionId id = Engine.atoms.getEntryId(proxyId);
		// An id the atoms don't recognise, or one whose entry isn't in the journal, gives null.
		return id.isValid() ? Engine.journal.getEntry(id.getFqid()) : null;
	}

	private static entry byDocumentId(SearchEngine engine, String documentId) {
		// A document id that doesn't parse as a long becomes 0; ids from any other engine resolve
		// to nothing.
		return engine instanceof EntriesSearchEngine ? Engine.journal.getEntry(NativeTypeConversion.stringToLong(documentId, 0)) : null;
	}

	@Override
	public boolean claimsProxyId(Context context, String proxyId) {
		return byProxyId(proxyId) != null;
	}

	@Override
	public boolean claimsUrl(Context context, String url) {
		return getProxyIdForUrl(context, url) != null;
	}

	@Override
	public boolean claimsDocumentId(Context context, SearchEngine engine, String documentId) {
		return byDocumentId(engine, documentId) != null;
	}

	@Override
	public String getUrlForProxyId(Context context, String proxyId) {
		entry e = byProxyId(proxyId);
		return e == null ? null : new URLspec(TractionUrlGenerator.getReadOnlyFormAction()).getUrlgen().singleEntry(e.id);
	}

	/** Only the URLs that getUrlForProxyId makes. */
	@Override
	public String getProxyIdForUrl(Context context, String url) {
		String proxyId = new URLspec(url).getParam("curentry");
		// curentry only proposes an id: the URL is rebuilt from it and must equal the given string
		// exactly, so a URL with extra parameters, another order or another encoding is not
		// claimed.
		return proxyId != null && url.equals(getUrlForProxyId(context, proxyId)) ? proxyId : null;
	}

	@Override
	public String getProxyIdForDocumentId(Context context, SearchEngine engine, String documentId) {
		entry e = byDocumentId(engine, documentId);
		return e == null ? null : e.id.toString();
	}

	@Override
	public String getDocumentIdForProxyId(Context context, SearchEngine engine, String proxyId) {
		entry e = engine instanceof EntriesSearchEngine ? byProxyId(proxyId) : null;
		// The document id is the FQID in decimal, which byDocumentId parses back.
		return e == null ? null : Long.toString(e.id.getFqid());
	}
}
