package com.prinonex.ui;

import com.prinonex.common.Utils;

import java.awt.Component;
import java.util.List;

/**
 * Editor value is the list of right-side items.
 */
public class DualListPanel<T> extends DualListSelector<T> implements CellEditorPanel.EditorHandler  {
	public DualListPanel(String leftTitle, String rightTitle) {
		super(leftTitle, rightTitle);
	}
	
	@Override
	public void onValueChanged(Object obj) {
		List<T> values = null;

		// A non-list value is parsed from its string form into a list before it is shown on the
		// right.
		if (obj instanceof List) {
			values = (List<T>) obj;
		} else {
			String v = Utils.getString(obj);
			List<String> vals = Utils.getValueAsList(v);
			values = (List<T>) (List<?>) Utils.convertListToObjectList(vals);
		}
		setRightItems(values);
	}


	@Override
	public Object getValue() {
		return getRightItems();
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void attach(CellEditorPanel valueListener) {
	}

	@Override
	public boolean isValueValid() {
		return true;
	}
	
}
