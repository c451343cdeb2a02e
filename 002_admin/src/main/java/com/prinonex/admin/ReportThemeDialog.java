/*
 * Edits a ReportTheme in a dialog. createContent builds a name row above four tabs, and their font
 * buttons, color buttons, check boxes, combo boxes and style tables are kept in fields.
 * populateFields copies a theme's values into those controls, and onOk reads them back into a
 * brand-new ReportTheme. The controls exist only after the create...Tab methods have run, so
 * populateFields and loadTheme need createContent to have been called first. Row styles are fixed
 * at nine and chart series colors at ReportTheme.CHART_COLOR_COUNT, both when loading and when
 * saving.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportTheme;
import com.prinonex.common.RowStyle;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.ColorButton;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.TextDocuments.LimitedDocument;
import com.prinonex.ui.font.FontButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * Generic over ReportTheme, so the inherited value and previousValue fields used in onOk hold
 * ReportTheme objects.
 */
public class ReportThemeDialog extends AbstractConfigDialog<ReportTheme> {

	/**
	 * Holds the theme name; onOk refuses to finish while it is empty.
	 */
	private LabeledTextField nameField;
	private JCheckBox defaultThemeCheckBox;
	
	private ColorButton tableHeaderBackgroundButton;
	private ColorButton oddRowColorButton;
	private ColorButton evenRowColorButton;

	/**
	 * The four color buttons that follow are laid out on the General tab, each beside a font
	 * button, while the group total, report total, empty line and gridline buttons sit on the
	 * Table tab.
	 */
	private ColorButton reportHeaderBackgroundButton;
	private ColorButton reportHeaderCachedBackgroundButton;
	private ColorButton reportBackgroundButton;
	private ColorButton reportCommentBackgroundButton;
	private ColorButton groupTotalBackgroundButton;
	private ColorButton reportTotalBackgroundButton;
	private ColorButton emptyLineColorButton;
	private ColorButton gridlinesColorButton;
	
	private FontButton groupTotalFontButton;
	private FontButton reportTotalFontButton;
	private FontButton tableHeaderFontButton;
	private FontButton reportHeaderFontButton;
	private FontButton reportHeaderCachedFontButton;
	private FontButton emptyLineFontButton;
	private FontButton chartLabelFontButton;
	private FontButton reportCommentFontButton;
	private JCheckBox showGridlinesCheckBox;
	
	/**
	 * Untyped JComboBox so it can hold either a plain JComboBox of strings or a ComboBoxField;
	 * onOk casts its selected item to String before parsing it.
	 */
	private JComboBox gradientTypeComboBox;
	private JComboBox gradientDistributionComboBox;
	
	private FontButton reportFontButton;
	private ColorButton chartBackgroundColorButton;
	/**
	 * Indexed 0 to 8 by row style. It is created in createStyleTab and read at the same index as
	 * rowStyleFontButtons and rowStyleDefaultCheckBoxes.
	 */
	private ColorButton[] rowStyleBackgroundButtons;
	private FontButton[] rowStyleFontButtons;
	/**
	 * One button per chart series, of length ReportTheme.CHART_COLOR_COUNT. createChartTab fills
	 * two entries per grid row.
	 */
	private ColorButton[] chartColorButtons;
	private JCheckBox[] rowStyleDefaultCheckBoxes;
	/**
	 * Both editors are built without a backing theme. populateFields pushes a theme's lists into
	 * them with setItems, and onOk pulls the edited lists back with getItems.
	 */
	private CellEditorPanel graphCellStylesEditor;
	private CellEditorPanel graphLineStylesEditor;
    
	/**
	 * The title reads "<title> - New Report Theme" when currentParam is null, otherwise "<title> -
	 * <theme name>". The extra label passed to the superclass is the localized reset text, and
	 * onNo does the resetting.
	 */
	public ReportThemeDialog(Component owner, ReportTheme currentParam) {
		super(owner, SMDResourceBundle.getInstance().getTitle("ReportThemeDialog") + " - " + 
				(currentParam == null ? "New Report Theme" : currentParam.getName()), true, 
				SMDResourceBundle.getInstance().getCommonString("reset.label"));
		// Fixed 750 by 550 size at a fixed screen position, applied before the value is handed to
		// setValue.
		this.setSize(750, 550);
		this.setLocation(200, 100);
		setValue(currentParam);
	}
	
