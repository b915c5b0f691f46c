/*
 * Sends payment requests to the WeChat app through its open SDK, using one shared instance.
 */
package com.data.firefly.utils

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatUtils private constructor() {
    companion object {
        private val instance = WeChatUtils()
        fun getWechatUtils() = instance
    }

    /** Hands the pay request to WeChat; false when it could not be sent (no WeChat app). */
    fun payToWeChat(context: Context, req: PayReq): Boolean {
        // A fresh API object is created and registered for the request's own app id on every call.
        val api = WXAPIFactory.createWXAPI(context, req.appId)
        api.registerApp(req.appId)
        return api.sendReq(req)
    }
}
