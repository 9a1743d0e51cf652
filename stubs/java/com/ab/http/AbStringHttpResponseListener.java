// Replacement of the com.ab HTTP helper's response listener: callbacks run on the main thread.
package com.ab.http;

public class AbStringHttpResponseListener {

    public AbStringHttpResponseListener() {
    }

    public void onStart() {
    }

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(int statusCode, String content, Throwable error) {
    }

    public void onFinish() {
    }
}
