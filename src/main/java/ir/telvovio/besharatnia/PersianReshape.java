package ir.telvovio.besharatnia;

import android.content.Context;

/**
 * Gives each Persian/Arabic letter its contextual presentation form (isolated, final, initial,
 * medial), so that text shows joined where the system does not shape it; other characters stay.
 */
public class PersianReshape {

	// Each letter and the first of its presentation forms, in the order isolated, final, initial,
	// medial; letters in RIGHT_JOINING have only the first two, hamza only the isolated one.
	private static final String LETTERS = "\u0621\u0622\u0623\u0624\u0625\u0626\u0627\u0628\u0629\u062A\u062B\u062C\u062D\u062E\u062F"
			+ "\u0630\u0631\u0632\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063A\u0641\u0642\u0643\u0644\u0645\u0646\u0647"
			+ "\u0648\u0649\u064A\u067E\u0686\u0698\u06A9\u06AF\u06CC";
	/**
	 * FORMS[i] belongs to LETTERS.charAt(i), so both must keep the same length and order. Beh at
	 * index 7 starts at 0xFE8F, so its medial form is 0xFE8F + 3 = 0xFE92.
	 */
	private static final char[] FORMS = { 0xFE80, 0xFE81, 0xFE83, 0xFE85, 0xFE87, 0xFE89, 0xFE8D, 0xFE8F, 0xFE93, 0xFE95, 0xFE99,
			0xFE9D, 0xFEA1, 0xFEA5, 0xFEA9, 0xFEAB, 0xFEAD, 0xFEAF, 0xFEB1, 0xFEB5, 0xFEB9, 0xFEBD, 0xFEC1, 0xFEC5, 0xFEC9, 0xFECD,
			0xFED1, 0xFED5, 0xFED9, 0xFEDD, 0xFEE1, 0xFEE5, 0xFEE9, 0xFEED, 0xFEEF, 0xFEF1, 0xFB56, 0xFB7A, 0xFB8A, 0xFB8E, 0xFB92,
			0xFBFC };
	private static final String RIGHT_JOINING = "\u0622\u0623\u0624\u0625\u0627\u0629\u062F\u0630\u0631\u0632\u0648\u0649\u0698";
	// Lam followed by one of these alefs becomes one ligature, isolated or final.
	private static final String ALEFS = "\u0622\u0623\u0625\u0627";
	private static final char[] LAM_ALEF = { 0xFEF5, 0xFEF7, 0xFEF9, 0xFEFB };

	public static String reshape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int letter = LETTERS.indexOf(ch);
			if (letter < 0) {
				out.append(ch);
				continue;
			}
			// This looks at the raw previous char, so a letter after a space or after a
			// right-joining letter takes the isolated or initial form.
			boolean joinsPrevious = i > 0 && joinsNext(text.charAt(i - 1));
			char next = i + 1 < text.length() ? text.charAt(i + 1) : ' ';
			if (ch == '\u0644' && ALEFS.indexOf(next) >= 0) {
				// Lam plus U+0627 gives 0xFEFB, or 0xFEFC after a joining letter; the alef is
				// consumed with it.
				out.append((char) (LAM_ALEF[ALEFS.indexOf(next)] + (joinsPrevious ? 1 : 0)));
				i++;
				continue;
			}
			// Hamza is at index 0 and never joins, so the > 0 test excludes it. At the end of the
			// text, next is a space.
			boolean joinsNext = joinsNext(ch) && LETTERS.indexOf(next) > 0;
			int form = joinsPrevious ? (joinsNext ? 3 : 1) : (joinsNext ? 2 : 0);
			// Hamza always takes its single form, whatever its neighbours.
			out.append(ch == '\u0621' ? FORMS[0] : (char) (FORMS[letter] + form));
		}
		return out.toString();
	}

	/**
	 * The context is not used. text must not be null.
	 */
	public static String fa(String text, Context context) {
		return reshape(text);
	}

	private static boolean joinsNext(char ch) {
		return LETTERS.indexOf(ch) > 0 && RIGHT_JOINING.indexOf(ch) < 0;
	}
}
