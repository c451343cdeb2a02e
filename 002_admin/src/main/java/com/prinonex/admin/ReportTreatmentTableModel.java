/*
 * Shows ReportTreatment records in a read-only five-column table: user, treatment name, and three
 * numeric attributes rendered as labels from separate OptionCatalog lists.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportTreatment;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.OptionCatalog;

public class ReportTreatmentTableModel extends RecordTableModel<ReportTreatment>
{
  /**
   * Header texts are read once when the class loads, and their order matches the column indexes in
   * getValueAt.
   */
  private static final String[] columnNames =
  {
	SMDResourceBundle.getInstance().getString("ReportTreatment.UserName.column"),
	SMDResourceBundle.getInstance().getString("ReportTreatment.Name.column"),
	SMDResourceBundle.getInstance().getString("ReportTreatment.Type.column"),
	SMDResourceBundle.getInstance().getString("ReportTreatment.ApplicationMode.column"),
	SMDResourceBundle.getInstance().getString("ReportTreatment.SharingType.column")
  };
  
  public ReportTreatmentTableModel()
  {
	super(columnNames);
  }

  @Override
  public Object getValueAt(int row, int column)
  {
	ReportTreatment treatment = rows.get(row);
	if (column == 0)
	{
	  return treatment.getUser();
	}
	else if (column == 1)
    {
      return treatment.getTreatmentName();
    }
	else if (column == 2)
    {
      // The numeric code is turned into a string because OptionCatalog looks labels up by string
      // key.
      return OptionCatalog.getLabel("TREATMENT_TYPES", String.valueOf(treatment.getTreatmentType()));
    }
	else if (column == 3)
    {
      // Application mode and sharing type each use their own catalog, so equal codes can show
      // different labels.
      return OptionCatalog.getLabel("TREATMENT_APPLICATION_TYPES", String.valueOf(treatment.getApplicationType()));
    }
	else if (column == 4)
    {
      return OptionCatalog.getLabel("TREATMENT_SHARING_TYPES", String.valueOf(treatment.getSharingType()));
    }
	// Columns outside 0 to 4 yield null.
	return null;
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
	// No cell is ever editable, and this model does not override setValueAt.
	return false;
  }

}
