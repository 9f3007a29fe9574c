/*
 * Stand-in for the SQL parser library (dm.*): the base of the parse-tree nodes, which knows its parent.
 */
package dm;

/**
 * Base of the parse-tree (npar) nodes. The parent is set when the parent node or list is built.
 */
public class OMG {

	private Object parentObj;

	/**
	 * @return the parent node, list or list node; null at the root
	 */
	public Object getParentObj() {
		return parentObj;
	}

	public void setParentObj(Object parentObj) {
		this.parentObj = parentObj;
	}
}
