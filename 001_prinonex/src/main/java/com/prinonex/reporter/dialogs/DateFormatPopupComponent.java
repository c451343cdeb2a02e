/*
 * Shows a read-only table of SimpleDateFormat patterns, each one rendered against a single
 * captured instant, next to an editable pattern field whose evaluated result appears in a
 * read-only field. Select copies the chosen row's pattern into the field, append adds it after a
 * space, and clear empties it. As a cell editor handler it receives its starting value through
 * onValueChanged, which also evaluates it, and returns the raw field text through getValue. The
 * table rows and evaluate format the same instant, so the sample values and the result agree.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.TextDocuments;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DateFormatPopupComponent extends JPanel implements CellEditorPanel.EditorHandler {

	/**
	 * Row 0 holds the patterns and row 1 holds a label at the same index. A null label adds no
	 * suffix, and only as many entries as row 0 has are ever read.
	 */
	private static final String[][] FORMAT_PATTERNS = new String[][] {
		//first row is the patterns, second row their meaning
	{"dd","MM","yyyy","EEE","EEEE","MMM","MMMM","yy","hh","HH","a","mm","ss","z",
		 "dd-MM-yyyy" ,"EEEE, dd MMMM , yyyy", "dd/MM/yyyy HH:mm:ssa z"},
		{"Date","Month","Year","Day Short","Day Long","Month Short","Month Long","Year","Hour 0-12",
		 "Hour 0-24","AM/PM","Minute","Second","Time Zone",null,null,null,null,null}
	};

	private JTable formatTable;
	private DefaultTableModel tableModel;
	private String[] columnNames = new String[] {
		"Date Format","Formatted Value"
	};
	private LabeledTextField formatField;
	private LabeledTextField resultField;
	private Date now;

	/**
	 * buildLayout must run first because populateTable writes into the table model that
	 * buildLayout creates.
	 */
	public DateFormatPopupComponent() {
		buildLayout();
		populateTable();
	}

	private void populateTable() {
		// The instant is captured once and reused by evaluate, so the result field formats the
		// same moment as the sample column.
		now = new Date();
		String[][] data = new String[FORMAT_PATTERNS[0].length][2];
		try {
			// Each value is the formatted instant followed by its label, so "dd" gives the day of
			// month followed by "( Date )". A pattern that throws ends the loop and leaves the
			// later rows null, but the model is still filled.
			for(int i=0;i<FORMAT_PATTERNS[0].length;i++) {
				data[i][0] = FORMAT_PATTERNS[0][i]; //the pattern
				//the formatted value
				data[i][1] = new SimpleDateFormat(FORMAT_PATTERNS[0][i]).format(now) +
					(FORMAT_PATTERNS[1][i] == null ? "" : "( " + FORMAT_PATTERNS[1][i] + " )");
			}
		} catch(Exception e) {
			ClientLogger.logException(e);
		}
		tableModel.setDataVector(data,columnNames);

	}

	private void buildLayout() {
		setLayout(new BorderLayout());

		// Cells are read-only, so patterns are picked with the buttons rather than typed into the
		// table.
		tableModel = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		formatTable = new JTable(tableModel);
		formatTable.setBackground(Color.white);
		formatTable.setRowHeight(22);

		//add the ancillary buttons
		final JButton childSelectButton = new JButton(SMDResourceBundle.getInstance().getLabel("DateFormatPopupComponent.select"));
		childSelectButton.setEnabled(false);
		childSelectButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				// With no selected row nothing happens; otherwise the field text is replaced with
				// the pattern from column 0.
				int row = formatTable.getSelectedRow();
				if(row == -1)
					return;
				formatField.setText(Utils.getString(formatTable.getValueAt(row,0)));
			}

		});

		final JButton cascadeButton = new JButton(SMDResourceBundle.getInstance().getLabel("DateFormatPopupComponent.append"));
		cascadeButton.setEnabled(false);
		cascadeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				int row = formatTable.getSelectedRow();
				if(row == -1)
					return;

				String val = Utils.getString(formatTable.getValueAt(row,0));
				// The new pattern is joined with a single space, so appending "HH" to "dd" gives
				// "dd HH". An empty field gets a leading space.
				formatField.setText(Utils.getString(formatField.getText()) + " "+val);
			}

		});

		JButton oButtonClear = new JButton(SMDResourceBundle.getInstance().getCommonString("clear.label"));
		oButtonClear.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				formatField.setText(null);
			}

		});

		TableButtonPanel pnl = new TableButtonPanel(formatTable,oButtonClear,childSelectButton,cascadeButton);
		GridItem[] ga = new GridItem[] {
			new GridItem(pnl,0,0,2,6,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,GridItem.PANEL_INSETS,0,0),
			new GridItem(childSelectButton,2,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS,0,0),
			new GridItem(cascadeButton,2,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS,0,0),
			new GridItem(oButtonClear,2,2,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS,0,0)
		};
		JPanel pnl2 = new JPanel();
		GridItem.addAll(pnl2, ga);

		//add the format and result panel
		JPanel pnlFormat = new JPanel();
		formatField = new LabeledTextField(new TextDocuments.LimitedDocument(100));
		formatField.setPreferredSize(new Dimension(200,20));

		resultField = new LabeledTextField(new TextDocuments.LimitedDocument(100));
		resultField.setPreferredSize(new Dimension(250,20));
		// The field is disabled so it cannot be typed into, and its disabled text is black so the
		// result stays readable.
		resultField.setEnabled(false);
		resultField.setDisabledTextColor(Color.black);
		JButton evalButton = new JButton(SMDResourceBundle.getInstance().getLabel("DateFormatPopupComponent.evaluate"));
		evalButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				evaluate();
			}
		});

		pnlFormat.add(new JLabel(SMDResourceBundle.getInstance().getLabel("DateFormatPopupComponent.DateFormat")));
		pnlFormat.add(formatField);
		pnlFormat.add(evalButton);
		pnlFormat.add(resultField);

		add(pnl2,BorderLayout.CENTER);
		add(pnlFormat,BorderLayout.NORTH);
		setPreferredSize(new Dimension(650,300));
	}

	public Component getComponent() {
		return this;
	}

	public void attach(CellEditorPanel f) {

	}

	/**
	 * Any text is accepted here; a bad pattern only shows up as an error message in the result
	 * field.
	 */
	public boolean isValueValid() {
		return true;
	}

	public void onValueChanged(Object value) {
		formatField.setText(Utils.getString(value));
		evaluate();
	}

	public Object getValue() {
		return formatField.getText();
	}

	private void evaluate() {
		try{
			// An invalid pattern makes SimpleDateFormat throw, and the exception's message is
			// shown in place of a result.
			SimpleDateFormat sdf = new SimpleDateFormat(this.formatField.getText());
			resultField.setText(sdf.format(now));
		}catch(Exception e) {
			this.resultField.setText(e.getMessage());
		}
	}
}
