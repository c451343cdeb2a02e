/*
 * Builds the schedule-editing step of ScheduleWizard as a ConfirmDialog body and, once the dialog
 * is confirmed, copies the user's choices back into the wizard's schedule and its ScheduleRecord.
 * createBody lays out three parts: a time panel whose controls depend on the record's repeat
 * frequency code (O, I, H, D, W or M), a two-tab pane holding an email or ETL tab plus an advanced
 * tab, and the run-on-weekend and send-empty check boxes. Some controls live in fields here and
 * others are stored on the shared ScheduleWizard, and getResult reads both groups back. onOk
 * validates the frequency-specific choices and the email or ETL choices before it lets the dialog
 * finish. getResult writes values only when the dialog was confirmed, and the same frequency code
 * decides which record fields it reads and writes.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.ConfirmDialog;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.UndoableTextArea;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.calendar.DateField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Second step of the schedule wizard; it holds no schedule data of its own and reads and writes
 * everything through the ScheduleWizard instance kept in dialog.
 */
class ScheduleWizardStep extends ConfirmDialog {
  /**
   * Pairs filled in buildFrequencyPanel: column 0 comes from the wizard's first time zone list and
   * column 1 from the second, at the same position; the combo shows column 1 entries while the
   * record stores the column 0 entry.
   */
  private String[][] timeZones;
  /**
   * Created when the object is built, but only the H layout places it and only the H branches of
   * onOk and getResult read it.
   */
  private JComboBox minuteOfHourCombo = new JComboBox(ScheduleWizard.MINUTES);
  private JComboBox startHourCombo = new JComboBox(ScheduleWizard.HOURS);
  private JComboBox endHourCombo = new JComboBox(ScheduleWizard.HOURS);
  /**
   * Monday-first order matters: getResult stores index plus one, so Monday is day 1 and Sunday is
   * day 7, and buildFrequencyPanel subtracts one when restoring.
   */
  private String[] weekDayNames =
      {
          SMDResourceBundle.getInstance().getString("Monday"),
          SMDResourceBundle.getInstance().getString("Tuesday"),
          SMDResourceBundle.getInstance().getString("Wednesday"),
          SMDResourceBundle.getInstance().getString("Thursday"),
          SMDResourceBundle.getInstance().getString("Friday"),
          SMDResourceBundle.getInstance().getString("Saturday"),
          SMDResourceBundle.getInstance().getString("Sunday")
      };
  /**
   * Created only for the W frequency and null otherwise; onOk and getResult read it only when the
   * frequency is W.
   */
  private JComboBox weekDayCombo;
  /**
   * Created only for the M frequency and read only in the M branch of getResult.
   */
  private JComboBox dayOfMonthCombo;
  /**
   * Hour and minute combos shared by the D, W and M layouts; initTimeControls creates them before
   * the frequency panel is built.
   */
  private JComboBox hourCombo;
  private JComboBox minuteCombo;
  /**
   * Created only for the one-time (O) frequency, and read only in the O branch of getResult.
   */
  private DateField onetimePicker;
  /**
   * Set by buildEmailPanel outside ETL mode only; in ETL mode it stays null, and the uses in this
   * class are all guarded by etlMode.
   */
  private ScheduleWizard.EmailField emailField;
  private JComboBox emailTypeCombo;
  /**
   * Both check boxes are created in createBody after the panels are built, so they are still null
   * while buildFrequencyPanel and buildAdvancedPanel run.
   */
  private JCheckBox runOnWeekendBox;
  private JCheckBox sendEmptyBox;
  /**
   * Hidden from the user but still built, preselected from the record and read back in getResult.
   */
  private JComboBox timeZoneCombo;
  /**
   * Starts with a single blank entry, which the O frequency keeps; every other frequency replaces
   * its model with a suffixed interval list.
   */
  private JComboBox intervalCombo;
  private JLabel hourLabel;
  private JLabel minuteLabel;
  /**
   * Owning wizard, which holds the schedule being edited, the mode flags, and several controls
   * this step creates and stores there.
   */
  final ScheduleWizard dialog;

  /**
   * createBody reads dialog, so it must be assigned before the body is built.
   */
  ScheduleWizardStep(ScheduleWizard dialog, Component parent, String title, String message) {
    super(parent, title, message);
    this.dialog = dialog;
  }

