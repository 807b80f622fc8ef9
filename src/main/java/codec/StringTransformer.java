package codec;

/** Cleans text exchanged with the server: drops byte-order marks and surrounding whitespace. */
public class StringTransformer {
    private StringTransformer() {
    }

    public static String transform(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\uFEFF", "").trim();
    }
}
