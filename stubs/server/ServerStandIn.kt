// Stand-in for the app's server and weather service: MockWebServer on 127.0.0.1, seeded from
// seed.json. It stores what the app sends and moves orders and work orders through their states.
package server

import com.google.gson.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.*
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date

class ServerStandIn : Dispatcher() {
    private class Refused(message: String) : Exception(message)

    private val web = MockWebServer()
    private val seed = JsonParser().parse(File("stubs/server/seed.json").readText()).asJsonObject
    private fun seeded(name: String) = seed[name].asJsonArray.map { it.asJsonObject }.toMutableList()
    val addresses = mutableListOf<JsonObject>()
    val feedbacks = mutableListOf<JsonObject>()
    /** An order's items are of the order's own object unless they name one. */
    val orders = seeded("orders").onEach { order ->
        order["orderItemList"].asJsonArray.forEach { it.asJsonObject.run { if (!has("objectX")) add("objectX", order["objectX"]) } }
    }
    val work = seeded("work")
    private val comments = seeded("comments")
    private val extras = mutableListOf<JsonObject>()
    private val scanPays = mutableListOf<JsonObject>()
    private val uploads = mutableListOf<ByteArray>()
    val requests = mutableMapOf<String, RecordedRequest>()
    lateinit var url: String

    fun start(): String {
        web.dispatcher = this
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        url = web.url("/").toString()
        return url
    }

    fun stop() = web.shutdown()

    /** What the payer's scan does: marks scan-to-pay [id] paid, so its work order has nothing due. */
    @Synchronized
    fun markPaid(id: Int) {
        val pay = scanPays.byId(id)
        pay.addProperty("state", 1)
        work.byId(pay.int("orderId")).addProperty("waitPayMoney", 0)
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.drop(1)
        val query = { name: String -> request.requestUrl!!.queryParameter(name)!! }
        requests[path] = request
        if (path.startsWith("files/")) return MockResponse().setBody(Buffer().write(uploads[path.drop(6).toInt()]))
        if (path.startsWith("geo/") || path.startsWith("v7/")) return MockResponse().setBody(weather(path, query("location")).toString())
        val body by lazy { JsonParser().parse(request.body.clone().readUtf8()).asJsonObject }
        val answer = try {
            val data = when (path) {
                "category/top" -> list(seed["tags"].asJsonArray)
                "category/all" -> list(seed["categories"].asJsonObject[query("cityCode")]?.asJsonArray ?: JsonArray())
                "advert/list" -> seed["adverts"]
                "address/list" -> list(addresses)
                "address/add" -> addresses.add(body.also { it.addProperty("id", addresses.size + 1) })
                "address/update" -> addresses.set(addresses.indexOf(addresses.byId(body.int("id"))), body)
                "upload" -> upload(request)
                "feedback/options" -> list(seed["options"].asJsonObject[query("typeKey")]?.asJsonArray ?: throw Refused("没有此类反馈"))
                "feedback/add" -> feedbacks.add(body)
                "order/list" -> page(orders.filter { request.requestUrl!!.queryParameter("status")?.toInt() in listOf(null, it.int("state")) },
                    query("page"), "待支付 待服务 已发货 已完成 已取消")
                "order/pay" -> appPay(body.int("orderId"))
                "order/cancel" -> orders.byId(body.int("id")).run {
                    if (int("state") > 1) throw Refused("订单无法取消")
                    addProperty("state", 4)
                    add("reason", body["reason"])
                }
                "comment/add" -> comment(body)
                "comment/detail" -> comments.byId(query("id").toInt())
                "work/list" -> page(work.filter { it.int("state") in listOf(0..0, 1..3, 4..5)[query("value").toInt()] },
                    query("page"), "待抢单 待接单 待上门 已到达 已完成 已取消")
                "work/pick" -> move(body.int("id"), 0..0, 1)
                "work/accept" -> move(body.int("id"), 1..1, 2)
                "work/return" -> move(body.int("id"), 1..2, 0)
                "work/arrive" -> move(body.int("id"), 2..2, 3).add("arriveUrls", body["urls"])
                "work/complete" -> if (work.byId(body.int("id")).int("waitPayMoney") > 0) throw Refused("用户还有未支付的费用")
                    else move(body.int("id"), 3..3, 4)
                "extra/detail" -> extras.find { it.int("id") == query("id").toInt() } ?: obj("moneyLabel" to "")
                "extra/add" -> work.byId(body.int("id")).let {
                    extras += obj("id" to extras.size + 1, "orderId" to it.int("id"), "moneyLabel" to "0")
                    it.addProperty("orderExtraServiceId", extras.size)
                    updateExtra(extras.last(), body.int("money"))
                }
                "extra/update" -> updateExtra(extras.byId(body.int("id")), body.int("money"))
                "scan_pay/params" -> scanPay(work.byId(body.int("orderId")))
                "scan_pay/state" -> scanPays.byId(query("id").toInt())["state"]
                else -> throw Refused("no route $path")
            }
            // a JSON or text answer is the data; a change answers none
            obj("code" to 0, "data" to (data as? JsonElement ?: data as? String))
        } catch (e: Refused) {
            obj("code" to 1, "msg" to e.message)
        }
        return MockResponse().setBody(answer.toString())
    }

