/*
 * Stand-in for the SQL parser library (plsql.*): the kinds of database objects and words the content assist
 * proposes.
 */
package plsql;

/**
 * Kind of a proposal; it also selects the catalog query.
 */
public enum DBObjectType {
	KEY_WORD, MORE, ALIAS, COLUMN, SYSTEM_FUNCTION, DATA_TYPE,
	USER, ROLE, TABLESPACE, HUGE_TABLESPACE, SCHEMA, DIRECTORY, CIPHER, CONTEXT,
	PUBLIC_SYNONYM, SCH_SYNONYM, PUBLIC_DBLINK, SCH_DBLINK,
	TABLE, VIEW, MATERIALIZED_VIEW, INDEX, CONTEXT_INDEX, SEQUENCE, TRIGGER,
	FUNCTION, PROCEDURE, PACKAGE, TYPE, CLASS, DOMAIN
}
