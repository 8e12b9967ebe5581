/*
 * Defines a template for device-id lookups, where a subclass supplies its name and the request
 * body.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;

/**
 * Base of the device-id providers: request() keeps the context and callback, then runs doRequest(),
 * whose result comes back through onSuccess / onFail.
 */
public abstract class BaseIdProvider {

    public interface Callback {
        void onSuccess(String id);

        void onFail(String msg);
    }

    protected Context context;
    /**
     * Set only by request. onSuccess and onFail forward to it, so neither may run before request.
     */
    private Callback callback;

    public abstract String getName();

    protected abstract void doRequest() throws Exception;

    public void request(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        try {
            doRequest();
        } catch (Exception e) {
            // Only exceptions thrown before doRequest returns are caught here, and they become a
            // failure message prefixed with getName().
            onFail(getName() + " request error: " + e.getMessage());
        }
    }

    protected void onSuccess(String id) {
        callback.onSuccess(id);
    }

    protected void onFail(String msg) {
        callback.onFail(msg);
    }
}
