/*
 * Defines a composite report: display flags, grid and tab layout settings, an optional layout
 * tree, the list of child report items and a dependency matrix between child reports. Each matrix
 * row is read as [dependentId, onId], and the static helpers look up either side of that relation
 * and search it for cycles. encode writes the settings as numbered key-value tokens under a fixed
 * prefix, optionally followed by the encoded layout tree, and decode reads that format back into
 * this instance.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Definition for a composite report
 */
public class CompositeReportDefinition implements Serializable, Cloneable {


    private static final long serialVersionUID = -1009877354398322128L;
    /**
     * Every encoded string starts with this prefix; decode ignores any message that lacks it.
     */
    private static final String ENCODE_KEY = ":REPORT_DEFINITION:COMPOSITE";
    /**
     * encode appends the layout string after this marker, and decode splits at the marker's first
     * occurrence, so the tokens before it must not contain it.
     */
    private static final String LAYOUT_INFO_KEY = "#LAYOUT_INFO#";

    // Showing
    private boolean showEmptyReport = true;
    private boolean showTOC = false;
    private boolean pageBreaks = false;
    private boolean showScrollPane = false;

    // Layout
    private int layoutRowCount = 0;
    private int layoutColumnCount = 1;
    private int tabPosition = TAB_POSITION_NONE;

    // Layout information
    private CompositeLayoutInformation layoutInformation;

    // Composite list
    private List<ReportItem> compositeChildren = new ArrayList<ReportItem>();
    /**
     * Each row names a report at index 0 that depends on the report at index 1; the lookups skip
     * rows in which Utils.checkNullEmpty flags either id.
     */
    private List<List<String>> dependencyMatrix;

    // usingInternalId
    private boolean usingInternalId;

    // Key Numbers
    private static final int SHOW_EMPTY_REPORT = 11;
    private static final int SHOW_TOC = 12;
    private static final int PAGE_BREAKS = 13;
    private static final int SHOW_SCROLLPANE = 14;
    private static final int LAYOUT_ROW_COUNT = 15;
    private static final int LAYOUT_COLUMN_COUNT = 16;
    private static final int TAB_POSITION = 17;
    private static final int DEPENDENCY_MATRIX = 18;
    private static final int USING_INTERNAL_ID = 19;

    public static final int TAB_POSITION_NONE = 0;
    public static final int TAB_POSITION_TOP = 1;
    public static final int TAB_POSITION_BOTTOM = 2;
    public static final int TAB_POSITION_LEFT = 3;
    public static final int TAB_POSITION_RIGHT = 4;

    public CompositeReportDefinition() {
    }

    public List<String> getDependencies(String reportId) {
        return getDependencies(dependencyMatrix, reportId);
    }

    /**
     * Returns column 0 of every row whose column 1 matches reportId, that is, the reports that
     * depend on it; rows with fewer than two entries are skipped. A null or empty matrix gives
     * null, and no match gives an empty list. Example: rows [A,B] and [C,B] with reportId B give
     * [A, C].
     */
    public static List<String> getDependencies(List<List<String>> dependencyMatrix, String reportId) {
        if (Utils.checkNullEmpty(dependencyMatrix))
            return null;

        List<String> result = new ArrayList<String>();
        for (List<String> line : dependencyMatrix) {
            if (line.size() < 2)
                continue;

            String dependentId = line.get(0);
            String onId = line.get(1);

            if (Utils.checkNullEmpty(dependentId) || Utils.checkNullEmpty(onId))
                continue;

            if (Utils.checkEqualsIgnoreNull(onId, reportId))
                result.add(dependentId);
        }

        return result;
    }

    public List<String> getDependents(String reportId) {
        return getDependents(dependencyMatrix, reportId);
    }

    /**
     * Inverse lookup: returns column 1 of every row whose column 0 matches reportId, that is, the
     * reports it depends on. Every row must hold at least two entries here, and a null or empty
     * matrix gives null. Example: rows [A,B] and [A,C] with reportId A give [B, C].
     */
    public static List<String> getDependents(List<List<String>> dependencyMatrix, String reportId) {
        if (Utils.checkNullEmpty(dependencyMatrix))
            return null;

        List<String> result = new ArrayList<String>();
        for (List<String> line : dependencyMatrix) {
            String dependentId = line.get(0);
            String onId = line.get(1);

            if (Utils.checkNullEmpty(dependentId) || Utils.checkNullEmpty(onId))
                continue;

            if (Utils.checkEqualsIgnoreNull(dependentId, reportId))
                result.add(onId);
        }
        return result;
    }

