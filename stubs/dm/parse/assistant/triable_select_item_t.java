/*
 * Stand-in for the SQL parser library (dm.*): the select item the content assist planted its placeholder
 * column in.
 */
package dm.parse.assistant;

/**
 * Holds the select item whose expression is the placeholder column QWEASDZXC.
 */
public class triable_select_item_t {

	public Object select_item;

	public triable_select_item_t(Object select_item) {
		this.select_item = select_item;
	}

	@Override
	public String toString() {
		return "triable_select_item_t[" + select_item + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
