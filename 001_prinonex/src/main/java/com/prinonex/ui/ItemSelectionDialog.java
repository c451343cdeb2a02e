package com.prinonex.ui;

import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.SearchableUtils;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.Position;

/**
 * Multiple item Selector dialog.
 */
public class ItemSelectionDialog extends ConfirmDialog {
	/**
	 * Replaced in createBody; in checkbox mode it is a CheckBoxList, otherwise a single-selection
	 * JList.
	 */
	private JList list;
	private ListSelectionHelper selectionHelper;
	/**
	 * Labels shown in the list, in the same order as values; getResult maps one index into both
	 * lists.
	 */
	private List<?> displayItems;
	private List<?> values;
	private List<?> selectedValues;
	/**
	 * Optional per-row data, in the same order as values; when not null it needs an entry for
	 * every row.
	 */
	private List<List<Object>> extraColumns;
	private boolean checkBoxMode = true;
	private boolean showFilter = false;
	private boolean showAllOption = false;
	private List<Object> selectedLabels;
	private List<List<Object>> selectedExtras;
	private List<?> toolTipTexts;
	/**
	 * Indices set before the body is built; they are applied after the selectedValues matching, so
	 * they win when both are given.
	 */
	private int[] selectedIndices;
	private JPanel filterPanel;
	private QuickListFilterField filterField;

	/**
	 * Creates a multi-select dialog
	 * 
	 * @param owner
	 *            the parent
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param items
	 *            the list items
	 */
	public ItemSelectionDialog(Component owner, String title, String message,
			List<?> items) {
		this(owner, title, message, items, null);
	}

	/**
	 * Creates the dialog
	 * 
	 * @param owner
	 *            the parent
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param items
	 *            all items
	 * @param selected
	 *            the selected items
	 */
	public ItemSelectionDialog(Component owner, String title, String message,
			List<?> items, List<?> selected) {
		this(owner, title, message, items, selected, true);
	}

	/**
	 * Creates the dialog
	 * 
	 * @param owner
	 *            the parent
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param items
	 *            all items
	 * @param selected
	 *            the items to be in selected state
	 * @param checkBoxMode
	 *            flag to indicate whether check box should be displayed for
	 *            multi selection
	 */
	public ItemSelectionDialog(Component owner, String title, String message,
			List<?> items, List<?> selected, boolean checkBoxMode) {
		this(owner, title, message, items, items, selected, checkBoxMode, false);
	}

	/**
	 * Creates the dialog
	 * 
	 * @param owner
	 *            the parent
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param values
	 *            all values
	 * @param displayItems
	 *            all items for display
	 * @param selectedValues
	 *            the values to be in selected state
	 * @param checkBoxMode
	 *            flag to indicate whether check box should be displayed for
	 *            multi selection
	 */
	public ItemSelectionDialog(Component owner, String title, String message,
			List<?> values, List<?> displayItems, List<?> selectedValues,
			boolean checkBoxMode) {
		this(owner, title, message, values, displayItems, selectedValues,
				checkBoxMode, false);
	}

	/**
	 * Creates the dialog
	 * 
	 * @param owner
	 *            the parent
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param values
	 *            all values
	 * @param displayItems
	 *            all items for display
	 * @param selectedValues
	 *            the values to be in selected state
	 * @param checkBoxMode
	 *            flag to indicate whether check box should be displayed for
	 *            multi selection
	 * @param showFilter
	 *            flag to indicate whether a quick filter will be displayed
	 */
	public ItemSelectionDialog(Component owner, String title, String message,
			List<?> values, List<?> displayItems, List<?> selectedValues,
			boolean checkBoxMode, boolean showFilter) {
		this(owner, title, message, values, displayItems, null, selectedValues,
				checkBoxMode, showFilter, false);
	}

