/*
 * A subclass lists Table and Index descriptions, and create turns each one into SQL text and runs
 * it. Column types and names are spliced into the statements exactly as given.
 */
package mobi.fenririx.common.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Describes a database as tables and indexes, and creates them. A database's spec lists its parts
 * in tables() and indexes().
 */
public abstract class DbSpecAbstract {

    protected abstract Table[] tables();

    protected abstract Index[] indexes();

    /**
     * Creates every table, then every index.
     */
    public void create(SQLiteDatabase db) {
        // Tables come first because an index names its table, which must already exist. execSQL
        // throws on a failing statement, so the tables and indexes after it are not created.
        for (Table table : tables()) {
            db.execSQL(table.createSql());
        }
        for (Index index : indexes()) {
            db.execSQL(index.createSql());
        }
    }

    public static class Col {
        public final String name;
        /**
         * Copied verbatim after the name, so it can carry constraints such as "INTEGER PRIMARY
         * KEY".
         */
        public final String type;

        public Col(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    public static class Table {
        public final String name;
        public final Col[] cols;

        public Table(String name, Col[] cols) {
            this.name = name;
            this.cols = cols;
        }

        /**
         * For example "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, name TEXT)".
         */
        public String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE ").append(name).append(" (");
            // A comma goes before every column but the first. An empty cols array gives "CREATE
            // TABLE t ()", which SQLite rejects.
            for (int i = 0; i < cols.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(cols[i].name).append(' ').append(cols[i].type);
            }
            return sb.append(')').toString();
        }
    }

    public static class Index {
        public final String name;
        public final String table;
        public final String[] cols;

        public Index(String name, String table, String[] cols) {
            this.name = name;
            this.table = table;
            this.cols = cols;
        }

        /**
         * For example name "idx_contacts_name", table "contacts" and cols {"name", "_id"} give
         * "CREATE INDEX idx_contacts_name ON contacts (name, _id)".
         */
        public String createSql() {
            StringBuilder sb = new StringBuilder("CREATE INDEX ").append(name).append(" ON ").append(table).append(" (");
            for (int i = 0; i < cols.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(cols[i]);
            }
            return sb.append(')').toString();
        }
    }
}
