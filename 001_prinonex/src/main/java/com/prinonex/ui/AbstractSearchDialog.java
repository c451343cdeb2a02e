package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Abstract search dialog; subclasses supply performSearch and must call initialize after
 * construction, since the constructor builds no components.
 */
public abstract class AbstractSearchDialog extends JDialog {
	protected JTable resultTable;
	protected DefaultTableModel tableModel = null; 
	protected JComboBox searchField;
	protected JComboBox searchTypeCombo;
	protected JButton findButton;
	protected JButton actionButton;
	
	protected final List<String> recentSearches = new ArrayList<String>();
	protected int savedX;
	protected int savedY;
	protected String[][] searchTypes;
	protected ApplicationContext reportController;
	protected Component parent;
	
		/**
		 * Header labels are resolved once at class load, so a later change of resource bundle does
		 * not relabel them.
		 */
		private static final String[] columnNames = new String[] {
			SMDResourceBundle.getInstance().getString("SearchReportDialog.rptId.column"),
			SMDResourceBundle.getInstance().getString("SearchReportDialog.uid.column"),
			SMDResourceBundle.getInstance().getString("SearchReportDialog.rptName.column"),
			SMDResourceBundle.getInstance().getString("SearchReportDialog.type.column")		
			};

	protected AbstractSearchDialog(ApplicationContext reportController, Component parent, String[][] searchTypes) {
		// Non-modal, so the caller's frame stays usable while the dialog is open.
		super(IconLoader.getParentFrame(parent), false);
		this.reportController = reportController;
		this.searchTypes = searchTypes;
		this.parent = parent;
	}
	
	protected void initialize() {
		buildComponents();
		setTitle(SMDResourceBundle.getInstance().getString("SearchReportDialog.title"));
		setSize(800, 400);
		// savedX stays 0 until the Close action first records a position; the call just below
		// places the dialog relative to parent in every case.
		if (savedX == 0) {
			setLocationRelativeTo(resultTable);
		}
		setLocationRelativeTo(parent); 
		// Start with an empty result table so the header and column widths exist before any
		// search.
		List<List<String>> records = new ArrayList<List<String>>();
		populateResults(records);
	}
	
	
	protected void buildUi() {
		initialize();
	}

	public void showResults(List<List<String>> records) {
		populateResults(records);
	}

