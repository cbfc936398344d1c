/*
 * String helpers: a splitter that keeps empty fields, and two formatters that turn a duration into
 * clock-style text.
 */
package com.zalnovex.speakenglish.utils;

import java.util.Vector;

public class StringUtil {

	public static Vector<String> split(String orgStr, String separator) {
		Vector<String> vct = new Vector<>();
		// Empty fields are kept: "a,,b" split on "," gives "a", "", "b", and "a," gives "a", "".
		int st = orgStr.indexOf(separator);

		while (st >= 0) {
			if (st > 0) {
				vct.addElement(orgStr.substring(0, st));
				orgStr = orgStr.substring(st + separator.length());
			} else {
				vct.add("");
				if (st + separator.length() < orgStr.length())
					orgStr = orgStr.substring(st + separator.length(), orgStr.length());
				else
					orgStr = orgStr.substring(st + separator.length());
			}

			if (!orgStr.contains(separator))
				break;
			st = orgStr.indexOf(separator);
		}
		// Input without the separator comes back as a single element, and an empty input gives one
		// empty element.
		if (orgStr.length() > 0)
			vct.addElement(orgStr);
		else
			vct.addElement("");

		return vct;
	}

	public static String getStringforTime(int time){
		if(time < 0){
			time = 0;
		}

		// For example, 3725 s gives 1 hour, 2 minutes and 5 seconds.
		int hours = time / 3600;
		int remainder = time - hours * 3600;
		int mins = remainder / 60;
		 remainder = remainder - mins * 60;
		int seconds = remainder;

		String charDot = ":";
		// The separator is a space on odd seconds and a colon on even ones, so it alternates from
		// one second to the next; 3725 gives "01 02 05".
		if(seconds % 2 !=0){
			charDot = " ";
		}

		StringBuffer result = new StringBuffer();
		// Hours appear only when non-zero, while minutes and seconds always take two digits: 65
		// gives "01 05", and a negative time, clamped to 0, gives "00:00".
		if (hours > 0) {
			result.append(hours < 10 ? "0" + hours : hours);
			result.append(charDot);
		}

		if (mins > 0) {
			result.append(mins < 10 ? "0" + mins : mins);
			result.append(charDot);
		} else {
			result.append("00");
			result.append(charDot);
		}

		if (seconds > 0) {
			result.append(seconds < 10 ? "0" + seconds : seconds);
		} else {
			result.append("00");
		}

		return result.toString();
	}

    public static String timeToString(long millis) {
        long second = millis/1000;
        long minute = second/ 60;
        long hour = minute/60;

        minute = minute % 60;
        second = second % 60;

        String paddedMinute = "00";
        // Hours are not padded: 3725000 ms gives "1:02:05".
        if (minute ==0){
            paddedMinute = "00";
        } else if (minute <10){
            paddedMinute = "0" + minute;
        } else {
            paddedMinute = "" + minute;
        }

        String paddedSecond = "00";
        if (second ==0){
            paddedSecond = "00";
        } else if (second < 10){
            paddedSecond = "0" + second;
        } else {
            paddedSecond = "" + second;
        }

        // Under one hour the result is MM:SS, so 65000 ms gives "01:05" and 5000 ms gives "00:05".
        if (hour > 0){
            return hour + ":" + paddedMinute + ":" + paddedSecond;
        } else if (minute > 0){
            return paddedMinute + ":" + paddedSecond;
        } else {
            return "00:" + paddedSecond;
        }
    }

}
