/*
 * Edits the map settings of a report's details: provider, zoom, column mappings, map center and
 * waypoint shape, size and color. The constructor builds every control at once, and the caller
 * then feeds data in through loadFromDetails, which converts stored codes into combo entries
 * through ReportConstants lookups. saveToDetails and isModified read the controls back and convert
 * them the other way, so the two directions must stay symmetric or every save will look like a
 * change. setColumnNames must be called before the column mappings editor loads a value for the
 * report's column names to show in its value dropdown, and validateColumnMappings is meant to run
 * before saving.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.MapReportDefinition;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Swing panel whose controls are all created by buildComponents in the constructor; every other
 * method assumes those fields are non-null.
 */
public class MapDefinitionPanel extends com.prinonex.ui.BasePanel {

    /**
     * Combo to choose what map provider to use.
     */
    private com.prinonex.ui.ComboBoxField providerCombo;

    /**
     * Combo to choose the zoom.
     */
    private com.prinonex.ui.ComboBoxField zoomCombo;

    /**
     * Editor for the column mappings.
     */
    private com.prinonex.ui.CellEditorPanel columnMappingsEditor;


    /**
     * Editor for the center.
     */
    private com.prinonex.ui.CellEditorPanel centerEditor;

    /**
     * Column names offered in the value dropdown of the column mappings table; null is allowed and
     * gives an empty dropdown.
     */
    private List<String> columnNames;

    /**
     * Label for choosing the shape of the waypoint.
     */
    private com.prinonex.ui.LocalizedLabel waypointShapeLabel;

    /**
     * Chooser for the waypoint shape.
     */
    private com.prinonex.ui.ComboBoxField waypointShapeCombo;

    /**
     * Label for choosing the size of the waypoint.
     */
    private com.prinonex.ui.LocalizedLabel waypointSizeLabel;

    /**
     * Chooser for the waypoint size.
     */
    private com.prinonex.ui.ComboBoxField waypointSizeCombo;

    /**
     * Label for choosing the color of the waypoint.
     */
    private com.prinonex.ui.LocalizedLabel waypointColorLabel;

    /**
     * Chooser for the waypoint color.
     */
    private com.prinonex.ui.ColorButton waypointColorChooser;


    /**
     * Localized column headers for the mapping tables.
     */
    private static final String[] columnHeaders = {
        SMDResourceBundle.getInstance().getString("MapDefinitionPanel.Field.column"),
        SMDResourceBundle.getInstance().getString("MapDefinitionPanel.Column.column")
    };

    /**
     * Constructor.
     * @param controller the current controller.
     */
    public MapDefinitionPanel(ReportController controller) {
        // The controller argument is not stored or used; the panel only builds its components.
        buildComponents();
    }


    /**
     * Loads the panel with the map definition of the given report details. Nothing is
     * changed if the report details have no map definition.
     * @param details the report details, which contain the map definition.
     */
    public void loadFromDetails(AdminReportDetails details) {
        // A null map definition leaves every control as it was, so values from a previously loaded
        // report can remain on screen.
        MapReportDefinition mapDefinition = details.getMapDefinition();

        if (mapDefinition != null) {
            // The stored provider is an int, turned into a string and mapped to its display entry;
            // saveToDetails reverses this with lookupPairAlt and Utils.getInt.
            providerCombo.setSelectedItem(ReportConstants.lookupPair("MAP_PROVIDERS", String.valueOf(mapDefinition.getProvider())));
            // Zoom 0 is shown as "Auto"; see setZoomItem.
            setZoomItem(mapDefinition.getZoom());
            columnMappingsEditor.setCellValue(mapDefinition.getColumnMappings());
            centerEditor.setCellValue(mapDefinition.getCenter());

            // An empty or null shape clears the selection to "" instead of leaving the previous
            // report's shape selected.
            if (!Utils.checkNullEmpty(mapDefinition.getWaypointShape())) {
                waypointShapeCombo.setSelectedItem(ReportConstants.lookupPair("WAYPOINT_TYPES", mapDefinition.getWaypointShape()));
            }
            else {
                waypointShapeCombo.setSelectedItem("");
            }
            // A size of 0 means unset and selects the blank entry; any other size is selected by
            // its string form, e.g. 12 selects "12".
            if (mapDefinition.getWaypointSize() != 0) {
                waypointSizeCombo.setSelectedItem(Utils.getString(mapDefinition.getWaypointSize()));
            }
            else {
                waypointSizeCombo.setSelectedItem("");
            }
            // A null color leaves the color button unchanged.
            if (mapDefinition.getWaypointColor() != null) {
                waypointColorChooser.setColor(mapDefinition.getWaypointColor());
            }
        }
    }