    /**
     * Starts a depth-first walk from each id found in column 0 and returns the first id reached
     * again along one path, or null if there is none. Example: rows [A,B] and [B,A] start at A
     * with path [A]. A depends on B, so the walk moves to B with path [A,B]; B depends on A, which
     * is already on the path, so A is returned. When several cycles exist, which id is returned
     * depends on HashSet iteration order. The matrix must be non-null.
     */
    public static String checkCircularDependency(List<List<String>> dependencyMatrix) {
        Set<String> idSet = new HashSet<String>();
        for (List<String> line : dependencyMatrix) {
            String dependentId = line.get(0);
            String onId = line.get(1);

            if (Utils.checkNullEmpty(dependentId) || Utils.checkNullEmpty(onId))
                continue;

            idSet.add(dependentId);
        }

        // get ids
        List<String> idList = new ArrayList<String>(idSet);
        for (String id : idList) {

            List<String> referenceList = new ArrayList<String>();
            referenceList.add(id);

            String circularId = checkForDependent(dependencyMatrix, id, referenceList);
            if (circularId != null)
                return circularId;
        }
        return null;
    }

    /**
     * Checks whether any direct target of id is already on the path before recursing into each
     * target with the path extended by that target. A self-dependency row [A,A] is caught at the
     * first step. Each branch gets its own copy of the path, so sibling branches do not see each
     * other's ids.
     */
    private static String checkForDependent(List<List<String>> dependencyMatrix, String id, List<String> referenceList) {

        List<String> dependents = getDependents(dependencyMatrix, id);
        if (dependents != null) {
            for (String referenceId : referenceList) {
                if (dependents.contains(referenceId))
                    return referenceId;
            }
        }

        if (dependents != null) {
            for (String dependentId : dependents) {
                List<String> newReferenceList = new ArrayList<String>(referenceList);
                if (!newReferenceList.contains(dependentId))
                    newReferenceList.add(dependentId);

                String circularId = checkForDependent(dependencyMatrix, dependentId,
                        newReferenceList);
                if (circularId != null)
                    return circularId;
            }
        }
        return null;
    }

    public boolean isShowEmptyReport() {
        return showEmptyReport;
    }

    public void setShowEmptyReport(boolean showEmptyReport) {
        this.showEmptyReport = showEmptyReport;
    }

    public boolean isShowTOC() {
        return showTOC;
    }

    public void setShowTOC(boolean showTOC) {
        this.showTOC = showTOC;
    }

    public boolean isPageBreaks() {
        return pageBreaks;
    }

    public void setPageBreaks(boolean pageBreaks) {
        this.pageBreaks = pageBreaks;
    }

    public boolean isShowScrollPane() {
        return showScrollPane;
    }

    public void setShowScrollPane(boolean showScrollPane) {
        this.showScrollPane = showScrollPane;
    }

    public int getLayoutRowCount() {
        return layoutRowCount;
    }

    public void setLayoutRowCount(int layoutRowCount) {
        this.layoutRowCount = layoutRowCount;
    }

    public int getLayoutColumnCount() {
        return layoutColumnCount;
    }

