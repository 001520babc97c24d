/*
 * Converts dates to and from two fixed text patterns and shows two modal pickers built on
 * JOptionPane confirm dialogs: a calendar for a day, and drop-down lists for a time of day. The
 * static string helpers share formatDate and parseStr, which build a new SimpleDateFormat on each
 * call. Both pickers return the chosen Date on OK and null on Cancel or when the dialog is closed.
 */
package com.obbelio.ui;

import com.toedter.calendar.JCalendar;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DateTimeChooser {
   final static String dateFormat = "MMMM dd, yyyy";
   /**
    * Twelve-hour pattern, so 14:07 formats as "2:07 PM". The month name and AM/PM text come from
    * the JVM default locale, because both formats are built without one.
    */
   final static String timeFormat = "h:mm a";

   // ------------------------------------------------------------------------
   private static String formatDate(String format, Date date) {
      return new String(new SimpleDateFormat(format).format(date));
   }

   // ------------------------------------------------------------------------
   private static Date parseStr(String format, String date) {
      try {
         return new SimpleDateFormat(format).parse(date); 
      } catch (ParseException ex) {
         // A string that does not match the pattern yields the current time, not null, so callers
         // cannot tell a parse failure from a real value.
         return Calendar.getInstance(Locale.ENGLISH).getTime();
      }
   }

   // ------------------------------------------------------------------------
   public static String dateToStr(Date date) {
      return formatDate(dateFormat, date);
   }

   // ------------------------------------------------------------------------
   public static String timeToStr(Date date) {
      return formatDate(timeFormat, date);
   }

   // ------------------------------------------------------------------------
   public static Date strToDate(String date) {
      return parseStr(dateFormat, date);
   }

   // ------------------------------------------------------------------------
   public static Date strToTime(String date) {
      return parseStr(timeFormat, date);
   }

   // ------------------------------------------------------------------------
   public static Date chooseDate(JFrame parent, Date date, String caption) {
      JPanel panel = new JPanel();
      final JCalendar calendar = new JCalendar(date);
      JButton today = new JButton("Today");

      // Today only moves the calendar's selection; the dialog stays open until OK or Cancel.
      today.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            calendar.setDate(Calendar.getInstance(Locale.ENGLISH).getTime());
         }
      });

      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      // Add the date picker
      panel.add(calendar);

      // Add the today button
      JPanel tmp = new JPanel();
      tmp.add(today);
      panel.add(tmp);
      panel.setVisible(true);

      // Blocks until the user closes the dialog; the calendar's date is read only after that.
      int result = JOptionPane.showConfirmDialog(parent, panel, caption,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      // CANCEL_OPTION and CLOSED_OPTION both give null.
      return result == JOptionPane.OK_OPTION ? calendar.getDate() : null;
   }

   // ------------------------------------------------------------------------
   public static Date chooseTime(JFrame parent, Date date, String caption) {
      JPanel panel = new JPanel();

      // Hour, minute (5 minute steps) and AM/PM choices
      final JComboBox hourSpinner = new JComboBox(
            new String[] { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
                  "" });
      final JComboBox minuteSpinner = new JComboBox(new String[] { "00", "05", "10", "15", "20",
            "25", "30", "35", "40", "45", "50", "55" });
      final JComboBox amSpinner = new JComboBox(new String[] { "AM", "PM" });

      Calendar cal = Calendar.getInstance(Locale.ENGLISH);
      if (date != null) {
         cal.setTime(date);
      }
      // Calendar.HOUR runs 0 to 11, matching the indexes of the hour list: 14:37 selects index 2
      // ("02") with PM, and noon selects "00" with PM.
      hourSpinner.setSelectedIndex(cal.get(Calendar.HOUR));
      // Integer division rounds minutes down to the 5-minute list: 37 / 5 = 7 selects "35".
      minuteSpinner.setSelectedIndex(cal.get(Calendar.MINUTE) / 5);
      amSpinner.setSelectedIndex(cal.get(Calendar.AM_PM));

      // Shows every entry without a scroll bar.
      hourSpinner.setMaximumRowCount(hourSpinner.getItemCount());
      minuteSpinner.setMaximumRowCount(minuteSpinner.getItemCount());

      JButton now = new JButton("Now");
      now.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            hourSpinner.setSelectedIndex(Calendar.getInstance(Locale.ENGLISH).get(Calendar.HOUR));
            minuteSpinner
                  .setSelectedIndex(Calendar.getInstance(Locale.ENGLISH).get(Calendar.MINUTE) / 5);
            amSpinner.setSelectedIndex(Calendar.getInstance(Locale.ENGLISH).get(Calendar.AM_PM));
            // After filling the three lists with the current time, Now also passes the panel and
            // OK_OPTION to Util.setOptionPaneValue.
            Util.setOptionPaneValue(panel, JOptionPane.OK_OPTION);
         }
      });

      // Add the objects
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      JPanel tmp = new JPanel();
      tmp.setLayout(new GridLayout(2, 3, 10, 0));
      tmp.add(new JLabel("Hours"));
      tmp.add(new JLabel("Minutes"));
      tmp.add(new JLabel("AM/PM"));

      tmp.add(hourSpinner);
      tmp.add(minuteSpinner);
      tmp.add(amSpinner);
      panel.add(tmp);

      tmp = new JPanel();
      tmp.add(now);
      panel.add(tmp);
      panel.setVisible(true);

      // Show the dialog.
      if (JOptionPane.showConfirmDialog(parent, panel, caption, JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
         // The result starts from the current instant, so it keeps today's date and the current
         // seconds and milliseconds; the day of the date argument is not carried over.
         cal = Calendar.getInstance(Locale.ENGLISH);
         // The hour index (0 to 11) and the AM/PM index (0 or 1) together rebuild the 24-hour
         // time: index 2 with PM gives 14:xx.
         cal.set(Calendar.HOUR, hourSpinner.getSelectedIndex());
         cal.set(Calendar.MINUTE, minuteSpinner.getSelectedIndex() * 5);
         cal.set(Calendar.AM_PM, amSpinner.getSelectedIndex());
         return cal.getTime();
      } else {
         return null;
      }
   }
}
