package tsi.view;

/** A page-name rename from an old name. */
public class XRefNameRename extends XRefNameOp {
	public final String oldName;

	public XRefNameRename(String oldName, XRefName name) {
		super(name);
		this.oldName = oldName;
	}
}
