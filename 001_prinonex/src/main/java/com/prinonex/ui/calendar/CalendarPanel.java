/*
 * Shows one month at a time as a clickable day grid, with buttons that step by month and by year,
 * and can be bounded by an inclusive minimum and maximum date; it can also carry a time row and a
 * relative-date field. All state hangs on displayCalendar. The buttons, a click in the grid and
 * setCalendar each change it, and every change must be followed by refresh. Refresh relabels the
 * header, clamps the selected day into range, enables or disables the step buttons and repaints
 * the grid. The inner DayGrid paints only from fields that refresh computes and maps mouse
 * positions back to days. As the editor of a CellEditorPanel, values come in through
 * onValueChanged and go out through getValue as text in the DateFormat.
 */
package com.prinonex.ui.calendar;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.DateFunctionPanel;
import com.prinonex.ui.CellEditorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Month/year picker with a day grid, an optional time row and an optional relative-date selector;
 * it acts as the popup content of a CellEditorPanel.
 */
public class CalendarPanel
        extends JPanel   implements CellEditorPanel.EditorHandler{

    private JLabel yearLabel;
    private JLabel monthLabel;
    private JButton prevYearButton;
    private JButton nextYearButton;
    private JButton prevMonthButton;
    private JButton nextMonthButton;
    private DayGrid dayGrid;

    /**
     * The month shown and the chosen date and time, which the grid, the labels and getValue all
     * read; min and max are inclusive bounds copied in by their setters and are null when
     * unbounded.
     */
    private Calendar displayCalendar = null;
    private Calendar minCalendar = null;
    private Calendar maxCalendar = null;

    /**
     * After each refresh selectedDay mirrors displayCalendar's day of month, and monthStartWeekday
     * is the DAY_OF_WEEK constant, from 1 to 7, of the 1st of the shown month.
     */
    private int selectedDay;
    private int monthStartWeekday;

    /**
     * Day of month of the min and max bounds, or -1 when unbounded; the grid uses them only while
     * the matching inMinMonth or inMaxMonth flag is set.
     */
    private int minDay = -1 ;
    private int maxDay = -1;

    /**
     * Side of a day cell in pixels; cells sit on a pitch of cellSize+2, which is 27 pixels.
     */
    private static final int cellSize = 25;
    /**
     * Indexed by Calendar.MONTH, with 0 for January; the grid uses the leap table when isLeapYear
     * holds.
     */
    private static final int[] daysInMonth = {
            31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    private static final int[] daysInLeapYearMonth = {
            31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    private String shortMonthNames[];
    /**
     * Names of at most two letters, with index 0 for Sunday, which is one below its
     * Calendar.DAY_OF_WEEK constant.
     */
    private String shortDayNames[] = new String[7];

    private static final Color holidayColor = Color.red.darker();
    private Color selectionColor ;
    private Color disabledColor;

    /**
     * Each refresh recomputes these. In the min or max month only the days beyond the bound are
     * greyed; a month wholly before or after the range greys every day.
     */
    private boolean inMinMonth = false;
    private boolean inMaxMonth = false;
    private boolean beforeRange=false;
    private boolean afterRange=false;

    /**
     * Grid columns of Sunday and Saturday for the first day of week in use, painted in
     * holidayColor.
     */
    private int weekendOffsets[] = {0, 0};

    private TimePanel timePanel;
    private DateFormat dateFormat;
    private CellEditorPanel relativePanel;
    private boolean showRelative;

    /**
     * Read by initialize, so it must be set before the layout is built, as the constructors do.
     */
    private boolean showTime = true;


    public CalendarPanel() {
        this(new SimpleDateFormat("yyyy/MM/dd"));
    }

    public CalendarPanel(DateFormat df) {
        this(df,false);
    }

    public CalendarPanel(DateFormat df,boolean showTime) {
        this(df,showTime,false);
    }

    public CalendarPanel(DateFormat df ,boolean showTime,boolean showRelative) {
        // Both flags are stored before initialize because it reads them to choose which rows to
        // lay out and how tall the panel is.
        this.showTime=showTime;
        this.showRelative=showRelative;
        this.dateFormat=df;
        initialize(Calendar.getInstance());
        setCalendar(Calendar.getInstance());
    }

    /**
     * Changes only whether setCalendar and getValue use the time row; whether that row is in the
     * layout was fixed by initialize.
     */
    public void setShowTime(boolean show){
        this.showTime=show;
    }

    /**
     * Builds the whole layout once; cal supplies only the first day of the week, which sets the
     * weekend columns.
     */
    protected void initialize(Calendar cal) {
        DateFormatSymbols dateSymbols = new DateFormatSymbols(SMDResourceBundle.
                getInstance().getLocale());
        shortMonthNames = dateSymbols.getShortMonths();
        String[] shortDays = dateSymbols.getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed by the DAY_OF_WEEK constants, which start at 1, hence
            // i+1.
            int len = Math.min(shortDays[i + 1].length(), 2);
            shortDayNames[i] = shortDays[i + 1].substring(0, len);

        }

        selectionColor = UIManager.getColor("List.selectionBackground");
        disabledColor     = MetalLookAndFeel.getControlDisabled();


        setLayout(new BorderLayout(5, 5));


        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(0, 0));

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        topPanel.add("West", panel);

        prevMonthButton = new JButton(new ImageIcon(Utils.getImage("/com/prinonex/ui/LeftArrow.gif")));
        prevMonthButton.setMargin(new Insets(0, 0, 0, 0));
        prevMonthButton.setFocusPainted(false);
        prevMonthButton.setOpaque(false);
        prevMonthButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Calendar.add keeps the day inside the new month, so 31 January stepped forward
                // becomes the last day of February.
                displayCalendar.add(Calendar.MONTH, -1);
                refresh();
            }
        });
        panel.add(prevMonthButton);

        monthLabel = new JLabel();
        panel.add(monthLabel);

        nextMonthButton = new JButton(new ImageIcon(Utils.getImage("/com/prinonex/ui/RightArrow.gif")));
        nextMonthButton.setMargin(new Insets(0, 0, 0, 0));
        nextMonthButton.setFocusPainted(false);
        nextMonthButton.setOpaque(false);
        nextMonthButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayCalendar.add(Calendar.MONTH, 1);
                refresh();
            }
        });
        panel.add(nextMonthButton);

        panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        topPanel.add("East", panel);

        prevYearButton = new JButton(new ImageIcon(Utils.getImage("/com/prinonex/ui/LeftArrow.gif")));
        prevYearButton.setMargin(new Insets(0, 0, 0, 0));
        prevYearButton.setFocusPainted(false);
        prevYearButton.setOpaque(false);
        prevYearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayCalendar.add(Calendar.YEAR, -1);
                // A year back can land before the minimum month, so the month is clamped up: from
                // March 2021 with a minimum in June 2020, the result is June 2020.
                if (minCalendar != null) {
                    int minMonth = minCalendar.get(Calendar.MONTH);
                    if (displayCalendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                            && displayCalendar.get(Calendar.MONTH) < minMonth) {
                        displayCalendar.set(Calendar.MONTH, minMonth);
                    }
                }
                refresh();
            }
        });
        panel.add(prevYearButton);

        yearLabel = new JLabel();
        panel.add(yearLabel);

        nextYearButton = new JButton(new ImageIcon(Utils.getImage("/com/prinonex/ui/RightArrow.gif")));
        nextYearButton.setMargin(new Insets(0, 0, 0, 0));
        nextYearButton.setFocusPainted(false);
        nextYearButton.setOpaque(false);
        nextYearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayCalendar.add(Calendar.YEAR, 1);
                // The same clamp, downward against the maximum month.
                if (maxCalendar != null) {
                    int maxMonth = maxCalendar.get(Calendar.MONTH);
                    if (displayCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                            && displayCalendar.get(Calendar.MONTH) > maxMonth) {
                        displayCalendar.set(Calendar.MONTH, maxMonth);
                    }
                }
                refresh();
            }
        });
        panel.add(nextYearButton);

        add("North", topPanel);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout(0, 0));



        dayGrid = new DayGrid();
        dayGrid.setOpaque(false);
        centerPanel.add("Center", dayGrid);

        timePanel = new TimePanel(true);


        int h1=0;
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout(0,0));

        if(this.showTime){
           bottomPanel.add("North", timePanel);
           // Each optional row adds to the preferred height: 30 pixels for the time row and 20 for
           // the relative-date row.
           h1 += 30;
        }

        if(this.showRelative){
           bottomPanel.add("Center",createRelativePanel());
           h1+= 20;
        }
        centerPanel.add("South",bottomPanel);

        add("Center", centerPanel);



        Font f = getFont();
        setFont(new Font(f.getName(), f.BOLD, f.getSize()));

        // A weekday's column is its DAY_OF_WEEK minus the first day of week, mod 7; with weeks
        // starting Monday (2), Sunday (1) lands in column 6 and Saturday (7) in column 5.
        int firstDay = cal.getFirstDayOfWeek();
        weekendOffsets[0] = (1 - firstDay + 7) % 7;
        weekendOffsets[1] = (7 - firstDay + 7) % 7;


        setPreferredSize(new Dimension(240, 270+h1));

    }

    public Component getDayGrid() {
        return dayGrid;
    }

    public Calendar getCurrentCalendar() {
        // A clone, so callers cannot move the shown month without a refresh.
        return (Calendar) displayCalendar.clone();
    }

    public void setCalendar(Calendar cal) {
        // The fields are copied into the existing calendar, so cal itself is not kept.
        displayCalendar = copyFields(cal, displayCalendar);

        selectedDay = displayCalendar.get(Calendar.DATE);
        // The time row takes the time part; refresh then clamps the day into range.
        if (showTime)   timePanel.setTime(displayCalendar.getTime());
        refresh();
    }

    public void setMinCalendar(Calendar cal) {
        // Copied, so later changes to cal do not move the bound; null removes it.
        minCalendar = (cal == null) ? null : copyFields(cal, minCalendar);


        minDay = (cal == null) ? -1 : minCalendar.get(Calendar.DAY_OF_MONTH);

        refresh();
    }

    public Calendar getMinCalendar() {
        return minCalendar;
    }

    public void setMaxCalendar(Calendar cal) {
        maxCalendar = (cal == null) ? null : copyFields(cal, maxCalendar);


        maxDay = (cal == null) ? -1 : maxCalendar.get(Calendar.DAY_OF_MONTH);

        refresh();
    }

    public Calendar getMaxCalendar() {
        return maxCalendar;
    }

    public void setDateFormat(DateFormat df){
      this.dateFormat = df;
      refresh();
    }


    private void computeMonthStart() {
        int date = displayCalendar.get(Calendar.DATE);
        // Moves to the 1st to read its weekday, then restores the day so that the date of
        // displayCalendar ends as it began.
        displayCalendar.set(Calendar.DATE, 1);
        monthStartWeekday = displayCalendar.get(Calendar.DAY_OF_WEEK);
        displayCalendar.set(Calendar.DATE, date);
    }

    /**
     * Must run after every change to displayCalendar or to the bounds, because the grid paints
     * only from the fields set here.
     */
    private void refresh() {
        yearLabel.setText(String.valueOf(displayCalendar.get(Calendar.YEAR)));
        monthLabel.setText(shortMonthNames[displayCalendar.get(Calendar.MONTH)]);
        selectedDay = displayCalendar.get(Calendar.DATE);
        computeMonthStart();

        inMinMonth=false;
        inMaxMonth=false;
        beforeRange=false;
        afterRange=false;

        prevYearButton.setEnabled(true);
        nextYearButton.setEnabled(true);

        prevMonthButton.setEnabled(true);
        nextMonthButton.setEnabled(true);

        if ( minCalendar != null) {
            int year = displayCalendar.get(Calendar.YEAR);
            int minyear = minCalendar.get(Calendar.YEAR);

            int month = displayCalendar.get(Calendar.MONTH);
            int minMonth = minCalendar.get(Calendar.MONTH);

            // Stepping a year back is allowed only from a later year; within the minimum year,
            // month stepping stops at the minimum month.
            prevYearButton.setEnabled(year > minyear);
            if (year == minyear) {
                prevMonthButton.setEnabled(month > minMonth);

                if (month == minMonth) {

                    inMinMonth=true;

                    int minDay = minCalendar.get(Calendar.DAY_OF_MONTH);
                    // A day before the bound is pulled up to it: with a minimum of 15 March and
                    // the 10th chosen in March, the selection becomes the 15th.
                    if (selectedDay < minDay) {
                        selectedDay = minDay;
                        displayCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                    }
                }
           }

           // True when the whole shown month precedes the minimum month, which greys every day.
           beforeRange = year<minyear || (year==minyear && month<minMonth);
        }

        if (maxCalendar != null) {
            int year = displayCalendar.get(Calendar.YEAR);
            int maxyear = maxCalendar.get(Calendar.YEAR);

            int month = displayCalendar.get(Calendar.MONTH);
            int maxMonth = maxCalendar.get(Calendar.MONTH);

            nextYearButton.setEnabled(year < maxyear);
            if (year==maxyear) {
                nextMonthButton.setEnabled(month < maxMonth);

                if (month==maxMonth) {
                    inMaxMonth = true;

                    int maxDay = maxCalendar.get(Calendar.DAY_OF_MONTH);

                    // A day after the bound is pulled down to it, keeping the month unchanged.
                    if (selectedDay > maxDay) {
                        selectedDay = maxDay;
                        displayCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                    }
               }
            }

            afterRange = year>maxyear || (year==maxyear && month>maxMonth);
        }

        dayGrid.repaint();
    }

    /**
     * Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
     */
    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 &&  year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Paints the weekday header and the day cells of the shown month and maps clicks back to days;
     * all of its data comes from the outer panel.
     */
    private class DayGrid extends JComponent {
        private int startColumn = 0;

        /**
         * Top-left corner of the centred grid, set by each paint and read by dayAt, so hit testing
         * follows the last painted layout.
         */
        private int originX = 0;
        private int originY = 0;

        DayGrid() {
            addMouseListener(new MouseAdapter(){
                    @Override
                    public void mouseReleased(MouseEvent e){
                        int newDay = dayAt(e);
                        // Clicks outside the month or on days barred by the bounds return -1 and
                        // change nothing.
                        if ( newDay<0 ) return ;
                        selectedDay = newDay;
                        displayCalendar.set(Calendar.DAY_OF_MONTH,selectedDay);
                        refresh();
                    }
            });
        }

        @Override
        public void paint(Graphics g) {
            FontMetrics fm = g.getFontMetrics();
            Insets ins = getInsets();
            int fontHeight = fm.getMaxAscent();

            // Column of the 1st: with the 1st on a Wednesday (4) and weeks starting Monday (2),
            // (4-2+7)%7 = 2, the third column.
            startColumn = ( monthStartWeekday -
                            displayCalendar.getFirstDayOfWeek()+7)%7;
            int column = startColumn;

            int row = 0;

            // Half the spare space on each axis centres the grid in the component.
            originY = (getSize().height-getPreferredSize().height)/2;
            int y = originY;


            originX = (getSize().width-getPreferredSize().width)/2;
            int x = originX;

            paintBorder(g);

            g.setColor(MetalLookAndFeel.getBlack());

            g.clipRect(ins.left, ins.top, getSize().width-ins.left-ins.right,
            getSize().height-ins.top-ins.bottom);

            g.translate( ins.left, ins.top);

            int weekStart = displayCalendar.getFirstDayOfWeek();

            // shortDayNames starts at Sunday, so the header begins at index firstDayOfWeek-1 and
            // wraps after Saturday.
            int day = weekStart-1;
            for (int i=0; i<7; i++) {
                g.drawString(shortDayNames[day], x+5+i*(cellSize+2),
                y+fontHeight);

               ++day;
               if ( day==7) day=0;
           }

           y += 20;


           x += startColumn*(cellSize+2);



           int monthNum = displayCalendar.get(Calendar.MONTH);
           // The month length here comes from the tables, while dayAt asks the calendar for its
           // actual maximum.
           int monthLength = isLeapYear(displayCalendar.get(Calendar.YEAR))?
                        daysInLeapYearMonth[monthNum]: daysInMonth[monthNum];

           for (int i = 1; i <= monthLength; i++) {

                g.setColor(MetalLookAndFeel.getPrimaryControlShadow());


                g.draw3DRect(x, y, cellSize, cellSize, true);
                if ( i==selectedDay) {
                    g.setColor(selectionColor);
                    g.fillRect(x+1,y+1,cellSize-2,cellSize-2);
                }
                // Days barred by the bounds are greyed; otherwise the column chooses between
                // holidayColor for weekend columns and black.
                if ((inMinMonth &&  i<minDay) ||
                    (inMaxMonth &&  i>maxDay) ||
                    beforeRange || afterRange   )
                    g.setColor(disabledColor);
                else
                    g.setColor(weekendOffsets[0] == column ||
                            weekendOffsets[1] == column?
                            holidayColor : MetalLookAndFeel.getBlack());


                String txt = String.valueOf(i);
                // Right-aligns the number 3 pixels inside the cell's right edge.
                g.drawString(txt, x-3 + cellSize - fm.stringWidth(txt),
                                          y+3+fontHeight);

                ++column;
                // After the seventh column the next day starts a new row at the left edge, 27
                // pixels lower.
                if ( column==7 ){
                    column = 0;
                    x = originX;
                    ++row;
                    y += cellSize+2;
               }else
                  x += cellSize+2;
           }



        }

        @Override
        public Dimension getPreferredSize() {
            Insets ins = getInsets();
            // Six rows always suffice: a 31-day month whose 1st is in the last column needs 6+31 =
            // 37 cells, fewer than 42. Without insets this gives 189 by 182 pixels, counting the
            // 20-pixel header.
            return new Dimension(7*(cellSize+2)+ins.left+ins.right,
                                 6*(cellSize+2)+20+ins.top+ins.bottom);
        }

        @Override
        public Dimension getMinimumSize() { return getPreferredSize(); }

        // Day of month under the mouse, or -1 if outside the grid or the allowed range.
        private int dayAt(MouseEvent e) {
            Insets ins = getInsets();
            // Coordinates relative to the first row of cells, below the 20-pixel header.
            int x = e.getX()-ins.left-originX;
            int y = e.getY()-ins.top-20-originY;

            if ( x<0 || x>(cellSize+2)*7 || y<0||y>6*(cellSize+2) ) return -1;

            // Row times seven plus column gives the cell index, and subtracting startColumn-1
            // turns it into a day; with startColumn 2, row 0 column 2 gives 1, while column 0
            // gives -1 and is rejected below.
            int day = 7*(y/(cellSize+2)) + x/(cellSize+2) - (startColumn-1) ;


            if ( (day<1 || day>displayCalendar.getActualMaximum(displayCalendar.DAY_OF_MONTH)) ||
            	 (inMinMonth &&  day<minDay) ||
            	 (inMaxMonth &&  day>maxDay) ) return -1;
            return day;
        }
    }

    /**
     * Copies only date and time-of-day fields into dest, creating a calendar when dest is null.
     * The hour is copied as HOUR_OF_DAY, so the AM/PM half is preserved.
     */
    private Calendar copyFields(Calendar src, Calendar dest) {
        Calendar result=dest;
        if (result == null) {
            result = Calendar.getInstance();
        }

        // MILLISECOND is not copied, so a calendar created here keeps the millisecond of the
        // moment it was made and an existing dest keeps its own.
        result.set(Calendar.YEAR, src.get(Calendar.YEAR));
        result.set(Calendar.MONTH, src.get(Calendar.MONTH));
        result.set(Calendar.DAY_OF_MONTH, src.get(Calendar.DAY_OF_MONTH));


        result.set(Calendar.HOUR_OF_DAY, src.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, src.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, src.get(Calendar.SECOND));


        return result;
    }


    public void setSelectionColor(Color color) {
        selectionColor = color;
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    /**
     * Wraps a CellEditorPanel over a DateFunctionPanel in a titled box. Its applyValue shows
     * element 2 of a String[] value, followed by a comma and element 1 when Utils.checkNullEmpty
     * returns false for element 1, so {"a","b","c"} shows c,b.
     */
    protected JPanel createRelativePanel(){
      JPanel panel = new JPanel(new BorderLayout());
      relativePanel = new CellEditorPanel(this,
                                   new DateFunctionPanel(),
                                   true ){

           @Override
           public void applyValue(Object value) {
               this.value = value;
               // A null value clears the text; a value that is neither null nor a String[] is
               // stored but leaves the text as it was.
               if ( value==null) setDisplayText(null);
               if ( value instanceof String[] ){
                    String[] relativeDate = (String[])value;
                    if ( Utils.checkNullEmpty(relativeDate[1]))
                       super.setDisplayText(relativeDate[2]);
                    else
                       super.setDisplayText(relativeDate[2]+","+relativeDate[1]);

               }
           }


      } ;

      relativePanel.setEnabledState(false,true,true);
      panel.add(relativePanel);

      panel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),
      SMDResourceBundle.
          getInstance().getLabel(
          "DateField.RelativeDate")));


      return  panel;
   }

   public void onValueChanged(Object value) {
      // In relative mode a String[] value goes to the relative field; any other value sets the
      // grid date.
      if ( this.showRelative && value instanceof String[] ){
          relativePanel.applyValue(value);
      }else{
          try {
              // Null or empty input leaves the panel unchanged. A Date is used directly and any
              // other value is parsed with dateFormat; on a parse failure the trace is printed and
              // the shown date stays as it was.
              if (value == null || value.equals(""))
                  return;
              Calendar cal = Calendar.getInstance();
              Date date = null;
              if (value instanceof Date)
                  date = (Date) value;
              else
                  date = dateFormat.parse(value.toString());
              cal.setTime(date);
              setCalendar(cal);
          }
          catch (Exception ex) {
              ex.printStackTrace();

          }
      }
   }



  public Object getValue() {
      // A non-null relative value takes precedence over the grid date.
      if ( this.showRelative && relativePanel.getCurrentValue()!=null ){
          return relativePanel.getCurrentValue();
      }else{
          Calendar cal= getCurrentCalendar();

          // The time row overrides the time part copied from displayCalendar.
          if (this.showTime) {
             cal.set(Calendar.HOUR_OF_DAY, timePanel.getHour());
             cal.set(Calendar.MINUTE, timePanel.getMinute());
             cal.set(Calendar.SECOND, timePanel.getSecond());
          }
          Date date=cal.getTime();

          // The result is text in dateFormat, so any time fields the format lacks are dropped.
          return dateFormat.format(date);
      }
  }


public Component getComponent(){
  return this;
}
public void attach(CellEditorPanel psf){

}
public boolean isValueValid(){
  return true;
}



}
