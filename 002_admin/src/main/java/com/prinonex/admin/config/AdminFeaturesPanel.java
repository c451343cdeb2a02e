/*
 * Shows admin feature settings as a table, with one row per feature and three enabled/disabled
 * columns, and writes them back as integer bit masks. load reads the overridden defaults' admin
 * feature map and splits each stored integer into three flags. It fills the table model and then
 * installs one combo-box editor on the three flag columns. save reverses this: it sums 2, 4 and 8
 * for each row into a new map that replaces the overridden map. keys comes from the system
 * defaults' map while the rows come from the overridden map, so the two sets of names can differ.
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

public class AdminFeaturesPanel extends AbstractDefaultsTablePanel {

    /**
     * Column order is name, admin, developer, power user; indices 1 to 3 must match the flag order
     * used by load and the bit weights used by save.
     */
    private static final String[] columnNames =
        {
            SMDResourceBundle.getInstance().getString("FeatureName.column"),
            SMDResourceBundle.getInstance().getString("admin.column"),
            SMDResourceBundle.getInstance().getString("developer.column"),
            SMDResourceBundle.getInstance().getString("powerUser.column")
        };

    private static final int[] columnWidths2 = {200, 100};

    private int rowIndex;
    private SMDDefaults defaults;


    @Override
    public void load(SMDConfigData configData) {
        SMDDefaults overriden = configData.getOverridenDefaults();
        // Taken from the system defaults, not the overridden ones, so it lists every known feature
        // even when the overridden map holds fewer.
        keys = configData.getSystemDefaults().getAdminFeaturesMap().keySet().toArray(new String[]{});

        String[] choices = new String[]
            {
                SMDResourceBundle.getInstance().getString("EnabledStatus"),
                SMDResourceBundle.getInstance().getString("DisabledStatus")
            };

        // When the overridden map is null, data stays null and setDataVector gets no rows, which
        // DefaultTableModel treats as an empty table.
        Map map = overriden.getAdminFeaturesMap();
        String[][] data = null;
        if (map != null) {
            Object[] tmpKeys = map.keySet().toArray();
            data = new String[tmpKeys.length][columnNames.length];
            for (int i = 0; i < tmpKeys.length; i++) {
                boolean admin = false;
                boolean developer = false;
                boolean powerUser = false;
                data[i][0] = tmpKeys[i].toString();
                // the stored value is a bit mask: 2 = admin, 4 = developer, 8 = power user
                switch ((Integer) map.get(tmpKeys[i])) {
                    // A value not listed here, such as an odd number or anything above 14, matches
                    // no case and leaves all three flags false.
                    case 0:
                        admin = false;
                        developer = false;
                        powerUser = false;
                        break;

                    case 2:
                        admin = true;
                        break;

                    case 4:
                        developer = true;
                        break;

                    // Example: 6 is 2 + 4, so admin and developer are enabled and power user is
                    // not.
                    case 6:
                        admin = true;
                        developer = true;
                        break;

                    case 8:
                        powerUser = true;
                        break;

                    case 10:
                        admin = true;
                        powerUser = true;
                        break;

                    case 12:
                        developer = true;
                        powerUser = true;
                        break;

                    case 14:
                        admin = true;
                        developer = true;
                        powerUser = true;
                        break;
                }

                // formatStatus turns each flag into cell text, and save reads that text back with
                // parseStatus, so the two must stay consistent.
                data[i][1] = formatStatus(admin);
                data[i][2] = formatStatus(developer);
                data[i][3] = formatStatus(powerUser);
            }
        }
        // The model is filled before the editors are set, because setDataVector with column
        // identifiers makes JTable rebuild its columns by default, and that would discard any
        // editors installed earlier.
        tableModel.setDataVector(data, columnNames);
        buildRows();
        createColumnEditor();

        // One editor instance is shared by the three flag columns, and it offers only the two
        // localized status strings.
        DefaultCellEditor choicesEditor = new DefaultCellEditor(new JComboBox(choices));
        table.getColumnModel().getColumn(1).setCellEditor(choicesEditor);
        table.getColumnModel().getColumn(2).setCellEditor(choicesEditor);
        table.getColumnModel().getColumn(3).setCellEditor(choicesEditor);


        DialogUtils.setColumnWidths(table, columnWidths2);

    }

    @Override
    protected void initTableModel() {
        // isCellEditable reads enabled on every call, so toggling it takes effect without
        // rebuilding the model; when it is true, every column, including the name, can be edited.
        tableModel = new DefaultTableModel((Object[][]) null, columnNames) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return (enabled);
            }
        };
    }

    @Override
    protected String getKeyPrefix() {
        return "AdminFeature.";
    }

    @Override
    public void save(SMDConfigData configData) {
        Map newMap = new HashMap();

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            String key = (String) tableModel.getValueAt(i, 0);

            boolean admin = parseStatus((String) tableModel.getValueAt(i, 1));
            boolean developer = parseStatus((String) tableModel.getValueAt(i, 2));
            boolean powerUser = parseStatus((String) tableModel.getValueAt(i, 3));

            // Example: admin and power user enabled gives 2 + 8 = 10, which load maps back to the
            // same two flags.
            int value = (admin ? 1 * 2 : 0) + (developer ? 1 * 4 : 0) + (powerUser ? 1 * 8 : 0);
            // A row with a null or empty name cell is left out of the new map.
            if (!Utils.checkNullEmpty(key) && !Utils.checkNullEmpty(value)) {
                newMap.put(key, String.valueOf(value));
            }
        }
        // The whole overridden map is replaced, and values are stored as strings, so the map ends
        // up holding only the rows currently in the table.
        configData.getOverridenDefaults().setAdminFeaturesMapStr(newMap);
    }

    /**
     * No validation is done here, so this panel never blocks a save.
     */
    public boolean canSave() {
        return true;
    }
}