	/**
	 * Requires defaultTheme to be non-null, since populateFields reads every getter of it. The
	 * controls must already exist.
	 */
	public void loadTheme(ReportTheme defaultTheme, ReportTheme currentParam) {
		// Fills every control from the default theme first; the second populateFields call below
		// then overwrites them with the edited or fresh theme.
		populateFields(defaultTheme);
		// Without a theme to edit, the fields start from a fresh, unnamed theme
		ReportTheme referenceTheme = null;
    	if (currentParam != null) {
    		referenceTheme = currentParam;
    	} else {
    		// The fresh theme gets the same "New Report Theme" name that the constructor puts in
    		// the title for a null theme.
    		referenceTheme = new ReportTheme();
    		referenceTheme.setName("New Report Theme");
    	}
		
		// Name and default flag are set here rather than in populateFields, so onNo's reset leaves
		// both untouched.
		nameField.setText(referenceTheme.getName());
		defaultThemeCheckBox.setSelected(referenceTheme.isDefaultTheme());

		this.populateFields(referenceTheme);
	}	

	/**
	 * Copies each value of the theme into its control, tab by tab. It assumes getChartColors
	 * returns at least as many entries as there are chart color buttons and getRowStyles at least
	 * nine, otherwise the loops below index past the arrays.
	 */
	protected void populateFields(ReportTheme theme) {
		reportHeaderFontButton.setSelectedFont(theme.getReportHeaderFont());
		reportHeaderBackgroundButton.setColor(theme.getReportHeaderBackground());
		reportHeaderCachedFontButton.setSelectedFont(theme.getReportHeaderCachedFont());
		reportHeaderCachedBackgroundButton.setColor(theme.getReportHeaderCachedBackground());
		reportBackgroundButton.setColor(theme.getBackground());

		reportCommentFontButton.setSelectedFont(theme.getReportCommentFont());
		reportCommentBackgroundButton.setColor(theme.getReportCommentBackground());

		tableHeaderFontButton.setSelectedFont(theme.getTableHeaderFont());
		tableHeaderBackgroundButton.setColor(theme.getTableHeaderBackground());
		oddRowColorButton.setColor(theme.getOddRowColor());
		evenRowColorButton.setColor(theme.getEvenRowColor());

		groupTotalBackgroundButton.setColor(theme.getGroupTotalBackground());
		groupTotalFontButton.setSelectedFont(theme.getGroupTotalFont());

		reportTotalBackgroundButton.setColor(theme.getReportTotalBackground());
		reportTotalFontButton.setSelectedFont(theme.getReportTotalFont());

		emptyLineColorButton.setColor(theme.getEmptyLineColor());
		emptyLineFontButton.setSelectedFont(theme.getEmptyLineFont());
		
		gridlinesColorButton.setColor(theme.getGridlinesColor());
		showGridlinesCheckBox.setSelected(theme.isShowGridlines());
		
		reportFontButton.setSelectedFont(theme.getFont());

		chartBackgroundColorButton.setColor(theme.getChartBackgroundColor());
		// The stored gradient is a number: it is turned into a string and passed through
		// lookupPair for GRADIENT_TYPES to get the entry shown in the combo box. onOk maps the
		// shown entry back with lookupPairAlt.
		gradientTypeComboBox.setSelectedItem(ReportConstants.lookupPair("GRADIENT_TYPES", String.valueOf(theme.getChartBackgroundGradient())));
		// The stored distribution is also a number, matched as its string form against the fixed
		// "100" to "0" list built in createChartTab; for example 40 selects "40".
		gradientDistributionComboBox.setSelectedItem(String.valueOf(theme.getGradientDistribution()));

		chartLabelFontButton.setSelectedFont(theme.getChartLabelFont());
		Color[] chartColors = theme.getChartColors();
		// Bounded by the button array length, i.e. ReportTheme.CHART_COLOR_COUNT, not by the
		// length of the theme's array.
		for(int i = 0; i < chartColorButtons.length; i++) {
			chartColorButtons[i].setColor(chartColors[i]);
		}
		
		RowStyle[] rowStyles = theme.getRowStyles();
		// Nine row styles, matching the arrays created in createStyleTab and the loop in onOk.
		// Each style sets background, font and the default-background flag at the same index.
		for(int i = 0; i < 9; i++) {
			rowStyleBackgroundButtons[i].setColor(rowStyles[i].getBackground());
			rowStyleFontButtons[i].setSelectedFont(rowStyles[i].getFont());
			rowStyleDefaultCheckBoxes[i].setSelected(rowStyles[i].isDefaultBackground());
		}
		
		graphCellStylesEditor.setItems(theme.getGraphCellStyles());
		graphLineStylesEditor.setItems(theme.getGraphLineStyles());
	}

    
    /**
     * Builds the whole dialog body. Because the tab builders assign the control fields, this has
     * to run before any populateFields, loadTheme or onOk call.
     */
    protected Component createContent() {
		JPanel returnValue = new JPanel(new BorderLayout());

    	JPanel generalPanel = new JPanel();
		JLabel nameLabel  = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.name"));
		// The document is constructed with a limit of 100, capping what can be typed as the theme
		// name.
		nameField = new LabeledTextField(new LimitedDocument(100));
		defaultThemeCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ReportTheme.default"));
		
		// Name label at column 0 and the field across columns 1 and 2 of row 0. The default-theme
		// check box spans columns 0 and 1 of row 1.
		GridItem[] is = new GridItem[] {
				new GridItem(nameLabel,  0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.fieldInsets, 0, 0),
				new GridItem(nameField, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(defaultThemeCheckBox, 0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0)
		};
		GridItem.layoutItems(generalPanel, is);
		// An empty-titled border, used only to frame the name row.
		generalPanel.setBorder(new TitledBorder(""));
		returnValue.add(generalPanel, BorderLayout.NORTH);

		// Tabs are added in the order General (0), Table (1), Style (2), Chart (3); the
		// setSelectedIndex call below depends on this order.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(createGeneralTab(), 
				SMDResourceBundle.getInstance().getTitle("ReportTheme.GeneralTab"));

		JPanel tableTab = createTableTab();
		tableTab.setOpaque(true);
		tabbedPane.add(tableTab, 
				SMDResourceBundle.getInstance().getTitle("ReportTheme.TableTab"));
		
		tabbedPane.add(createStyleTab(), 
				SMDResourceBundle.getInstance().getTitle("ReportTheme.StyleTab"));
		
		tabbedPane.add(createChartTab(), 
				SMDResourceBundle.getInstance().getTitle("ReportTheme.ChartTab"));
		
		// Opens on the Table tab, index 1, rather than the first tab.
		tabbedPane.setSelectedIndex(1);
		
		returnValue.add(tabbedPane, BorderLayout.CENTER);
		
		return returnValue;
    }
    