	/**
	 * Every record needs at least four entries (id, uid, name, type code); a shorter one throws.
	 * The fourth is shown through its REPORT_DISPLAY_TYPES label, not as the raw code.
	 */
	public void populateResults(List<List<String>> records) {
		String data[][] = new String[records.size()][];
		for (int i = 0; i < records.size(); i++) {
			List<String> rec = records.get(i);
			String row[] = new String[rec.size()];
			row[0] = rec.get(0);
			row[1] = rec.get(1);
			row[2] = rec.get(2);
			row[3] = OptionCatalog.toLabel("REPORT_DISPLAY_TYPES", rec.get(3));
			data[i] = row;
		}
		tableModel.setDataVector(data, columnNames);

		// setDataVector rebuilds the columns, so widths must be set again after every population.
		TableColumnModel columnModel = resultTable.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(60);
		columnModel.getColumn(1).setPreferredWidth(100);
		columnModel.getColumn(2).setPreferredWidth(350);
		columnModel.getColumn(3).setPreferredWidth(125);
	}

	
	protected void buildComponents() {
		JPanel criteriaPanel = new JPanel();
		JLabel findLabel = new JLabel(SMDResourceBundle.getInstance().getString("SearchReportDialog.FindWhat.label"));
		
		searchField = new JComboBox();
		searchField.setEditable(true);
		// component,col,row,ncol,nrow,,
		JLabel findTextAsLabel = new JLabel(SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchType.label"));
		
		// Only the first row of searchTypes feeds the combo; an empty outer array throws here.
		searchTypeCombo = new JComboBox(searchTypes[0]);
		searchTypeCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onSearchTypeChanged((String) searchTypeCombo.getSelectedItem());

			}
			
		});
		findButton = new JButton(SMDResourceBundle.getInstance().getLabel("SearchReportDialog.find"));
		// The mnemonic is the first character of the label, so an empty label throws.
		findButton.setMnemonic(SMDResourceBundle.getInstance().getLabel("SearchReportDialog.find").charAt(0));

		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runSearch();
			}
		});
		getRootPane().setDefaultButton(findButton);
		
		GridItem.applyLayout(criteriaPanel,
				new GridItem[] {
					new GridItem(findTextAsLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
					new GridItem(searchTypeCombo, 1, 0, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIRST_ROW_INSETS, 0, 0),
					new GridItem(findLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0), 
					new GridItem(searchField, 1, 1, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0), 
					new GridItem(findButton, 5, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.FIELD_INSETS, 0, 0),
				});

		// Built after the criteria panel, but it must exist before populateResults runs, because
		// that method assumes it is non-null.
		tableModel = new DefaultTableModel(columnNames, 0) {

			private static final long serialVersionUID = -1209276684299932621L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		
		// The table shows a sorted view over tableModel, so view row indices can differ from model
		// rows.
		ResultTableHelper sortedTableModel = new ResultTableHelper(tableModel);
		resultTable = new JTable(sortedTableModel);
		resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sortedTableModel.installSorter(resultTable);
		resultTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(sortedTableModel));
		resultTable.setRowHeight(20);
		
		
		JButton select = new JButton(SMDResourceBundle.getInstance().getLabel("SearchReportDialog.select"));
		select.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectReport();
			}
		});
		TableButtonPanel tablePanel = new TableButtonPanel(resultTable, null, select, null);
		GridItem[] resultItems = new GridItem[] { new GridItem(tablePanel, 0, 0, 2, 8, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(select, 2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0) };

		JPanel resultPanel = new JPanel();
		GridItem.applyLayout(resultPanel, resultItems);
		resultPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), SMDResourceBundle.getInstance().getLabel("SearchReportDialog.Result")));

		ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
			}

			// Close only hides the dialog, keeping its state and recent searches; the position is
			// kept for the next showing.
			public void onCancel() {
				// Remember the current position, then hide the dialog
				savedX = (int) getLocation().getX();
				savedY = (int) getLocation().getY();
				setVisible(false);
			}

			public void onNo() {
			}
		}
		, false, 
		SMDResourceBundle.getInstance().getCommonString("ok.label"), 
		true,
		SMDResourceBundle.getInstance().getCommonString("close.label"));
		getContentPane().add(criteriaPanel, BorderLayout.NORTH);
		getContentPane().add(resultPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	}


	/**
	 * Find is disabled for the duration of the search, which runs on the calling thread, and is
	 * enabled again once performSearch returns or throws.
	 */
	protected void runSearch() {
		findButton.setEnabled(false);
		try {
			String findText = Utils.getString(searchField.getSelectedItem()).trim();
			// Searches of the SearchTypeDS type are not added to the recent list.
			if (!Utils.checkEquals(searchTypeCombo.getSelectedItem(), SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeDS"))) {
				addRecentSearch(findText);
			}
			performSearch(findText);
		} finally {
			findButton.setEnabled(true);
		}
	}
	
	/**
	 * Keeps at most 10 entries, newest first; a term equal to the current head is not added again,
	 * but it may repeat further down. Example: 11 distinct searches drop the oldest.
	 */
	protected void addRecentSearch(String s) {
		if (recentSearches.size() == 0 || !recentSearches.get(0).equals(s)) {
			recentSearches.add(0, s);
			if (recentSearches.size() > 10) {
				recentSearches.remove(10);
			}
			// Replacing the model resets the combo's edited text to the first entry.
			searchField.setModel(new DefaultComboBoxModel(recentSearches.toArray()));
		}
	}

	protected abstract void performSearch(String text);
	protected void onSearchTypeChanged(String newValue) {}

	protected void selectReport() {
		int selectedRow = resultTable.getSelectedRow();
		if (selectedRow == -1) {
			return;
		}
		
		// Reads column 0 of the view row, which holds the report id, and passes it to openReport.
		String rptName = (String)resultTable.getValueAt(selectedRow, 0);
		
		reportController.getMainPanel().openReport(rptName);
		
	}
}
