package net.renvonia.common.http;

import org.json.JSONException;
import org.json.JSONObject;

/** Splits a reply into onSuccess and onFailure; a JSONException thrown by onSuccess goes to onFailure. */
public abstract class AbstractAsyncResponseListener implements AsyncResponseListener {

    @Override
    public void onResponseReceived(JSONObject response) {
        try {
            onSuccess(response);
        } catch (JSONException e) {
            onFailure(e);
        }
    }

    @Override
    public void onResponseReceived(Throwable error) {
        onFailure(error);
    }

    protected void onSuccess(JSONObject response) throws JSONException {
    }

    protected void onFailure(Throwable e) {
    }
}
