package net.renvonia.common.util;

import java.util.Locale;

/** Builds a "javascript:f(a,b);" call for WebView.loadUrl; strings are quoted and escaped. */
public class JavascriptBuilder {
    private final StringBuilder mBuffer;

    public JavascriptBuilder(String prefix) {
        mBuffer = new StringBuilder(prefix);
    }

    public void appendString(String value) {
        String str = String.valueOf(value);
        mBuffer.append('\'');
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '\u2028' || c == '\u2029') {
                mBuffer.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                mBuffer.append(c);
            }
        }
        mBuffer.append('\'');
    }

    public void appendInteger(int value) {
        mBuffer.append(value);
    }

    public void appendSperator() {
        mBuffer.append(',');
    }

    public void appendEnd() {
        mBuffer.append(");");
    }

    @Override
    public String toString() {
        return mBuffer.toString();
    }
}