	/**
	 * Creates the dialog
	 * 
	 * @param owner
	 *            the parent
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param values
	 *            all values
	 * @param displayItems
	 *            all items for display
	 * @param extraColumns
	 *            list of extra columns, may be <code>null</code>
	 * @param selectedValues
	 *            the selected values
	 * @param checkBoxMode
	 *            flag to indicate whether check box should be displayed for
	 *            multi selection
	 * @param showFilter
	 *            flag to indicate whether a quick filter will be displayed
	 * @param showAllOption
	 *            flag to indicate whether the mode "All" will display
	 */
	public ItemSelectionDialog(Component owner, String title, String message,
			List<?> values, List<?> displayItems,
			List<List<Object>> extraColumns, List<?> selectedValues,
			boolean checkBoxMode, boolean showFilter, boolean showAllOption) {
		// The false flag is passed to ConfirmDialog unchanged; fields are only stored here and
		// used once the body and buttons are built.
		super(owner, title, message, false);
		this.displayItems = displayItems;
		this.values = values;
		this.selectedValues = selectedValues;
		this.checkBoxMode = checkBoxMode;
		this.showFilter = showFilter;
		this.extraColumns = extraColumns;
		this.showAllOption = showAllOption;
	}

	public void setDescriptions(List<String> toolTipTexts) {
		this.toolTipTexts = toolTipTexts;
	}

	@Override
	public ButtonBar createButtons() {
		ButtonBar bp = new ButtonBar(new ButtonBar.ButtonBarListener() {
			@Override
			public void onOk() {
				ItemSelectionDialog.this.onOk();
			}

			@Override
			public void onCancel() {
				ItemSelectionDialog.this.confirmed = false;
				ItemSelectionDialog.this.setVisible(false);
			}

			@Override
			public void onNo() {
			}
		}, showAllOption ? SMDResourceBundle.getInstance().getCommonString(
				"all.label") : null, true, SMDResourceBundle.getInstance()
				.getCommonString("ok.label"), true, SMDResourceBundle
				.getInstance()

				.getCommonString("cancel.label"), false, null, false, null) {
			// The extra button, labelled "All" only when showAllOption is set, clears the
			// selection and confirms. An empty selection therefore means "all" to the caller.
			@Override
			public void onHelp(ActionEvent e) {
				ItemSelectionDialog.this.list.clearSelection();
				if (ItemSelectionDialog.this.checkBoxMode) {
					((CheckBoxList) ItemSelectionDialog.this.list)
							.getCheckBoxListSelectionModel().clearSelection();
				}
				ItemSelectionDialog.this.onOk();
			}
		};
		this.getRootPane().setDefaultButton(bp.getOkButton());
		return bp;
	}

