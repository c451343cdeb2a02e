package com.prinonex.ui;

/**
 * Mutable key and value pair; either may be null as given.
 */
public class RecentReportItem
{
  private String key;
  private String value;

  public RecentReportItem(String inKey, String inValue)
  {
    key = inKey;
    value = inValue;
  }

  public String getKey()
  {
    return key;
  }

  public void setKey(String inValue)
  {
    key = inValue;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String inValue)
  {
    value = inValue;
  }
}