    /**
     * Four rows of a font button on the left and a color button on the right: report font and
     * background in row 0, report header in row 1, cached report header in row 2 and report
     * comment in row 3.
     */
    protected JPanel createGeneralTab() {
		JPanel returnValue = new JPanel(new BorderLayout());

		JPanel reportHeaderPanel = new JPanel();
		
		JLabel reportHeaderForegroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.reportHeaderForeground"));
		reportHeaderFontButton = new FontButton(this);
		JLabel reportHeaderBackgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.reportHeaderBackground"));
		reportHeaderBackgroundButton = new ColorButton();
		
		JLabel reportHeaderCachedFontLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.reportHeaderCachedForeground"));
		reportHeaderCachedFontButton = new FontButton(this);
		JLabel reportHeaderCachedBackgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.reportHeaderCachedBackground"));
		reportHeaderCachedBackgroundButton = new ColorButton();

		JLabel reportFontLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportFont"));
		reportFontButton = new FontButton(this);
		JLabel reportBackgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.ReportBackground"));
        reportBackgroundButton = new ColorButton();

        JLabel reportCommentFontLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.reportCommentForeground"));
		reportCommentFontButton = new FontButton(this);
		JLabel reportCommentBackgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.ReportCommentBackground"));
		reportCommentBackgroundButton = new ColorButton();

		// Used only by the report header foreground label. Every other label repeats the same 10,
		// 5, 5, 0 insets inline, while buttons use a right inset of 5 instead of 0.
		Insets fieldInsets = new Insets(10,5,5,0);
		GridItem[] is = new GridItem[]{
			new GridItem(reportFontLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
			new GridItem(reportFontButton, 1, 0, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
					GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
			new GridItem(reportBackgroundLabel, 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
			new GridItem(reportBackgroundButton, 4, 0, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
					GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
			new GridItem(reportHeaderForegroundLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, fieldInsets, 0, 0),
			new GridItem(reportHeaderFontButton, 1, 1, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
					GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
			new GridItem(reportHeaderBackgroundLabel, 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
			new GridItem(reportHeaderBackgroundButton, 4, 1, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
					GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
			new GridItem(reportHeaderCachedFontLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
			new GridItem(reportHeaderCachedFontButton, 1, 2, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
					GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
			new GridItem(reportHeaderCachedBackgroundLabel, 3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
			new GridItem(reportHeaderCachedBackgroundButton, 4, 2, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
					GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
			new GridItem(reportCommentFontLabel, 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
			new GridItem(reportCommentFontButton, 1, 3, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
					GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
			new GridItem(reportCommentBackgroundLabel, 3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
			new GridItem(reportCommentBackgroundButton, 4, 3, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
					GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
		};
		
	    GridItem.layoutItems(reportHeaderPanel, is);
	    // Placing the grid at NORTH of a BorderLayout keeps it at its preferred height at the top
	    // of the tab instead of stretching it.
	    returnValue.add(reportHeaderPanel, BorderLayout.NORTH);
	    
	    return returnValue;
    }

    /**
     * Rows 1 to 6 each pair a font or color control on the left with one on the right; row 6 ends
     * with the show-gridlines check box spanning columns 3 and 4.
     */
    protected JPanel createTableTab() {
		JPanel returnValue = new JPanel(new BorderLayout());

		JPanel tablePanel = new JPanel();
		
		JLabel tableHeaderFontLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.tableHeaderForeground"));
		tableHeaderFontButton = new FontButton(this);
		JLabel tableHeaderBackgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.tableHeaderBackground"));
		tableHeaderBackgroundButton = new ColorButton();
		JLabel oddRowBackgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.oddRowBackground"));
		oddRowColorButton = new ColorButton();
		JLabel evenRowBackgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.evenRowBackground"));
		evenRowColorButton = new ColorButton();

		JLabel groupTotalFontLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.groupTotalFont"));
		groupTotalFontButton = new FontButton(this);
		JLabel groupTotalBackgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.groupTotalBackground"));
		groupTotalBackgroundButton = new ColorButton();
        
		JLabel reportTotalFontLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.reportTotalFont"));
        reportTotalFontButton = new FontButton(this);
        JLabel reportTotalBackgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.reportTotalBackground"));
        reportTotalBackgroundButton = new ColorButton();

        JLabel emptyLineFontLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.emptyLineFont"));
        emptyLineFontButton = new FontButton(this);
        JLabel emptyLineColorLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.emptyLineColor"));
        emptyLineColorButton = new ColorButton();
        
        JLabel gridlinesColorLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.gridlinesColor"));
        gridlinesColorButton = new ColorButton();
        showGridlinesCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ReportTheme.showGridlines"));
        
		GridItem[] is = new GridItem[]{
				new GridItem(tableHeaderFontLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(tableHeaderFontButton, 1, 1, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(tableHeaderBackgroundLabel, 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(tableHeaderBackgroundButton, 4, 1, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(oddRowBackgroundLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(oddRowColorButton, 1, 2, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(evenRowBackgroundLabel, 3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(evenRowColorButton, 4, 2, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(groupTotalFontLabel, 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(groupTotalFontButton, 1, 3, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(groupTotalBackgroundLabel, 3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(groupTotalBackgroundButton, 4, 3, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(reportTotalFontLabel, 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(reportTotalFontButton, 1, 4, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(reportTotalBackgroundLabel, 3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(reportTotalBackgroundButton, 4, 4, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(emptyLineFontLabel, 0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(emptyLineFontButton, 1, 5, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(emptyLineColorLabel, 3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(emptyLineColorButton, 4, 5, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(gridlinesColorLabel, 0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
				new GridItem(gridlinesColorButton, 1, 6, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0),
				new GridItem(showGridlinesCheckBox, 3, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, GridItem.labelInsets, 0, 0),
			};
						
		GridItem.layoutItems(tablePanel, is);
	    returnValue.add(tablePanel, BorderLayout.NORTH);
	    
	    return returnValue;
    }

    /**
     * Lays out nine row styles in a 9 by 6 grid. The array slot order (label, font pair,
     * background pair, check box) differs from the column order (label 0, background 1 and 2, font
     * 3 and 4, check box 5), so the gridx values decide placement.
     */
    protected JPanel createStyleTab() {
		JPanel returnValue = new JPanel(new BorderLayout());

		// Six grid cells per row style: label, background label and button, font label and button, default check box
		GridItem[] fbs = new GridItem[54];
		
		rowStyleBackgroundButtons = new ColorButton[9];
		rowStyleFontButtons = new FontButton[9];
		rowStyleDefaultCheckBoxes = new JCheckBox[9];

		for(int i = 0; i < 9; i++) {
			// The label shows the one-based style number twice; for i = 0 it reads "1. " + label +
			// "1 - ".
			JLabel rowLabel = new JLabel((i+1) + ". " +
					SMDResourceBundle.getInstance().getLabel("ReportTheme.rowStyle") + (i+1) + " - ");
			// Each style owns six consecutive slots starting at i * 6, so i = 8 fills slots 48 to
			// 53, the last of the 54.
			fbs[i * 6] = new GridItem(rowLabel, 0, i, 1, 1, 0.0, 0.0, 
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0);
			
			rowStyleFontButtons[i] = new FontButton(this);
			JLabel fontLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.font"));
			fbs[(i * 6) + 1] = new GridItem(fontLabel, 3, i, 1, 1, 0.0, 0.0, 
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0);
			fbs[(i * 6) + 2] = new GridItem(rowStyleFontButtons[i], 4, i, 1, 1, 1.0, 0.0, 
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0);
			
			rowStyleBackgroundButtons[i] = new ColorButton();
			JLabel backgroundLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.background"));
			fbs[(i * 6) + 3] = new GridItem(backgroundLabel, 1, i, 1, 1, 0.0, 0.0, 
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0);
			fbs[(i * 6) + 4] = new GridItem(rowStyleBackgroundButtons[i], 2, i, 1, 1, 1.0, 0.0, 
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0);

			rowStyleDefaultCheckBoxes[i] = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ReportTheme.DefaultStyleBackground"));
			fbs[(i * 6) + 5] = new GridItem(rowStyleDefaultCheckBoxes[i], 5, i, 1, 1, 0.0, 0.0, 
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0);
		}
		
		JPanel gridPanel = new JPanel();
		GridItem.layoutItems(gridPanel, fbs);

		returnValue.add(gridPanel, BorderLayout.CENTER);
	    
	    return returnValue;
    }

    /**
     * Chart settings occupy grid rows 1 to 3 and series colors start at row 4. The series cells
     * take the first 2 * CHART_COLOR_COUNT array slots and the twelve settings cells take the
     * slots after them.
     */
    protected JPanel createChartTab() {
		JPanel returnValue = new JPanel(new BorderLayout());

		JLabel chartColorLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.ChartColor"));
		chartBackgroundColorButton = new ColorButton();
		chartColorButtons = new ColorButton[ReportTheme.CHART_COLOR_COUNT];

		JLabel gradientTypeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.GradientType"));
		// Items come from splitting the GRADIENT_TYPES constant. populateFields and onOk convert
		// between these display entries and the stored number through the lookupPair calls.
		gradientTypeComboBox = new JComboBox<String>(ReportConstants.splitValues("GRADIENT_TYPES"));
		gradientTypeComboBox.setPreferredSize(new Dimension(200, 20));

		JLabel gradientDistributionLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.GradientDistribution"));
		// Distribution choices run from 100 down to 0 in steps of 10. onOk parses the chosen
		// string with Integer.parseInt, which throws NumberFormatException for text that is not a
		// whole number.
		gradientDistributionComboBox = new ComboBoxField(
				new DefaultComboBoxModel(new String[]{"100","90","80","70","60","50","40","30","20","10","0"}));
		gradientDistributionComboBox.setPreferredSize(new Dimension(200, 20));

		JLabel chartLabelFontLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTheme.ChartLabelFont"));
		chartLabelFontButton = new FontButton(this);
		
		LocalizedLabel graphCellStylesLabel = new LocalizedLabel("ReportTheme.graphCellStyles"); 
		graphCellStylesEditor = new CellEditorPanel(this, new GraphDefinitionPanel.CellStyleTable(), false);
    	
		LocalizedLabel graphLineStylesLabel = new LocalizedLabel("ReportTheme.graphLineStyles"); 
		graphLineStylesEditor = new CellEditorPanel(this, new GraphDefinitionPanel.LineStyleTable(), false);


		// The series color cells come first; the remaining twelve cells follow them
		GridItem[] fbs = new GridItem[ReportTheme.CHART_COLOR_COUNT * 2 + 12];
		// Slot 2 * CHART_COLOR_COUNT is the first one after the series cells. With 10 colors this
		// is slot 20, and the last settings slot is 31 in an array of 32.
		fbs[ReportTheme.CHART_COLOR_COUNT * 2] = new GridItem(chartColorLabel, 0, 1, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 1] = new GridItem(chartBackgroundColorButton, 1, 1, 2, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 2] = new GridItem(gradientTypeLabel, 3, 1, 1, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 3] = new GridItem(gradientTypeComboBox, 4, 1, 2, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 4] = new GridItem(gradientDistributionLabel, 0, 2, 1, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 5] = new GridItem(gradientDistributionComboBox, 1, 2, 2, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 6] = new GridItem(chartLabelFontLabel, 3, 2, 1, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 7] = new GridItem(chartLabelFontButton, 4, 2, 2, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);

		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 8] = new GridItem(graphCellStylesLabel, 0, 3, 1, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 9] = new GridItem(graphCellStylesEditor, 1, 3, 2, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 10] = new GridItem(graphLineStylesLabel, 3, 3, 1, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		fbs[ReportTheme.CHART_COLOR_COUNT * 2 + 11] = new GridItem(graphLineStylesEditor, 4, 3, 2, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
		
		// Two series colors per grid row; with an odd count the last row holds only one
		for(int i = 0; i < Math.ceil(ReportTheme.CHART_COLOR_COUNT/2.0); i++) {
			JLabel seriesLabelOdd = new JLabel(((i * 2) + 1) + ". " +
					SMDResourceBundle.getInstance().getLabel("ReportTheme.seriesColor") + ((i * 2) + 1));
			fbs[i * 4] = new GridItem(seriesLabelOdd, 0, i + 4, 1, 1, 0.0, 0.0, 
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0);
			// Odd-numbered series (1, 3, 5, ...) go to columns 0 to 2 and fill even array
			// positions of chartColorButtons.
			chartColorButtons[i * 2] = new ColorButton();
			fbs[(i * 4) + 1] = new GridItem(chartColorButtons[i * 2], 1, i + 4, 2, 1, 1.0, 0.0, 
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
			
			// The second pair is skipped only when N is odd and this is the last row. Otherwise
			// slot i * 4 + 2 would overrun into the settings cells and chartColorButtons[i * 2 +
			// 1] would pass the array end.
			if ((ReportTheme.CHART_COLOR_COUNT % 2 == 0) || 
					(i != ((int)Math.ceil(ReportTheme.CHART_COLOR_COUNT / 2.0) - 1))) {
				JLabel seriesLabelEven = new JLabel(((i * 2) + 2) + ". " +
						SMDResourceBundle.getInstance().getLabel("ReportTheme.seriesColor") + ((i * 2) + 2));
				fbs[(i * 4) + 2] = new GridItem(seriesLabelEven, 3, i + 4, 1, 1, 0.0, 0.0, 
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0);
				chartColorButtons[(i * 2) + 1] = new ColorButton();
				fbs[(i * 4) + 3] = new GridItem(chartColorButtons[(i * 2) + 1], 4, i + 4, 2, 1, 1.0, 0.0, 
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0);
			}
		}
		
		JPanel gridPanel = new JPanel();
		GridItem.layoutItems(gridPanel, fbs);

		JPanel gridHolder = new JPanel(new BorderLayout(0,0));
		// With more than 15 series colors the grid is wrapped in a scroll pane filling the tab.
		// Otherwise it is pinned to the top at its preferred height.
		if(ReportTheme.CHART_COLOR_COUNT > 15)
			gridHolder.add(new JScrollPane(gridPanel), BorderLayout.CENTER);
		else
			gridHolder.add(gridPanel, BorderLayout.NORTH);
		
		returnValue.add(gridHolder);
	    return returnValue;
    }
    

	@Override
	protected void onOk() {
		// If the name is empty the method returns without calling super.onOk(), leaving
		// previousValue and the dialog as they were.
		if (!DialogUtils.checkNotEmpty(this, nameField, SMDResourceBundle.getInstance().getString("ReportTheme.emptyName.msg")))
			return;

		ReportTheme theme = new ReportTheme();
		// Only the id is carried over from the edited theme, so saving an edit keeps its identity.
		// A new theme keeps whatever id a fresh ReportTheme has.
		if (value != null) {
			theme.setId(value.getId());
		}
		
		theme.setName(nameField.getText());
		theme.setDefaultTheme(defaultThemeCheckBox.isSelected());
		theme.setReportHeaderFont(reportHeaderFontButton.getSelectedFont());
		theme.setReportHeaderBackground(reportHeaderBackgroundButton.getColor());
		theme.setReportHeaderCachedFont(reportHeaderCachedFontButton.getSelectedFont());
		theme.setReportHeaderCachedBackground(reportHeaderCachedBackgroundButton.getColor());
		theme.setReportCommentFont(reportCommentFontButton.getSelectedFont());
		theme.setReportCommentBackground(reportCommentBackgroundButton.getColor());
		
		theme.setTableHeaderFont(tableHeaderFontButton.getSelectedFont());
		theme.setTableHeaderBackground(tableHeaderBackgroundButton.getColor());
		theme.setOddRowColor(oddRowColorButton.getColor());
		theme.setEvenRowColor(evenRowColorButton.getColor());

		theme.setGroupTotalFont(groupTotalFontButton.getSelectedFont());
		theme.setGroupTotalBackground(groupTotalBackgroundButton.getColor());
        
		theme.setReportTotalFont(reportTotalFontButton.getSelectedFont());
		theme.setReportTotalBackground(reportTotalBackgroundButton.getColor());

		theme.setEmptyLineColor(emptyLineColorButton.getColor());
		theme.setEmptyLineFont(emptyLineFontButton.getSelectedFont());
		
		theme.setShowGridlines(showGridlinesCheckBox.isSelected());
		theme.setGridlinesColor(gridlinesColorButton.getColor());

		theme.setChartBackgroundColor(chartBackgroundColorButton.getColor());
		// Maps the shown gradient entry back through lookupPairAlt and parses the result,
		// mirroring the lookupPair call in populateFields. A result that is not numeric makes
		// parseInt throw here.
		theme.setChartBackgroundGradient(Integer.parseInt(ReportConstants.lookupPairAlt("GRADIENT_TYPES", 
				(String)gradientTypeComboBox.getSelectedItem())));
		theme.setGradientDistribution(Integer.parseInt((String)gradientDistributionComboBox.getSelectedItem()));
		
		// Writes CHART_COLOR_COUNT colors by index, matching the number of buttons created in
		// createChartTab.
		for(int i = 0; i < ReportTheme.CHART_COLOR_COUNT; i++) {
			theme.setChartColor(i, chartColorButtons[i].getColor());
		}
		
		theme.setChartLabelFont(chartLabelFontButton.getSelectedFont());
		
		theme.setFont(reportFontButton.getSelectedFont());
		theme.setBackground(reportBackgroundButton.getColor());
		
		// A fresh RowStyle is built for each of the nine indexes, so the saved theme does not
		// share RowStyle objects with the theme that was loaded.
		for(int i = 0; i < 9; i++) {
			RowStyle rowStyle = new RowStyle();
			rowStyle.setBackground(rowStyleBackgroundButtons[i].getColor());
			rowStyle.setFont(rowStyleFontButtons[i].getSelectedFont());
			rowStyle.setDefaultBackground(rowStyleDefaultCheckBoxes[i].isSelected());
			theme.setRowStyle(i, rowStyle);
		}

		theme.setGraphCellStyles(graphCellStylesEditor.getItems());
		theme.setGraphLineStyles(graphLineStylesEditor.getItems());

		// Assigned before super.onOk() is called, which keeps the finished theme in previousValue.
		previousValue = theme;
		super.onOk();
	}


	@Override
	protected void onNo() {
		if (DialogUtils.showConfirmation(this, SMDResourceBundle.getInstance().getMessage("ReportThemeDialog.confirmReset"))
				== JOptionPane.YES_OPTION)
			this.populateFields(new ReportTheme());
	}
	
}
