/*
 * Wraps the root of a binary tree of CompositeLayoutItem nodes together with a divider size, which
 * defaults to 3. Tree-wide work (id replacement, listing attached reports, change detection and
 * cloning) is handed to the root item, which recurses through its children. Equality is defined as
 * the negation of isChanged, and encode and decode round-trip the object through Utils as a
 * string.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Layout information for composite reports
 */
public class CompositeLayoutInformation implements Serializable, Cloneable {

    private static final long serialVersionUID = -377498549657676408L;

    private CompositeLayoutItem top;
    private int dividerSize = 3;

    public CompositeLayoutInformation() {
    }

    public CompositeLayoutItem getTop() {
        return top;
    }

    public void setTop(CompositeLayoutItem top) {
        this.top = top;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getDividerSize() {
        return dividerSize;
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void replaceReportIds(Map<String, String> replacementMap) {
        if (getTop() != null)
            getTop().replaceReportIds(replacementMap);
    }

    /**
     * Returns a new list on each call: empty when the layout is empty, otherwise the root's ids in
     * node, left, right order.
     */
    public List<String> getAttachedReports() {
        List<String> result = new ArrayList<String>();
        if (isEmpty())
            return result;

        result.addAll(getTop().getAttachedReports());
        return result;
    }

    /**
     * A root that is a single leaf with no report id counts as empty, just like a missing root.
     */
    public boolean isEmpty() {
        return (getTop() == null || (getTop().isLeaf() && getTop().getReportId() == null));
    }

    public boolean equals(Object object) {
        if (object == null || !(object instanceof CompositeLayoutInformation))
            return false;

        CompositeLayoutInformation sl = (CompositeLayoutInformation)object;
        return !isChanged(sl);
    }

    public int hashCode() {
        int hashCode = 47;
        hashCode = HashCodeUtil.hash(hashCode, getDividerSize());
        hashCode = HashCodeUtil.hash(hashCode, getTop());
        return hashCode;
    }

    /**
     * A null argument counts as changed. Divider sizes must match exactly, and the trees are
     * compared by the root item's isChanged, which tolerates small differences in split position.
     */
    public boolean isChanged(CompositeLayoutInformation info) {
        if (info == null)
            return true;

        if (getDividerSize() != info.getDividerSize())
            return true;

        if (getTop() != null && info.getTop() == null)
            return true;
        if (getTop() == null && info.getTop() != null)
            return true;
        if (getTop() != null && getTop().isChanged(info.getTop()))
            return true;

        return false;
    }

    public String encode() {
        return Utils.encode(this);
    }

    /**
     * Decode a character string to an object.
     */
    public CompositeLayoutInformation decode(String layoutInfo) {
        return Utils.decode(layoutInfo,
                CompositeLayoutInformation.class);
    }

    public Object clone() throws CloneNotSupportedException {
        CompositeLayoutInformation result = (CompositeLayoutInformation)super.clone();
        result.setTop(null);
        if (top != null)
            result.setTop((CompositeLayoutItem)top.clone());
        return result;
    }
}
