/*
 * Stand-in for the database server's SYS data dictionary and its catalog functions (CURRENT_SCHID, TABLEDEF,
 * indexdef, SF_* …): installs catalog.sql into the embedded H2 database, fills its catalog tables from H2's
 * INFORMATION_SCHEMA when they are read after a change, and holds the static methods its CREATE ALIAS
 * statements name, which read INFORMATION_SCHEMA at the moment of the call.
 */
package dm.jdbc.driver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

/**
 * The SYS schema of catalog tables, views and functions over H2's INFORMATION_SCHEMA.
 */
public final class Catalog {

    private static final String SCRIPT = "catalog.sql"; //$NON-NLS-1$

    /**
     * The line of catalog.sql that starts the statements of a refresh.
     */
    private static final String REFRESH = "\n-- refresh\n"; //$NON-NLS-1$

    private Catalog() {
    }

    /**
     * Per database URL: what is known of its catalog tables.
     */
    private static final Map<String, State> STATES = new HashMap<String, State>();

    /**
     * The catalog tables of one database.
     */
    private static final class State {
        /**
         * Statements run so far that may have changed what the catalog shows.
         */
        long changes = 1;

        /**
         * The value of changes at the last refresh, and the user it ran as.
         */
        long refreshed;

        String user;
    }

    /**
     * The text of catalog.sql.
     */
    private static String script;

