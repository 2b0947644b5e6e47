package com.wellato.metrics.utils;

import com.wellato.mobilefabric.temenos.Logger;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/*
 * Utility class for Date related operation
 */
public final class DateUtils {
	private static final Logger LOGGER = Logger.getLogger(DateUtils.class);
	private static final int UTC_OFFSET_SIZE = 20;

	/**
	 * This method is used for converting Timestamp string to Timestamp Object
	 * 
	 * @param timestampStr
	 *            Timestamp in String format
	 * @return Timestamp
	 */
	public static Timestamp parseTimestamp(String timestampStr) {
		long timestampOffset;
		// Only a trailing lowercase 'z' is stripped.
		timestampStr = removeLastChar(timestampStr, 'z');
		try {

			// Longer input is read as 19 date-time characters, an optional fraction of a second, a
			// sign and an hh:mm offset. The local part is parsed in the JVM default zone, then
			// shifted against the sign: "...10:00:00+05:30" gives 04:30:00. Without a sign after
			// the 19 characters, the whole text is the local time.
			final int signIndex = Math.max(timestampStr.lastIndexOf('+'), timestampStr.lastIndexOf('-'));
			if (timestampStr.length() > UTC_OFFSET_SIZE && signIndex >= 19) {
				String timestampWithoutTimeZone = timestampStr.substring(0, signIndex);
				timestampOffset = Timestamp.valueOf(timestampWithoutTimeZone).getTime();
				final String offset = timestampStr.substring(signIndex + 1, timestampStr.length());
				final String[] hm = offset.split(":");
				if (timestampStr.charAt(signIndex) == '+') {
					timestampOffset -= TimeUnit.HOURS.toMillis(Integer.valueOf(hm[0]));
					timestampOffset -= TimeUnit.MINUTES.toMillis(Integer.valueOf(hm[1]));
				} else {
					timestampOffset += TimeUnit.HOURS.toMillis(Integer.valueOf(hm[0]));
					timestampOffset += TimeUnit.MINUTES.toMillis(Integer.valueOf(hm[1]));
				}

				return new Timestamp(timestampOffset);

			}

			return Timestamp.valueOf(timestampStr);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error parsing timestamp {}", timestampStr);
			LOGGER.E().errorLog(Logger.T, "{}", e);
			return null;
		}
	}

	/**
	 * This method is used for removing the last character from string
	 * 
	 * @param str
	 *            string from which last character has to be removed
	 * @param ch
	 *            character which has to be removed
	 * @return the string without the trailing character
	 */
	private static String removeLastChar(String str, char ch) {
		if (StringUtils.isNotBlank(str) && str.length() > 0 && str.charAt(str.length() - 1) == ch) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	private DateUtils() {
	}
}
