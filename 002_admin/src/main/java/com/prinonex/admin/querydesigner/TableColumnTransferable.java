/*
 * Carries a table name and a column name through a Swing data transfer, such as drag and drop. It
 * offers a single flavor, and for that flavor getTransferData hands back this object itself, so
 * the receiver reads both names from the same instance.
 */
package com.prinonex.admin.querydesigner;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

/**
 * A transferable that carries a table name and a column name
 */
public class TableColumnTransferable implements Transferable, Serializable
{
    private static final long serialVersionUID = 6162544207513199639L;
    /**
     * Built with DataFlavor(Class, String), so it is a serialized Java object flavor whose
     * representation class is QueryTableFrame.
     */
    public static final DataFlavor COLUMN_FLAVOR = new DataFlavor(QueryTableFrame.class, "Table Column Information");
    private static final DataFlavor[] FLAVORS = { COLUMN_FLAVOR };

    private String tableName;
    private String columnName;
    
    public String getColumnName()
    {
        return columnName;
    }
    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }
    public String getTableName()
    {
        return tableName;
    }
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavor.equals(COLUMN_FLAVOR);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,
            IOException
    {
        // Returns the transferable itself rather than a copy, and any other flavor throws.
        if (flavor.equals(COLUMN_FLAVOR)) return this;
        
        throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        // Returns a copy so callers cannot change the shared flavor array.
        return FLAVORS == null ? null : FLAVORS.clone();
    }
}
