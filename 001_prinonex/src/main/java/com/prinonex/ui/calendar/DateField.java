/*
 * A date entry field that pairs a CellEditorPanel text display with a CalendarPanel popup, both
 * given the same DateFormat object. The format is switched to strict parsing here, and because the
 * object is shared this also governs parsing inside the popup. Values read back come from parsing
 * the field text, or pass through unchanged as a String[] when relative dates are enabled; blank
 * or unparsable text reads as null. The text field starts disabled until setEditable(true) is
 * called.
 */
package com.prinonex.ui.calendar;

import com.prinonex.common.Utils;
import com.prinonex.ui.CellEditorPanel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateField extends CellEditorPanel {

  protected boolean listenerAttached;


  protected DateFormat dateFormat;
  protected boolean relativeEnabled;
  protected boolean textFieldEditable=false;


  public DateField(Component parent) {
    // The default format is day, abbreviated month and year; the two-argument constructor turns
    // the time row on.
    this(parent, new SimpleDateFormat("dd-MMM-yyyy"));
  }


  public DateField(Component parent, DateFormat dateFormat) {
    this(parent, dateFormat,true);
  }

  public DateField(Component parent, DateFormat dateFormat,boolean showTime) {
    this(parent, dateFormat,showTime,false);
  }

  public DateField(Component parent, DateFormat dateFormat,boolean showTime ,boolean enableDateFunction) {
      // Relative dates stay off here, and enableDateFunction is passed through as the fifth
      // argument.
      this(parent, dateFormat,showTime,false,enableDateFunction);
  }

public DateField(Component parent, DateFormat dateFormat,boolean showTime ,
             boolean enableRelativeDate,boolean enableDateFunction) {
   super(parent,
            new CalendarPanel(dateFormat,showTime,enableRelativeDate),
            enableDateFunction);
   this.dateFormat=dateFormat;
   relativeEnabled=enableRelativeDate;
   this.dateFormat.setLenient(false);
   textField.setEnabled(textFieldEditable);
  }


  @Override
  public Object getCurrentValue() {
     try {
         return getParsedValue();
     }
     catch (ParseException e) {
         return null;
     }
  }

  public Object getParsedValue() throws ParseException {
      // In relative mode a String[] from the base class is returned as it is; otherwise the text
      // is parsed.
      if ( relativeEnabled && super.getCurrentValue() instanceof String[] ){
            return super.getCurrentValue();
      }else
            return parseDate();
  }

  @Override
  public void applyValue(Object value) {
       // The base class is updated first. The display text is then replaced for relative or Date
       // values, while other values keep whatever the base class showed.
       super.applyValue(value);
       if ( relativeEnabled && value instanceof String[] ){
            String[] relativeDate = (String[])value;
            if ( Utils.checkNullEmpty(relativeDate[1]))
               setDisplayText(relativeDate[2]);
            else
               setDisplayText(relativeDate[2]+","+relativeDate[1]);
       }else if ( dateFormat!=null && value instanceof Date)
            setDisplayText(dateFormat.format((Date)value));
  }

  @Override
  public void openPopup() {
     createPopup();

     // The flag makes the double-click listener attach once however often the popup opens, and it
     // waits until createPopup has produced a popup.
     if ( !listenerAttached && popup!=null ) {

         listenerAttached = true;

         // A double click on a day closes the popup.
         ((CalendarPanel) getOwner()).getDayGrid().
         addMouseListener(new MouseAdapter() {

             @Override
             public void mouseClicked(MouseEvent e) {
                 if (e.getClickCount() >= 2)
                     popup.hidePopup();
             }
         });
     }

     super.openPopup();
 }

  public Date parseDate() throws ParseException{
    String txt=getText();
    // Blank text gives null rather than a parse error; any other text is parsed strictly because
    // of setLenient(false).
    if ( txt==null || txt.trim().length()==0 ) return null;
    return dateFormat.parse(getText());
  }


  /**
   * The date in the field, or null when it is blank or cannot be parsed.
   */
  public Date getDate() {
    try {
      return parseDate();
    } catch (ParseException e) {
      return null;
    }
  }

  public String getDateText() {
    return getText();
  }

  public void setDisplayOptions(boolean enabled, boolean buttonEnabled, boolean editable) {
    setEnabledState(enabled, buttonEnabled, editable);
  }

  public void setDate(Date d){
    // A null date clears the text.
    if ( d!=null )
          setDisplayText(dateFormat.format(d));
    else
          setDisplayText("");
  }



  @Override
  public Object getValue() {
    return getCurrentValue();
  }

  public void setEditable(boolean value){
    textFieldEditable=value;
    // The flag is stored even when textField is null.
    if ( textField!=null )  textField.setEnabled(textFieldEditable);
  }


}
