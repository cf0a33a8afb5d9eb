package glnk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the P2P SDK's date helper: parses a date with the given pattern, null if it does not match. */
public class DateUtil {
	public static Date getDateFromString(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
