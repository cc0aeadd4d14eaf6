package flashy;

public class Translations {

    private static Translator translations = Translator.getInstance();
    private static Translator fallback = new Translator();

    public static String translate(String key) {
        return translations.translate(key);
    }

    public static String translateFormat(String key, Object[] arguments) {
        return translations.format(key, arguments);
    }


    public static boolean hasKey(String key) {
        return translations.hasTranslation(key);
    }

    public static long getLastUpdate() {
        return translations.getLastLoaded();
    }

    public static String translateFallback(String key) {
        return fallback.translate(key);
    }

}
