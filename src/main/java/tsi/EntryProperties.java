package tsi;

import com.bralatix.sdk.props.GetPutProperty;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The named properties of a stored entry. */
public final class EntryProperties implements GetPutProperty {
	private final Map<String, String> values = new TreeMap<>();

	@Override
	public synchronized String getProperty(String name) {
		return this.values.get(name);
	}

	@Override
	public synchronized Set<String> getPropertyNames() {
		return Set.copyOf(this.values.keySet());
	}

	@Override
	public synchronized void putProperty(String name, String value) {
		this.values.put(name, value);
	}

	/** Prints the values for the full-text index, one a line; "sections" only when wantsSections says so. */
	public synchronized void printForFulltext(PrintWriter out, BooleanSupplier wantsSections) {
		this.values.forEach((k, v) -> {
			if (!k.equals("sections") || wantsSections.getAsBoolean()) {
				out.println(v);
			}
		});
	}
}
