/*
 * Presents a list of DataSource records as a read-only five-column table of type, identifier,
 * driver, URL and user, with localized headers. getValueAt turns the stored numeric type into a
 * display label through the DATASOURCE_TYPES pair lookup. setValueAt runs that lookup in reverse
 * to store the number back, and flags the record modified.
 */
package com.prinonex.admin;

import com.prinonex.common.DataSource;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

/**
 * Table model to display data sources.
 *
 */
public class DataSourceTableModel extends RecordTableModel<DataSource>
{
  private static final long serialVersionUID = 350105L;
  /**
   * Header texts are read from the resource bundle once, when the class loads, and their order
   * must match the column indexes used in getValueAt and setValueAt.
   */
  private static final String[] columnNames =
  {
    SMDResourceBundle.getInstance().getString("DataSource.type.column"),
    SMDResourceBundle.getInstance().getString("DataSource.identifier.column"),
    SMDResourceBundle.getInstance().getString("DataSource.driver.column"),
    SMDResourceBundle.getInstance().getString("DataSource.url.column"),
    SMDResourceBundle.getInstance().getString("DataSource.user.column")
  };

  /**
   * Constructor.
   */
  public DataSourceTableModel()
  {
    super(columnNames);
  }

  @Override
  public Object getValueAt(int row, int column)
  {
    // The row indexes straight into the inherited rows list.
    DataSource source = rows.get(row);
    if (column == 0)
    {
      // The int type is turned into text because the pair lookup is keyed by strings, so type 1 is
      // looked up as "1".
      return ReportConstants.lookupPair("DATASOURCE_TYPES", "" + source.getType());
    }
    else if (column == 1)
    {
      return source.getName();
    }
    else if (column == 2)
    {
      // The code is rebuilt by taking this row's column-0 label and mapping it back, so the checks
      // below compare code strings such as "2".
      String type = ReportConstants.lookupPairAlt("DATASOURCE_TYPES", Utils.getString(getValueAt(row, 0)));
      // no driver is shown for types 2, 3 and 4
      if (String.valueOf(2).equals(type)
        || String.valueOf(3).equals(type)
        || String.valueOf(4).equals(type))
      {
        return null;
      }
      else
      {
        return source.getDriver();
      }
    }
    else if (column == 3)
    {
      return source.getUrl();
    }
    else if (column == 4)
    {
      return source.getUser();
    }
    // Any column outside 0 to 4 yields null.
    return null;
  }

  @Override
  public void setValueAt(Object value, int row, int column)
  {
    DataSource source = rows.get(row);
    // The flag is set before the column is checked, so even an unknown column index marks the
    // record modified.
    source.setModified(true);
    if (column == 0)
    {
      // The value is treated as a type label and reverse-mapped to its code; Integer.parseInt
      // throws NumberFormatException if that lookup does not give a decimal string.
      source.setType(Integer.parseInt(ReportConstants.lookupPairAlt("DATASOURCE_TYPES", Utils.getString(value))));
    }
    else if (column == 1)
    {
      source.setName(Utils.getString(value));
    }
    else if (column == 2)
    {
      source.setDriver(Utils.getString(value));
    }
    else if (column == 3)
    {
      source.setUrl(Utils.getString(value));
    }
    else if (column == 4)
    {
      source.setUser(Utils.getString(value));
    }
  }

  /**
   * Read-only.
   *
   * @param i Row Index
   * @param j Column Index
   *
   * @return false
   */
  @Override
  public boolean isCellEditable(int i, int j)
  {
    // Since no cell is editable, a JTable never starts an edit here, so setValueAt takes effect
    // only when it is called directly.
    return false;
  }
}
