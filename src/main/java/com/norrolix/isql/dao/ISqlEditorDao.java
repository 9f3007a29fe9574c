/*
 * Contract for finding database objects by name and reading their definitions.
 */
package com.norrolix.isql.dao;

import com.norrolix.isql.model.DBObject;

import java.util.List;

public interface ISqlEditorDao {

	List<DBObject> getDBObjects(String name);

	String getDBObjectDefinition(DBObject obj);
}
