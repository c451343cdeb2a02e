/*
 * Edits the data-object settings of a report: a pivot configuration held in a popup
 * CellEditorPanel, an index-column count from 0 to 10, and an inline-view flag. loadDetails copies
 * values from AdminReportDetails into the controls. saveDetails writes the count and the flag into
 * the details' DataObjectReportDefinition, while applyPivotConfig writes the pivot on its own.
 * hasChanges compares the same three values. The ReportController owner is passed to the pivot
 * editor and consulted when the inline-view box is ticked.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.DataObjectReportDefinition;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LocalizedLabel;

public class DataObjectDefinitionPanel extends BasePanel
{
    private JComboBox indexColumnsCombo;
    private CellEditorPanel pivotPanel;
    private CheckBoxField inlineViewCheckBox;
    private ReportController owner;

    public DataObjectDefinitionPanel(ReportController owner)
    {
        super();
        this.owner = owner;
        buildUi();
    }

    public void loadDetails(AdminReportDetails details)
    {
        DataObjectReportDefinition tableReportDefinition = null;
        // When details is null, the pivot is cleared and the count and flag show the defaults of a
        // new DataObjectReportDefinition.
        if (details != null)
        {
            pivotPanel.setValue(details.getPivotConfig());
            tableReportDefinition = details.getDataObjectReportDefinition();
        }
        else
        {
            pivotPanel.setValue(null);
            tableReportDefinition = new DataObjectReportDefinition();
        }
        // The combo holds strings, so the stored int is turned into text to match an entry; for
        // example, 3 selects "3".
        indexColumnsCombo.setSelectedItem(String.valueOf(tableReportDefinition.getIndexColumns()));
        inlineViewCheckBox.setSelected(tableReportDefinition.isResolveAsInlineView());
    }

    public void saveDetails(AdminReportDetails details)
    {
        // A null or empty selection is saved as 0; otherwise the text is parsed, so "4" stores 4.
        // Only the fixed digits 0 to 10 are offered. The details must already hold a
        // DataObjectReportDefinition.
        details.getDataObjectReportDefinition().
                setIndexColumns(Utils.checkNullEmpty(indexColumnsCombo.getSelectedItem()) ? 0 : Integer.parseInt((String) indexColumnsCombo.getSelectedItem()));
        details.getDataObjectReportDefinition().setResolveAsInlineView(inlineViewCheckBox.isSelected());
    }

    public void applyPivotConfig(AdminReportDetails details)
    {
        // The pivot is written separately from saveDetails, so a caller must call both to store
        // every field.
        details.setPivotConfig((PivotConfiguration) pivotPanel.getValue());
    }

    /**
     * The pivot, the index column count and the inline view checkbox are compared.
     */
    public boolean hasChanges(AdminReportDetails details)
    {
        // The count uses the same empty-means-0 rule as saveDetails, so an empty selection against
        // a stored 0 counts as unchanged.
        return (!Utils.checkEquals(details.getPivotConfig(), pivotPanel.getValue()) ||
                details.getDataObjectReportDefinition().getIndexColumns() !=
                        (Utils.checkNullEmpty(indexColumnsCombo.getSelectedItem()) ? 0 : Integer.parseInt((String) indexColumnsCombo.getSelectedItem())) ||
                details.getDataObjectReportDefinition().isResolveAsInlineView() != inlineViewCheckBox.isSelected());
    }

    @Override
    public void setEnabled(boolean enable)
    {
        // Only the last argument follows enable; the first two stay as set at build time.
        pivotPanel.setButtonState(false, true, enable);
        indexColumnsCombo.setEnabled(enable);
    }

    private void buildUi()
    {
        LocalizedLabel pivotConfigLabel = new LocalizedLabel("TableDefinitionPanel.PivotConfiguration");
        pivotPanel = new CellEditorPanel(this, new PivotConfigPanel(owner), true)
        {
            protected void createPopup()
            {
                super.createPopup();
                // Each time the popup is created, its size is forced to 200 by 100 pixels.
                setPopupSize(200, 100);
            }
        };
        pivotPanel.setButtonState(false, true, true);
        LocalizedLabel indexColumnsLabel = new LocalizedLabel("DataObjectDefinitionPanel.IndexColumns");
        indexColumnsCombo = new ComboBoxField(new DefaultComboBoxModel(
                new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}));
        indexColumnsCombo.setPreferredSize(new Dimension(200, 22));
        inlineViewCheckBox = new CheckBoxField("DataObjectDefinitionPanel.InlineView", Color.white);
        inlineViewCheckBox.setPreferredSize(new Dimension(200, 22));
        inlineViewCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // A confirmation is asked only when the box is being ticked and a pivot is set,
                // the index count is not 0, or the owner reports an advanced option. Any answer
                // other than 0 unticks the box again. For example, with count "2" and no pivot,
                // the user is asked, and choosing option 1 clears the tick. Unticking is never
                // questioned.
                if (inlineViewCheckBox.isSelected() &&
                        ((pivotPanel.getValue() != null
                                || Utils.getInt((String) indexColumnsCombo.getSelectedItem(), 0) != 0
                                || owner.isAdvancedOptionSet()) &&
                                DialogUtils.showConfirm(DataObjectDefinitionPanel.this,
                                        SMDResourceBundle.getInstance().getMessage("DataObjectDefinitionPanel.inlineViewWarning"))
                                        != 0))
                {
                    inlineViewCheckBox.setSelected(false);
                }
            }
        });

        // Labels sit in column 0 and their controls span columns 1 and 2, while the checkbox spans
        // all three columns in row 2.
        BasePanel indexPanel = new BasePanel();
        GridItem.addItems(indexPanel, new GridItem[]{
                new GridItem(indexColumnsLabel, 0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 5, 5, 0), 0, 0),
                new GridItem(indexColumnsCombo, 1, 0, 2, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 5, 5, 0), 0, 0),

                new GridItem(pivotConfigLabel, 0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 5, 5, 0), 0, 0),
                new GridItem(pivotPanel, 1, 1, 2, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 5, 5, 0), 0, 0),
                new GridItem(inlineViewCheckBox, 0, 2, 3, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 5, 5, 0), 0, 0),
        });
        // Placed at NORTH, the grid keeps its preferred height at the top of the panel.
        add(indexPanel, BorderLayout.NORTH);
    }
}
