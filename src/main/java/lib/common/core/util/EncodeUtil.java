/*
 * URL-encodes form values as UTF-8: a space becomes + and & becomes %26, so "a b&c" gives
 * "a+b%26c".
 */
package lib.common.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtil {

    // URL-encodes text (UTF-8) for a form value
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
