package flashy;

/**
 * Formats the game's translated texts with the language table that the language manager hands in.
 */
public class StringFormatter {
	private static Registry2 translator;

	static void setTranslator(Registry2 table) {
		translator = table;
	}

	public static String format(String key, Object... args) {
		return translator.format(key, args);
	}
}
