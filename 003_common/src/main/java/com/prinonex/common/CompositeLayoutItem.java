/*
 * Forms one node of a binary layout tree: a leaf holds a report id, while an inner node splits its
 * area between a left and a right child by split type and position. replaceReportIds,
 * getAttachedReports and clone each recurse through both children. equals is the negation of
 * isChanged, so equality follows that method's tolerant comparison.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Layout Item for a Composite Report Layout
 */
public class CompositeLayoutItem implements Serializable, Cloneable {

	private static final long serialVersionUID = -3846204790742547768L;
	private CompositeLayoutItem right;
    private CompositeLayoutItem left;
    private String reportId;
    private boolean leaf;
    private int splitType;
    private double splitPosition;

    public CompositeLayoutItem() {
    }

    public CompositeLayoutItem getRight() {
        return right;
    }

    public void setRight(CompositeLayoutItem right) {
        this.right = right;
    }

    public CompositeLayoutItem getLeft() {
        return left;
    }

    public void setLeft(CompositeLayoutItem left) {
        this.left = left;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public int getSplitType() {
        return splitType;
    }

    public void setSplitType(int splitType) {
        this.splitType = splitType;
    }

    public double getSplitPosition() {
        return splitPosition;
    }

    public void setSplitPosition(double splitPosition) {
        this.splitPosition = splitPosition;
    }

    /**
     * Each id is replaced by its mapped value, and an id missing from the map becomes null. The
     * map must be non-null whenever any node carries an id.
     */
    public void replaceReportIds(Map<String, String> replacementMap) {
        if (reportId != null)
            setReportId(replacementMap.get(getReportId()));
        if (getLeft() != null)
            getLeft().replaceReportIds(replacementMap);
        if (getRight() != null)
            getRight().replaceReportIds(replacementMap);
    }

    /**
     * Collects ids in pre-order: this node's own id, then all of the left subtree, then all of the
     * right subtree.
     */
    public List<String> getAttachedReports() {
        List<String> result = new ArrayList<String>();
        if (reportId != null)
            result.add(reportId);

        if (getLeft() != null)
            result.addAll(getLeft().getAttachedReports());
        if (getRight() != null)
            result.addAll(getRight().getAttachedReports());
        return result;
    }

    public boolean equals(Object object) {
        if (object == null || !(object instanceof CompositeLayoutItem))
            return false;

        CompositeLayoutItem sl = (CompositeLayoutItem)object;
        return !isChanged(sl);
    }

    public int hashCode() {
        int hashCode = 47;
        hashCode = HashCodeUtil.hash(hashCode, reportId);
        hashCode = HashCodeUtil.hash(hashCode, leaf);
        hashCode = HashCodeUtil.hash(hashCode, splitType);
        hashCode = HashCodeUtil.hash(hashCode, splitPosition);
        hashCode = HashCodeUtil.hash(hashCode, left);
        hashCode = HashCodeUtil.hash(hashCode, right);
        return hashCode;
    }

    /**
     * Return Boolean if the object is changed.
     *
     * @param i CompositeLayoutItem, other object to be compared with.
     * @return boolean
     */
    public boolean isChanged(CompositeLayoutItem i) {
        if (i.isLeaf()) {
            return !(Utils.checkEqualsIgnoreNull(reportId, i.getReportId()));
        } else {
            if ((Math.abs(splitPosition - i.getSplitPosition()) >= .2) ||
                    splitType != i.getSplitType())
                return true;
            if (getLeft() == null && i.getLeft() != null) {
                return true;
            } else if (getLeft() != null && !getLeft().equals(i.getLeft())) {
                return true;
            }
            if (getRight() == null && i.getRight() != null) {
                return true;
            } else if (getRight() != null && !getRight().equals(i.getRight())) {
                return true;
            }
        }
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        // Child links are cleared on the shallow copy and replaced by clones, so the copy shares
        // no node with this tree.
        CompositeLayoutItem result = (CompositeLayoutItem)super.clone();
        result.setRight(null);
        result.setLeft(null);

        if (getLeft() != null) {
            result.setLeft((CompositeLayoutItem)getLeft().clone());
        }
        if (getRight() != null) {
            result.setRight((CompositeLayoutItem)getRight().clone());
        }
        return result;
    }
}