	@Override
	public Component createBody() {
		JPanel panel = new JPanel(new BorderLayout());

		if (checkBoxMode) {
			list = new CheckBoxList(displayItems.toArray()) {
				@Override
				public String getToolTipText(MouseEvent e) {
					Point p = e.getPoint();
					// The index is a row of the filtered display model. It has to be mapped back
					// to the source row before it can look up toolTipTexts, which follows the
					// unfiltered order.
					int index = ItemSelectionDialog.this.list.locationToIndex(p);
					if (index != -1 && toolTipTexts != null) {
						index = filterField.getDisplayListModel()
								.getActualIndexAt(index);
						return Utils.getString(toolTipTexts.get(index));
					}
					return null;
				}
			};
		} else {
			list = new JList(displayItems.toArray()) {

				@Override
				public String getToolTipText(MouseEvent e) {
					Point p = e.getPoint();
					int index = ItemSelectionDialog.this.list.locationToIndex(p);
					if (index != -1 && toolTipTexts != null) {
						index = filterField.getDisplayListModel()
								.getActualIndexAt(index);
						return Utils.getString(toolTipTexts.get(index));
					}
					return null;
				}

				// Returning -1 turns off JList's built-in prefix search. Typed keys then go only
				// to the searchable installed in initFilter.
				@Override
				public int getNextMatch(String prefix, int startIndex, Position.Bias bias) {
					return -1;
				}
			};

		}
		selectionHelper = new ListSelectionHelper(list);
		list.setVisibleRowCount(3);

		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		// Must run after the list exists. It swaps the list model for the filter's display model,
		// and later index mapping and tooltips depend on filterField, even when the filter panel
		// is hidden.
		initFilter();
		if (showFilter) {
			panel.add(filterPanel, BorderLayout.SOUTH);
		}
		if (checkBoxMode) {
			((CheckBoxList) list).getCheckBoxListSelectionModel()
					.setSelectionMode(
							ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		// Each selected value is matched to the first equal entry in values, comparing with
		// Utils.checkEqualsIgnoreNull. A value with no match leaves -1 in the array.
		if (selectedValues != null) {
			int[] indices = new int[selectedValues.size()];
			for (int i = 0; i < selectedValues.size(); i++) {
				indices[i] = -1;
				for (int j = 0; j < values.size(); j++) {
					if (Utils.checkEqualsIgnoreNull(values.get(j),
							selectedValues.get(i))) {
						indices[i] = j;
						break;
					}
				}
			}

			if (checkBoxMode) {
				((CheckBoxList) list).setCheckBoxListSelectedIndices(indices);
			} else {
				list.setSelectedIndices(indices);
				if (indices.length > 0) {
					// Scrolls to the first requested index; with a -1 entry it scrolls to nothing.
					list.ensureIndexIsVisible(indices[0]);
				}
			}
		}
		if (selectedIndices != null) {
			selectionHelper.setSelectedIndices(selectedIndices);
			if (selectedIndices.length > 0) {
				list.ensureIndexIsVisible(selectedIndices[0]);
			}
		}

		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// A double click confirms only when there is a selection, so it cannot return an
				// empty result the way the "All" button does.
				if (evt.getClickCount() >= 2
						&& !ItemSelectionDialog.this.selectionHelper
								.isEmptySelection()) {
					ItemSelectionDialog.this.onOk();
				}
			}
		});
		panel.setPreferredSize(new Dimension(200, 200));
		return panel;
	}

	private void initFilter() {
		this.filterPanel = new JPanel(new BorderLayout());
		// The filter wraps the list's original model and is built once per body. getActualIndexAt
		// converts positions in the filtered view back to positions in that model.
		this.filterField = new QuickListFilterField(this.list.getModel());

		this.list.setModel(this.filterField.getDisplayListModel());
		this.filterField.setList(this.list);
		this.filterField.setHintText("Type here to filter");
		SearchableUtils.installSearchable(this.list);
		this.filterPanel.add(this.filterField);
	}

	public void setSelectedIndices(int[] indices) {
		// The array is cloned so that later changes by the caller do not affect the stored
		// indices.
		this.selectedIndices = indices == null ? null : indices.clone();
	}

	@Override
	public Object getResult() {
		// Returns null on cancel. On confirm it returns the values for the selected rows; with
		// nothing selected the list is empty.
		if (confirmed) {
			int[] arr = selectionHelper.getSelectedIndices();
			List<Object> values = new ArrayList<Object>();
			this.selectedLabels = new ArrayList<Object>();
			if (extraColumns != null)
				this.selectedExtras = new ArrayList<List<Object>>();
			if (arr != null) {
				for (int i : arr) {
					// Selection indices refer to the filtered view, so they are mapped to source
					// rows before indexing values, displayItems and extraColumns.
					i = this.filterField.getDisplayListModel().getActualIndexAt(
							i);
					values.add(this.values.get(i));
					selectedLabels.add(displayItems.get(i));
					if (extraColumns != null)
						selectedExtras.add(extraColumns.get(i));
				}
			}
			return values;
		} else {
			return null;
		}
	}

	/**
	 * Filled only by getResult, so it is null until getResult has been called with the dialog
	 * confirmed.
	 */
	public List<Object> getSelectedLabels() {
		return selectedLabels;
	}

	public List<List<Object>> getSelectedExtras() {
		return selectedExtras;
	}
}
