package net.renvonia.common.http;

import org.json.JSONObject;

/** Receives the reply of an AsyncHttpClient request on the main thread. */
public interface AsyncResponseListener {
    void onResponseReceived(JSONObject response);

    void onResponseReceived(Throwable error);
}
