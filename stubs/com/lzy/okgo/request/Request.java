/*
 * Stand-in for OkGo's GET and POST requests (see OkGo.java): params go in the query of a GET and
 * in the form of a POST. The converted reply reaches onSuccess on the main looper; a failed call
 * or an HTTP error is logged and reaches no callback.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

public class Request<T> {
    private final String method;
    private final String url;
    private final HttpHeaders headers = new HttpHeaders();
    private final Map<String, String> params = new LinkedHashMap<>();

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public Request<T> headers(HttpHeaders headers) {
        this.headers.put(headers);
        return this;
    }

    public Request<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Unlike OkGo, which also calls the callback's onStart before sending and onFinish after the
     * reply, this stub calls only convertResponse and then onSuccess.
     */
    public void execute(AbsCallback<T> callback) {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        params.forEach(method.equals("GET") ? query::addQueryParameter : form::add);
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(query.build())
                .method(method, method.equals("GET") ? null : form.build());
        OkGo.getInstance().getCommonHeaders().headersMap.forEach(request::header);
        headers.headersMap.forEach(request::header);
        OkGo.getInstance().getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("OkGo", url, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response reply = response) {
                    if (!reply.isSuccessful()) {
                        throw new IOException("HTTP " + reply.code());
                    }
                    T body = callback.convertResponse(reply);
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Response<>(body)));
                } catch (Throwable e) {
                    Log.e("OkGo", url, e);
                }
            }
        });
    }
}