    /**
     * Maps the stored zoom to a combo entry: 0 selects "Auto", 7 selects "7".
     */
    private void setZoomItem(int zoom) {
        if (zoom == 0) {
            zoomCombo.setSelectedItem("Auto");
        }
        else {
            zoomCombo.setSelectedItem(String.valueOf(zoom));
        }
    }

    /**
     * Reverse of setZoomItem: "Auto", in any letter case, gives 0, any other entry is parsed with
     * Utils.getInt, so "16" gives 16.
     */
    private int getZoom() {
        if (Utils.checkEqualsIgnoreNullAndCase(zoomCombo.getSelectedItem(), "Auto")) {
            return 0;
        }
        else {
            return Utils.getInt((String)zoomCombo.getSelectedItem());
        }
    }

    /**
     * Sets the list of column names offered in the column mappings editor.
     * @param columnNames list of column names
     */
    public void setColumnNames(List<String> columnNames) {
        // Stored only; it takes effect the next time the column mappings table receives a value,
        // when its dropdown model is rebuilt.
        this.columnNames = columnNames;
    }

    /**
     * Save the values set from the map definition panel into the given report details.
     * @param details the report details, which will now be updated.
     */
    public void saveToDetails(AdminReportDetails details) {

        // Unlike loadFromDetails, there is no null check, so details must already hold a map
        // definition.
        MapReportDefinition mapDefinition = details.getMapDefinition();

        // Display entry back to its code, then to an int, matching the lookupPair conversion in
        // loadFromDetails.
        mapDefinition.setProvider(Utils.getInt(ReportConstants.lookupPairAlt("MAP_PROVIDERS", (String)providerCombo.getSelectedItem())));
        mapDefinition.setZoom(getZoom());
        mapDefinition.setColumnMappings((List)columnMappingsEditor.getCellValue());
        mapDefinition.setCenter((List)centerEditor.getCellValue());

        mapDefinition.setWaypointShape(ReportConstants.lookupPairAlt("WAYPOINT_TYPES", (String)waypointShapeCombo.getSelectedItem()));
        // A blank size entry is passed to Utils.getInt as is; the result is what loadFromDetails
        // treats as unset only if it is 0.
        mapDefinition.setWaypointSize(Utils.getInt((String)waypointSizeCombo.getSelectedItem()));
        mapDefinition.setWaypointColor(waypointColorChooser.getColor());
    }


