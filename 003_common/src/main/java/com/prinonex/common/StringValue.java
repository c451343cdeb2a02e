/*
 * Wraps one string as a parameter value. The raw string is returned unchanged as the value, the
 * display text, the toString result and the encoded form, and decode simply stores its input back.
 * Only getTokenValue differs: it produces a single-quoted, SQL-escaped literal.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

/**
 * General string parameter value.
 */
public class StringValue implements ParaValue, Serializable
{
   private static final long serialVersionUID = 8370703296891724815L;

   protected String stringValue;


   public StringValue()
   {
   }

   public StringValue(String stringValue)
   {
      super();
      this.stringValue = stringValue;
   }

   public Object getValue()
   {
      return stringValue;
   }

   public void setStringValue(String stringValue)
   {
      this.stringValue = stringValue;
   }

   public String getStringValue()
   {
      return stringValue;
   }

   public String getDisplayValue()
   {
      return stringValue;
   }
   
   public String getValueDisplay()
   {
      return getDisplayValue();
   }

   public List<List<Object>> getOtherValues()
   {
      return null;
   }

   /**
    * Escapes the text with Utils.escapeSql before wrapping it in single quotes;
    * UnQuotedStringValue overrides this to leave the quotes off.
    */
   public String getTokenValue()
   {
      return "'" + Utils.escapeSql(stringValue) + "'";
   }

   @Override
   public String toString()
   {
      return getDisplayValue();
   }

   public String encode()
   {
      return stringValue;
   }

   public void decode(String value)
   {
      stringValue = value;
   }

   public int getParaValueType()
   {
      return STRING_VALUE;
   }
}
