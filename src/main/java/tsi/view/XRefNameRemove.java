package tsi.view;

/** A page-name removal. */
public class XRefNameRemove extends XRefNameOp {
	public XRefNameRemove(XRefName name) {
		super(name);
	}
}
