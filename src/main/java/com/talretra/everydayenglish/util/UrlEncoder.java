package com.talretra.everydayenglish.util;

import java.io.UnsupportedEncodingException;

/**
 * Keeps a typed URL loadable: percent-encodes, as bytes of the given charset, only what a URL
 * cannot hold as typed (spaces, non-ASCII text, other characters outside RFC 3986's set); the
 * URL's own characters and existing %XX escapes stay as they are.
 */
public final class UrlEncoder {
    /**
     * RFC 3986's marks besides letters and digits. They are kept so the URL's own structure
     * survives.
     */
    private static final String KEPT = "-._~:/?#[]@!$&'()*+,;=";

    private UrlEncoder() {
    }

    public static String encode(String s, String charset) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            int next = i + Character.charCount(c);
            // c < 128 is needed because isLetterOrDigit also accepts letters such as é, which must
            // be encoded. A '%' is kept only before two hex digits, so a lone '%' becomes %25.
            if (c < 128 && (Character.isLetterOrDigit(c) || KEPT.indexOf(c) >= 0 || c == '%' && isEscape(s, i))) {
                out.append((char) c);
            } else {
                // A surrogate pair is encoded as one code point. In UTF-8, "é" gives %C3%A9.
                for (byte b : s.substring(i, next).getBytes(charset)) {
                    out.append(String.format("%%%02X", b & 0xff));
                }
            }
            i = next;
        }
        return out.toString();
    }

    private static boolean isEscape(String s, int i) {
        // Both characters after the '%' must exist and be hex digits. "%4" at the end or "%zz" do
        // not count.
        return i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0;
    }
}