    /**
     * Checks whether the map definition panel was modified, as compared to the values contained within
     * the given report details.
     * @param details the report details.
     * @return <CODE>true</CODE> if the map definition panel was modified, <CODE>false</CODE> otherwise.
     */
    public boolean isModified(AdminReportDetails details) {
        // Requires a non-null map definition, like saveToDetails.
        MapReportDefinition mapDefinition = details.getMapDefinition();

        // Each clause converts the control values exactly as saveToDetails does, so a reload
        // followed by isModified reports no change; list values are compared as strings encoded
        // with the "^~" and "^:" separators, and the shape is compared ignoring case.
        return ((mapDefinition.getProvider() != Utils.getInt(ReportConstants.lookupPairAlt("MAP_PROVIDERS", (String)providerCombo.getSelectedItem()))) ||
            (mapDefinition.getZoom() != getZoom()) ||
            !Utils.checkEqualsIgnoreNull(Utils.encodeList(mapDefinition.getColumnMappings(), "^~", "^:"),
                Utils.encodeList((List)columnMappingsEditor.getCellValue(), "^~", "^:")) ||
            !Utils.checkEqualsIgnoreNull(Utils.encodeList(mapDefinition.getCenter(), "^~", "^:"),
                Utils.encodeList((List)centerEditor.getCellValue(), "^~", "^:")) ||
            mapDefinition.getWaypointSize() != Utils.getInt((String)waypointSizeCombo.getSelectedItem()) ||
            mapDefinition.getWaypointColor() != waypointColorChooser.getColor() ||
            !Utils.checkEqualsIgnoreNullAndCase(mapDefinition.getWaypointShape(), ReportConstants.lookupPairAlt("WAYPOINT_TYPES", (String)waypointShapeCombo.getSelectedItem())));
    }


    /**
     * Enables or disables the provider, zoom, column mapping and center components.
     * @param b <CODE>true</CODE> to enable the components, <CODE>false</CODE>
     * to disable them.
     */
    @Override
    public void setEnabled(boolean b) {
        // Only provider, zoom and the two table editors follow the flag; the waypoint controls
        // stay enabled.
        zoomCombo.setEnabled(b);
        providerCombo.setEnabled(b);
        columnMappingsEditor.setEditorState(false, true, b);
        centerEditor.setEditorState(false, true, b);
    }

    /**
     * Returns true only if the column mappings give a way to place points: any row with City,
     * State or Postcode, or rows with both Latitude and Longitude. Each failure shows one message
     * and returns false.
     */
    public boolean validateColumnMappings() {
        // The rows come from the table editor; contains() checks both the field and the column
        // cell of each row.
        List<List<String>> mappings = columnMappingsEditor.getCellValue();
        boolean columnsValid = true;

        // Empty or null mappings show the empty-mappings message; the next block is skipped, so
        // only one message appears.
        if (Utils.checkNullEmpty(mappings)) {
            com.prinonex.ui.DialogUtils.showMessage(this, "MapDefinitionPanel.EmptyColumnMappings");
            columnsValid = false;
        }

        if (!Utils.checkNullEmpty(mappings)) {
            boolean foundLatitude = false;
            boolean foundLongitude = false;

            // Returns at the first City, State or Postcode row without looking at later rows.
            for (List<String> mappingPair : mappings) {
                // Do we find the city in the column pairs
                if (mappingPair.contains("City")) {
                    return true;
                }
                // Do we find state in the pair
                else if (mappingPair.contains("State")) {
                    return true;
                }
                // Do we find the post code in the pair
                else if (mappingPair.contains("Postcode")) {
                    return true;
                }
                else if (mappingPair.contains("Latitude")) {
                    // Because of the else-if chain, a row is counted for Latitude or Longitude,
                    // not both. Example: rows [Latitude, a] then [Longitude, b] set foundLatitude,
                    // then return true on the second row; [Latitude, a] alone falls through to the
                    // message.
                    foundLatitude = true;
                    if (foundLatitude && foundLongitude) {
                        return true;
                    }
                }
                else if (mappingPair.contains("Longitude")) {
                    foundLongitude = true;
                    if (foundLatitude && foundLongitude) {
                        return true;
                    }
                }
            }

            // Must have some way to find position on map therefore city/postcode or lat/long
            // or all of them or with state.
            com.prinonex.ui.DialogUtils.showMessage(this, "MapDefinitionPanel.CityOrPostCodeOrLatLongOrRequired");
            // Reached when no row qualified, e.g. only Display rows or only Latitude.
            columnsValid = false;
        }

        return columnsValid;
    }


