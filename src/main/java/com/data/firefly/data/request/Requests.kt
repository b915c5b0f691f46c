/*
 * Request bodies that Gson turns into JSON by field name, so renaming a field changes what the
 * server receives.
 */
package com.data.firefly.data.request

class AddAddressRequestBean {
    /**
     * Gson leaves a null id out of the body.
     */
    var id: Int? = null
    var userName = ""
    var userPhone = ""
    var userSex = 2
    var countyCode = ""
    var location = ""
    var address = ""
    var latitude = ""
    var longitude = ""
    var description = ""
}

class AddFeedRequestBean {
    var typeKey = ""
    var title = ""
    var content = ""
    val coverUrls = ArrayList<String>()
}

class AddCommentRequestBean(val orderId: Int, val content: String, val coverUrls: List<String>, val score: Int)