    public void setLayoutColumnCount(int layoutColumnCount) {
        this.layoutColumnCount = layoutColumnCount;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    public CompositeLayoutInformation getLayoutInformation() {
        return layoutInformation;
    }

    public void setLayoutInformation(CompositeLayoutInformation layoutInformation) {
        this.layoutInformation = layoutInformation;
    }

    public List<ReportItem> getCompositeChildren() {
        return compositeChildren;
    }

    public void setCompositeChildren(List<ReportItem> compositeChildren) {
        this.compositeChildren = compositeChildren;
    }

    public List<List<String>> getDependencyMatrix() {
        return dependencyMatrix;
    }

    public void setDependencyMatrix(List<List<String>> dependencyMatrix) {
        this.dependencyMatrix = dependencyMatrix;
    }

    public boolean isUsingInternalId() {
        return usingInternalId;
    }

    public void setUsingInternalId(boolean usingInternalId) {
        this.usingInternalId = usingInternalId;
    }

    /**
     * Replace the report's item ids with new ids
     */
    public void replaceReportIds(Map<String, String> replaceMap) {
        // Rows are rewritten in place, so they must be modifiable lists, and an id absent from
        // replaceMap becomes null. The layout tree is updated with the same mapping only when it
        // is non-empty.
        List<List<String>> dependencyMatrix = getDependencyMatrix();
        if (!Utils.checkNullEmpty(dependencyMatrix)) {
            for (List<String> line : dependencyMatrix) {
                if (line == null)
                    continue;

                if (line.size() >= 1)
                    line.set(0, replaceMap.get(line.get(0)));
                if (line.size() >= 2)
                    line.set(1, replaceMap.get(line.get(1)));
            }
        }

        if (getLayoutInformation() != null && !getLayoutInformation().isEmpty())
            getLayoutInformation().replaceReportIds(replaceMap);
    }

    /**
     * Clone
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references, so the three mutable fields are cleared and rebuilt. The
        // layout tree is cloned deeply, each matrix row is copied into a new list, and the
        // children list becomes a new list holding the same ReportItem objects.
        CompositeReportDefinition def = (CompositeReportDefinition)super.clone();

        def.setLayoutInformation(null);
        def.setDependencyMatrix(null);
        def.setCompositeChildren(null);

        if (getLayoutInformation() != null) {
            def.setLayoutInformation((CompositeLayoutInformation)getLayoutInformation().clone());
        }

        if (dependencyMatrix != null) {
            List<List<String>> newDepedencyMatrix = new ArrayList<List<String>>();
            for (int index = 0; index < dependencyMatrix.size(); index++) {
                List<String> line = dependencyMatrix.get(index);
                List<String> newLine = new ArrayList<String>();
                newLine.addAll(line);
                newDepedencyMatrix.add(newLine);
            }
            def.setDependencyMatrix(newDepedencyMatrix);
        }

        if (compositeChildren != null) {
            def.setCompositeChildren(new ArrayList<ReportItem>(compositeChildren));
        }

        return def;
    }

    /**
     * Encode the report definition
     */
    public String encode() {
        return encode(true);
    }

    /**
     * Encode the report definition without the layout information
     */
    public String encodeOracle() {
        return encode(false);
    }

    /**
     * Encode the report definition
     */
    private String encode(boolean encodeLayout) {
        List<String> tokens = new ArrayList<String>();
        tokens.add(SHOW_EMPTY_REPORT + "^^" + isShowEmptyReport());
        tokens.add(SHOW_TOC + "^^" + isShowTOC());
        tokens.add(PAGE_BREAKS + "^^" + isPageBreaks());
        tokens.add(SHOW_SCROLLPANE + "^^" + isShowScrollPane());
        tokens.add(LAYOUT_ROW_COUNT + "^^" + getLayoutRowCount());
        tokens.add(LAYOUT_COLUMN_COUNT + "^^" + getLayoutColumnCount());
        tokens.add(TAB_POSITION + "^^" + getTabPosition());

        if (!Utils.checkNullEmpty(dependencyMatrix)) {
            tokens.add(DEPENDENCY_MATRIX + "^^" +
                    Utils.encodeList(dependencyMatrix, "^~",
                            "^:"));
        }

        tokens.add(USING_INTERNAL_ID + "^^" + isUsingInternalId());

        String msg = ENCODE_KEY + "~#" +
                Utils.getTokenSeparatedString(tokens, "~#");
        if (encodeLayout && getLayoutInformation() != null && !getLayoutInformation().isEmpty()) {
            msg += LAYOUT_INFO_KEY + getLayoutInformation().encode();
        }
        return msg;
    }

    /**
     * Decode the report definition
     */
    public void decode(String message) {
        if (!Utils.getString(message).startsWith(ENCODE_KEY))
            return;

        message = message.substring(ENCODE_KEY.length());
        // The layout text is cut off first, so the remaining string holds only the ~# separated
        // tokens; an empty layout part leaves the current layout untouched.
        int index = message.indexOf(LAYOUT_INFO_KEY);
        if (index != -1) {
            String layoutStr = message.substring(index + LAYOUT_INFO_KEY.length());
            if (!Utils.checkNullEmpty(layoutStr)) {
                CompositeLayoutInformation layoutInfoObject = new CompositeLayoutInformation();
                setLayoutInformation(layoutInfoObject.decode(layoutStr));
            }

            message = message.substring(0, index);
        }

        // Each token splits into a numeric key and a value, and a non-numeric key makes parseInt
        // throw NumberFormatException. className holds the value, and a blank value is skipped, so
        // the field keeps its current value.
        List<String[]> lineTokens = SMDUtils.decodeTokens(message, "~#",
                "^^");
        for (String[] tokens : lineTokens) {
            int line = Integer.parseInt(tokens[0]);
            String className = tokens[1];
            if (className == null || className.trim().length() == 0)
                continue;

            // Unknown keys fall through the switch and are ignored. Integer fields throw
            // NumberFormatException on a non-integer value, while Boolean.valueOf reads anything
            // other than true, ignoring case, as false.
            switch (line) {
                case SHOW_EMPTY_REPORT:
                    setShowEmptyReport(Boolean.valueOf(className));
                    break;
                case SHOW_TOC:
                    setShowTOC(Boolean.valueOf(className));
                    break;
                case PAGE_BREAKS:
                    setPageBreaks(Boolean.valueOf(className));
                    break;
                case SHOW_SCROLLPANE:
                    setShowScrollPane(Boolean.valueOf(className));
                    break;
                case LAYOUT_ROW_COUNT:
                    setLayoutRowCount(Integer.parseInt(className));
                    break;
                case LAYOUT_COLUMN_COUNT:
                    setLayoutColumnCount(Integer.parseInt(className));
                    break;
                case TAB_POSITION:
                    setTabPosition(Integer.parseInt(className));
                    break;
                case DEPENDENCY_MATRIX:
                    setDependencyMatrix(Utils.decodeList(className, "^~",
                            "^:"));
                    break;
                case USING_INTERNAL_ID:
                    setUsingInternalId(Boolean.valueOf(className));
                    break;
            }
        }
    }
}
