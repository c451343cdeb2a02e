/*
 * A Swing editor panel that lets a CellEditorPanel pick one value or several values from a list.
 * The list shows displayItems, but getValue returns the entries of items at the same positions. A
 * QuickListFilterField wraps the list model, so each view row is mapped back to its real index for
 * tooltips and for the returned value. onValueChanged turns an incoming value into a selection.
 * Every change of items rebuilds the filter, because setting new list data replaces the wrapped
 * model.
 */
package com.prinonex.ui;

import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.SearchableUtils;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.text.Position;

public class ListSelectionEditor extends JPanel implements CellEditorPanel.EditorHandler {

	private static final long serialVersionUID = 122483116601241704L;

	/**
	 * Set by attach; a double click uses it to close the popup when only one value can be
	 * selected.
	 */
	protected CellEditorPanel valueListener;
	protected JList list;
	protected ListSelectionHelper selectionHelper;
	protected JScrollPane scrollPane;

	/**
	 * Values returned by getValue, matched by position with displayItems; tooltipValues must also
	 * be indexable by the same real index.
	 */
	protected List<?> items;
	protected List<?> displayItems;
	protected List<?> tooltipValues;
	
	protected JPanel panel = new JPanel(new BorderLayout());
	protected JPanel filterPanel;

	protected QuickListFilterField filterField;
	


	public ListSelectionEditor() {
		this(null);
	}

	public ListSelectionEditor(List<?> items) {
		this(items, items, true);
	}

	public ListSelectionEditor(List<?> items, List<?> displayItems, boolean multiSelect) {
		this(items, displayItems, multiSelect, false);
	}
	
