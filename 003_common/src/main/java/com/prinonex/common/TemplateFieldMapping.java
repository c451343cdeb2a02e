/*
 * Links a template field to a column name and row index, with a >-separated text form and value
 * equality over all three fields. equals and hashCode use the same fields, so instances work as
 * keys in hash-based collections.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

public class TemplateFieldMapping implements Serializable
{
   private static final long serialVersionUID = -9053152653922981943L;

   private String templateField;
   private String columnName;
   /**
    * Starts at 1 until it is set or decoded.
    */
   private int rowIndex = 1;

   public String getTemplateField()
   {
      return templateField;
   }

   public void setTemplateField(String templateField)
   {
      this.templateField = templateField;
   }

   public String getColumnName()
   {
      return columnName;
   }

   public void setColumnName(String columnName)
   {
      this.columnName = columnName;
   }

   public int getRowIndex()
   {
      return rowIndex;
   }

   public void setRowIndex(int rowIndex)
   {
      this.rowIndex = rowIndex;
   }

   public String encode()
   {
      // For column AMOUNT, row 2 and field Total this yields AMOUNT>2>Total. A null column or
      // field is written as the text null by string concatenation.
      return getColumnName() + ">" + getRowIndex() + ">" + getTemplateField();
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((columnName == null) ? 0 : columnName.hashCode());
      result = prime * result + rowIndex;
      result = prime * result + ((templateField == null) ? 0 : templateField.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      TemplateFieldMapping other = (TemplateFieldMapping) obj;
      // Two null column names count as equal; templateField below gets the same null handling.
      if (columnName == null)
      {
         if (other.columnName != null)
            return false;
      }
      else if (!columnName.equals(other.columnName))
         return false;
      if (rowIndex != other.rowIndex)
         return false;
      if (templateField == null)
      {
         if (other.templateField != null)
            return false;
      }
      else if (!templateField.equals(other.templateField))
         return false;
      return true;
   }

   /**
    * Reads the parts in the order encode writes them: column, row, field. Neither the column nor
    * the field may contain >, or the parts shift. A row part that is not an integer throws
    * NumberFormatException.
    */
   public void decode(String templateField)
   {
      List<?> fields = Utils.getValueAsList(templateField, ">", false);
      setColumnName((String) fields.get(0));
      setRowIndex(Integer.parseInt((String) fields.get(1)));
      setTemplateField((String) fields.get(2));
   }
}
