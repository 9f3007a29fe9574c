/*
 * Stand-in for the SQL parser library (dm.*): what one parse found for the content assist.
 */
package dm.lpca;

import dm.parse.assistant.triable_select_item_t;

/**
 * Parse results for the content assist.
 */
public class lpca_t {

	/**
	 * The select item holding the placeholder column, null when there is none.
	 */
	public triable_select_item_t triable_select_item;

	@Override
	public String toString() {
		return "lpca_t[triable_select_item=" + triable_select_item + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
