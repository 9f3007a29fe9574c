package com.norrolix.isql.editor.assistant;

import com.norrolix.common.persistence.session.Session;

/**
 * The SQL editor as the content assist sees it: the source of the database session it proposes names from.
 */
public interface SqlEditorSub {

	/**
	 * @return the editor's session, null when it has none
	 */
	Session getSession();
}