    /**
     * Builds the UI components.
     */
    private void buildComponents() {
        //Provider Combo
        com.prinonex.ui.LocalizedLabel providerLabel = new com.prinonex.ui.LocalizedLabel(SMDResourceBundle.getInstance().getLabel("MapDefinitionPanel.provider"), true);
        // Provider entries come from the same MAP_PROVIDERS list used by lookupPair and
        // lookupPairAlt in load and save.
        providerCombo = new com.prinonex.ui.ComboBoxField(new DefaultComboBoxModel(ReportConstants.splitValues("MAP_PROVIDERS")));


        com.prinonex.ui.LocalizedLabel zoomLabel = new com.prinonex.ui.LocalizedLabel("MapDefinitionPanel.zoom");
        // "Auto" stands for the stored zoom 0; numeric entries run from 1 to 16.
        zoomCombo = new com.prinonex.ui.ComboBoxField(new DefaultComboBoxModel(new String[] {"Auto", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"}));

        // Column Mappings
        com.prinonex.ui.LocalizedLabel columnMappingLabel = new com.prinonex.ui.LocalizedLabel(SMDResourceBundle.getInstance().getLabel("MapDefinitionPanel.ColumnMapping"), true);
        // The table's onValueChanged reinstalls the cell editors each time a value arrives, so
        // they stay in place after the table is reloaded.
        columnMappingsEditor = new com.prinonex.ui.CellEditorPanel(this, new com.prinonex.ui.EditableTable(columnHeaders) {
            // Fixed field names for column 0; validateColumnMappings looks for these exact
            // strings.
            private String[] columnChoices = new String[] {"Postcode", "State", "City", "Latitude", "Longitude", "Display"};
            private DefaultCellEditor valueEditor = new DefaultCellEditor(new com.prinonex.ui.ComboBoxField());
            private DefaultCellEditor columnNameEditor = new DefaultCellEditor(new com.prinonex.ui.ComboBoxField(new DefaultComboBoxModel(columnChoices)));

            @Override
            public void onValueChanged(Object o) {
                // The parent handles the value first; the editors are attached after it.
                super.onValueChanged(o);
                ((JComboBox)valueEditor.getComponent()).setEditable(true);
                ((JComboBox)valueEditor.getComponent()).setModel((MapDefinitionPanel.this.columnNames == null) ?
                    new DefaultComboBoxModel() : new DefaultComboBoxModel(MapDefinitionPanel.this.columnNames.toArray()));

                // Column 0 picks a field name from the fixed list, column 1 a report column.
                table.getColumnModel().getColumn(0).setCellEditor(columnNameEditor);
                table.getColumnModel().getColumn(1).setCellEditor(valueEditor);
                // With a click count of 0, a single click starts editing a cell.
                columnNameEditor.setClickCountToStart(0);
                valueEditor.setClickCountToStart(0);
            }
        }, true) {
            // Besides applying the value, shows a one-line summary of the rows encoded with ","
            // and ";" separators; values that are not lists get no summary.
            @Override
            public void applyValue(Object o) {
                super.applyValue(o);
                if (o instanceof List) {
                    super.setDisplayText(Utils.encodeList((List)o, ",", ";"));
                }
            }
        };

        // Same state arguments as setEnabled(true).
        columnMappingsEditor.setEditorState(false, true, true);

        com.prinonex.ui.LocalizedLabel centerLabel = new com.prinonex.ui.LocalizedLabel("MapDefinitionPanel.center");
        centerEditor = new com.prinonex.ui.CellEditorPanel(this, new com.prinonex.ui.EditableTable(columnHeaders, false) {
            // The center also allows Country, which the column mappings do not offer, and has no
            // Display choice.
            private String[] centerChoices = new String[] {"Postcode", "Country", "State", "City", "Latitude", "Longitude"};
            // The value column is free text here, not a dropdown of report columns.
            private DefaultCellEditor textEditor = new DefaultCellEditor(new com.prinonex.ui.LabeledTextField());
            private DefaultCellEditor choiceEditor = new DefaultCellEditor(new com.prinonex.ui.ComboBoxField(new DefaultComboBoxModel(centerChoices)));

            @Override
            public void onValueChanged(Object o) {
                super.onValueChanged(o);
                table.getColumnModel().getColumn(0).setCellEditor(choiceEditor);
                table.getColumnModel().getColumn(1).setCellEditor(textEditor);

                choiceEditor.setClickCountToStart(0);
                textEditor.setClickCountToStart(0);
            }

            // Unlike the column mappings table, the value read back is filtered: null stays null,
            // and empty rows and rows with any empty cell are dropped. Example: [[City, x],
            // [State, ""], []] gives [[City, x]].
            @Override
            public Object getValue() {
                List<List<String>> values = (List<List<String>>)super.getValue();
                if (values == null) {
                        return null;
                }
                List<List<String>> filtered = new ArrayList<List<String>>();
                for (List<String> row : values) {
                    // Skip over empty rows.
                    if (Utils.checkNullEmpty(row)) continue;

                    // Rows with any empty value are dropped as well.
                    boolean hasEmptyValue = false;
                    for (Object value : row) {
                        if (Utils.checkNullEmpty(value)) {
                            hasEmptyValue = true;
                            break;
                        }
                    }

                    if (!hasEmptyValue) {
                        filtered.add(row);
                    }
                }

                // A new list is returned, so the parent's rows are not modified by the filter.
                return filtered;
            }
        }, true) {
            // Same summary display as the column mappings editor.
            @Override
            public void applyValue(Object o) {
                super.applyValue(o);
                if (o instanceof List) {
                    super.setDisplayText(Utils.encodeList((List)o, ",", ";"));
                }
            }
        };

        centerEditor.setEditorState(false, true, true);

        // Waypoint shape
        waypointShapeLabel = new com.prinonex.ui.LocalizedLabel("MapDefinitionPanel.WaypointShape");
        // Shape entries come from WAYPOINT_TYPES, the list that load and save convert through.
        waypointShapeCombo = new com.prinonex.ui.ComboBoxField(new DefaultComboBoxModel(ReportConstants.splitValues("WAYPOINT_TYPES")));
        waypointShapeCombo.setPreferredSize(new Dimension(200, 20));

        // Waypoint size
        waypointSizeLabel = new com.prinonex.ui.LocalizedLabel("MapDefinitionPanel.WaypointSize");
        // Size entries are strings that saveToDetails parses with Utils.getInt.
        waypointSizeCombo = new com.prinonex.ui.ComboBoxField(new DefaultComboBoxModel(ReportConstants.getIndexCodes()));
        waypointSizeCombo.setPreferredSize(new Dimension(200, 20));

        // Waypoint color
        waypointColorLabel = new com.prinonex.ui.LocalizedLabel("MapDefinitionPanel.WaypointColor");
        waypointColorChooser = new com.prinonex.ui.ColorButton();
        waypointColorChooser.setPreferredSize(new Dimension(100, 20));

        // Layout panel
        com.prinonex.ui.BasePanel layoutPanel = new com.prinonex.ui.BasePanel();
        // Four rows of label/control pairs: labels sit in grid columns 0 and 3, and each control
        // spans two columns with horizontal weight 1.0, so controls take the extra width and
        // labels keep their natural size.
        com.prinonex.ui.GridItem.layoutComponents(layoutPanel, new com.prinonex.ui.GridItem[] {
            new com.prinonex.ui.GridItem(providerLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(providerCombo, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(zoomLabel, 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(zoomCombo, 4, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(columnMappingLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(columnMappingsEditor, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(centerLabel, 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(centerEditor, 4, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(waypointShapeLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(waypointShapeCombo, 1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(waypointSizeLabel, 3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(waypointSizeCombo, 4, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(waypointColorLabel, 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
            new com.prinonex.ui.GridItem(waypointColorChooser, 1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0)
        });
        // The grid is added with the "North" constraint, which keeps it at the top of the panel.
        add(layoutPanel, "North");
    }
}
