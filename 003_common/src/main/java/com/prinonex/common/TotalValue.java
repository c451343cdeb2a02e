/*
 * Holds one computed total of kind REPORT, GROUP or EMPTY, with an optional break object and
 * per-total formatting settings. Display text, when set, replaces the value's own text in toString
 * until the value changes.
 */
package com.prinonex.common;

import java.io.Serializable;

/**
 * Class to represent a total object.
 */
public class TotalValue implements Serializable
{
   private static final long serialVersionUID = 5972564455046070137L;

   private Object value;

   private Object breakObject;

   private int type;

   /**
    * Starts at -1, meaning no style has been chosen; isStyleInited reports whether setStyle has
    * been called.
    */
   private int style = -1;

   private boolean styleInited;

   private String display;

   private String function;

   private boolean excludeFormatting = false;

   private boolean formatOnExport = false;

   public static final int REPORT = 1;

   public static final int GROUP = 2;

   public static final int EMPTY = 3;


   public TotalValue(int type, Object value)
   {
      this(type, value, null);
   }

   public TotalValue(int type, Object value, Object breakObject)
   {
      this.type = type;
      this.value = value;
      this.breakObject = breakObject;
   }

   @Override
   public String toString()
   {
      // Prefers the display text, then the value's toString, and gives an empty string when both
      // are null.
      return display != null ? display : (value == null ? "" : value.toString());
   }

   public Object getValue()
   {
      return value;
   }

   public void setValue(Object value)
   {
      this.value = value;
      // Clears the display text, so text set for the old value is not shown for the new one.
      display = null;
   }

   public void setDisplay(String display)
   {
      this.display = display;
   }

   public String getDisplay()
   {
      return this.display;
   }

   public int getType()
   {
      return type;
   }

   public void setType(int type)
   {
      this.type = type;
   }

   public Object getBreakObject()
   {
      return breakObject;
   }

   public void setBreakObject(Object breakObject)
   {
      this.breakObject = breakObject;
   }

   public String getFunction()
   {
      return function;
   }

   public void setFunction(String function)
   {
      this.function = function;
   }

   public int getStyle()
   {
      return style;
   }

   public void setStyle(int style)
   {
      this.style = style;
      // Marks the style as set, even when the given style equals the -1 default.
      this.styleInited = true;
   }

   public boolean isStyleInited()
   {
      return styleInited;
   }

   public boolean isExcludeFormatting()
   {
      return excludeFormatting;
   }

   public void setExcludeFormatting(boolean excludeFormatting)
   {
      this.excludeFormatting = excludeFormatting;
   }

   public boolean isFormatOnExport()
   {
      return formatOnExport;
   }

   public void setFormatOnExport(boolean formatOnExport)
   {
      this.formatOnExport = formatOnExport;
   }
}
