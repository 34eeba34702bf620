package dtv.util;
// Stand-in for the POS host's calendar field type dtv.util.CalendarField (members the module calls).

import java.util.Calendar;

public enum CalendarField {
    DAY(Calendar.DAY_OF_MONTH);

    private final int calendarField_;

    CalendarField(int argCalendarField) {
        calendarField_ = argCalendarField;
    }

    /** @return the matching java.util.Calendar field constant */
    public int getCalendarField() {
        return calendarField_;
    }
}
