/*
 * Response shapes that Gson fills by field name from the server's JSON, plus IconNameBean for
 * fixed home icons. Renaming a field breaks its mapping, and nested classes mirror nested JSON
 * objects.
 */
package com.data.firefly.data.response

import java.io.Serializable

/**
 * Wraps a JSON object whose list field holds the items. ListViewModel uses its size to detect the
 * last page.
 */
class ListResponse<T>(val list: MutableList<T>)

/**
 * icon is a drawable resource id, which is passed to setImageResource.
 */
class IconNameBean(val name: String, val icon: Int)

/** A top category (tag), a category of the current city with its items, or one item. */
class CategoryBean(val id: Int, val name: String, val picture: String?, val items: MutableList<CategoryBean>)

class AdvertBean(val type: String, val value: String, val picture: String)

class GetAddressListResponseBean(val list: List<ListBean>) {
    /**
     * Serializable so that an address can be passed in an Intent extra to the edit screen.
     */
    class ListBean(
        val id: Int, val userName: String, val userPhone: String, val userSex: Int,
        val countyCode: String, val location: String, val address: String,
        val latitude: String, val longitude: String, val description: String
    ) : Serializable
}

class OptionBean(val title: String)

class ObjectBean(val id: Int, val name: String)

class OrderItemBean(val orderId: Int, val expressNo: String?, val objectX: ObjectBean)

class OrderChildBean(
    val id: Int, val state: Int, val stateLabel: String, val objectKey: String, val objectX: ObjectBean,
    val orderItemList: List<OrderItemBean>, val orderCommentId: Int
)

class PrePayBean(
    val appId: String, val timeStamp: String, val nonceStr: String, val prepayId: String,
    val sign: String, val packageValue: String, val partnerId: String
)

class CommentBean(val score: Int, val createTimeLabel: String, val content: String, val coverUrls: List<String>)

class OrdersChildBean(
    val id: Int, val state: Int, val stateLabel: String, val title: String,
    val waitPayMoney: Int, val orderExtraServiceId: Int, val reason: String?
)

class ExtraServiceBean(val moneyLabel: String?)

class ScanPayBean(val id: Int, val codeUrl: String)
