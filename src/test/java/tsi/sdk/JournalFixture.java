/*
 * Setup shared by the sdk tests: load() puts the shipped atoms, journal and meta into the static
 * Engine fields, and the other methods assume it has run. ctx() builds a request as alice that
 * writes to a buffer nobody reads; fqid() maps an entry name to its id, and names() turns an entry
 * iterator into a list of names.
 */
package tsi.sdk;

import com.bralatix.sdk.Entry;

import core.traction.Engine;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tsi.atom.TsiDbAtoms;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.journal.TsiDbMeta;
import tsi.tsiDb;

/** The shipped data/ loaded as the start loads it, and requests on it as alice. */
public final class JournalFixture {
	public static void load() throws Exception {
		Engine.atoms = TsiDbAtoms.load(Path.of("data"));
		Engine.journal = tsiDb.load(Path.of("data"), Engine.atoms);
		Engine.meta = new TsiDbMeta();
	}

	public static Context_ ctx(String url) {
		return new Context_(new TsiServletRequest("test", url, Engine.atoms.getUser("alice"), null),
				new TsiServletResponse(new ByteArrayOutputStream()));
	}

	public static long fqid(String name) {
		return Engine.atoms.getEntryId(name).getFqid();
	}

	public static List<String> names(Iterator<? extends Entry> it) {
		List<String> ret = new ArrayList<>();
		// Consumes the iterator; the names keep its order.
		it.forEachRemaining(e -> ret.add(e.getTractionId().getName()));
		return ret;
	}
}