    /**
     * Creates the SYS schema unless the database already holds the one of this catalog.sql (its text's
     * checksum is kept as the schema's comment), and puts SYS on the connection's schema search path.
     * @param conn a new H2 connection
     * @throws SQLException when a statement fails
     */
    static void install(Connection conn) throws SQLException {
        String text = script();
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        String version = "catalog " + Long.toHexString(crc.getValue()); //$NON-NLS-1$
        synchronized (Catalog.class) {
            if (!version.equals(query(conn, "SELECT REMARKS FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SYS'"))) { //$NON-NLS-1$
                try (Statement st = conn.createStatement()) {
                    st.execute("DROP SCHEMA IF EXISTS SYS CASCADE"); //$NON-NLS-1$
                    execute(st, text.substring(0, text.indexOf(REFRESH)));
                    st.execute("COMMENT ON SCHEMA SYS IS '" + version + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        try (Statement st = conn.createStatement()) {
            st.execute("SET SCHEMA_SEARCH_PATH SYS"); //$NON-NLS-1$
        }
    }

    private static State state(String url) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(url, k -> new State());
        }
    }

    /**
     * Notes that a statement run on the database may have changed what the catalog shows.
     * @param url the H2 URL of the database
     */
    static void changed(String url) {
        State state = state(url);
        synchronized (state) {
            state.changes++;
        }
    }

    /**
     * Fills the catalog tables anew from INFORMATION_SCHEMA, on a connection of their own that commits at
     * once, unless nothing changed since the last refresh for the same user (a refresh shows what its user
     * may see).
     * @param url the H2 URL of the database
     * @param login user and password
     * @throws SQLException when a statement fails
     */
    static void refresh(String url, Properties login) throws SQLException {
        State state = state(url);
        String user = login.getProperty("user", ""); //$NON-NLS-1$ //$NON-NLS-2$
        synchronized (state) {
            if (state.refreshed == state.changes && user.equals(state.user)) {
                return;
            }
            long changes = state.changes;
            String text = script();
            try (Connection conn = org.h2.Driver.load().connect(url, login); Statement st = conn.createStatement()) {
                conn.setAutoCommit(false);
                execute(st, text.substring(text.indexOf(REFRESH)));
                conn.commit();
            }
            state.refreshed = changes;
            state.user = user;
        }
    }

    /**
     * Runs the statements of a part of catalog.sql.
     */
    private static void execute(Statement st, String part) throws SQLException {
        for (String sql : part.split(";[ \t]*\r?\n")) { //$NON-NLS-1$
            if (sql.replaceAll("(?m)^--.*$", "").trim().length() > 0) { //$NON-NLS-1$ //$NON-NLS-2$
                st.execute(sql);
            }
        }
    }

    private static synchronized String script() throws SQLException {
        if (script != null) {
            return script;
        }
        try (InputStream in = Catalog.class.getResourceAsStream(SCRIPT)) {
            if (in == null) {
                throw new SQLException("Missing resource " + SCRIPT); //$NON-NLS-1$
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            script = out.toString(StandardCharsets.UTF_8);
            return script;
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }

    /**
     * The first column of the first row of a query, or null.
     */
    private static String query(Connection conn, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    // ---- functions named by catalog.sql ----

    /**
     * OBJ_ID(kind, schema, name): the object id, a positive 31-bit checksum of the kind letter and the
     * qualified name, so the same object has the same id at any later moment. Null when the name is null.
     */
    public static Integer objId(String kind, String schema, String name) {
        if (name == null) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update((kind + '\0' + (schema == null ? "" : schema) + '\0' + name).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        int id = (int) (crc.getValue() & 0x7FFFFFFF);
        return id == 0 ? 1 : id;
    }

    /**
     * CURRENT_SCHID(): the id of the current schema.
     */
    public static int currentSchId(Connection conn) throws SQLException {
        return objId("S", null, conn.getSchema()); //$NON-NLS-1$
    }

    /**
     * UID(): the id of the current user.
     */
    public static int uid(Connection conn) throws SQLException {
        return objId("U", null, conn.getMetaData().getUserName()); //$NON-NLS-1$
    }

    /**
     * CURRENT_USERTYPE(): 1 for an administrator, otherwise 0 (read only by SF_CHECK_PRIV_OPT).
     */
    public static int currentUserType(Connection conn) throws SQLException {
        return "TRUE".equals(query(conn, "SELECT IS_ADMIN FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = CURRENT_USER")) ? 1 : 0; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * SF_CHECK_PRIV_OPT(uid, usertype, objid, ownerid, ownerinfo1, objid): 1, since H2's INFORMATION_SCHEMA,
     * and so SYSOBJECTS, shows a user only the objects the user may access.
     */
    public static int checkPrivOpt(int uid, int userType, int objId, int ownerId, int ownerInfo1, int objId2) {
        return 1;
    }

    /**
     * TABLEDEF(schema, table): the CREATE TABLE and ALTER TABLE … ADD CONSTRAINT statements of H2's SCRIPT,
     * without the comments (they are read from the comment tables).
     */
    public static String tableDef(Connection conn, String schema, String table) throws SQLException {
        StringBuilder ddl = new StringBuilder();
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SCRIPT NODATA NOPASSWORDS NOSETTINGS TABLE " + quote(schema) + '.' + quote(table))) { //$NON-NLS-1$
            while (rs.next()) {
                String line = rs.getString(1);
                if (line.startsWith("ALTER TABLE ") || line.matches("(?s)CREATE [A-Z ]*TABLE .*")) { //$NON-NLS-1$ //$NON-NLS-2$
                    ddl.append(ddl.length() > 0 ? "\n" : "").append(line.replaceAll(" COMMENT '([^']|'')*'", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
            }
        }
        return ddl.toString();
    }

    /**
     * VIEWDEF(schema, view): the view's CREATE VIEW text.
     */
    public static String viewDef(Connection conn, String schema, String view) throws SQLException {
        return query(conn, "SELECT 'CREATE VIEW ' || QUOTE_IDENT(TABLE_SCHEMA) || '.' || QUOTE_IDENT(TABLE_NAME) || ' AS' || CHAR(10) " //$NON-NLS-1$
                + "|| VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, view); //$NON-NLS-1$
    }

    /**
     * SEQDEF(id, flag): CREATE SEQUENCE text of the sequence with that id, or null.
     */
    public static String seqDef(Connection conn, int id, int flag) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT SEQUENCE_SCHEMA, SEQUENCE_NAME, START_VALUE, INCREMENT, MINIMUM_VALUE, " //$NON-NLS-1$
                + "MAXIMUM_VALUE, CACHE, CYCLE_OPTION FROM INFORMATION_SCHEMA.SEQUENCES WHERE SYS.OBJ_ID('Q', SEQUENCE_SCHEMA, SEQUENCE_NAME) = ?")) { //$NON-NLS-1$
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                return "CREATE SEQUENCE " + quote(rs.getString(1)) + '.' + quote(rs.getString(2)) + " START WITH " + rs.getLong(3) //$NON-NLS-1$ //$NON-NLS-2$
                        + " INCREMENT BY " + rs.getLong(4) + " MINVALUE " + rs.getLong(5) + " MAXVALUE " + rs.getLong(6) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + " CACHE " + rs.getLong(7) + ("YES".equals(rs.getString(8)) ? " CYCLE;" : " NO CYCLE;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
        }
    }

    /**
     * indexdef(id, flag): CREATE INDEX text of the index with that id (its key columns in key order), or null.
     */
    public static String indexDef(Connection conn, int id, int flag) throws SQLException {
        StringBuilder ddl = null;
        try (PreparedStatement ps = conn.prepareStatement("SELECT I.INDEX_SCHEMA, I.INDEX_NAME, I.TABLE_SCHEMA, I.TABLE_NAME, I.INDEX_TYPE_NAME, " //$NON-NLS-1$
                + "K.COLUMN_NAME, K.ORDERING_SPECIFICATION FROM INFORMATION_SCHEMA.INDEXES I JOIN INFORMATION_SCHEMA.INDEX_COLUMNS K " //$NON-NLS-1$
                + "ON K.INDEX_SCHEMA = I.INDEX_SCHEMA AND K.INDEX_NAME = I.INDEX_NAME " //$NON-NLS-1$
                + "WHERE SYS.OBJ_ID('I', I.INDEX_SCHEMA, I.INDEX_NAME) = ? ORDER BY K.ORDINAL_POSITION")) { //$NON-NLS-1$
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (ddl == null) {
                        String type = rs.getString(5);
                        ddl = new StringBuilder("CREATE ").append(type.contains("UNIQUE") || type.contains("PRIMARY") ? "UNIQUE " : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                                .append("INDEX ").append(quote(rs.getString(1))).append('.').append(quote(rs.getString(2))).append(" ON ") //$NON-NLS-1$ //$NON-NLS-2$
                                .append(quote(rs.getString(3))).append('.').append(quote(rs.getString(4))).append('(');
                    } else {
                        ddl.append(", "); //$NON-NLS-1$
                    }
                    ddl.append(quote(rs.getString(6))).append(' ').append(rs.getString(7));
                }
            }
        }
        return ddl == null ? null : ddl.append(");").toString(); //$NON-NLS-1$
    }

    /**
     * CONTEXT_INDEX_DEF(id, flag): null; H2 has no full-text index objects.
     */
    public static String contextIndexDef(int id, int flag) {
        return null;
    }

    /**
     * SYNONYMDEF(schema, name, notPublic, showSchema): CREATE SYNONYM text, or null. H2 has no public
     * synonyms, so notPublic 0 finds none.
     */
    public static String synonymDef(Connection conn, String schema, String name, int notPublic, int showSchema) throws SQLException {
        if (notPublic == 0) {
            return null;
        }
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT SYNONYM_FOR_SCHEMA, SYNONYM_FOR FROM INFORMATION_SCHEMA.SYNONYMS WHERE SYNONYM_SCHEMA = ? AND SYNONYM_NAME = ?")) { //$NON-NLS-1$
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                return "CREATE SYNONYM " + (showSchema == 1 ? quote(schema) + '.' : "") + quote(name) + " FOR " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + quote(rs.getString(1)) + '.' + quote(rs.getString(2)) + ';';
            }
        }
    }

    /**
     * SF_COL_IS_IDX_KEY(keynum, keyinfo, colid): 1 when the column is one of the index's key columns.
     */
    public static int colIsIdxKey(int keyNum, String keyInfo, int colId) {
        return indexKeySeq(keyNum, keyInfo, colId) > 0 ? 1 : 0;
    }

    /**
     * SF_GET_INDEX_KEY_SEQ(keynum, keyinfo, colid): the column's 1-based position in the key, 0 when absent.
     */
    public static int indexKeySeq(int keyNum, String keyInfo, int colId) {
        if (keyInfo != null) {
            String[] ids = keyInfo.split(","); //$NON-NLS-1$
            for (int i = 0; i < ids.length && i < keyNum; i++) {
                if (ids[i].equals(String.valueOf(colId))) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * SF_GET_UPD_RULE(faction): the update rule as a DatabaseMetaData.importedKey* code.
     */
    public static int updRule(String faction) {
        return rule(faction, 0);
    }

    /**
     * SF_GET_DEL_RULE(faction): the delete rule as a DatabaseMetaData.importedKey* code.
     */
    public static int delRule(String faction) {
        return rule(faction, 1);
    }

    private static int rule(String faction, int part) {
        String[] rules = faction == null ? new String[0] : faction.split(","); //$NON-NLS-1$
        switch (rules.length > part ? rules[part] : "") { //$NON-NLS-1$
        case "CASCADE": //$NON-NLS-1$
            return 0;
        case "SET NULL": //$NON-NLS-1$
            return 2;
        case "SET DEFAULT": //$NON-NLS-1$
            return 4;
        case "NO ACTION": //$NON-NLS-1$
            return 3;
        default:
            return 1;
        }
    }

    /**
     * SF_GET_COLUMN_SIZE(type, length, scale): the length.
     */
    public static Integer columnSize(String type, Integer length, Integer scale) {
        return length;
    }

    /**
     * SF_SYNON_INFO6_GET_OBJ_NAME(info6, part): the target schema (part 1) or object (part 2) of a synonym.
     */
    public static String synonymTarget(byte[] info6, int part) {
        if (info6 == null) {
            return null;
        }
        String[] target = new String(info6, StandardCharsets.UTF_8).split("\0", 2); //$NON-NLS-1$
        return target.length > part - 1 ? target[part - 1] : null;
    }

    /**
     * bintochar(bytes): the bytes as UTF-8 text.
     */
    public static String binToChar(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * sf_get_unicode_flag(): 1, the UTF-8 character set H2 stores text in.
     */
    public static int unicodeFlag() {
        return 1;
    }

    /**
     * SF_DBLINK_GET_LOGNAME / SF_DBLINK_GET_CONSTR(schema, link, public): null; H2 has no database links.
     */
    public static String dblinkInfo(String schema, String link, int isPublic) {
        return null;
    }
}
