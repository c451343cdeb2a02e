package com.prinonex.common;

import java.io.Serializable;

/**
 * Base of the records shown and edited as rows of a table (RecordTableModel, RecordEditDialog).
 * A row knows its database key (rowid, null until stored) and whether it was changed since it
 * was loaded, so a save only sends new, modified and deleted rows. The modified flag is not
 * persisted: entities that extend this class map only their own fields.
 */
public abstract class TableRowRecord implements Serializable {

    private static final long serialVersionUID = -2469383404417284385L;

    private boolean modified;

    /**
     * Returns the key of the row in the repository, or null for a row not yet stored.
     */
    public abstract String getRowid();

    /**
     * Sets the key of the row in the repository.
     */
    public abstract void setRowid(String rowid);

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Rows are told apart by the fields of their subclass, which add them to this hash; the
     * modified flag takes no part, so a row keeps its hash when it is edited. Equality stays
     * identity unless a subclass defines it.
     */
    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
