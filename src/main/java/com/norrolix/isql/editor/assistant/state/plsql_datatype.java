package com.norrolix.isql.editor.assistant.state;

/**
 * PL/SQL declarations offer the data types, domains, packages, classes and types of {@link datatype}.
 */
public class plsql_datatype extends datatype {
}
