// Stand-in for the month calendar jcalendar.CalendarPanel: com.toedter's JCalendar with the two
// font setters the project calls.
package jcalendar;

import com.toedter.calendar.JCalendar;
import java.awt.Font;

public class CalendarPanel extends JCalendar {
  public void setHeaderFont(Font font) {
    getMonthChooser().setFont(font);
    getYearChooser().setFont(font);
  }

  public void setDayFont(Font font) {
    getDayChooser().setFont(font);
  }
}
