/*
 * Adapter that lets a CellEditorPanel edit a PivotConfiguration through the reporter's pivot
 * panel. Values arrive through onValueChanged and are passed, together with the controller's
 * available fields, to the inner panel. getValue returns the panel's configuration, and
 * isValueValid reports every value as valid.
 */
package com.prinonex.admin;

import com.prinonex.common.PivotConfiguration;
import com.prinonex.ui.CellEditorPanel;

import java.awt.Component;
import java.util.List;

/**
 * Editor handler for a pivot configuration.
 */
public class PivotConfigPanel implements CellEditorPanel.EditorHandler
{

	/**
	 * Written with its full name because this class has the same simple name.
	 */
	private com.prinonex.reporter.dialogs.PivotConfigPanel pivotPanel;
	private ReportController owner;
	
	public PivotConfigPanel(ReportController p_owner)
	{
		owner = p_owner;
		createPanel();
    }

    //EditorHandler
	public Component getComponent()
    {
	    return pivotPanel.getPanel();
    }

	//EditorHandler
    public void attach(CellEditorPanel p_panel)
    {
    }

	//EditorHandler
    public boolean isValueValid()
    {
	    return true;
    }

    public void setConfiguration(PivotConfiguration config)
    {
    	// A null value is replaced by a new configuration, so the inner panel always receives an
    	// object.
    	if (config == null)
    	{
    		config = new PivotConfiguration();
    	}
 
    	List selectedCols = owner.getAvailableFields();
    	// The same field list is passed for both list arguments.
    	pivotPanel.setConfiguration(config, selectedCols, selectedCols);
    }

	public void createPanel()
    {
		pivotPanel = new com.prinonex.reporter.dialogs.PivotConfigPanel(true);
    }

	// EditorHandler
    public void onValueChanged(Object value)
    {
    	setConfiguration((PivotConfiguration) value);
    }

	// EditorHandler
    public Object getValue()
    {
	    return pivotPanel.getConfiguration();
    }
}
