package core.traction.journal.atom;

import com.bralatix.sdk.TractionId;

/** The id of an entry: its project's id in the high 32 bits of the FQID, its number in the low. */
public class TractionId_ implements TractionId {
	private final long fqid;
	private final String name;
	private final int item;

	public TractionId_(long fqid, String name) {
		this(fqid, name, 0);
	}

	/** The id of item number item (0 for the entry itself), named like "Sales1.2". */
	public TractionId_(long fqid, String name, int item) {
		this.fqid = fqid;
		this.name = name;
		this.item = item;
	}

	public TractionId_ forItem(int number) {
		return new TractionId_(this.fqid, this.name + "." + number, number);
	}

	public static long fqid(int projectId, int number) {
		return (long) projectId << 32 | number;
	}

	public long fqid() {
		return this.fqid;
	}

	@Override
	public long getFqid() {
		return this.fqid;
	}

	public int getProjectId() {
		return (int) (this.fqid >>> 32);
	}

	public int getNumber() {
		return (int) this.fqid;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Project_ getProject() {
		return core.traction.Engine.atoms.getProject(getProjectId());
	}

	@Override
	public boolean isValid() {
		return getProjectId() > 0 && getNumber() > 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TractionId_ t && t.fqid == this.fqid && t.item == this.item;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(this.fqid) + this.item;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public int getEntry() {
		return getNumber();
	}

	@Override
	public int getId() {
		return this.item;
	}

	/** Ids here name no versions, so this id. */
	@Override
	public TractionId_ getOriginal() {
		return this;
	}

	@Override
	public TractionId_ removeItem() {
		return this.item == 0 ? this : new TractionId_(this.fqid, this.name.substring(0, this.name.lastIndexOf('.')));
	}

	@Override
	public TractionId_ getItemId(int id) {
		return id == 0 ? removeItem() : removeItem().forItem(id);
	}

	@Override
	public boolean isItem() {
		return this.item != 0;
	}

	@Override
	public int getType() {
		return isItem() ? 1 : 0;
	}
}
