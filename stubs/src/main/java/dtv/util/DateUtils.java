package dtv.util;
// Stand-in for the POS host's date helpers dtv.util.DateUtils (members the module calls).

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {}

    /** @return the current date and time */
    public static Date getNewDate() {
        return new Date();
    }

    /** @return the date part of the first date combined with the time of day of the second */
    public static Date add(Date argDate, Date argTime) {
        Calendar time = Calendar.getInstance();
        time.setTime(argTime);
        Calendar c = Calendar.getInstance();
        c.setTime(clearTime(argDate));
        c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, time.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
        return c.getTime();
    }

    /** @return the date at midnight (null for null) */
    public static Date clearTime(Date argDate) {
        if (argDate == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(argDate);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** @return the date moved by the amount of the field's units */
    public static Date dateAdd(CalendarField argField, int argAmount, Date argDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(argDate);
        c.add(argField.getCalendarField(), argAmount);
        return c.getTime();
    }

    /** @return the number of whole units from the first date to the second (negative if the second is earlier) */
    public static long dateDiff(CalendarField argField, Date argFrom, Date argTo) {
        Calendar from = Calendar.getInstance();
        from.setTime(clearTime(argFrom));
        Calendar to = Calendar.getInstance();
        to.setTime(clearTime(argTo));
        int sign = 1;
        if (to.before(from)) {
            Calendar t = from;
            from = to;
            to = t;
            sign = -1;
        }
        long count = 0;
        while (true) {
            from.add(argField.getCalendarField(), 1);
            if (from.after(to)) {
                break;
            }
            count++;
        }
        return sign * count;
    }

    /** @return the age in whole years at the given date of someone born on the birth date */
    public static int getAge(Date argAt, Date argBirthDate) {
        Calendar at = Calendar.getInstance();
        at.setTime(argAt);
        Calendar birth = Calendar.getInstance();
        birth.setTime(argBirthDate);
        int age = at.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (at.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /** @return the day of the year (1-366) */
    public static int getDayOfYear(Date argDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(argDate);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    /** Parses a date in the form yyyy-MM-dd. */
    public static Date parseDate(String argDate) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.parse(argDate);
        }
        catch (ParseException ex) {
            throw new IllegalArgumentException("not a yyyy-MM-dd date: " + argDate, ex);
        }
    }

    /** Parses a card expiry "MMyy" (a "MM/yy" slash is allowed) to the last day of that month; null if unparsable. */
    public static Date parseDtvExpirationDate(String argMMYY) {
        if (argMMYY == null) {
            return null;
        }
        String s = argMMYY.replace("/", "").trim();
        if (s.length() != 4) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("MMyy");
            f.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(s));
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            return c.getTime();
        }
        catch (ParseException ex) {
            return null;
        }
    }
}