  @Override
  public Component createBody() {
    JPanel panel = new JPanel(new BorderLayout());
    initTimeControls();
    panel.add(buildFrequencyPanel(), BorderLayout.NORTH);
    panel.add(buildAdvancedPanel(), BorderLayout.CENTER);
    // Both boxes start from the stored schedule values and are then overridden below according to
    // the frequency.
    runOnWeekendBox =
        new JCheckBox(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.RunOnHolidays"),
            true);
    sendEmptyBox =
        new JCheckBox(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.EmptyReport"), true);
    runOnWeekendBox.setSelected(dialog.schedule.getScheduleRecord().isRunOnWeekend());
    sendEmptyBox.setSelected(dialog.schedule.isSendEmptyReport());

    JPanel chkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    String repeatFrequency = dialog.schedule.getScheduleRecord().getRepeatFrequency();
    // Run-on-weekend is offered only for H, D and I; for any other code the box is left out of the
    // panel and forced on, so getResult stores true. For example, a W schedule always saves
    // runOnWeekend as true.
    if (!Utils.checkEqualsIgnoreNull("H", repeatFrequency)
        && !Utils.checkEqualsIgnoreNull("D", repeatFrequency)
        && !Utils.checkEqualsIgnoreNull("I", repeatFrequency)) {
      runOnWeekendBox.setSelected(true);
    } else {
      chkBoxPanel.add(runOnWeekendBox);
    }

    // Send-empty is offered for every code except O; a one-time schedule keeps it selected,
    // although getResult stores it only outside ETL mode.
    if (!Utils.checkEqualsIgnoreNull("O", repeatFrequency)) {
      chkBoxPanel.add(sendEmptyBox);
    } else {
      sendEmptyBox.setSelected(true);
    }
    // In ETL mode the boxes are still added and still hold values but are hidden; getResult still
    // writes runOnWeekend from its box.
    if (dialog.etlMode) {
      runOnWeekendBox.setVisible(false);
      sendEmptyBox.setVisible(false);
    } else {
      runOnWeekendBox.setVisible(true);
      sendEmptyBox.setVisible(true);
    }
    panel.add(chkBoxPanel, BorderLayout.SOUTH);

    return panel;
  }

  private void initTimeControls() {
    hourCombo = new JComboBox(ScheduleWizard.HOURS);
    minuteCombo = new JComboBox(ScheduleWizard.MINUTES);
    hourLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Hour"));
    minuteLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Minute"));
  }

  /**
   * Selects by index, so the record's hour and minute must be valid indexes into HOURS and
   * MINUTES, because setSelectedIndex throws IllegalArgumentException for an index outside the
   * list; getResult stores the indexes back unchanged.
   */
  private void setTimeSelection(int h, int m) {
    hourCombo.setSelectedIndex(h);
    minuteCombo.setSelectedIndex(m);
  }

  /**
   * Builds the bordered time panel whose layout depends on the repeat frequency code; a code
   * outside O, I, H, D, W and M leaves the panel with only its border and the interval combo
   * unplaced.
   */
  private JPanel buildFrequencyPanel() {
    JPanel frequencyPanel;
    frequencyPanel = new JPanel(new BorderLayout());
    // The frequency code is later compared with equals called on it, so it must be non-null here.
    String repeatFrequency = dialog.schedule.getScheduleRecord().getRepeatFrequency();
    ScheduleRecord record = dialog.schedule.getScheduleRecord();
    // For a new schedule using default times, record is set to null so the date and time controls
    // keep their defaults; the time zone and interval selection below still read the real record.
    if (dialog.newSchedule && dialog.defaultTimes) {
      record = null;
    }

    JLabel intervalLabel =
        new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Interval"));
    // A single blank entry keeps index 0 valid for the O frequency, which never replaces this
    // model.
    intervalCombo = new JComboBox(new String[] {""});

    // add timezone selection
    JLabel timeZoneLabel =
        new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.TimeZone"));
    timeZoneCombo = new JComboBox();
    timeZoneCombo.setPreferredSize(new Dimension(250, 20));

    // Position i of the first list pairs with position i of the second, so the second list needs
    // at least as many entries as the first.
    List dispNameList = dialog.timeZoneLists.get(0);
    List timeZoneList = dialog.timeZoneLists.get(1);
    timeZones = new String[dispNameList.size()][2];
    for (int i = 0; i < dispNameList.size(); i++) {
      timeZones[i][0] = (String) dispNameList.get(i);
      timeZones[i][1] = (String) timeZoneList.get(i);
    }
    timeZoneCombo.setModel(new DefaultComboBoxModel(timeZoneList.toArray()));
    // the first entry is empty, so combo indexes are shifted by one against timeZones
    timeZoneCombo.insertItemAt("", 0);

    // Index 0, the blank entry, means no zone is chosen; a match on column 0 against the stored
    // time zone selects combo index i + 1. For example, a match at timeZones[2] selects combo
    // index 3.
    timeZoneCombo.setSelectedIndex(0);
    if (dialog.schedule.getScheduleRecord() != null) {
      for (int i = 0; i < timeZones.length; i++) {
        if (Utils.checkEquals(timeZones[i][0], dialog.schedule.getScheduleRecord().getTimeZone())) {
          timeZoneCombo.setSelectedIndex(i + 1);
          break;
        }
      }
    }

    // the time zone selection is hidden
    timeZoneLabel.setVisible(false);
    timeZoneCombo.setVisible(false);

    // One-time schedules get a single date-time picker and no interval row; a null record or a
    // missing stored time starts the picker at the current moment.
    if (repeatFrequency.equals("O")) {
      JLabel onetimeLabel =
          new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.DateAndTime"));
      onetimePicker = new DateField(this, new SimpleDateFormat("dd-MMM-yyyy HH:mm"));
      onetimePicker.setPreferredSize(new Dimension(200, 20));
      onetimePicker.setDisplayOptions(false, true, true);
      if (record != null) {
        onetimePicker.setDate(record.getOnetimeTime() == null ? new Date() : record.getOnetimeTime());
      } else {
        onetimePicker.setDate(new Date());
      }

      GridItem.layout(frequencyPanel, new GridItem[] {
        new GridItem(onetimeLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
        new GridItem(onetimePicker, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
        new GridItem(timeZoneLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
        new GridItem(timeZoneCombo, 1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),});
    } else if (repeatFrequency.equals("I")) {
      // Minute-interval frequency: a start and end hour window plus an interval list whose entries
      // carry the localized word for minute.
      intervalCombo.setModel(new DefaultComboBoxModel(appendSuffix(ScheduleWizard.MINUTE_INTERVALS,
          SMDResourceBundle.getInstance().getString("Minute"))));
      JLabel startHourLabel =
          new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.StartHour"));
      JLabel endHourLabel =
          new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.EndHour"));

      if (record != null) {
        // Hours are restored by index, so the stored values must lie within the HOURS list.
        startHourCombo.setSelectedIndex(record.getHourlyStart());
        endHourCombo.setSelectedIndex(record.getHourlyEnd());
      }

      GridItem.layout(frequencyPanel, new GridItem[] {
          new GridItem(startHourLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(startHourCombo, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(endHourLabel, 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(endHourCombo, 3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(intervalLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(intervalCombo, 1, 1, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(timeZoneLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(timeZoneCombo, 1, 2, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0)});
    } else if (repeatFrequency.equals("H")) {
      intervalCombo.setModel(new DefaultComboBoxModel(appendSuffix(ScheduleWizard.HOUR_INTERVALS,
          SMDResourceBundle.getInstance().getString("Hour"))));
      JLabel minuteOfHourLabel =
          new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.MinuteOfHour"));
      JLabel startHourLabel =
          new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.StartHour"));
      JLabel endHourLabel =
          new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.EndHour"));

      if (record != null) {
        startHourCombo.setSelectedIndex(record.getHourlyStart());
        endHourCombo.setSelectedIndex(record.getHourlyEnd());
        // The stored minute of hour is used directly as the index into MINUTES.
        minuteOfHourCombo.setSelectedIndex(record.getHourlyMin());
      }
      GridItem.layout(frequencyPanel, new GridItem[] {
          new GridItem(startHourLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(startHourCombo, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(endHourLabel, 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(endHourCombo, 3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(minuteOfHourLabel, 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(minuteOfHourCombo, 5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(intervalLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(intervalCombo, 1, 1, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(timeZoneLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(timeZoneCombo, 1, 2, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),});
    } else if (repeatFrequency.equals("D")) {
      // Daily frequency: one hour and minute pair plus a day interval.
      intervalCombo.setModel(new DefaultComboBoxModel(appendSuffix(ScheduleWizard.DAY_INTERVALS,
          SMDResourceBundle.getInstance().getString("Day"))));
      if (record != null) {
        setTimeSelection(record.getDailyHour(), record.getDailyMin());
      }

      GridItem.layout(frequencyPanel, new GridItem[] {
          new GridItem(hourLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(hourCombo, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(minuteLabel, 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(minuteCombo, 4, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(intervalLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(intervalCombo, 1, 1, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(timeZoneLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(timeZoneCombo, 1, 2, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),});
    } else if (repeatFrequency.equals("W")) {
      // Weekly frequency: day of week plus hour and minute, with a week interval.
      intervalCombo.setModel(new DefaultComboBoxModel(appendSuffix(ScheduleWizard.WEEK_INTERVALS,
          SMDResourceBundle.getInstance().getString("Week"))));

      // Created fresh here, so weekDayCombo exists only for W schedules.
      weekDayCombo = new JComboBox(weekDayNames);
      if (record != null) {
        // The stored weekly day is 1-based, so day 3 selects index 2, which is Wednesday.
        weekDayCombo.setSelectedIndex(record.getWeeklyDay() - 1);
        setTimeSelection(record.getWeeklyHour(), record.getWeeklyMin());
      }

      JLabel dayLabel =
          new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Day"));
      GridItem.layout(frequencyPanel, new GridItem[] {
          new GridItem(dayLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(weekDayCombo, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(hourLabel, 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(hourCombo, 3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(minuteLabel, 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(minuteCombo, 5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(intervalLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(intervalCombo, 1, 1, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(timeZoneLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(timeZoneCombo, 1, 2, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),});
    } else if (repeatFrequency.equals("M")) {
      // Monthly frequency: day of month plus hour and minute, with a month interval.
      intervalCombo.setModel(new DefaultComboBoxModel(appendSuffix(ScheduleWizard.MONTH_INTERVALS,
          SMDResourceBundle.getInstance().getString("Month"))));
      JLabel dateLabel =
          new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Date"));
      dayOfMonthCombo = new JComboBox(new DefaultComboBoxModel(ScheduleWizard.MONTH_DAYS));
      dayOfMonthCombo.setPreferredSize(new Dimension(150, 20));

      String value;
      if (record != null) {
        // Selection is by item text, not index: day 15 becomes the string "15", which must equal
        // an entry of MONTH_DAYS, otherwise setSelectedItem on this non-editable combo leaves the
        // selection unchanged.
        value = "" + record.getMonthlyDate();
        // 99 stands for the last day of the month
        if (record.getMonthlyDate() == 99) {
          value =
              SMDResourceBundle.getInstance().getLabel("ScheduleWizard.LastDay");
        }
        dayOfMonthCombo.setSelectedItem(value);

        setTimeSelection(record.getMonthlyHour(), record.getMonthlyMin());
      }
      GridItem.layout(frequencyPanel, new GridItem[] {
          new GridItem(dateLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(dayOfMonthCombo, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(hourLabel, 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(hourCombo, 3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(minuteLabel, 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(minuteCombo, 5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(intervalLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(intervalCombo, 1, 1, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
          new GridItem(timeZoneLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
          new GridItem(timeZoneCombo, 1, 2, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),});
    }
    // The stored interval is 1-based, so interval 3 selects index 2; this reads the real record
    // even when record was set to null for default times. For O the model has a single entry at
    // index 0.
    if (dialog.schedule.getScheduleRecord() != null) {
      intervalCombo.setSelectedIndex(dialog.schedule.getScheduleRecord().getInterval() - 1);
    } else {
      intervalCombo.setSelectedIndex(0);
    }
    frequencyPanel.setBorder(new TitledBorder(new EtchedBorder(),
        SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Time")));
    return frequencyPanel;
  }

  /**
   * Returns the report's SQL column names, each wrapped as <<name>> when incBrackets is true, so
   * column AMOUNT becomes <<AMOUNT>>. When Utils.checkNullEmpty flags the column list, a new empty
   * list is returned.
   */
  final List<String> listTargets(boolean incBrackets) {
    List<String> list = ReportUtils.getSqlColumns(dialog.report);
    List<String> items = new ArrayList<>();
    if (Utils.checkNullEmpty(list)) {
      return new ArrayList<>();
    }
    String item;
    for (int i = 0; i < list.size(); i++) {
      if (incBrackets) {
        item = list.get(i);
        items.add("<<" + item + ">>");
      } else {
        items.add(list.get(i));
      }
    }
    return items;
  }

  /**
   * Fills both column combos of the email editor with the bracketed column names, each from its
   * own array; emailField must already exist, which holds only outside ETL mode after
   * buildEmailPanel.
   */
  final void refreshEmailLists() {
    List<String> targets = listTargets(true);
    ((ScheduleWizard.EmailEditor) emailField.getEditor()).firstColumnCombo.setModel(new DefaultComboBoxModel(targets.toArray()));
    ((ScheduleWizard.EmailEditor) emailField.getEditor()).secondColumnCombo.setModel(new DefaultComboBoxModel(targets.toArray()));
  }

  /**
   * Builds the ETL tab and stores its target combo on the wizard; it is built in every mode, so
   * dialog.etlTargetCombo is always set, even when the tab is dropped.
   */
  public JPanel buildEtlPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel etlPanel = new JPanel();

    String msg =
        SMDResourceBundle.getInstance().getLabel("ScheduleWizard.ETLTarget");
    JLabel etlTargetLabel = new JLabel(msg);

    // combobox of the ETL targets, led by an empty entry
    List<String> names = new ArrayList<>();
    // The null entry gives the user a blank choice ahead of the named targets.
    names.add(null);
    // A null target list leaves only the blank entry.
    for (int i = 0; dialog.etlTargets != null && i < dialog.etlTargets.size(); i++) {
      names.add(dialog.etlTargets.get(i).getName());
    }
    dialog.etlTargetCombo = new JComboBox(new DefaultComboBoxModel(names.toArray()));

    // Current selection
    dialog.etlTargetCombo.setSelectedItem(dialog.schedule.getEtlTarget());

    GridItem.layout(etlPanel, new GridItem[] {
        new GridItem(etlTargetLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, GridItem.FIELD_INSETS, 0, 0),
        new GridItem(dialog.etlTargetCombo, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            GridItem.FIELD_INSETS, 0, 0)});

    panel.add(etlPanel, BorderLayout.NORTH);
    // JTabbedPane.add(Component) uses the component's name as the tab title, so setName sets the
    // ETL tab caption.
    panel.setName(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.ETL"));
    return panel;
  }
  
  /**
   * Builds the attachment-name, last-run and distribution-list controls, stores them on the
   * wizard, and places them with the email or ETL panel in a two-tab pane.
   */
  public JPanel buildAdvancedPanel() {
    JPanel emailPanel, advancedPanel;

    // The email panel is built first so that emailField exists before refreshEmailLists may run
    // below.
    emailPanel = buildEmailPanel();

    advancedPanel = new JPanel(new BorderLayout());
    JPanel extPanel = new JPanel();
    JLabel attachNameLabel = new JLabel(
        SMDResourceBundle.getInstance().getLabel("ScheduleWizard.AttachmentName"));
    dialog.attachmentNameField = new ScheduleWizard.InputField(dialog.owner);
    dialog.attachmentNameField.setValue(dialog.schedule.getAttachmentName());

    JLabel timeLabel = new JLabel(
        SMDResourceBundle.getInstance().getLabel("ScheduleWizard.ScheduleLastRun"));

    dialog.lastRunField = new DateField(dialog.owner, new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss"), true);
    // The last-run date is shown here and written back by getResult through parseDate.
    dialog.lastRunField.setDate(dialog.schedule.getScheduleRecord().getLastSuccess());

    dialog.distributionListBox =
        new CheckBoxField("ScheduleWizard.IsForDistribution");
    dialog.distributionListBox.addActionListener(new DistributionListListener(this));

    dialog.distributionListBox.setSelected(dialog.schedule.isForDistributionList());
    // On a new schedule any user may set the distribution flag; on an existing schedule only admin
    // users may change it.
    if (dialog.newSchedule || ReportUser.isAdminUser(ApplicationContext.getInstance().getUserInfo()
        .getUserType())) {
      dialog.distributionListBox.setEnabled(true);
    } else {
      dialog.distributionListBox.setEnabled(false);
    }
    // Column lists are loaded only outside ETL mode, where emailField exists, and only when the
    // schedule is marked for a distribution list.
    if (!dialog.etlMode && ((dialog.distributionListBox != null &&  dialog.distributionListBox.isSelected()) || dialog.schedule.isForDistributionList())) {
      refreshEmailLists();
    }

    GridItem.layout(extPanel, new GridItem[] {
      new GridItem(attachNameLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
      new GridItem(dialog.attachmentNameField, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
      new GridItem(timeLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
      new GridItem(dialog.lastRunField, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
      new GridItem(dialog.distributionListBox, 0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, GridItem.LABEL_INSETS, 0, 0),});
    advancedPanel.add(extPanel, BorderLayout.NORTH);
    // setName provides the caption of the advanced tab.
    advancedPanel
        .setName(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Advanced"));

    // ETL schedules hide the attachment name and distribution list controls
    if (dialog.etlMode) {
      attachNameLabel.setVisible(false);
      dialog.attachmentNameField.setVisible(false);
      dialog.distributionListBox.setVisible(false);
    } else {
      attachNameLabel.setVisible(true);
      dialog.attachmentNameField.setVisible(true);
      dialog.distributionListBox.setVisible(true);
    }

    // tabbed pane: first tab "Email" (or "ETL"), second tab "Advanced"
    JTabbedPane tabbedPane = new JTabbedPane();
    // Both panels are added first; then the panel not used in this mode is removed and the used
    // one is inserted at index 0, so the tab order is email or ETL first and advanced second.
    tabbedPane.add(emailPanel);
    tabbedPane.add(advancedPanel);

    // ETL panel
    JPanel etlPanel = buildEtlPanel();
    // The ETL panel is built in both modes because buildEtlPanel is what sets
    // dialog.etlTargetCombo.
    if (dialog.etlMode) {
      tabbedPane.remove(emailPanel);
      tabbedPane.add(etlPanel, 0);
      tabbedPane.setSelectedIndex(0);
    } else {
      tabbedPane.remove(etlPanel);
      tabbedPane.add(emailPanel, 0);
      tabbedPane.setSelectedIndex(0);
    }

    JPanel tabbedPanel = new JPanel(new BorderLayout());
    tabbedPanel.add(tabbedPane, BorderLayout.CENTER);

    return tabbedPanel;
  }

  /**
   * In ETL mode this returns an empty panel and creates none of the email controls, so emailField,
   * emailTypeCombo, outputFormatCombo, subjectField and messageArea stay unset; onOk and getResult
   * touch them only outside ETL mode.
   */
  private JPanel buildEmailPanel() {
    JPanel panel = new JPanel();
    if (dialog.etlMode) {
      return panel;
    }
    LocalizedLabel emailLabel = new LocalizedLabel(
        SMDResourceBundle.getInstance().getLabel("ScheduleWizard.EmailId"), true);
    emailField = new ScheduleWizard.EmailField(panel);
    emailField.setValue(dialog.schedule.getEmailId());
    // Suggestions come from the stored email list, to which getResult adds the addresses entered
    // here.
    emailField.setSuggestions(ReporterPreferences.getInstance().getEmailList());

    JLabel emailTypeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.EmailType"));
    emailTypeCombo = new JComboBox(new DefaultComboBoxModel(OptionCatalog.getLabels("EMAIL_TYPES")));
    // The combo holds labels; the stored email type code is mapped to its label here and mapped
    // back to a code in getResult.
    emailTypeCombo.setSelectedItem(OptionCatalog.toLabel("EMAIL_TYPES", String.valueOf(dialog.schedule.getEmailType())));

    JLabel outputFormatLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.EmailAs"));

    ReportDetails report;
    report = dialog.report;
    // For a master-detail report the output formats come from the detail report's details; if
    // loading them fails, the message is shown and the master report is used.
    if (dialog.report.isMasterDetailReport()) {
      try {
        report = ReportDataAccess.getInstance().getReportDetails(dialog.report.getDetailReport().getId());
      } catch (ServerException e) {
        IconLoader.showMessage(dialog.owner, e.getMessage());
      }
    }

    String[][] outputFormats = null;
    // When every master-detail child is sent, the format is fixed to a single code, 5 for a
    // Word-type report and 2 otherwise, and written into the schedule at once.
    if (Utils.checkEqualsIgnoreNull(dialog.detailMode, "ALL_MD_CHILDS")) {
      if (report != null && report.getType() == SMDConstants.REPORT_TYPE_WORD) {
        dialog.schedule.setOutputFormat(String.valueOf(5));
        outputFormats =
            ReportUtils.toLabelArrays(new String[] {String.valueOf(5)});
      } else {
        dialog.schedule.setOutputFormat(String.valueOf(2));
        outputFormats =
            ReportUtils.toLabelArrays(new String[] {String.valueOf(2)});
      }
    } else {
      outputFormats = ReportUtils.getOutputFormatLabels(report);
    }

    // An empty stored format falls back to the report's own default code, so a blank value becomes
    // the code returned by getOutputFormatCode.
    String currentValue = dialog.schedule.getOutputFormat();
    if (report != null && Utils.checkNullEmpty(currentValue)) {
      currentValue = String.valueOf(ReportUtils.getOutputFormatCode(report));
    }

    // Row 0 of the label arrays supplies the combo entries; the current code is mapped to its
    // label so it can be selected.
    dialog.outputFormatCombo = new JComboBox(new DefaultComboBoxModel(outputFormats[0]));
    dialog.outputFormatCombo.setSelectedItem(OptionCatalog.toLabel("OUTPUT_FORMATS", currentValue));

    JLabel subjectLabel =
        new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Subject"));
    dialog.subjectField = new ScheduleWizard.InputField(dialog.owner);
    ((EditorOptions) dialog.subjectField.getEditor()).getTextArea().addMouseListener(
        new SubjectMouseListener(this));
    // A blank subject gets a default built from the localized pattern, with the report name,
    // today's date in the application date format and the user name as arguments 0, 1 and 2.
    if (Utils.checkNullEmpty(dialog.schedule.getSubject())) {
      dialog.subjectField.setValue(MessageFormat.format(SMDResourceBundle.getInstance().getString(
          "ScheduleWizard.Subject"), new Object[] {dialog.report.getName(),
          SMDDefaults.getInstance().getSMDDateFormat().format(new Date()),
          ApplicationContext.getInstance().getUserInfo().getUserName()}));
    } else {
      dialog.subjectField.setValue(dialog.schedule.getSubject());
    }

    JLabel emailMessageLabel =
        new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.EmailMessage"));
    dialog.messageArea = new UndoableTextArea();
    dialog.messageArea.addMouseListener(new MessageMouseListener(this));
    // The message area starts with the stored message and is read back by getResult outside ETL
    // mode.
    dialog.messageArea.setText(dialog.schedule.getMessage());

    JScrollPane messageScrollPane = new JScrollPane(dialog.messageArea);
    messageScrollPane.setPreferredSize(new Dimension(200, 100));

    GridItem.layout(panel, new GridItem[] {
        new GridItem(emailLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
        new GridItem(emailField, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),

        new GridItem(emailTypeLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
        new GridItem(emailTypeCombo, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
        new GridItem(outputFormatLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
        new GridItem(dialog.outputFormatCombo, 1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),

        new GridItem(subjectLabel, 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
        new GridItem(dialog.subjectField, 1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
        new GridItem(emailMessageLabel, 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
        new GridItem(messageScrollPane, 0, 5, 3, 4, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, GridItem.FIELD_INSETS, 0, 0)
    });
    // setName provides the caption of the email tab.
    panel.setName(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Email"));
    return panel;
  }

  /**
   * Returns a new array with a space and s appended to each entry, so {"1","2"} with "Hour" gives
   * {"1 Hour","2 Hour"}; the input array is left unchanged and an empty input gives an empty
   * array.
   */
  protected String[] appendSuffix(String[] list, String s) {
    String[] mCombo = new String[list.length];
    for (int i = 0; i < list.length; i++) {
      mCombo[i] = list[i] + " " + s;
    }
    return mCombo;
  }

  @Override
  protected void onOk() {
    if (dialog.schedule.getScheduleRecord().getRepeatFrequency().equals("I")) {
      // An index of -1 means that no start hour is selected.
      if (startHourCombo.getSelectedIndex() == -1) {
        IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage(
            "InvalidStartHour"));
        return;
      }
      if (endHourCombo.getSelectedIndex() == -1) {
        IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("InvalidEndHour"));
        return;
      }
    } else if (dialog.schedule.getScheduleRecord().getRepeatFrequency().equals("H")) {
      if (startHourCombo.getSelectedIndex() == -1) {
        IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage(
            "InvalidStartHour"));
        return;
      }
      if (endHourCombo.getSelectedIndex() == -1) {
        IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("InvalidEndHour"));
        return;
      }
      // H additionally requires a minute of hour.
      if (!IconLoader.validateField(this, minuteOfHourCombo, SMDResourceBundle.getInstance()
          .getMessage("emptyScheduleTime"))) {
        return;
      }
    } else if (dialog.schedule.getScheduleRecord().getRepeatFrequency().equals("W")) {
      // W requires a weekday to be chosen.
      if (!IconLoader.validateField(this, weekDayCombo, SMDResourceBundle.getInstance()
          .getMessage("emptyWeekDay"))) {
        return;
      }
    }
    // Outside ETL mode an email address is required; in ETL mode a target is required instead.
    if (!dialog.etlMode) {
      if (!IconLoader.validateField(this, emailField, SMDResourceBundle.getInstance().getMessage(
          "emptyEmailId"))) {
        return;
      }
    }
    // ETL schedules need a target
    if ( (dialog.etlMode) && (!IconLoader.validateField(this, dialog.etlTargetCombo, SMDResourceBundle.getInstance().getMessage(
                  "emptyETLTarget"))) ) {
      return;
    }

    super.onOk();
  }

  @Override
  public Object getResult() {
    ScheduleRecord sr = dialog.schedule.getScheduleRecord();
    if (isConfirmed()) {

      String repeatFrequency = sr.getRepeatFrequency();
      if (repeatFrequency.equals("O")) {
        try {

          // If parsing fails, the stack trace is printed and the stored one-time time stays as it
          // was.
          sr.setOnetimeTime(onetimePicker.parseDate());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (repeatFrequency.equals("I")) {
        // Combo indexes are stored as the hours, matching how buildFrequencyPanel restores them.
        sr.setHourlyStart(startHourCombo.getSelectedIndex());
        sr.setHourlyEnd(endHourCombo.getSelectedIndex());
      } else if (repeatFrequency.equals("H")) {
        sr.setHourlyStart(startHourCombo.getSelectedIndex());
        sr.setHourlyEnd(endHourCombo.getSelectedIndex());
        sr.setHourlyMin(minuteOfHourCombo.getSelectedIndex());
      } else if (repeatFrequency.equals("D")) {
        sr.setDailyHour(hourCombo.getSelectedIndex());
        sr.setDailyMin(minuteCombo.getSelectedIndex());
      } else if (repeatFrequency.equals("W")) {
        // Stored 1-based, so Monday at index 0 becomes 1.
        sr.setWeeklyDay(weekDayCombo.getSelectedIndex() + 1);
        sr.setWeeklyHour(hourCombo.getSelectedIndex());
        sr.setWeeklyMin(minuteCombo.getSelectedIndex());
      } else if (repeatFrequency.equals("M")) {
        int date = 0;
        // The last-day label maps to 99; any other entry maps to its index plus one, so the entry
        // at index 14 gives 15.
        if (dayOfMonthCombo.getSelectedItem().equals(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.LastDay"))) {
          date = 99;
        } else {
          date = dayOfMonthCombo.getSelectedIndex() + 1;
        }
        sr.setMonthlyDate(date);
        sr.setMonthlyHour(hourCombo.getSelectedIndex());
        sr.setMonthlyMin(minuteCombo.getSelectedIndex());
      }
      if (!dialog.etlMode) {
        // The raw text is stored as typed, while the separated addresses are added to the
        // suggestion list used by buildEmailPanel.
        dialog.schedule.setEmailId(emailField.getText());
        List list = Utils.separateEmails(emailField.getText());
        ReporterPreferences.getInstance().addEmails(list);
        dialog.schedule.setEmailType(OptionCatalog.toCode("EMAIL_TYPES", (String)emailTypeCombo.getSelectedItem()));

        // email type 4 carries the server URL as extra info
        if (String.valueOf(4).equals(dialog.schedule.getEmailType())) {
          dialog.schedule.setExtraInfo(ReportDataAccess.getInstance().getUrlString());
        }

        // The selected label is converted back to its output format code.
        dialog.schedule.setOutputFormat(OptionCatalog.toCode("OUTPUT_FORMATS", (String)dialog.outputFormatCombo.getSelectedItem()));
        dialog.schedule.setSendEmptyReport(sendEmptyBox.isSelected());
        dialog.schedule.setMessage(dialog.messageArea.getText());
        dialog.schedule.setSubject((String) dialog.subjectField.getValue());
        dialog.schedule.setAttachmentName((String) dialog.attachmentNameField.getValue());
        dialog.schedule.setForDistributionList(dialog.distributionListBox.isSelected());
      }
      // Written in every mode; in ETL mode the hidden box still holds the value set in createBody.
      sr.setRunOnWeekend(runOnWeekendBox.isSelected());
      // Index 0, the blank entry, leaves the stored time zone unchanged; otherwise combo index k
      // maps to timeZones[k - 1], so index 3 stores timeZones[2][0].
      if (timeZoneCombo.getSelectedIndex() != 0) {
        sr.setTimeZone(timeZones[timeZoneCombo.getSelectedIndex() - 1][0]);
      }

      // ETL target
      if (dialog.etlMode) {
        dialog.schedule.setEtlTarget((String) dialog.etlTargetCombo.getSelectedItem());
      }

      try {
        // A parse failure is logged and the last success time stays as it was.
        sr.setLastSuccess(dialog.lastRunField.parseDate());
      } catch (ParseException e) {
        ClientLogger.logMessage(e.getMessage());
      }
      // The interval is stored 1-based, so the third entry (index 2) saves 3; O schedules, whose
      // combo has one entry at index 0, save 1.
      sr.setInterval(intervalCombo.getSelectedIndex() + 1);

      // One-time schedules get status 2; all others take their status from the wizard.
      if (sr.getRepeatFrequency().equals("O")) {
        sr.setStatus(2);
      } else {
        sr.setStatus(dialog.getScheduleStatus());
      }
      return dialog.schedule;
    } else {
      return null;
    }
  }
}
