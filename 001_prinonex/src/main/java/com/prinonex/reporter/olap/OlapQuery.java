/*
 * Holds an OLAP query as a cube name plus three entity lists (row axes, column axes, measures) and
 * renders it either as MDX text or, through QueryXmlConverter, as XML. toMdx lays out a SELECT
 * with NON EMPTY before both axes, crossing column entities with measures on COLUMNS and putting
 * row entities on ROWS. formatAxis turns each list into brace-wrapped groups joined by " * ". The
 * setters keep the given lists by reference, and clone relies on Object.clone, so a clone shares
 * those same lists with the original.
 */
package com.prinonex.reporter.olap;

import com.prinonex.common.OLAPMetaData;
import com.prinonex.common.OLAPMetaData.OLAPEntity;
import com.prinonex.common.OLAPMetaData.OLAPLevel;
import com.prinonex.common.OLAPMetaData.OLAPMeasure;
import com.prinonex.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OlapQuery implements Cloneable, Serializable {

    private static final long serialVersionUID = 350107L;
    /**
     * Placed before each axis set so that MDX drops empty tuples from both COLUMNS and ROWS.
     */
    private static final String NON_EMPTY_CLAUSE = "\nNON EMPTY\n";
    private String cubeName;
    private List<OLAPMetaData.OLAPEntity> rowAxes;
    private List<OLAPMetaData.OLAPEntity> columnAxes;
    private List<OLAPMetaData.OLAPEntity> measures;

    public String getCubeName() {
        return cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    public List<OLAPEntity> getRowAxes() {
        return rowAxes;
    }

    public void setRowAxes(List<OLAPEntity> rows) {
        this.rowAxes = rows;
    }

    public List<OLAPEntity> getColumnAxes() {
        return columnAxes;
    }

    public void setColumnAxes(List<OLAPEntity> columns) {
        this.columnAxes = columns;
    }

    public List<OLAPEntity> getMeasures() {
        return measures;
    }

    public void setMeasures(List<OLAPEntity> measures) {
        this.measures = measures;
    }

    public String toMdx() {
        String mdx = "";

        // Row and column lists must both be non-null. MDX is produced only when rows are
        // non-empty and columns or measures are non-empty; otherwise the result is an empty string.
        if (rowAxes.size() > 0 && (columnAxes.size() > 0 || measures.size() > 0)) {
            mdx += "SELECT ";

            mdx += NON_EMPTY_CLAUSE;

            // With no measures, COLUMNS holds only the column entities, for example "{ {
            // [Time].[Year].Members } } ON COLUMNS".
            if (measures.size() == 0) {
                mdx += "{\n      {" + formatAxis(columnAxes) + "}";
                mdx += "\n}  ON COLUMNS, \n";
                mdx += NON_EMPTY_CLAUSE;
                mdx += "{\n" + formatAxis(rowAxes) + "\n} ON ROWS";
            } else {
                if (columnAxes.size() > 0) {
                    mdx += "{\n      {" + formatAxis(columnAxes) + "}";
                    // Column groups and the measures group are combined by MDX cross product, so
                    // each column tuple is paired with each measure.
                    mdx += "\n    * {" + formatAxis(measures) + "}";
                    mdx += "\n}  ON COLUMNS, \n";
                } else {
                    // With measures but no columns, the measures group alone fills COLUMNS.
                    mdx += "{\n\n    {" + formatAxis(measures) + "}";
                    mdx += "\n}  ON COLUMNS, \n";
                }
                mdx += NON_EMPTY_CLAUSE;
                mdx += "{\n" + formatAxis(rowAxes) + "\n} ON ROWS";
            }

            // The cube name is inserted as given inside square brackets as the MDX cube
            // identifier.
            mdx += "\n\nFROM [" + cubeName + "]";
        }

        return mdx;
    }

    // Groups member names by hierarchy (measures form their own group) and cross-joins the groups.
    private String formatAxis(List<OLAPEntity> axes) {
        List<String> dimArray = new ArrayList<String>();
        List<List<String>> dimMembers = new ArrayList<List<String>>();

        for (OLAPEntity axe : axes) {
            String uniqueName = axe.getUniqueName();
            // Entities that are neither measures nor levels keep a null key, and because
            // indexOf(null) matches a null entry, all of them fall into one shared group.
            String dimension = null;
            if (axe instanceof OLAPMeasure) {
                dimension = "MEASURES";
            } else if (axe instanceof OLAPLevel) {
                OLAPLevel level = (OLAPLevel) axe;
                dimension = level.getHierarchy().getUniqueName();
                // a level stands for its members, which MDX names explicitly
                uniqueName += ".Members";
            }
            List<String> members = null;
            // dimArray and dimMembers are parallel lists: a key's position in dimArray is the
            // position of its member list, and groups keep first-seen order. For example, levels
            // L1 and L2 of hierarchy [A] and level L3 of [B] give "{ L1.Members, L2.Members } * {
            // L3.Members }".
            int index = dimArray.indexOf(dimension);
            if (index == -1) {
                dimArray.add(dimension);
                members = new ArrayList<String>();
                dimMembers.add(members);
            } else {
                members = dimMembers.get(index);
            }
            members.add(uniqueName);
        }
        List<String> dimMembersStrs = new ArrayList<String>();
        for (List<String> members : dimMembers) {
            String str = Utils.getTokenSeparatedString(members, ", ");
            dimMembersStrs.add("{ " + str + " }");
        }
        // The leading spaces only indent the group text inside the braces that toMdx wraps around
        // it.
        return "     " + Utils.getTokenSeparatedString(dimMembersStrs, " * ");
    }

    /**
     * Returns null when the converter catches an XML or IO failure, since QueryXmlConverter.toXml
     * logs such errors and returns null.
     */
    public String toXml() {
        QueryXmlConverter converter = new QueryXmlConverter(this);
        return converter.toXml();
    }

    @Override
    public OlapQuery clone() throws CloneNotSupportedException {
        return (OlapQuery) super.clone();
    }
}