    private fun obj(vararg fields: Pair<String, Any?>) = Gson().toJsonTree(fields.toMap()).asJsonObject
    private fun List<JsonObject>.byId(id: Int) = find { it.int("id") == id } ?: throw Refused("找不到 $id")
    private fun JsonObject.int(name: String) = get(name)?.asInt ?: 0
    private fun list(items: Iterable<JsonElement>) = obj("list" to items.toList())

    private fun page(items: List<JsonObject>, page: String, labels: String) =
        list(items.drop((page.toInt() - 1) * 10).take(10).map { it.deepCopy().apply { addProperty("stateLabel", labels.split(" ")[int("state")]) } })

    private fun upload(request: RecordedRequest): String {
        val boundary = request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!
        uploads += MultipartReader(request.body, boundary).nextPart()!!.body.readByteArray()
        return "${url}files/${uploads.size - 1}"
    }

    private fun appPay(orderId: Int): JsonObject {
        val order = orders.find { o -> o["orderItemList"].asJsonArray.any { it.asJsonObject.int("orderId") == orderId } }
        if (order?.int("state") != 0) throw Refused("订单无需支付")
        return obj("appId" to "wx_firefly", "partnerId" to "1900000109", "prepayId" to "prepay_$orderId", "packageValue" to "Sign=WXPay",
            "nonceStr" to "n$orderId", "timeStamp" to "${System.currentTimeMillis() / 1000}", "sign" to "sign_$orderId")
    }

    private fun comment(body: JsonObject) {
        val order = orders.byId(body.int("orderId"))
        if (order.int("state") != 3 || order.int("orderCommentId") != 0) throw Refused("订单无法评价")
        body.addProperty("id", comments.size + 1)
        body.addProperty("createTimeLabel", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
        comments += body
        order.addProperty("orderCommentId", comments.size)
    }

    private fun move(id: Int, from: IntRange, to: Int) = work.byId(id).also {
        if (it.int("state") !in from) throw Refused("工单状态已变化")
        it.addProperty("state", to)
    }

    /** Sets an extra service's amount; what its work order has due changes by the difference. */
    private fun updateExtra(extra: JsonObject, money: Int) {
        val order = work.byId(extra.int("orderId"))
        order.addProperty("waitPayMoney", order.int("waitPayMoney") + money - extra.int("moneyLabel"))
        extra.addProperty("moneyLabel", "$money")
    }

    private fun scanPay(order: JsonObject): JsonObject {
        if (order.int("waitPayMoney") == 0) throw Refused("没有待支付的费用")
        scanPays += obj("id" to scanPays.size + 1, "orderId" to order.int("id"), "state" to 0)
        return obj("id" to scanPays.size, "codeUrl" to "${url}scan_pay/code/${scanPays.size}")
    }

    /** QWeather's city lookup (by name) and current weather (by city id), from the seed's weather. */
    private fun weather(path: String, location: String): JsonObject {
        // QWeather's API needs a key and matches city names loosely; this answers keyless requests
        // and matches only an exact seeded name or id.
        val city = seed["weather"].asJsonObject.entrySet().find { (name, it) -> location in listOf(name, it.asJsonObject["id"].asString) }
            ?: return obj("code" to "404")
        val now = city.value.asJsonObject
        return if (path.startsWith("geo/")) obj("code" to "200", "location" to listOf(obj("id" to now["id"], "name" to city.key)))
        else obj("code" to "200", "now" to now)
    }
}
