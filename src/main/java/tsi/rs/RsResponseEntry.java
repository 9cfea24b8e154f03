package tsi.rs;

import java.util.Collection;

import tsi.view.URLspec;

/** What an unambiguous expression names: its labels (value is the first), entries (object is the first) and the URL it leads to. */
public final class RsResponseEntry {
	public RsProjectTypeValue value;
	public Collection<RsProjectTypeValue> values;
	public Collection<?> misc;
	public RsProjectEntryID object;
	public URLspec urlspec;
}
