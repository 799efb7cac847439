/* Stand-in for OkGo's Response (see OkGo.java): the converted body of a successful reply. */
package com.lzy.okgo.model;

/**
 * Holds only the body, unlike OkGo's Response, which also carries the code and headers.
 */
public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
