/*
 * Greedy word wrap for text drawn with a Paint; lines are appended to the caller's list, which is
 * not cleared first.
 */
package util;

import android.graphics.Paint;

import java.util.List;

public class StringUtils {

	/**
	 * Splits text at spaces into lines no wider than width as paint measures them; a single word
	 * wider than width stands on a line of its own.
	 */
	public static void wrapLineInto(String text, List<String> lines, Paint paint, int width) {
		String line = "";
		// Runs of any whitespace, including tabs and newlines, separate words and collapse into
		// one space. Blank text yields a single empty word and adds no line.
		for (String word : text.trim().split("\\s+")) {
			final String joined = line.length() == 0 ? word : line + ' ' + word;
			// The first word of a line is never moved on. If "ab cd" fits the width but "ab cd ef"
			// does not, the lines are "ab cd" and then "ef".
			if (line.length() != 0 && paint.measureText(joined) > width) {
				lines.add(line);
				line = word;
			} else
				line = joined;
		}
		if (line.length() != 0)
			lines.add(line);
	}
}
