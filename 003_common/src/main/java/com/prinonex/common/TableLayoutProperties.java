/*
 * Carries a list of column settings and turns such a list into two derived forms: a map from
 * column name to shown width, and a sort order built from the columns that carry an order. Both
 * static helpers take the list as an argument rather than reading the field.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to hold table layout properties.
 **/
public class TableLayoutProperties implements Serializable
{
   private static final long serialVersionUID = 8504272418278202490L;

   public static final String SORT_ORDER_NONE = "None";

   private List<ColumnProperties> columnProperties;


   public List<ColumnProperties> getColumnProperties()
   {
      return columnProperties;
   }

   public void setColumnProperties(List<ColumnProperties> columnProperties)
   {
      this.columnProperties = columnProperties;
   }

   public static Map<String, Integer> createColumnWidthMap(List<ColumnProperties> columnProperties)
   {
      Map<String, Integer> map = new HashMap<String, Integer>();

      for (int i = 0; i < columnProperties.size(); i++)
      {
         ColumnProperties columnProperty = columnProperties.get(i);

         // Hidden columns map to width 0 whatever their stored width. If a name appears twice, the
         // later column wins, since HashMap.put replaces the earlier entry.
         if (columnProperty.isHide())
            map.put(columnProperty.getName(), 0);
         else
            map.put(columnProperty.getName(), columnProperty.getWidth());
      }

      return map;
   }

   public static SortOrder createSortOrder(List<ColumnProperties> columnProperties)
   {
      SortOrder sortOrder = new SortOrder();
      List<SortOrder.SortItem> sortItems = new ArrayList<SortOrder.SortItem>();

      // Sort items follow the order of the column list. A column counts only when its order is
      // non-empty and not SORT_ORDER_NONE; with none, the SortOrder still gets an empty item list.
      for (int i = 0; i < columnProperties.size(); i++)
      {
         ColumnProperties columnProperty = columnProperties.get(i);

         if (!Utils.checkNullEmpty(columnProperty.getOrder()) && !Utils.checkEquals(columnProperty.getOrder(), TableLayoutProperties.SORT_ORDER_NONE))
            sortItems.add(new SortOrder.SortItem(columnProperty.getName(), columnProperty.getOrder()));
      }

      sortOrder.setSortItems(sortItems);
      return sortOrder;
   }
}
