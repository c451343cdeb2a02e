/*
 * Holds one table of the query designer, with its name, optional alias, labels, filter, column
 * list, order, group, indent and level values, and a selected flag. The display name is the alias
 * when set and the name otherwise, and toString returns it, so lists and combo boxes that render
 * with toString show that name. The label falls back to the default label when it is null or
 * empty. The type accessors read and write the same field as the filter.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.common.Utils;

import java.util.List;

public class JoinSpec {
	private String name;

	private String alias;

	private String defaultLabel;

	private String label;

	private String filter;

	private int orderIndex;

	private int groupIndex;

	private int indent;

	private int level;

	private List<String> columns;

	private boolean selected;

	public JoinSpec() {
		this(null, null, null, null);
	}

	public JoinSpec(String name) {
		// A single name serves as name, alias, default label and label, so the display name and
		// label both equal it.
		this(name, name, name, name);
	}

	public JoinSpec(String name, String alias, String defaultLabel, String label) {
		this.name = name;
		this.alias = alias;
		this.defaultLabel = defaultLabel;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getDisplayName() {
		// With no alias the display name is the name itself.
		if (alias == null)
			return getName();
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDefaultLabel() {
		return defaultLabel;
	}

	public void setDefaultLabel(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}

	public String getLabel() {
		// An empty or null label gives the default label instead.
		if (Utils.checkNullEmpty(label))
			return getDefaultLabel();
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Shares the filter field, so setType and setFilter overwrite each other.
	 */
	public String getType() {
		return filter;
	}

	public void setType(String type) {
		this.filter = type;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
