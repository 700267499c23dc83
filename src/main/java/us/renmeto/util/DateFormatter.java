/*
 * Formats epoch-millisecond timestamps as short dates through one shared static DateFormat.
 */
package us.renmeto.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter {

    /**
     * The default locale is captured when the class loads, so later locale changes do not affect
     * the output.
     */
    private static DateFormat dateFormat = SimpleDateFormat
            .getDateInstance(DateFormat.SHORT);

    private static NumberFormat numberFormat = new DecimalFormat("00");

    public static String formatDate(final long longDate) {
        Date date = new Date(longDate);
        return dateFormat.format(date);
    }

}
