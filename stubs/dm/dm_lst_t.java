/*
 * Stand-in for the SQL parser library (dm.*): the linked list used for every SQL list (FROM list, select
 * list, the parts of a qualified name).
 */
package dm;

/**
 * Singly linked list of {@link dm_lst_node_t}.
 */
public class dm_lst_t {

	public Object start;

	public Object end;

	private Object parentObj;

	/**
	 * Prepends a node holding data.
	 * 
	 * @param setParent whether the new node becomes the parent of data
	 */
	public dm_lst_node_t addFirst(Object data, boolean setParent) {
		dm_lst_node_t node = newNode(data, setParent);
		node.next = start;
		start = node;
		if (end == null) {
			end = node;
		}
		return node;
	}

	/**
	 * Appends a node holding data.
	 * 
	 * @param setParent whether the new node becomes the parent of data
	 */
	public dm_lst_node_t addLast(Object data, boolean setParent) {
		dm_lst_node_t node = newNode(data, setParent);
		if (end == null) {
			start = node;
		} else {
			((dm_lst_node_t) end).next = node;
		}
		end = node;
		return node;
	}

	private dm_lst_node_t newNode(Object data, boolean setParent) {
		dm_lst_node_t node = new dm_lst_node_t(data);
		node.setParentObj(this);
		if (setParent) {
			node.adoptData();
		}
		return node;
	}

	/**
	 * @return the owner of the list, e.g. the query of a FROM list
	 */
	public Object getParentObj() {
		return parentObj;
	}

	public void setParentObj(Object parentObj) {
		this.parentObj = parentObj;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (dm_lst_node_t node = (dm_lst_node_t) start; node != null; node = (dm_lst_node_t) node.next) {
			text.append(text.length() > 0 ? ", " : "").append(node.data); //$NON-NLS-1$
		}
		return text.toString();
	}
}
