/*
 * Shows the reporter features from the overridden defaults as name/status rows and writes the
 * edited statuses back. load turns each Boolean into a localized enabled or disabled string and
 * installs a combo editor offering just those two strings. save parses each status back and stores
 * the map in string form. Cells can be edited only while the inherited enabled flag is true.
 */
package com.prinonex.admin.config;

import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.DefaultTableModel;

/**
 * Panel for creating and editing reporter feature settings.
 */
public class ReporterFeatureComponent extends AbstractDefaultsTablePanel
{
    private static final String[] columnNames = new String[]{
        SMDResourceBundle.getInstance().getString("FeatureName.column"),
        SMDResourceBundle.getInstance().getString("FeatureValue.column")};
    private static final int[] columnWidths3 = new int[]{200, 100};
    private String[][] cellData;
    private int selectedIndex;
    private String[][] displayRows;

    @Override
    public void load(SMDConfigData systemConfig)
    {
        SMDDefaults defaults = systemConfig.getOverridenDefaults();
        // The inherited keys field takes the feature names from the system defaults. Inside the
        // block below, a local keys array shadows it.
        keys = systemConfig.getSystemDefaults().getReporterFeaturesMap().keySet().toArray(new String[0]);
        String[] possibleStatuses = new String[]{
            SMDResourceBundle.getInstance().getString("EnabledStatus"),
            SMDResourceBundle.getInstance().getString("DisabledStatus")};
        Map models = defaults.getReporterFeaturesMap();
        // This local cellData shadows the field of the same name. If the overridden map is null,
        // it stays null and setDataVector leaves the table empty.
        String[][] cellData = null;
        if (models != null)
        {
            Object[] keys = models.keySet().toArray();
            cellData = new String[keys.length][columnNames.length];
            for (int i = 0; i < keys.length; i++)
            {
                cellData[i][0] = keys[i].toString();
                // Each map value is cast to Boolean, so any other value type fails with
                // ClassCastException.
                cellData[i][1] = formatStatus(((Boolean) models.get(keys[i])).booleanValue());
            }
        }
        tableModel.setDataVector(cellData, columnNames);
        buildRows();
        createColumnEditor();
        // Column 1 edits through a combo holding only the two localized status strings, which
        // parseStatus turns back on save.
        DefaultCellEditor effectiveAccess = new DefaultCellEditor(new JComboBox(possibleStatuses));
        table.getColumnModel().getColumn(1).setCellEditor(effectiveAccess);
        DialogUtils.setColumnWidths(table, columnWidths3);
    }
    
    @Override
    protected void initTableModel()
    {
        tableModel = new DefaultTableModel((Object[][]) null, columnNames)
        {
            @Override
            public boolean isCellEditable(int row, int col)
            {
                return enabled;
            }
        };
    }

    @Override
    public void save(SMDConfigData systemConfig)
    {
        Map statuses = new HashMap();
        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            String featureName = (String) tableModel.getValueAt(i, 0);
            String status = (String) tableModel.getValueAt(i, 1);
            // Rows whose name or status is null or empty are skipped and never reach the saved
            // map.
            if (!Utils.checkNullEmpty(featureName) && !Utils.checkNullEmpty(status))
                statuses.put(featureName, String.valueOf(parseStatus(status)));
        }
        systemConfig.getOverridenDefaults().setReporterFeaturesMapStr(statuses);
    }

    @Override
    public boolean canSave()
    {
        return true;
    }

    @Override
    public String getKeyPrefix()
    {
        return "ReporterFeature.";
    }
}
