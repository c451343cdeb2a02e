/*
 * Holds the display flags of a table or pivot report and converts part of them to and from a
 * delimited string. encode writes five numbered entries after the ENCODE_KEY prefix, each as
 * key^^value and joined by ~#. decode reverses this, setting only the fields whose keys it finds.
 * The totals, line-number, only-totals and suppress-duplicate flags and the two layout objects are
 * not carried in that string, so they survive only through Java serialization or clone.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to hold table/pivot report definition settings.
 */
public class TableReportDefinition implements Serializable, Cloneable
{
   private static final long serialVersionUID = 8223992643346029952L;

   /**
    * Prefix that marks a string as a table definition; decode ignores any input that does not
    * start with it.
    */
   private static final String ENCODE_KEY = ":REPORT_DEFINITION:TABLE";

   private int suppDupColumnCount;

   private boolean pageHeader;

   private boolean infoPageHeader;

   private boolean showAsGroups;
   
   /**
    * suppressDuplicateColumn, showTotals, showLineNumber and showOnlyTotals keep these defaults
    * until a setter changes them; decode never touches them.
    */
   private boolean suppressDuplicateColumn = true;
   
   private boolean showTotals = true;
   
   private boolean showLineNumber = false;
   
   private boolean showOnlyTotals = false;
   
   private boolean verticalHeaders = false;

   private JideTableLayoutTreatment jideTableLayout;
   
   private JidePivotLayoutTreatment jidePivotLayout;

   /**
    * Numeric keys used in the encoded string. Changing one breaks decoding of strings produced
    * with the old number.
    */
   private static final int SUPP_DUP = 11;

   private static final int PAGE_HEADER = 12;

   private static final int INFO_PAGE_HEADER = 13;

   private static final int SHOW_AS_GROUPS = 14;
   
   private static final int SHOW_VERTICAL_HEADERS = 15;

   
   public int getSuppressDuplicateColumnCount()
   {
      return this.suppDupColumnCount;
   }

   public void setSuppressDuplicateColumnCount(int suppDupColumnCount)
   {
      this.suppDupColumnCount = suppDupColumnCount;
   }

   public boolean isPageHeader()
   {
      return pageHeader;
   }

   public void setPageHeader(boolean pageHeader)
   {
      this.pageHeader = pageHeader;
   }

   public boolean isShowAsGroups()
   {
      return showAsGroups;
   }

   public void setShowAsGroups(boolean showAsGroups)
   {
      this.showAsGroups = showAsGroups;
   }

   public boolean isInfoPageHeader()
   {
      return infoPageHeader;
   }

   public void setInfoPageHeader(boolean infoPageHeader)
   {
      this.infoPageHeader = infoPageHeader;
   }

   public static long getSerialVersionUID()
   {
      return serialVersionUID;
   }

   public boolean isShowLineNumber()
   {
      return showLineNumber;
   }

   public void setShowLineNumber(boolean showLineNumber)
   {
      this.showLineNumber = showLineNumber;
   }

   public boolean isShowTotals()
   {
      return showTotals;
   }

   public void setShowTotals(boolean showTotals)
   {
      this.showTotals = showTotals;
   }

   public boolean isSuppressDuplicateColumn()
   {
      return suppressDuplicateColumn;
   }

   public void setSuppressDuplicateColumn(boolean suppressDuplicateColumn)
   {
      this.suppressDuplicateColumn = suppressDuplicateColumn;
   }

   public boolean isShowOnlyTotals()
   {
      return showOnlyTotals;
   }
   
   public void setShowOnlyTotals(boolean showOnlyTotals)
   {
      this.showOnlyTotals = showOnlyTotals;
   }

   public JidePivotLayoutTreatment getJidePivotLayout()
   {
      return jidePivotLayout;
   }

   public void setJidePivotLayout(JidePivotLayoutTreatment jidePivotLayout)
   {
      this.jidePivotLayout = jidePivotLayout;
   }

   public JideTableLayoutTreatment getJideTableLayout()
   {
      return jideTableLayout;
   }

   public void setJideTableLayout(JideTableLayoutTreatment jideTableLayout)
   {
      this.jideTableLayout = jideTableLayout;
   }

   public boolean isVerticalHeaders()
   {
      return verticalHeaders;
   }

   public void setVerticalHeaders(boolean verticalHeaders)
   {
      this.verticalHeaders = verticalHeaders;
   }

   public String encode()
   {
      List<String> list = new ArrayList<String>();
      // With all defaults, the entries are 11^^0, 12^^false, 13^^false, 14^^false and 15^^false;
      // booleans are written as true or false by string concatenation.
      list.add(SUPP_DUP + "^^" + getSuppressDuplicateColumnCount());
      list.add(PAGE_HEADER + "^^" + isPageHeader());
      list.add(INFO_PAGE_HEADER + "^^" + isInfoPageHeader());
      list.add(SHOW_AS_GROUPS + "^^" + isShowAsGroups());
      list.add(SHOW_VERTICAL_HEADERS + "^^" + isVerticalHeaders());
      
      return ENCODE_KEY + "~#" + Utils.getTokenSeparatedString(list, "~#");
   }

   public void decode(String reportDefinition)
   {
      if (!Utils.getString(reportDefinition).startsWith(ENCODE_KEY))
         return;
      
      // Only the prefix is removed, so the remainder still starts with the ~# separator that
      // encode writes.
      reportDefinition = reportDefinition.substring(ENCODE_KEY.length());
      
      List<String[]> tokenList = SMDUtils.decodeTokens(reportDefinition, "~#", "^^");

      for (String[] tokens : tokenList)
      {
         // A key that is not an integer throws NumberFormatException, which stops the decode with
         // the earlier entries already applied.
         int key = Integer.parseInt(tokens[0]);
         String value = tokens[1];
         
         // A blank value is skipped, so the field keeps its current value instead of being reset.
         if (value == null || value.trim().length() == 0)
            continue;
            
         switch (key)
         {
            case SUPP_DUP :
               setSuppressDuplicateColumnCount(Integer.parseInt(value));
               break;

            case PAGE_HEADER :
               // Boolean.valueOf gives true only for the text true, in any case; any other text
               // sets false.
               setPageHeader(Boolean.valueOf(value));
               break;

            case INFO_PAGE_HEADER :
               setInfoPageHeader(Boolean.valueOf(value));
               break;

            case SHOW_AS_GROUPS :
               setShowAsGroups(Boolean.valueOf(value));
               break;

            case SHOW_VERTICAL_HEADERS :
               setVerticalHeaders(Boolean.valueOf(value));
               break;

            // Unknown keys are skipped, so strings with extra entries still decode.
            default :
               //Ignore.
               break;
         }
      }
   }

   /**
    * Object.clone copies fields shallowly, so the clone shares the same layout objects with the
    * original.
    */
   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }
}
