// Stand-in for SAP JCo 2 (com.sap.mw.jco.JCO, not served by any registry): only the members this project calls.
// The record types (Record, ParameterList, Structure, Table, Field, FieldIterator, Function) hold their data in
// memory. There is no RFC protocol here and no SAP system can be reached, so opening a connection (Client.connect,
// getClient, a repository look-up) throws JCO.Exception with key JCO_ERROR_COMMUNICATION.
package com.sap.mw.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JCO {

    // field types as the project reads them: numbers 2, 6, 7, 8, 9, 10; dates 1, 3; others text
    static final int TYPE_STRUCTURE = 17;
    static final int TYPE_TABLE = 99;

    private static final Map<String, String[]> pools = new HashMap<String, String[]>();

    private JCO() {
    }

    public static IRepository createRepository(final String name, final String poolName) {
        return new IRepository() {
            public IFunctionTemplate getFunctionTemplate(final String functionName) {
                // the metadata lives in the SAP system: the look-up needs a connection of the pool
                final Client c = getClient(poolName);
                releaseClient(c);
                // the stand-in holds no function modules of its own
                return null;
            }
        };
    }

    public static Client createClient(final String client, final String user, final String password, final String language,
            final String host, final String systemNumber) {
        return new Client(new String[] { client, user, password, language, host, systemNumber });
    }

    public static void addClientPool(final String poolName, final int maxConnections, final String client, final String user,
            final String password, final String language, final String host, final String systemNumber) {
        synchronized (pools) {
            if (pools.containsKey(poolName)) {
                throw new Exception("JCO_ERROR_RESOURCE", "Pool " + poolName + " already exists");
            }
            pools.put(poolName, new String[] { client, user, password, language, host, systemNumber });
        }
    }

    public static Client getClient(final String poolName) {
        final String[] params;
        synchronized (pools) {
            params = pools.get(poolName);
        }
        if (params == null) {
            throw new Exception("JCO_ERROR_RESOURCE", "Pool " + poolName + " does not exist");
        }
        final Client c = new Client(params);
        c.connect();
        return c;
    }

    public static void releaseClient(final Client client) {
        client.reset();
    }

    public static void removeClientPool(final String poolName) {
        synchronized (pools) {
            pools.remove(poolName);
        }
    }

    /** Error raised by JCo calls; unchecked, as in JCo. */
    public static class Exception extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final String key;

        Exception(final String key, final String message) {
            super(key + ": " + message);
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    /** Byte counters of a client connection. */
    public static class Throughput {
        private long receivedBytes;

        public Throughput() {
        }

        public long getNumReceivedBytes() {
            return this.receivedBytes;
        }
    }

    /** A connection to one SAP system (host, system number, client). */
    public static class Client {
        private final String[] params;
        private Throughput throughput;

        Client(final String[] params) {
            this.params = params;
        }

        public void connect() {
            // params: client, user, password, language, host, system number
            throw new Exception("JCO_ERROR_COMMUNICATION", "Connect to SAP gateway failed: host " + this.params[4] + ", system number "
                    + this.params[5] + ", client " + this.params[0] + " (no SAP system can be reached)");
        }

        /** Closes the connection; none is ever open here. */
        public void reset() {
        }

        /** Runs a function in the SAP system: never possible here, as connect always fails. */
        public void execute(final Function function) {
            throw new Exception("JCO_ERROR_COMMUNICATION", "Client is not connected");
        }

        public void setThroughput(final Throughput throughput) {
            this.throughput = throughput;
        }

        public Throughput getThroughput() {
            return this.throughput;
        }
    }

    /** Named, typed fields; a table holds many rows of them and reads the current row. */
    public static class Record {
        final List<String> names = new ArrayList<String>();
        final List<Integer> types = new ArrayList<Integer>();
        final List<Object[]> rows = new ArrayList<Object[]>();
        int row;

        Record() {
            this.rows.add(new Object[0]);
        }

        /** Adds a field (for a structure or table field the value is the Structure or Table). */
        void addField(final String name, final int type, final Object value) {
            this.names.add(name);
            this.types.add(type);
            for (int i = 0; i < this.rows.size(); i++) {
                final Object[] old = this.rows.get(i);
                final Object[] r = new Object[old.length + 1];
                System.arraycopy(old, 0, r, 0, old.length);
                r[old.length] = value;
                this.rows.set(i, r);
            }
        }

        int indexOf(final String name) {
            final int i = this.names.indexOf(name);
            if (i < 0) {
                throw new Exception("JCO_ERROR_FIELD_NOT_FOUND", "Field " + name + " not a member of record");
            }
            return i;
        }

        Object[] current() {
            if (this.row < 0 || this.row >= this.rows.size()) {
                throw new Exception("JCO_ERROR_CANNOT_GET_ROW", "No current row");
            }
            return this.rows.get(this.row);
        }

        public FieldIterator fields() {
            return new FieldIterator(this);
        }

        public String getString(final String name) {
            final Object v = current()[indexOf(name)];
            return v == null ? null : v.toString();
        }

        public int getInt(final String name) {
            final Object v = current()[indexOf(name)];
            if (v instanceof Number) {
                return ((Number) v).intValue();
            }
            return v == null || v.toString().trim().length() == 0 ? 0 : Integer.parseInt(v.toString().trim());
        }

        public void setValue(final String value, final String name) {
            current()[indexOf(name)] = value;
        }

        public void setValue(final int value, final String name) {
            current()[indexOf(name)] = Integer.valueOf(value);
        }
    }

    /** Import, export or table parameters of a function. */
    public static class ParameterList extends Record {

        ParameterList() {
        }

        public Table getTable(final String name) {
            return (Table) current()[indexOf(name)];
        }

        public Structure getStructure(final String name) {
            return (Structure) current()[indexOf(name)];
        }
    }

    public static class Structure extends Record {

        Structure() {
        }
    }

    /** Rows of fields with a row cursor; starts with no rows. */
    public static class Table extends Record {

        Table() {
            this.rows.clear();
        }

        public void appendRow() {
            this.rows.add(new Object[this.names.size()]);
            this.row = this.rows.size() - 1;
        }

        public boolean nextRow() {
            if (this.row + 1 < this.rows.size()) {
                this.row++;
                return true;
            }
            return false;
        }

        public boolean isEmpty() {
            return this.rows.isEmpty();
        }

        public int getNumRows() {
            return this.rows.size();
        }
    }

    public static class FieldIterator {
        private final Record record;
        private int next;

        FieldIterator(final Record record) {
            this.record = record;
        }

        public boolean hasMoreElements() {
            return this.next < this.record.names.size();
        }

        public Field nextField() {
            if (!hasMoreElements()) {
                throw new Exception("JCO_ERROR_FIELD_NOT_FOUND", "No more fields");
            }
            return new Field(this.record, this.next++);
        }
    }

    /** One field of a record, read in the record's current row. */
    public static class Field {
        private final Record record;
        private final int index;

        Field(final Record record, final int index) {
            this.record = record;
            this.index = index;
        }

        public String getName() {
            return this.record.names.get(this.index);
        }

        public Object getValue() {
            return this.record.current()[this.index];
        }

        public int getType() {
            return this.record.types.get(this.index);
        }

        public boolean isStructure() {
            return getType() == TYPE_STRUCTURE;
        }

        public boolean isTable() {
            return getType() == TYPE_TABLE;
        }

        public Structure getStructure() {
            return (Structure) getValue();
        }

        public Table getTable() {
            return (Table) getValue();
        }
    }

    /** One call of an RFC function module with its parameter lists. */
    public static class Function {
        private final ParameterList importList = new ParameterList();
        private final ParameterList exportList = new ParameterList();
        private final ParameterList tableList = new ParameterList();

        Function() {
        }

        public ParameterList getImportParameterList() {
            return this.importList;
        }

        public ParameterList getExportParameterList() {
            return this.exportList;
        }

        public ParameterList getTableParameterList() {
            return this.tableList;
        }
    }
}
