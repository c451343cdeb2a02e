/*
 * Maps OpenReportItem records onto a seven-column table: five level columns, an index column and a
 * report column. The level headers come from the Siebel or the default resource keys, depending on
 * the constructor flag. getValueAt and setValueAt route each column to the matching getter or
 * setter of the row's record.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportItem;
import com.prinonex.common.OpenReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

// Table model for the open report mappings
class OpenReportTableModel extends RecordTableModel<OpenReportItem> {

	
	/**
	 * Both header arrays are built once at class load from the resource bundle, and they share the
	 * index and report headers.
	 */
	private static final String [] defaultColumnNames = {
		SMDResourceBundle.getInstance().getString("OpenReport.LVL1.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.LVL2.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.LVL3.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.LVL4.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.LVL5.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.index.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.report.column")};
	
	private static final String [] siebelColumnNames = {
		SMDResourceBundle.getInstance().getString("OpenReport.LVL1_SIEBEL.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.LVL2_SIEBEL.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.LVL3_SIEBEL.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.LVL4_SIEBEL.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.LVL5_SIEBEL.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.index.column"),
		SMDResourceBundle.getInstance().getString("OpenReport.report.column")};
	

	/**
	 * Constructor
	 */
	public OpenReportTableModel(boolean isSiebelParam) {
		super(isSiebelParam ? siebelColumnNames : defaultColumnNames);
	}

	@Override
	public Object getValueAt(int row, int col) {
		OpenReportItem messageRecord = rows.get(row);

		if (col == 0){
			return messageRecord.getLVL1();
		}else if (col == 1){
			return messageRecord.getLVL2();
		}else if (col == 2){
			return messageRecord.getLVL3();
		}else if (col == 3){
			return messageRecord.getLVL4();
		}else if (col == 4){
			return messageRecord.getLVL5();
		}else if (col == 5){
			// The index is served as a string so it matches the string entries of the index combo
			// editor; setValueAt parses it back.
			return String.valueOf(messageRecord.getIndex());
		}else if (col == 6){
			
			// The report is resolved from the stored id the first time the cell is read and cached
			// on the record, so later reads skip the lookup.
			if (messageRecord.getReportItem() == null) {
				messageRecord.setReportItem(AdminMainWindow.getInstance().findReport(messageRecord.getReportId()));
			}
			return messageRecord.getReportItem();
		}
		return null;
	}

	
	@Override
	public void setValueAt(Object value, int row, int col) {
		OpenReportItem messageRecord = rows.get(row);
		// Any write marks the record modified, even for a column outside 0 to 6 that changes
		// nothing.
		messageRecord.setModified(true);

		if (col == 0){
			messageRecord.setLVL1(Utils.getString(value));
		}else if (col == 1){
			messageRecord.setLVL2(Utils.getString(value));
		}else if (col == 2){
			messageRecord.setLVL3(Utils.getString(value));
		}else if (col == 3){
			messageRecord.setLVL4(Utils.getString(value));
		}else if (col == 4){
			messageRecord.setLVL5(Utils.getString(value));
		}else if (col == 5){
			messageRecord.setIndex(Utils.getInt(Utils.getString(value)));
		}else if (col == 6){
			messageRecord.setReportItem((AdminReportItem)value);
		}
	}

}
