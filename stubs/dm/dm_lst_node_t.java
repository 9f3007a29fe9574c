/*
 * Stand-in for the SQL parser library (dm.*): a node of the linked list used for every SQL list.
 */
package dm;

/**
 * Node of a {@link dm_lst_t}; also the value of a FROM element on the parser stack.
 */
public class dm_lst_node_t {

	public Object data;

	public Object next;

	private Object parentObj;

	public dm_lst_node_t(Object data) {
		this.data = data;
	}

	/**
	 * @return the list or node that owns this node
	 */
	public Object getParentObj() {
		return parentObj;
	}

	public void setParentObj(Object parentObj) {
		this.parentObj = parentObj;
	}

	/**
	 * Makes this node the parent of its data when the data is a tree node or a list.
	 */
	public void adoptData() {
		if (data instanceof OMG) {
			((OMG) data).setParentObj(this);
		} else if (data instanceof dm_lst_t) {
			((dm_lst_t) data).setParentObj(this);
		}
	}
}
