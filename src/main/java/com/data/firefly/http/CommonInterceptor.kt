/*
 * Rewrites each outgoing request before it is sent. A POST whose body is a form is re-encoded as a
 * JSON object built from the form fields, and every request, form or not, gets platform, version
 * and token headers. Values are typed while being copied, so "true" and "false" become booleans
 * and canonical integers become numbers.
 */
package com.data.firefly.http

import com.data.firefly.data.SpSetting
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Turns POST form bodies into JSON bodies and adds the common request headers.
 */
class CommonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        // Only form bodies are converted. A POST with any other body type, and any non-POST
        // request, keeps its original body.
        if ("POST" == request.method && request.body is FormBody) {
            val formBody = request.body as FormBody
            val jsonObject = JSONObject()
            formBody.let {
                for (i in 0 until it.size) {
                    // For example, flag=true becomes "flag": true, while "True" fails this exact
                    // comparison and falls through to the number check, ending as a string.
                    if (it.encodedValue(i) == "true" || it.encodedValue(i) == "false") {
                        jsonObject.put(it.name(i), it.value(i).toBoolean())
                    } else {
                        // Values that do not read back as the same Int stay strings, e.g. "0123"
                        // or an 11-digit phone number "13800000000", while "42" becomes 42.
                        if (it.encodedValue(i).toIntOrNull()?.toString() != it.encodedValue(i)) {
                            jsonObject.put(it.name(i), it.value(i))
                        } else {
                            jsonObject.put(it.name(i), it.value(i).toInt())
                        }
                    }
                }
            }
            requestBuilder.post(jsonObject.toString().toRequestBody("application/json".toMediaType()))
        }
        requestBuilder
            .addHeader("X-Platform", "Android")
            .addHeader("X-Version", "1.2.3")
            .addHeader("X-Token", SpSetting.token)

        return chain.proceed(requestBuilder.build())
    }
}
