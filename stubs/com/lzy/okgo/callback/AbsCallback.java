/*
 * Stand-in for OkGo's AbsCallback (see OkGo.java): converts the reply on OkHttp's thread, then
 * hands it to onSuccess on the main looper.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Only these two methods exist here; OkGo's AbsCallback also has onError and onFinish.
 */
public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);
}
