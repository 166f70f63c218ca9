package net.renvonia.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Builds a request URL from a server address; parameters are URL-encoded. */
public class QueryBuilder {
    private final StringBuilder mBuffer;

    public QueryBuilder(String base) {
        mBuffer = new StringBuilder(base);
    }

    public void append(String text) {
        mBuffer.append(text);
    }

    /** Appends ?key=value, or &key=value once the URL has a query. */
    public void append(String key, String value) {
        mBuffer.append(mBuffer.indexOf("?") < 0 ? '?' : '&').append(key).append('=');
        try {
            mBuffer.append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            mBuffer.append(value);
        }
    }

    @Override
    public String toString() {
        return mBuffer.toString();
    }
}
