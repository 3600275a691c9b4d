// Stand-in for the app's API server (see ApiStub.kt): the customer endpoints. Messages and their
// uploaded files (multipart/form-data) are kept in memory; files are served back by
// customer_file.php?name=.
package com.cyroto.stubs

import java.util.WeakHashMap

class CustomerStore {
    /** A message in the JSON form the app reads (CustomerMessage); userId is not sent. */
    data class Message(
        @Transient val userId: Int,
        val id: Int,
        val content: String,
        val contact: String,
        val images: List<String>,
        val videos: List<String>,
        var status: String,
        var reply: String?,
        val createtime: Long
    )

    /** One part of a multipart body; filename is null for a plain field. */
    class Part(val name: String, val filename: String?, val type: String?, val bytes: ByteArray)

    val messages = mutableListOf<Message>()
    val files = HashMap<String, Pair<String, ByteArray>>()

    /** What the support staff would do: answer a message, which marks it replied. */
    @Synchronized
    fun reply(id: Int, text: String) {
        messages.first { it.id == id }.apply { reply = text; status = "已回复" }
    }

    @Synchronized
    fun add(userId: Int, content: String, contact: String, uploads: List<Part>, origin: String): Message {
        fun urls(field: String) = uploads.filter { it.name == field }.map { part ->
            val name = "${files.size + 1}.${part.filename.orEmpty().substringAfterLast('.', "bin")}"
            files[name] = (part.type ?: "application/octet-stream") to part.bytes
            "$origin/api/customer_file.php?name=$name"
        }
        val id = (messages.maxOfOrNull { it.id } ?: 0) + 1
        return Message(userId, id, content, contact, urls("images"), urls("videos"), "待回复", null, System.currentTimeMillis() / 1000)
            .also { messages += it }
    }
}

private val stores = WeakHashMap<ApiStub, CustomerStore>()

val ApiStub.customer: CustomerStore get() = synchronized(stores) { stores.getOrPut(this) { CustomerStore() } }

/** Splits a multipart/form-data body by its boundary (ISO-8859-1 keeps bytes one to one). */
private fun parseMultipart(call: Call): List<CustomerStore.Part> {
    val boundary = call.exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
    if (boundary.isEmpty()) return emptyList()
    return String(call.rawBody, Charsets.ISO_8859_1).split("--$boundary").drop(1).mapNotNull { chunk ->
        val head = chunk.substringBefore("\r\n\r\n")
        fun attr(key: String) = Regex("\\b$key=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        val name = attr("name") ?: return@mapNotNull null
        val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1)
        val body = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        CustomerStore.Part(name, attr("filename"), type, body.toByteArray(Charsets.ISO_8859_1))
    }
}

fun ApiStub.customerRoutes() {
    route("customer_message.php") { c ->
        val user = c.user ?: return@route fail(401, "请先登录")
        val parts = parseMultipart(c)
        fun field(name: String) = parts.firstOrNull { it.name == name && it.filename == null }
            ?.let { String(it.bytes, Charsets.UTF_8).trim() }.orEmpty()
        when {
            field("content").isEmpty() -> fail(400, "请填写问题描述")
            field("contact").isEmpty() -> fail(400, "请填写联系方式")
            else -> ok("提交成功，我们会尽快回复", customer.add(user.id, field("content"), field("contact"), parts.filter { it.filename != null }, origin))
        }
    }
    route("customer_message_list.php") { c ->
        val user = c.user ?: return@route fail(401, "请先登录")
        val mine = synchronized(customer) { customer.messages.filter { it.userId == user.id } }
        ok("获取成功", mapOf("list" to mine.sortedWith(compareByDescending<CustomerStore.Message> { it.createtime }.thenByDescending { it.id })))
    }
    route("customer_file.php") { c ->
        val file = synchronized(customer) { customer.files[c.str("name")] } ?: return@route fail(404, "文件不存在")
        Reply(200, file.second, file.first)
    }
}
