/*
 * Holds the fixed choice lists used by the admin report screens. Each list is a two-row String
 * array: row 0 holds display labels read from SMDResourceBundle, row 1 holds the stored codes, and
 * entries pair by index. Java runs the field initializers and the static block in textual order,
 * so every table and its labels exist before the block registers each table in the inherited
 * comboTables under its public key string. The derived layoutStyleLabels array is built after
 * that. Plain one-row code lists are exposed through getters that return copies, and four static
 * methods forward pair lookup and value splitting to OptionCatalog.
 */
package com.prinonex.admin;

import javax.swing.SwingConstants;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.OptionCatalog;

/**
 * Extends OptionCatalog so the static block can write into the inherited comboTables and the
 * forwarding methods can name OptionCatalog's static methods. Every member here is static, so
 * nothing in the class depends on an instance. Labels are fetched from the bundle once, when the
 * class initializes, and stay fixed in these arrays afterward.
 */
public class ReportConstants extends OptionCatalog {

    /*
     * Type
     */
    public static final String reportTypesKey="REPORT_TYPES";
    /**
     * Report type choices with 13 labels and 13 values, paired by position. The label from key
     * category is stored as 1, tableReport as 104 and olapReport as 40. The codes do not ascend
     * with position, so adding, removing or reordering an entry must change both rows at the same
     * index, or every label after that point would pair with the wrong code.
     */
    private static final String[][] reportTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("category"),
            SMDResourceBundle.getInstance().getString("tableReport"),
            SMDResourceBundle.getInstance().getString("chartReport"),
            SMDResourceBundle.getInstance().getString("compositeReport"),
            SMDResourceBundle.getInstance().getString("dataObject"),
            SMDResourceBundle.getInstance().getString("templateReport"),
            SMDResourceBundle.getInstance().getString("htmlTextReports"),
            SMDResourceBundle.getInstance().getString("mapReport"),
            SMDResourceBundle.getInstance().getString("externalLink"),
            SMDResourceBundle.getInstance().getString("function"),
            SMDResourceBundle.getInstance().getString("alias"),
            SMDResourceBundle.getInstance().getString("writebackDataset"),
            SMDResourceBundle.getInstance().getString("olapReport"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(104),
            String.valueOf(101),
            String.valueOf(4),
            String.valueOf(3),
            String.valueOf(102),
            String.valueOf(103),
            String.valueOf(35),
            String.valueOf(31),
            String.valueOf(36),
            String.valueOf(22),
            String.valueOf(39),
            String.valueOf(40)

    }
    };

    /**
     * The only handle other classes have on this table, because the array is private. The static
     * block registers the table under this string.
     */
    public static final String reportTableTypesKey="REPORT_TABLE_TYPES";
    /**
     * Three table kinds: classicTable pairs with 2, newTable with 33 and hierarchical with 34.
     * Java accepts the trailing comma after the last element in each row, so both rows still hold
     * exactly three entries.
     */
    private static final String[][] reportTableTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("classicTable"),
            SMDResourceBundle.getInstance().getString("newTable"),
            SMDResourceBundle.getInstance().getString("hierarchical"),

            //Values

            },{
            String.valueOf(2),
            String.valueOf(33),
            String.valueOf(34),

    }
    };

    /**
     * Key for the template report kinds registered in the static block.
     */
    public static final String reportTemplateTypesKey="REPORT_TEMPLATE_TYPES";
    /**
     * Four template kinds: pdfReport is 5, htmlReport is 6, xslReport is 7 and wordTemplate is 32.
     * The last code is far from the first three, so a new entry cannot derive its code from its
     * position.
     */
    private static final String[][] reportTemplateTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("pdfReport"),
            SMDResourceBundle.getInstance().getString("htmlReport"),
            SMDResourceBundle.getInstance().getString("xslReport"),
            SMDResourceBundle.getInstance().getString("wordTemplate"),

            //Values

            },{
            String.valueOf(5),
            String.valueOf(6),
            String.valueOf(7),
            String.valueOf(32),

    }
    };
     /**
      * Key for the text report kinds registered in the static block.
      */
     public static final String reportHtmlTextTypesKey="REPORT_HTML_TEXT_TYPES";
    /**
     * Text report kinds. The label order does not follow the code order: plainTextReport is 9,
     * htmlTextReport is 10, and nameValueHtmlReport comes last with the lowest code, 8.
     */
    private static final String[][] reportHtmlTextTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("plainTextReport"),
            SMDResourceBundle.getInstance().getString("htmlTextReport"),
            SMDResourceBundle.getInstance().getString("nameValueHtmlReport"),

            //Values

            },{
            String.valueOf(9),
            String.valueOf(10),
            String.valueOf(8),

    }
    };

    /*
     * Graph layout type
     */
    public static final String graphLayoutTypesKey="GRAPH_LAYOUT_TYPES";
    /**
     * Eight layout choices whose codes run 1 to 8 in label order, so each code is its index plus
     * one. For example, GraphLayoutTypeTree at index 1 is stored as 2. Inserting an entry in the
     * middle would break that relation unless the later codes stay as they are.
     */
    private static final String[][] graphLayoutTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("GraphLayoutTypeHierarchical"),
            SMDResourceBundle.getInstance().getString("GraphLayoutTypeTree"),
            SMDResourceBundle.getInstance().getString("GraphLayoutTypeCompactTree"),
            SMDResourceBundle.getInstance().getString("GraphLayoutTypeRadialTree"),
            SMDResourceBundle.getInstance().getString("GraphLayoutTypeOrganic"),
            SMDResourceBundle.getInstance().getString("GraphLayoutTypeSelfOrganic"),
            SMDResourceBundle.getInstance().getString("GraphLayoutTypeSpring"),
            SMDResourceBundle.getInstance().getString("GraphLayoutTypeGrid"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3),
            String.valueOf(4),
            String.valueOf(5),
            String.valueOf(6),
            String.valueOf(7),
            String.valueOf(8)
    }
    };

    /*
     * Graph orientation
     */
    public static final String graphOrientationsKey="GRAPH_ORIENTATIONS";
    /**
     * Orientation labels come from getCommonString rather than getString, the same source used by
     * layoutStyles, legendPosition and the other position lists. The codes are not in label order:
     * Top is 1, Left is 3, Bottom is 2 and Right is 4.
     */
    private static final String[][] graphOrientations={

            //Labels

            {
            SMDResourceBundle.getInstance().getCommonString("Top"),
            SMDResourceBundle.getInstance().getCommonString("Left"),
            SMDResourceBundle.getInstance().getCommonString("Bottom"),
            SMDResourceBundle.getInstance().getCommonString("Right"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(3),
            String.valueOf(2),
            String.valueOf(4)
    }
    };

    /*
     * Graph cell shape
     */
    public static final String graphCellShapesKey="GRAPH_CELL_SHAPES";
    /**
     * Six cell shapes. The first label, GraphCellShapeRoundRect, is stored as 2 and the second,
     * GraphCellShapeRect, as 1. Circle is 5 and Cylinder is 4, so each code must be read from row
     * 1 rather than inferred from the label's position.
     */
    private static final String[][] graphCellShapes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("GraphCellShapeRoundRect"),
            SMDResourceBundle.getInstance().getString("GraphCellShapeRect"),
            SMDResourceBundle.getInstance().getString("GraphCellShapeDiamond"),
            SMDResourceBundle.getInstance().getString("GraphCellShapeCircle"),
            SMDResourceBundle.getInstance().getString("GraphCellShapeCylinder"),
            SMDResourceBundle.getInstance().getString("GraphCellShapeTriangle"),

            //Values

            },{
            String.valueOf(2),
            String.valueOf(1),
            String.valueOf(3),
            String.valueOf(5),
            String.valueOf(4),
            String.valueOf(6)
    }
    };

    /*
     * Graph line style
     */
    public static final String graphLineStylesKey="GRAPH_LINE_STYLES";
    /**
     * Three line styles coded 1 to 3 in label order; GraphLineStyleNone is 3.
     */
    private static final String[][] graphLineStyles={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("GraphLineStyleSolid"),
            SMDResourceBundle.getInstance().getString("GraphLineStyleDash"),
            SMDResourceBundle.getInstance().getString("GraphLineStyleNone"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3)
    }
    };

    /*
     * Graph line shape
     */
    public static final String graphLineShapesKey="GRAPH_LINE_SHAPES";
    /**
     * Line shapes. Simple is 1, but LeftCurve is 3 and RightCurve is 2, so the two curve codes are
     * swapped relative to their positions.
     */
    private static final String[][] graphLineShapes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("GraphLineShapeSimple"),
            SMDResourceBundle.getInstance().getString("GraphLineShapeLeftCurve"),
            SMDResourceBundle.getInstance().getString("GraphLineShapeRightCurve"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(3),
            String.valueOf(2)
    }
    };

    /*
     * Graph arrow style
     */
    public static final String graphArrowStylesKey="GRAPH_ARROW_STYLES";
    /**
     * Four arrow styles coded 1 to 4 in label order. GraphArrowStyleNone is the last entry, 4.
     */
    private static final String[][] graphArrowStyles={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("GraphArrowStyleRight"),
            SMDResourceBundle.getInstance().getString("GraphArrowStyleLeft"),
            SMDResourceBundle.getInstance().getString("GraphArrowStyleBoth"),
            SMDResourceBundle.getInstance().getString("GraphArrowStyleNone"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3),
            String.valueOf(4)
    }
    };

    /*
     * Group Type
     */

    public static final String groupTypesKey="GROUP_TYPES";
    /**
     * Group kinds are stored as the words REPORT and DATASOURCE rather than numbers, so values
     * from this table compare as text.
     */
    private static final String[][] groupTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("groupTypeReport"),
            SMDResourceBundle.getInstance().getString("groupTypeDataSource"),

            //Values

            },{
            "REPORT",
            "DATASOURCE",

    }
    };

    /*
     * Child Type
     */
    public static final String childTypesKey="CHILD_TYPES";
    /**
     * Eight child kinds. Index 0 pairs an empty label with an empty value, which puts a blank
     * choice at the top. The other values are lowercase words; grexDrillDown is stored as
     * grex_drilldown and masterDetail as detail.
     */
    private static final String[][] childTypes={

            //Labels

            {
            "",
            SMDResourceBundle.getInstance().getString("drillDown"),
            SMDResourceBundle.getInstance().getString("masterDetail"),
            SMDResourceBundle.getInstance().getString("compositeChild"),
            SMDResourceBundle.getInstance().getString("grexDrillDown"),
            SMDResourceBundle.getInstance().getString("templateChild"),
            SMDResourceBundle.getInstance().getString("inline"),
            SMDResourceBundle.getInstance().getString("private"),

            //Values

            },{
            "",
            "drilldown",
            "detail",
            "composite",
            "grex_drilldown",
            "template",
            "inline",
            "private",

    }
    };

    /*
     * Parameter Type
     */
    public static final String parameterTypesKey="PARAMETER_TYPES";
    /**
     * Sixteen parameter kinds. Several stored codes differ from their label keys: list_multi is
     * m-list, sql_multi_num is m-sql-num, orderby is order, condition_para is condition, sap_range
     * is sap-r and sap_date_range is sap-d-r. Use the value row, not the bundle key, when matching
     * stored parameters.
     */
    private static final String[][] parameterTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("text"),
            SMDResourceBundle.getInstance().getString("list"),
            SMDResourceBundle.getInstance().getString("list_multi"),
            SMDResourceBundle.getInstance().getString("list_multi_num"),
            SMDResourceBundle.getInstance().getString("sql"),
            SMDResourceBundle.getInstance().getString("sql_multi"),
            SMDResourceBundle.getInstance().getString("sql_multi_num"),
            SMDResourceBundle.getInstance().getString("date"),
            SMDResourceBundle.getInstance().getString("boolean"),
            SMDResourceBundle.getInstance().getString("orderby"),
            SMDResourceBundle.getInstance().getString("hidden"),
            SMDResourceBundle.getInstance().getString("sql_hidden"),
            SMDResourceBundle.getInstance().getString("condition_para"),
            SMDResourceBundle.getInstance().getString("sap_date"),
            SMDResourceBundle.getInstance().getString("sap_range"),
            SMDResourceBundle.getInstance().getString("sap_date_range"),

            //Values

            },{
            "text",
            "list",
            "m-list",
            "m-list-num",
            "sql",
            "m-sql",
            "m-sql-num",
            "date",
            "boolean",
            "order",
            "hidden",
            "sql-hidden",
            "condition",
            "sap-date",
            "sap-r",
            "sap-d-r",

    }
    };

    /*
     * Binding type
     */
    public static final String reportBindingTypesKey="REPORT_BINDING_TYPES";
    /**
     * Binding choices: a blank entry first, then position stored as P and employee as E.
     */
    private static final String[][] reportBindingTypes={

            //Labels

            {
            "",
            SMDResourceBundle.getInstance().getString("position"),
            SMDResourceBundle.getInstance().getString("employee"),

            //Values

            },{
            "",
            "P",
            "E",

    }
    };

    /*
     * Broadcast status
     */
    public static final String broadcastMessageStatusKey="BROADCAST_MESSAGE_STATUS";
    /**
     * Broadcast status, with enabled stored as 1 and disabled as 0. Code 0 sits at index 1, so the
     * index and the stored value differ for both entries.
     */
    private static final String[][] broadcastMessageStatus={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("enabled"),
            SMDResourceBundle.getInstance().getString("disabled"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(0),

    }
    };

    /*
     * Format masks
     */
    public static final String formatMasksKey="FORMAT_MASKS";
    /**
     * Twenty-one format mask kinds with scattered codes. For example, columnName is 2, upperCase
     * at index 12 is 1, and hide, the last label, is 11. Both rows must stay the same length; a
     * label added without its code would shift every later pairing by one.
     */
    private static final String[][] formatMasks={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("columnName"),
            SMDResourceBundle.getInstance().getString("numberFormat"),
            SMDResourceBundle.getInstance().getString("dateFormat"),
            SMDResourceBundle.getInstance().getString("columWidth"),
            SMDResourceBundle.getInstance().getString("groupColumn"),
            SMDResourceBundle.getInstance().getString("drilldownFF"),
            SMDResourceBundle.getInstance().getString("functionFF"),
            SMDResourceBundle.getInstance().getString("rowColor"),
            SMDResourceBundle.getInstance().getString("cellColor"),
            SMDResourceBundle.getInstance().getString("rightAlign"),
            SMDResourceBundle.getInstance().getString("centerAlign"),
            SMDResourceBundle.getInstance().getString("leftAlign"),
            SMDResourceBundle.getInstance().getString("upperCase"),
            SMDResourceBundle.getInstance().getString("tooltip"),
            SMDResourceBundle.getInstance().getString("htmlData"),
            SMDResourceBundle.getInstance().getString("imageMask"),
            SMDResourceBundle.getInstance().getString("secondAxis"),
            SMDResourceBundle.getInstance().getString("headerHeight"),
            SMDResourceBundle.getInstance().getString("headerAlign"),
            SMDResourceBundle.getInstance().getString("propertyMask"),
            SMDResourceBundle.getInstance().getString("hide"),

            //Values

            },{
            String.valueOf(2),
            String.valueOf(3),
            String.valueOf(10),
            String.valueOf(6),
            String.valueOf(23),
            String.valueOf(21),
            String.valueOf(20),
            String.valueOf(18),
            String.valueOf(22),
            String.valueOf(7),
            String.valueOf(14),
            String.valueOf(16),
            String.valueOf(1),
            String.valueOf(12),
            String.valueOf(13),
            String.valueOf(25),
            String.valueOf(17),
            String.valueOf(19),
            String.valueOf(26),
            String.valueOf(24),
            String.valueOf(11),

    }
    };

    /*
     * Layout style
     */
    public static final String layoutStylesKey="LAYOUT_STYLES";
    /**
     * Position choices stored as single letters: Hide is H, Top is N, Bottom is S, Left is W and
     * Right is E. layoutStyleLabels reads the first three labels of row 0, so reordering the start
     * of this table changes that array as well.
     */
    private static final String[][] layoutStyles={

            //Labels

            {
            SMDResourceBundle.getInstance().getCommonString("Hide"),
            SMDResourceBundle.getInstance().getCommonString("Top"),
            SMDResourceBundle.getInstance().getCommonString("Bottom"),
            SMDResourceBundle.getInstance().getCommonString("Left"),
            SMDResourceBundle.getInstance().getCommonString("Right"),

            //Values

            },{
            "H",
            "N",
            "S",
            "W",
            "E"
    }
    };

    /*
     * Alignments
     */
    public static final String headerAlignmentsKey="HEADER_ALIGNMENTS";
    /**
     * Header alignments stored as the decimal text of the SwingConstants values. LEFT is 2, CENTER
     * is 0 and RIGHT is 4, so Center is stored as "0" even though it is the middle entry.
     */
    private static final String[][] headerAlignments={

            //Labels

            {
            SMDResourceBundle.getInstance().getCommonString("Left"),
            SMDResourceBundle.getInstance().getCommonString("Center"),
            SMDResourceBundle.getInstance().getCommonString("Right"),

            //Values

            },{
            String.valueOf(SwingConstants.LEFT),
            String.valueOf(SwingConstants.CENTER),
            String.valueOf(SwingConstants.RIGHT)
    }
    };

    /*
     * Output orientation
     */
    public static final String outputOrientationsKey="OUTPUT_ORIENTATIONS";
    /**
     * Output orientation, with a blank first entry, then portrait stored as P and landscape as L.
     */
    private static final String[][] outputOrientations={

            //Labels

            {
            "",
            SMDResourceBundle.getInstance().getString("OutputOrientationPortrait"),
            SMDResourceBundle.getInstance().getString("OutputOrientationLandscape"),

            //Values

            },{
            "",
            "P",
            "L",

    }
    };

    /*
     * Datasource types
     */
    public static final String datasourceTypesKey="DATASOURCE_TYPES";
    /**
     * Eight datasource kinds. Codes 0 to 4 follow the first five labels. olapDatasource then takes
     * 8, ahead of etlTargetDatasource at 6 and writebackDatasource at 7, and no entry uses 5.
     */
    private static final String[][] datasourceTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("internalDatasource"),
            SMDResourceBundle.getInstance().getString("databaseDatasource"),
            SMDResourceBundle.getInstance().getString("sapFunctionDatasource"),
            SMDResourceBundle.getInstance().getString("sapOpenSQLDatasource"),
            SMDResourceBundle.getInstance().getString("sapReportDatasource"),
            SMDResourceBundle.getInstance().getString("olapDatasource"),
            SMDResourceBundle.getInstance().getString("etlTargetDatasource"),
            SMDResourceBundle.getInstance().getString("writebackDatasource"),

            //Values

            },{
            String.valueOf(0),
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3),
            String.valueOf(4),
            String.valueOf(8),
            String.valueOf(6),
            String.valueOf(7)

    }
    };

    /*
     * Expire frequency
     */
    public static final String expireFrequencyKey="EXPIRE_FREQUENCY";
    /**
     * Expiry frequency with a blank first entry and 11 entries in total. Daily, hourly and monthly
     * are ED, EH and EM. The weekday codes count from Sunday, so EachSunday is EW1 and
     * EachSaturday is EW7.
     */
    private static final String[][] expireFrequency={

            //Labels

            {
            "",
            SMDResourceBundle.getInstance().getString("EachDay"),
            SMDResourceBundle.getInstance().getString("EachHour"),
            SMDResourceBundle.getInstance().getString("EachMonth"),
            SMDResourceBundle.getInstance().getString("EachSunday"),
            SMDResourceBundle.getInstance().getString("EachMonday"),
            SMDResourceBundle.getInstance().getString("EachTuesday"),
            SMDResourceBundle.getInstance().getString("EachWednesday"),
            SMDResourceBundle.getInstance().getString("EachThursday"),
            SMDResourceBundle.getInstance().getString("EachFriday"),
            SMDResourceBundle.getInstance().getString("EachSaturday"),

            //Values

            },{
            "",
            "ED",
            "EH",
            "EM",
            "EW1",
            "EW2",
            "EW3",
            "EW4",
            "EW5",
            "EW6",
            "EW7"

    }
    };

    /*
     * Gradient types
     */
    public static final String gradientTypesKey="GRADIENT_TYPES";
    /**
     * Seven gradient kinds coded 0 to 6 in label order, so NoGradient is 0 and each code equals
     * its index.
     */
    private static final String[][] gradientTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("NoGradient"),
            SMDResourceBundle.getInstance().getString("VerticalCenterGradient"),
            SMDResourceBundle.getInstance().getString("TopBottomGradient"),
            SMDResourceBundle.getInstance().getString("BottomTopGradient"),
            SMDResourceBundle.getInstance().getString("HorizontalCenterGradient"),
            SMDResourceBundle.getInstance().getString("LeftRightGradient"),
            SMDResourceBundle.getInstance().getString("RightLeftGradient"),

            //Values

            },{
            String.valueOf(0),
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3),
            String.valueOf(4),
            String.valueOf(5),
            String.valueOf(6)

    }
    };

    /*
     * Sort order
     */
    public static final String sortOrderKey="SORT_ORDER";
    /**
     * Sort order with a blank first entry, then ASC and DESC, the same spellings that appear in
     * sqlKeywords.
     */
    private static final String[][] sortOrder={

            //Labels

            {
            "",
            SMDResourceBundle.getInstance().getString("Ascending"),
            SMDResourceBundle.getInstance().getString("Descending"),

            //Values

            },{
            "",
            "ASC",
            "DESC",

    }
    };

    /*
     * Dial type
     */
    public static final String dialTypesKey="DIAL_TYPES";
    /**
     * Three dial kinds coded 1 to 3 in label order.
     */
    private static final String[][] dialTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("DialTypeCircle"),
            SMDResourceBundle.getInstance().getString("DialTypeChord"),
            SMDResourceBundle.getInstance().getString("DialTypePie"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3)

    }
    };

    /*
     * Chart data type
     */
    public static final String chartDataTypesKey="CHART_DATA_TYPES";
    /**
     * Chart data kinds. The first three follow their positions (0, 1, 2), but
     * DataTypeGroupCategory is 4 and DataTypeGroupSeries is 3, the reverse of their order.
     */
    private static final String[][] chartDataTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("DataTypeDefault"),
            SMDResourceBundle.getInstance().getString("DataTypeCategory"),
            SMDResourceBundle.getInstance().getString("DataTypeSeries"),
            SMDResourceBundle.getInstance().getString("DataTypeGroupCategory"),
            SMDResourceBundle.getInstance().getString("DataTypeGroupSeries"),

            //Values

            },{
            String.valueOf(0),
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(4),
            String.valueOf(3),

    }
    };

        /*
     * Gantt data type
     */
    public static final String ganttDataTypesKey="GANTT_DATA_TYPES";
    /**
     * Three Gantt data kinds coded 1 to 3 in label order.
     */
    private static final String[][] ganttDataTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("GanttDataTypeSingleSeries"),
            SMDResourceBundle.getInstance().getString("GanttDataTypeMultiSeries"),
            SMDResourceBundle.getInstance().getString("GanttDataTypeSingleSeriesContained"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3),

    }
    };

    /*
     * Legend position
     */
    public static final String legendPositionKey="LEGEND_POSITION";
    /**
     * Uses the same five labels as layoutStyles but stores numbers: Hide is 1, Top is 2, Bottom is
     * 3, Left is 4 and Right is 5. A value taken from one of these two tables does not match the
     * codes of the other.
     */
    private static final String[][] legendPosition={

            //Labels

            {
            SMDResourceBundle.getInstance().getCommonString("Hide"),
            SMDResourceBundle.getInstance().getCommonString("Top"),
            SMDResourceBundle.getInstance().getCommonString("Bottom"),
            SMDResourceBundle.getInstance().getCommonString("Left"),
            SMDResourceBundle.getInstance().getCommonString("Right"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3),
            String.valueOf(4),
            String.valueOf(5),

    }
    };

    /*
     * Total location
     */
    public static final String totalLocationKey="TOTAL_LOCATION";
    /**
     * Total placement stored as text made by String.valueOf on a boolean. Top is "true" and Bottom
     * is "false", and the blank first entry is the empty string.
     */
    private static final String[][] totalLocation={

            //Labels

            {
            "",
            SMDResourceBundle.getInstance().getCommonString("Top"),
            SMDResourceBundle.getInstance().getCommonString("Bottom"),

            //Values

            },{
            "",
            String.valueOf(true),
            String.valueOf(false),
    }
    };

    /*
     * Detail layout
     */
    public static final String detailLayoutKey="DETAIL_LAYOUT";
    /**
     * Detail placement offers only Bottom, stored as 1, and Right, stored as 2.
     */
    private static final String[][] detailLayout={

            //Labels

            {
            SMDResourceBundle.getInstance().getCommonString("Bottom"),
            SMDResourceBundle.getInstance().getCommonString("Right"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2),
    }
    };

    /**
     * Key for the plot marker list registered in the static block.
     */
    public static final String plotTypesKey="PLOT_TYPES";
    /**
     * Fifteen plot kinds. Each stored value is the part of the label key after "PlotType.", for
     * example PlotType.LINE-STAR is stored as LINE-STAR and PlotType.X as X.
     */
    private static final String[][] plotTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("PlotType.LINE"),
            SMDResourceBundle.getInstance().getString("PlotType.LINE-STAR"),
            SMDResourceBundle.getInstance().getString("PlotType.LINE-SQUARE"),
            SMDResourceBundle.getInstance().getString("PlotType.LINE-CIRCLE"),
            SMDResourceBundle.getInstance().getString("PlotType.LINE-TRIANGLE"),
            SMDResourceBundle.getInstance().getString("PlotType.LINE-CROSS"),
            SMDResourceBundle.getInstance().getString("PlotType.LINE-ARROW"),
            SMDResourceBundle.getInstance().getString("PlotType.LINE-X"),
            SMDResourceBundle.getInstance().getString("PlotType.STAR"),
            SMDResourceBundle.getInstance().getString("PlotType.SQUARE"),
            SMDResourceBundle.getInstance().getString("PlotType.CIRCLE"),
            SMDResourceBundle.getInstance().getString("PlotType.TRIANGLE"),
            SMDResourceBundle.getInstance().getString("PlotType.CROSS"),
            SMDResourceBundle.getInstance().getString("PlotType.ARROW"),
            SMDResourceBundle.getInstance().getString("PlotType.X"),

            //Values

            },{
            "LINE",
            "LINE-STAR",
            "LINE-SQUARE",
            "LINE-CIRCLE",
            "LINE-TRIANGLE",
            "LINE-CROSS",
            "LINE-ARROW",
            "LINE-X",
            "STAR",
            "SQUARE",
            "CIRCLE",
            "TRIANGLE",
            "CROSS",
            "ARROW",
            "X",

    }
    };

    /**
     * Key for the global expression kinds registered in the static block.
     */
    public static final String globalExprsTypeKey="GLOBAL_EXPRS_TYPE";
    /**
     * Five global expression kinds coded 1 to 5 in label order; the datasource kind is 5.
     */
    private static final String[][] globalExprsType={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("GlobalExpression.text"),
            SMDResourceBundle.getInstance().getString("GlobalExpression.number"),
            SMDResourceBundle.getInstance().getString("GlobalExpression.date"),
            SMDResourceBundle.getInstance().getString("GlobalExpression.sql"),
            SMDResourceBundle.getInstance().getString("GlobalExpression.datasource"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3),
            String.valueOf(4),
            String.valueOf(5),

    }
    };

    /**
     * Key for the reporter feature list, registered alongside the admin feature and feature value
     * tables.
     */
    public static final String reporterFeaturesKey="REPORTER_FEATURES";
    /**
     * Twenty reporter features. Each stored value is the text after "ReporterFeature." in its
     * label key, so a new feature needs a matching bundle key and value, added at the same index.
     */
    private static final String[][] reporterFeatures={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("ReporterFeature.GRAPHICAL_EXPLORER"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.PIVOT_ANALYSIS"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.TREATMENT"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.CUSTOMISE_VIEW"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.COPY_DATA"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.SAVE_AS"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.OPEN_AS"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.EMAIL_AS"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.PRINT"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.SCHEDULE_REPORT"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.FILTER"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.LAYOUT"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.COMMENTS"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.REFRESH_REPORT_CACHE"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.AUTO_REFRESH"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.DESKTOP_SHORTCUT"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.FAVORITES"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.AUTO_SCHEDULE"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.SEND_SMS"),
            SMDResourceBundle.getInstance().getString("ReporterFeature.NOTES"),

            //Values

            },{
            "GRAPHICAL_EXPLORER",
            "PIVOT_ANALYSIS",
            "TREATMENT",
            "CUSTOMISE_VIEW",
            "COPY_DATA",
            "SAVE_AS",
            "OPEN_AS",
            "EMAIL_AS",
            "PRINT",
            "SCHEDULE_REPORT",
            "FILTER",
            "LAYOUT",
            "COMMENTS",
            "REFRESH_REPORT_CACHE",
            "AUTO_REFRESH",
            "DESKTOP_SHORTCUT",
            "FAVORITES",
            "AUTO_SCHEDULE",
            "SEND_SMS",
            "NOTES",

    }
    };

    /**
     * Key for the admin feature list registered in the static block.
     */
    public static final String adminFeaturesKey="ADMIN_FEATURES";
    /**
     * Twenty-seven admin features, each stored as the suffix of its "AdminFeature." bundle key.
     * For example, the label from AdminFeature.PRE_PIVOT, the last entry, is stored as PRE_PIVOT.
     */
    private static final String[][] adminFeatures={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("AdminFeature.DATA_SOURCES_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.USERS_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.GROUPS_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.PROFILES_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.TEMPLATES_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.GLOBAL_FIELD_FORMAT_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.GLOBAL_EXPRESSIONS_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.THEMES_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.TIMEOUTS_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.TIMEZONES_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.BROADCASTING_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.CLEAR_REPORT_CACHE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.SCHEDULED_REPORTS_UPDATE"),
            SMDResourceBundle.getInstance().getString("AdminFeature.EXPORT_REPORT"),
            SMDResourceBundle.getInstance().getString("AdminFeature.IMPORT_REPORT"),
            SMDResourceBundle.getInstance().getString("AdminFeature.ADD_REPORT"),
            SMDResourceBundle.getInstance().getString("AdminFeature.DELETE_REPORT"),
            SMDResourceBundle.getInstance().getString("AdminFeature.CHECKIN_REPORT"),
            SMDResourceBundle.getInstance().getString("AdminFeature.CHECKOUT_REPORT"),
            SMDResourceBundle.getInstance().getString("AdminFeature.CANCEL_CHECKOUT_REPORT"),
            SMDResourceBundle.getInstance().getString("AdminFeature.SCHEDULER_START"),
            SMDResourceBundle.getInstance().getString("AdminFeature.REFRESH_ANY_METADATA"),
            SMDResourceBundle.getInstance().getString("AdminFeature.SQL_EDIT_MANUAL"),
            SMDResourceBundle.getInstance().getString("AdminFeature.CREATE_DATA_OBJECT"),
            SMDResourceBundle.getInstance().getString("AdminFeature.USE_DATABASE_TABLES"),
            SMDResourceBundle.getInstance().getString("AdminFeature.PRE_GREX"),
            SMDResourceBundle.getInstance().getString("AdminFeature.PRE_PIVOT"),

            //Values

            },{
            "DATA_SOURCES_UPDATE",
            "USERS_UPDATE",
            "GROUPS_UPDATE",
            "PROFILES_UPDATE",
            "TEMPLATES_UPDATE",
            "GLOBAL_FIELD_FORMAT_UPDATE",
            "GLOBAL_EXPRESSIONS_UPDATE",
            "THEMES_UPDATE",
            "TIMEOUTS_UPDATE",
            "TIMEZONES_UPDATE",
            "BROADCASTING_UPDATE",
            "CLEAR_REPORT_CACHE",
            "SCHEDULED_REPORTS_UPDATE",
            "EXPORT_REPORT",
            "IMPORT_REPORT",
            "ADD_REPORT",
            "DELETE_REPORT",
            "CHECKIN_REPORT",
            "CHECKOUT_REPORT",
            "CANCEL_CHECKOUT_REPORT",
            "SCHEDULER_START",
            "REFRESH_ANY_METADATA",
            "SQL_EDIT_MANUAL",
            "CREATE_DATA_OBJECT",
            "USE_DATABASE_TABLES",
            "PRE_GREX",
            "PRE_PIVOT",

    }
    };
	
	/**
	 * Key for the map marker list registered next to the map provider table.
	 */
	public static final String waypointTypesKey="WAYPOINT_TYPES";
    /**
     * Ten marker kinds with a blank first entry. The values mostly repeat the label key suffix,
     * but MapType.RING is stored as RINGS, so read values from row 1 rather than rebuilding them
     * from the keys.
     */
    private static final String[][] waypointTypes={

            //Labels

            {
            "",
            SMDResourceBundle.getInstance().getString("MapType.STAR"),
            SMDResourceBundle.getInstance().getString("MapType.BUBBLE"),
            SMDResourceBundle.getInstance().getString("MapType.SQUARE"),
            SMDResourceBundle.getInstance().getString("MapType.CIRCLE"),
            SMDResourceBundle.getInstance().getString("MapType.RING"),
            SMDResourceBundle.getInstance().getString("MapType.TRIANGLE"),
            SMDResourceBundle.getInstance().getString("MapType.CROSS"),
            SMDResourceBundle.getInstance().getString("MapType.ARROW"),
            SMDResourceBundle.getInstance().getString("MapType.X"),

            //Values

            },{
            "",
            "STAR",
            "BUBBLE",
            "SQUARE",
            "CIRCLE",
            "RINGS",
            "TRIANGLE",
            "CROSS",
            "ARROW",
            "X",

    }
    };
	
    /**
     * Key for the three-state feature setting list.
     */
    public static final String featureValuesKey="FEATURE_VALUES";
    /**
     * Three-state feature setting: Default is 0, Enabled is 1 and Disabled is 2, so each code
     * equals its index.
     */
    private static final String[][] featureValues={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("FeatureValue.Default"),
            SMDResourceBundle.getInstance().getString("FeatureValue.Enabled"),
            SMDResourceBundle.getInstance().getString("FeatureValue.Disabled"),

            //Values

            },{
            String.valueOf(0),
            String.valueOf(1),
            String.valueOf(2)

    }
    };

    /**
     * Key for the ETL insert mode list.
     */
    public static final String etlInsertModesKey="ETL_INSERT_MODES";
    /**
     * ETL insert mode, with replace stored as 1 and append as 2.
     */
    private static final String[][] etlInsertModes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("ETLTarget.InsertModeReplace"),
            SMDResourceBundle.getInstance().getString("ETLTarget.InsertModeAppend"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2)

    }
    };

    /**
     * Key for the ETL commit mode list.
     */
    public static final String etlCommitModesKey="ETL_COMMIT_MODES";
    /**
     * ETL commit mode, with batch stored as 1 and task as 2.
     */
    private static final String[][] etlCommitModes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("ETLTarget.CommitModeBatch"),
            SMDResourceBundle.getInstance().getString("ETLTarget.CommitModeTask"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2)

    }
    };

    //Map Providers
    public static final String mapProvidersKey="MAP_PROVIDERS";
    /**
     * A single provider, stored as 1. The trailing commas leave exactly one element in each row.
     */
    private static final String[][] mapProviders={	
	
           //Labels

           {
            SMDResourceBundle.getInstance().getString("MapProvider.OpenStreet"),

           //Values

           },{
            String.valueOf(1),

    } 
    };
	
	/**
	 * Key for the drilldown display kinds, the last table registered.
	 */
	public static final String drilldownTypesKey="DRILLDOWN_TYPES";
    /**
     * Drilldown display kinds: Normal is 1, Popup is 2 and Fullscreen is 3.
     */
    private static final String[][] drilldownTypes={

            //Labels

            {
            SMDResourceBundle.getInstance().getString("DrilldownTypeNormal"),
            SMDResourceBundle.getInstance().getString("DrilldownTypePopup"),
            SMDResourceBundle.getInstance().getString("DrilldownTypeFullscreen"),

            //Values

            },{
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3)

    }
    };

    static{
        // This block must stay below every table it names. Java rejects a simple-name read of a
        // static field declared later in the class, and the textual order guarantees each array
        // and its bundle labels are already built when it is put.
        comboTables.put(reportTypesKey, reportTypes);
        comboTables.put(reportTableTypesKey, reportTableTypes);
        comboTables.put(reportTemplateTypesKey,reportTemplateTypes);
        comboTables.put(reportHtmlTextTypesKey,reportHtmlTextTypes);
        comboTables.put(groupTypesKey, groupTypes);
        comboTables.put(childTypesKey, childTypes);
        comboTables.put(parameterTypesKey, parameterTypes);
        comboTables.put(reportBindingTypesKey, reportBindingTypes);
        comboTables.put(broadcastMessageStatusKey, broadcastMessageStatus);
        comboTables.put(formatMasksKey, formatMasks);
        comboTables.put(layoutStylesKey, layoutStyles);
        comboTables.put(headerAlignmentsKey, headerAlignments);
        comboTables.put(outputOrientationsKey, outputOrientations);
        comboTables.put(datasourceTypesKey, datasourceTypes);
        comboTables.put(expireFrequencyKey, expireFrequency);
        comboTables.put(gradientTypesKey, gradientTypes);
        comboTables.put(sortOrderKey, sortOrder);
        comboTables.put(dialTypesKey, dialTypes);
        comboTables.put(chartDataTypesKey, chartDataTypes);
        comboTables.put(ganttDataTypesKey, ganttDataTypes);
        comboTables.put(legendPositionKey, legendPosition);
        comboTables.put(totalLocationKey, totalLocation);
        comboTables.put(detailLayoutKey, detailLayout);
        comboTables.put(plotTypesKey, plotTypes);
        comboTables.put(globalExprsTypeKey, globalExprsType);

        // The feature tables share the same label-and-value layout as the other tables, so they
        // are registered the same way.
        comboTables.put(reporterFeaturesKey, reporterFeatures);
        comboTables.put(adminFeaturesKey, adminFeatures);
        comboTables.put(featureValuesKey, featureValues);

        // The ETL tables are each registered under their own key.
        comboTables.put(etlInsertModesKey, etlInsertModes);
        comboTables.put(etlCommitModesKey, etlCommitModes);

        comboTables.put(adminFeaturesKey, adminFeatures);
		
		// The map tables are registered here, the provider list followed by the marker list.
		comboTables.put(mapProvidersKey, mapProviders);
        comboTables.put(waypointTypesKey, waypointTypes); 

        // The six graph tables are registered together, each under the key declared with it.
        comboTables.put(graphLayoutTypesKey, graphLayoutTypes);
        comboTables.put(graphOrientationsKey, graphOrientations);
        comboTables.put(graphCellShapesKey, graphCellShapes);
        comboTables.put(graphLineStylesKey, graphLineStyles);
        comboTables.put(graphLineShapesKey, graphLineShapes);
        comboTables.put(graphArrowStylesKey, graphArrowStyles);

        // The drilldown table is registered last; its position in this block has no effect on the
        // other entries.
        comboTables.put(drilldownTypesKey, drilldownTypes);
    }

    /*
     * Layout Style Labels
     */
    private static final String[] layoutStyleLabels={
        ReportConstants.layoutStyles[0][0],
        ReportConstants.layoutStyles[0][1],
        ReportConstants.layoutStyles[0][2],
    };
    
    /**
     * Returns a copy of the three labels taken from row 0 of layoutStyles, which are the Hide, Top
     * and Bottom labels; Left and Right are not included. clone makes a new array holding the same
     * String references, and Strings cannot be changed, so a caller cannot alter the stored array.
     * layoutStyleLabels is declared after layoutStyles, which it must stay behind.
     */
    public static String[] getLayoutStyleLabels(){
        return layoutStyleLabels.clone();
    }

    /*
     * Master Keys
     */
    private static final String[] masterKeys={
        "MASTER_KEY",
        "MASTER_KEY1",
        "MASTER_KEY2",
        "MASTER_KEY3",
        "MASTER_KEY4",
        "MASTER_KEY5",
        "MASTER_KEY6",
        "MASTER_KEY7",
        "MASTER_KEY8",
        "MASTER_KEY9",
    };

    /**
     * Returns a copy of the ten key names: MASTER_KEY, then MASTER_KEY1 through MASTER_KEY9.
     * Writing into the returned array leaves the stored list unchanged.
     */
    public static String[] getMasterKeys(){
        return masterKeys.clone();
    }

    /*
     * SQL Keywords
     */
    private static final String[] sqlKeywords={
        "AND",
        "AS",
        "ASC",
        "BETWEEN",
        "BY",
        "CASE",
        "DESC",
        "DISTINCT",
        "FROM",
        "GROUP",
        "HAVING",
        "IN",
        "INNER",
        "JOIN",
        "LIKE",
        "LIMIT",
        "NOT",
        "NULL",
        "ON",
        "ORDER",
        "OUTER",
        "SELECT",
        "TOP",
        "WHERE",
    };

    /**
     * Returns a copy of 24 uppercase SQL words kept in alphabetical order, from AND to WHERE. A
     * new word placed by that order keeps the list sorted.
     */
    public static String[] getSqlKeywords(){
        return sqlKeywords.clone();
    }

    /*
     * Numeric Codes
     */
    private static final String[] numericCodes={
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "10",
        "11",
        "12",
        "13",
        "14",
        "15",
        "16",
        "17",
        "18",
        "19",
        "20",
        "25",
        "30",
        "35",
        "40",
        "45",
        "50",
    };

    /**
     * Returns a copy of 26 number strings: 1 to 20 in steps of one, then 25 to 50 in steps of
     * five. The order is by numeric value; sorting them as text would put "10" before "2".
     */
    public static String[] getNumericCodes(){
        return numericCodes.clone();
    }

    /*
     * Index Codes
     */
    private static final String[] indexCodes={
        "",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "10",
    };

    /**
     * Returns a copy of 11 entries: an empty string first, then "1" to "10". The empty entry makes
     * index n hold the text of n for every n from 1 to 10.
     */
    public static String[] getIndexCodes(){
        return indexCodes.clone();
    }

    /*
     * Rank Codes
     */
    private static final String[] rankCodes={
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "10",
    };

    /**
     * Returns a copy of "1" to "10", the same values as getIndexCodes but without the leading
     * empty entry, so index n holds the text of n plus one.
     */
    public static String[] getRankCodes(){
        return rankCodes.clone();
    }

    /*
     * Pair lookup methods
     */
    public static String lookupPair(String key, String value){
        // Delegates to the inherited static method with the same arguments, so its results come
        // from OptionCatalog.
        return OptionCatalog.lookupPair(key, value);
    }

    /**
     * Delegates to OptionCatalog with the same arguments.
     */
    public static String lookupPairAlt(String key, String value){
        // The OptionCatalog qualifier matters. A static method here with the same signature hides
        // the inherited one, so an unqualified call would resolve to this method and recurse until
        // a StackOverflowError.
        return OptionCatalog.lookupPairAlt(key, value);
    }

    /**
     * Delegates to OptionCatalog, so the splitting rules are the ones defined there.
     */
    public static String[] splitValues(String s){
        // The same hiding rule applies: the qualifier routes the call to the parent. The array
        // returned is the one OptionCatalog produces, and no copy is made here.
        return OptionCatalog.splitValues(s);
    }

    /**
     * Delegates to OptionCatalog with the same argument.
     */
    public static String[] splitValuesAlt(String s){
        // Qualified for the same reason as splitValues; removing the OptionCatalog prefix would
        // make this method call itself.
        return OptionCatalog.splitValuesAlt(s);
    }
}
