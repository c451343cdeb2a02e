/*
 * Gives a string parameter whose token is the SQL-escaped text without the surrounding single
 * quotes that StringValue adds.
 */
package com.prinonex.common;

import java.io.Serializable;

/**
 * String parameter value used without quotes.
 */
public class UnQuotedStringValue extends StringValue implements ParaValue, Serializable
{
   private static final long serialVersionUID = -5935784877376159743L;


   public UnQuotedStringValue()
   {
   }

   public UnQuotedStringValue(String stringValue)
   {
      super(stringValue);
   }

   @Override
   public String getTokenValue()
   {
      return Utils.escapeSql(this.getStringValue());
   }

   /**
    * Reports its own type so that it can be told apart from the quoted StringValue.
    */
   @Override
   public int getParaValueType()
   {
      return UNQUOTED_STRING_VALUE;
   }
}
