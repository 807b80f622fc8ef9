package codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Percent-encoding for URL query values. */
public class UrlEncoder {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private UrlEncoder() {
    }

    /**
     * Reads percent-encoded user text (names, intros) as the app shows it: DuoUser calls this on
     * server fields, so it decodes; null stays null, text that cannot be decoded is kept as it is.
     */
    public static String decode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Percent-encodes the first len bytes: letters, digits and "-_.~" stay, every other byte becomes %XX. */
    public static byte[] encode(byte[] data, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(len * 3);
        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '~') {
                out.write(b);
            } else {
                out.write('%');
                out.write(HEX[b >> 4]);
                out.write(HEX[b & 0xf]);
            }
        }
        return out.toByteArray();
    }
}
