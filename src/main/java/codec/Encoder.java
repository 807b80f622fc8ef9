package codec;

import android.util.Base64;

import java.nio.charset.Charset;

/** Encodes the "data" field of form posts: Base64 of the UTF-8 text, no line breaks. */
public class Encoder {
    private Encoder() {
    }

    public static String encode(String data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
