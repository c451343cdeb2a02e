package com.prinonex.ui.calendar;

import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Row of hour, minute and (optionally) second spinners under the calendar.
 */
public class TimePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JSpinner hourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
    private final JSpinner minuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
    private final JSpinner secondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));

    /**
     * @param showSeconds whether the seconds spinner is shown; hidden, the seconds stay 0
     */
    public TimePanel(boolean showSeconds) {
        super(new FlowLayout(FlowLayout.CENTER, 2, 2));
        setOpaque(false);
        add(hourSpinner);
        add(new JLabel(":"));
        add(minuteSpinner);
        if (showSeconds) {
            add(new JLabel(":"));
            add(secondSpinner);
        }
    }

    public int getHour() {
        return ((Number) hourSpinner.getValue()).intValue();
    }

    public int getMinute() {
        return ((Number) minuteSpinner.getValue()).intValue();
    }

    public int getSecond() {
        return ((Number) secondSpinner.getValue()).intValue();
    }

    /** Shows the time of day of date. */
    public void setTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        hourSpinner.setValue(cal.get(Calendar.HOUR_OF_DAY));
        minuteSpinner.setValue(cal.get(Calendar.MINUTE));
        secondSpinner.setValue(cal.get(Calendar.SECOND));
    }
}
