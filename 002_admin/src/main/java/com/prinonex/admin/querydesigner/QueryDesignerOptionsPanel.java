/*
 * Holds the query designer's option controls: a cartesian product checkbox, an auto format masks
 * checkbox, three combo boxes for table font size, width and height, and a checkbox for showing
 * tables in a separate tab. loadSettings copies values from a QueryDesignerData into the controls,
 * and saveSettings writes them back to the same fields. A "Default" combo entry stands for -1.
 * Changes to the size combos and the separate-tab checkbox go straight to the GraphicQueryDesigner
 * passed to the constructor. The cartesian product checkbox asks for confirmation before it stays
 * checked.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ComboBoxField;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class QueryDesignerOptionsPanel extends BasePanel
{
    private static final long serialVersionUID = 8112524057453811415L;
    /**
     * Gets the callbacks from the combo and tab-checkbox listeners, so it must be set before
     * buildControls adds them.
     */
    private GraphicQueryDesigner designer;
    private JCheckBox cartesianProductCheck;
    private JCheckBox autoFormatMasksCheck;
    private ComboBoxField tableFontSizeCombo;
    private ComboBoxField tableWidthCombo;
    private ComboBoxField tableHeightCombo;
    private CheckBoxField separateTabCheck;
    
    /**
     * Index 0 "Default" always maps to -1 in getTableFontSize and getTableSize, and every other
     * entry is parsed as an integer.
     */
    private static final String[] FONT_SIZES = {"Default","6","7","8","9","10","11","12","13","14","15","16"};
    private static final String[] TABLE_WIDTHS = {"Default","75","100","125","150","175","200","225"};
    private static final String[] TABLE_HEIGHTS = {"Default","150","175","200","225","250","275","300"};
    
    public QueryDesignerOptionsPanel(GraphicQueryDesigner designer)
    {
        this.designer = designer;
        buildControls();
    }

    /**
     * copies the settings from the query data into the controls
     */
    public void loadSettings(QueryDesignerData queryData)
    {
        // The two checkbox states are stored in the query data's resultsReady and modified flags;
        // setSelected raises no ActionEvent, so loading a stored true does not bring up the
        // cartesian product confirmation.
        cartesianProductCheck.setSelected(queryData.isResultsReady());
        autoFormatMasksCheck.setSelected(queryData.isModified());
        
        // font is fontsize (-1, 6-16)
        if (queryData.getColumnCount() == -1) tableFontSizeCombo.setSelectedIndex(0);
        else tableFontSizeCombo.setSelectedItem(String.valueOf(queryData.getColumnCount()));
        // queryType is width (-1, 75-225)
        if (queryData.getQueryType() == -1) tableWidthCombo.setSelectedIndex(0);
        else tableWidthCombo.setSelectedItem(String.valueOf(queryData.getQueryType()));
        // maxResults is height (-1, 150-300)
        if (queryData.getMaxResults() == -1) tableHeightCombo.setSelectedIndex(0);
        else tableHeightCombo.setSelectedItem(String.valueOf(queryData.getMaxResults()));

    }

    /**
     * copies the settings from the controls into the query data
     */
    public void saveSettings(QueryDesignerData queryData)
    {
        // Each control is written back to the same field loadSettings reads it from, so a change
        // to that mapping must be made in both methods.
        queryData.setResultsReady(cartesianProductCheck.isSelected());
        queryData.setModified(autoFormatMasksCheck.isSelected());
        // font is fontsize (-1, 6-16)
        queryData.setColumnCount(getTableFontSize());
        // queryType is width (-1, 75-225)
        // maxResults is height (-1, 150-300)
        int[] size = getTableSize();
        // getTableSize returns {width, height}; for example width "125" with height "Default"
        // stores queryType 125 and maxResults -1.
        queryData.setQueryType(size[0]);
        queryData.setMaxResults(size[1]);
    }

    /**
     * Reads the live checkbox, not the saved query data, so an unsaved change counts at once.
     */
    public boolean isCartesianProductAllowed()
    {
    	return cartesianProductCheck.isSelected();
    }
        
    private void buildControls()
    {
        this.cartesianProductCheck = new CheckBoxField("GQD.allowCP", Color.white);
        this.cartesianProductCheck.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only checking the box prompts; unchecking it is accepted without a dialog.
                if (cartesianProductCheck.isSelected())
                {
                	int choice = DialogUtils.confirm(QueryDesignerOptionsPanel.this, SMDResourceBundle.getInstance().getMessage("GQD.CartesianProductEnable"));
                	// Any confirm result other than 0 reverts the box, and because setSelected
                	// fires no new ActionEvent the prompt does not repeat.
                	if (choice !=  0)
                    {
	                    // not confirmed, turn it back off
	                    cartesianProductCheck.setSelected(false);
                    }
                }
            }
        });
        // Starts unchecked, so cartesian products stay off until the user confirms or loadSettings
        // sets the box.
        this.cartesianProductCheck.setSelected(false);
        
        this.autoFormatMasksCheck = new CheckBoxField("GQD.autoCreateFormatMasks", Color.white);
        
        LocalizedLabel fontLabel = new LocalizedLabel("GQD.TableFontSize");
        this.tableFontSizeCombo = new ComboBoxField(FONT_SIZES, 150, 20);
        this.tableFontSizeCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Every font size selection triggers the designer's update, not only a later
                // saveSettings.
                designer.updateFontSize();
            }
        });

        LocalizedLabel widthLabel = new LocalizedLabel("GQD.TableWidth");
        this.tableWidthCombo = new ComboBoxField(TABLE_WIDTHS, 150, 20);
        this.tableWidthCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The width and height combos share designer.applyFontSize and differ only in the
                // argument, 1 here and 2 for height.
                designer.applyFontSize(1);
            }
        });

        LocalizedLabel heightLabel = new LocalizedLabel("GQD.TableHeight");
        this.tableHeightCombo = new ComboBoxField(TABLE_HEIGHTS, 150, 20);
        this.tableHeightCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                designer.applyFontSize(2);
            }
        });

        this.separateTabCheck = new CheckBoxField("GQD.showTablesInSeperateTab", Color.white);
        this.separateTabCheck.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Applies the tab visibility immediately; this checkbox is neither loaded nor
                // saved with the query data.
                designer.setTablesTabVisible(separateTabCheck.isSelected());
            }
        });
        this.separateTabCheck.setSelected(false);
        
        // The grid is 12 columns wide: rows 0 to 2 span all of them, row 3 puts the three
        // label/combo pairs in columns 0 to 8 with an empty JLabel of weightx 1.0 taking spare
        // width, and the empty BasePanel in row 5 with weighty 1.0 pushes all controls to the top.
        GridItem[] items = 
        {
            new GridItem(this.cartesianProductCheck, 0,0, 12,1, 1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS,0,0),
            new GridItem(this.autoFormatMasksCheck, 0,1, 12,1, 1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS,0,0),
            new GridItem(DialogUtils.createSeparator(), 0,2, 12,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0),
            new GridItem(fontLabel, 0,3, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,5,5,0),0,0),
            new GridItem(this.tableFontSizeCombo, 1,3, 2,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5),0,0),
            new GridItem(widthLabel, 3,3, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,5,5,0),0,0),
            new GridItem(this.tableWidthCombo, 4,3, 2,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5),0,0),
            new GridItem(heightLabel, 6,3, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,5,5,0),0,0),
            new GridItem(this.tableHeightCombo, 7,3, 2,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5),0,0),
            new GridItem(new JLabel(), 9,3, 3,1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5),0,0),
            new GridItem(this.separateTabCheck, 0,4, 3,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5),0,0),
            new GridItem(new BasePanel(), 0,5, 12,1, 1.0,1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS,0,0),
        };
        // Adds every item to this panel using its constraints.
        GridItem.layoutItems(this, items);
    }

    /**
     * @param autoFormatMasksVisible the autoFormatMasksVisible to set
     */
    public void setAutoFormatMasksVisible(boolean autoFormatMasksVisible)
    {
        // Hiding the checkbox does not clear it; saveSettings still writes its selected state.
        this.autoFormatMasksCheck.setVisible(autoFormatMasksVisible);
    }

    public int getTableFontSize()
    {
    	// Returns -1 for "Default"; otherwise the item text, such as "12", goes through
    	// Utils.getInt.
    	return this.tableFontSizeCombo.getSelectedIndex() == 0 ? -1 : Utils.getInt((String)this.tableFontSizeCombo.getSelectedItem());
    }
    
    public int[] getTableSize()
    {
    	// Width and height are resolved the same way as font size, e.g. "Default" and "200" give
    	// {-1, 200}.
    	int w = (this.tableWidthCombo.getSelectedIndex() == 0 ? -1 : Utils.getInt((String)this.tableWidthCombo.getSelectedItem()));
    	int h = (this.tableHeightCombo.getSelectedIndex() == 0 ? -1 : Utils.getInt((String)this.tableHeightCombo.getSelectedItem()));
    			
    	return new int[]{w, h};
    }
    
}