	public ListSelectionEditor(List<?> items, List<?> displayItems, boolean multiSelect, boolean displayFilter) {
		if (multiSelect) {
			
			// In multi-select mode, items are chosen through check boxes, and selection is read
			// through selectionHelper.
			list = new CheckBoxList() {
				private static final long serialVersionUID = 753297097859165991L;

				public String getToolTipText(MouseEvent e) {
					int index = list.locationToIndex(e.getPoint());
					if (index != -1 && tooltipValues != null) {
						// The list's model is the filter's display model, so the view row is
						// translated to the real index before tooltipValues is read.
						int actualIndex = filterField.getDisplayListModel().getActualIndexAt(index);
						Object val = tooltipValues.get(actualIndex);
						return Utils.getString(val);
					}
					return null;
				}

				
			};
		} else {
			list = new JList() {
				private static final long serialVersionUID = 753297097859165991L;

				public String getToolTipText(MouseEvent e) {
					int index = list.locationToIndex(e.getPoint());
					if (index != -1 && tooltipValues != null) {
						int actualIndex = filterField.getDisplayListModel().getActualIndexAt(index);
						Object val = tooltipValues.get(actualIndex);
						return Utils.getString(val);
					}
					return null;
				}

				// Returning -1 turns off JList's built-in typed-prefix navigation, which leaves
				// the searchable installed in initFilter to handle key typing.
				public int getNextMatch(String prefix, int startIndex, Position.Bias bias) {
					return -1;
				}
			};
		}
		selectionHelper = new ListSelectionHelper(list);
		if (multiSelect) {
			((CheckBoxList)list).getCheckBoxListSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click confirms the value and closes the popup only in single-select
				// mode; in multi-select mode, clicks keep toggling check boxes.
				if (e.getClickCount() >= 2) {
					if (valueListener != null && !selectionHelper.isMultiSelection()) {
						valueListener.hidePopup();
					}
				}
			};
		});
		scrollPane = new JScrollPane(list);
		panel.add(scrollPane, BorderLayout.CENTER);
		// setItems must run before initFilter, because the filter field wraps whatever model the
		// list holds at that moment.
		setItems(items, displayItems);
		initFilter();
		if (displayFilter) {
			panel.add(filterPanel, BorderLayout.SOUTH);
		}
		panel.setPreferredSize(new Dimension(250, 260)); 
	}

	private void initFilter() {
		filterPanel = new JPanel(new BorderLayout());
		// The filter takes the list's current model as its source, and the list then displays the
		// filtered view instead.
		filterField = new QuickListFilterField(list.getModel());
		list.setModel(filterField.getDisplayListModel());
		filterField.setList(list); 
		filterField.setHintText("Type here to filter");
		SearchableUtils.installSearchable(list);
		
		filterPanel.add(filterField);
		filterField.validate();
	}

	public void setTooltipValues(List<?> tooltipValues) {
		this.tooltipValues = tooltipValues;
	}
	
	
	/**
	 * Rebuilds the filter every time, because setItems installs a fresh plain model, and the old
	 * filter would still wrap the previous data.
	 */
	public void resetItems(List<?> items, List<?> displayItems, boolean filterEnable) {
		setItems(items, displayItems);
		if (filterPanel != null) {
			panel.remove(filterPanel);
		}
		initFilter();
		if (filterEnable) {
			panel.add(filterPanel, BorderLayout.SOUTH);
		}
		panel.validate();
	}
	
	
	public void setItems(List<?> items, List<?> displayItems, boolean filterEnable) {
		resetItems(items, displayItems, filterEnable);
	}

	private void setItems(List<?> items, List<?> displayItems) {
		this.items = items;
		this.displayItems = displayItems;
		if (this.displayItems != null) {
			list.setListData(this.displayItems.toArray());
		} else {
			// A null displayItems leaves the list empty rather than failing.
			list.setListData(new Vector());
		}
		
	}
	
	public void setAllItems(List<?> itemList) {
		if (itemList != null) {
			// The filter is shown only when there are more than 10 items: 11 items shows it, 10
			// does not.
			resetItems(itemList, itemList, itemList.size() > 10);
		} else {
			resetItems(null, null, false);
		}	
	}

	@Override
	public void onValueChanged(Object obj) {
		list.clearSelection();
		List<?> values = null;
		// A value that is not a list is converted to a string, and Utils.getValueAsList then turns
		// it into a list.
		if (obj instanceof List) {
			values = (List<?>) obj;
		} else {
			String v = Utils.getString(obj);
			values = Utils.getValueAsList(v);
		}
		int[] indexes = new int[values.size()];
		ListModel model = list.getModel();
		for (int i = 0; i < values.size(); i++) {
			// A value with no equal item keeps -1 and is passed on to the selection helper as it
			// is.
			indexes[i] = -1;
			for (int j = 0; j < model.getSize(); j++) {
				if (Utils.checkEqualsIgnoreNull(values.get(i), items.get(j))) {
					indexes[i] = j;
					break;
				}
			}
		}
		selectionHelper.setSelectedIndices(indexes);
		// Scrolls to the first matched entry, so a preselected value is visible when the popup
		// opens.
		if (indexes.length > 0) {
			list.ensureIndexIsVisible(indexes[0]);
		}
	}

	
	public void setSelectedIndices(int[] indices){
		selectionHelper.setSelectedIndices(indices);
	}

	@Override
	public Object getValue() {
		int[] indexes = selectionHelper.getSelectedIndices();
		List<Object> value = new ArrayList<Object>();
		if (indexes != null) {
			for (int index : indexes) {
				// Each selected view index is mapped to its real index, so the result comes from
				// items even while a filter is active; with nothing selected, the result is an
				// empty list.
				int actualIndex = filterField.getDisplayListModel().getActualIndexAt(index);
				value.add(items.get(actualIndex));
			}
		}
		return value;
	}

	@Override
	public Component getComponent() {
		return panel;
	}


	@Override
	public void attach(CellEditorPanel valueListener) {
		this.valueListener = valueListener;
	}

	@Override
	public boolean isValueValid() {
		return true;
	}
}
