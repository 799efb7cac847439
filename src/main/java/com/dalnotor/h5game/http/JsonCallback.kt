package com.dalnotor.h5game.http

import com.google.gson.Gson
import com.lzy.okgo.callback.AbsCallback
import java.lang.reflect.ParameterizedType

/**
 * Parses the reply's body with Gson into the type argument that the subclass gives.
 */
abstract class JsonCallback<T> : AbsCallback<T>() {

    override fun convertResponse(response: okhttp3.Response): T {
        // Works only when a subclass fixes T directly, as an anonymous object does; otherwise the
        // cast or Gson fails.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return Gson().fromJson(response.body()!!.charStream(), type)
    }
}
