/*
 * Carries a report parameter plus choice lists and a display type, built by copying a base
 * Parameter's name, type, prompt, value and default; getDatabaseString packs the base fields into
 * one delimited string, and equals and hashCode extend the parent's comparison with the three
 * added fields.
 */
package com.prinonex.server.staticreport;

import com.prinonex.common.Parameter;

import java.io.Serializable;
import java.util.List;

public class StaticParameter extends Parameter implements Serializable
{
  private static final long serialVersionUID = -6450233593973449369L;
  
  private List<String> choiceValues;
  private List<String> choicePrompts;
  private String displayType;
  
  /**
   * Only the five base fields are copied; choice values, choice prompts and display type stay null
   * until their setters are called.
   */
  public StaticParameter( Parameter parameter )
  {
    super();
    this.setName( parameter.getName() );
    this.setType( parameter.getType() );
    this.setPrompt( parameter.getPrompt() );
    this.setValue( parameter.getValue() );
    this.setDefaultValue( parameter.getDefaultValue() );
  } // StaticParameter
  
  public List<String> getChoiceValues()
  {
    return choiceValues;
  } // getChoiceValues
  
  public void setChoiceValues( List<String> choiceValues )
  {
    this.choiceValues = choiceValues;
  } // setChoiceValues
  
  public List<String> getChoicePrompts()
  {
    return choicePrompts;
  } // getChoicePrompts
  
  public void setChoicePrompts( List<String> choicePrompts )
  {
    this.choicePrompts = choicePrompts;
  } // setChoicePrompts
  
  public String getDisplayType()
  {
    return displayType;
  } // getDisplayType
  
  public void setDisplayType( String displayType )
  {
    this.displayType = displayType;
  } // setDisplayType
  
  
  public String getDatabaseString()
  {
    // Parts are joined as text, so a null part appears as "null"; name region, type S, prompt
    // Region, value EU and a blank default give ":~region>^S>^Region>^EU".
    String result = ":~" + getName() + ">^" + getType() + ">^" + getPrompt() + ">^" + getValue();
    // The default is appended as a fifth part only when it is non-null and not all whitespace.
    if( getDefaultValue() != null && getDefaultValue().trim().length() != 0 )
    {
      result += ">^" + getDefaultValue();
    } // if
    return result;
  } // getDatabaseString

  @Override
  public int hashCode()
  {
    final int prime = 31;
    // Starting from the parent's hash keeps objects that are equal under equals hashing alike;
    // each null field adds 0.
    int result = super.hashCode();
    result = prime * result + ( ( choicePrompts == null ) ? 0 : choicePrompts.hashCode() );
    result = prime * result + ( ( choiceValues == null ) ? 0 : choiceValues.hashCode() );
    result = prime * result + ( ( displayType == null ) ? 0 : displayType.hashCode() );
    return result;
  } // hashCode

  @Override
  public boolean equals( Object obj )
  {
    if( this == obj )
    {
      return true;
    } // if  
    if( !super.equals( obj ) )
    {
      return false;
    } // if  
    // The exact runtime class must match, so a subclass instance never equals a StaticParameter
    // even with matching fields.
    if( getClass() != obj.getClass() )
    {
      return false;
    } // if  
    StaticParameter other = (StaticParameter) obj;
    // Each added field is compared null-safely: two nulls match, one null against a value does
    // not.
    if( choicePrompts == null )
    {
      if( other.choicePrompts != null )
      {
        return false;
      } // if  
    }
    else if( !choicePrompts.equals( other.choicePrompts ) )
    {
      return false;
    } // if  
    if( choiceValues == null )
    {
      if( other.choiceValues != null )
      {
        return false;
      } // if  
    }
    else if( !choiceValues.equals( other.choiceValues ) )
    {
      return false;
    } // if  
    if( displayType == null )
    {
      if( other.displayType != null )
      {
        return false;
      } // if  
    }
    else if( !displayType.equals( other.displayType ) )
    {
      return false;
    } // if  
    return true;
  } // equals
  
} // StaticParameter
