/*
 * List with an optional search field that narrows what it shows. items keeps the full list, while
 * the JList model holds only the rows on display. showItems refills the model, and on each query
 * the search listener builds a filtered list from items and passes it to showItems. The selection
 * is cleared whenever a list of rows is shown.
 */
package com.prinonex.ui;

import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class FilterableListPanel<V> extends JPanel {
	private JList list;

	// The list model
	private DefaultListModel model;

	// All items, before filtering
	private List<V> items;

	private boolean multiSelect = true;
	private boolean filterable = true;

	private List<String> tooltipTexts;

	/**
	 * The search panel that is used for filtering the results of the list.
	 */
	private SearchPanel filterField;

	public FilterableListPanel(boolean multiSelect, boolean filterable) {
		this.multiSelect = multiSelect;
		this.filterable = filterable;
		buildUi();
	}

	public void setItems(List<V> items) {
		this.items = items;
		// The search call lets the search field apply its current text to the new items; it is
		// skipped when filterField was never created.
		showItems(items);
		if (filterable)
			filterField.search();
	}

	public void setTooltipTexts(List<String> tooltipTexts) {
		this.tooltipTexts = tooltipTexts;
	}

	public void buildUi() {
		final JPanel displayPanel = new JPanel(new BorderLayout());

		model = new DefaultListModel();
		list = new JList(model) {
			public String getToolTipText(MouseEvent e) {
				int i = list.locationToIndex(e.getPoint());
				// The row index under the mouse is used directly as a position in tooltipTexts, so
				// that list must line up with the rows currently shown and be at least as long.
				if (i != -1 && tooltipTexts != null) {
					return Utils.getString(tooltipTexts.get(i));
				} else {
					return null;
				}
			}
		};
		list.setVisibleRowCount(3);
		JScrollPane scrollPane = new JScrollPane(list);
		displayPanel.add(scrollPane, BorderLayout.CENTER);

		if (multiSelect) {
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		if (filterable) {
			filterField = new SearchPanel();
			filterField.setSearchListener(new SearchPanel.SearchListener() {
					public boolean find(String key) 
					{
						textChanged(key);
						return true;
					}
					
					public void textChanged(String key)
					{
						List<V> filtered = null;
						// A query made before setItems has run leaves the list as it is.
						if (items == null) {
							return;
						}
						// An empty or null key shows every item. Otherwise the match is a
						// case-insensitive substring test on the item's string form, so key "ab"
						// keeps "xAbc".
						if (Utils.checkNullEmpty(key)) {
							filtered = items;
						} else {
							filtered = new ArrayList<V>();
							for (int i = 0; i < items.size(); i++) {
								if (Utils.getString(items.get(i)).toUpperCase()
										.indexOf(key.toUpperCase()) != -1) {
									filtered.add(items.get(i));
								}
							}
						}
						showItems(filtered);
					}
				});
			displayPanel.add(filterField, BorderLayout.SOUTH);
		}
		displayPanel.setPreferredSize(new Dimension(150, 100));
		setLayout(new BorderLayout());
		add(displayPanel);
	}
	
	public JList getList() {
		return list;
	}
	
	public List<V> getItems() {
		return items;
	}

	protected void showItems(List<V> items) {
		// The model is emptied even for a null list, which leaves the list blank.
		model.removeAllElements();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				model.addElement(items.get(i));
			}
			// Clear original selection
			list.clearSelection();
		}
	}
}
