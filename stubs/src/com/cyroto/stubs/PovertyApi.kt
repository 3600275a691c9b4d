// Stand-in for the app's API server (see ApiStub.kt): the poverty endpoints. Each user's
// applications are kept in memory; a new one waits for review (待审核).
package com.cyroto.stubs

import java.util.WeakHashMap

class PovertyStore {
    /** An application in the JSON form the app reads (PovertyApplication); userId is not sent. */
    data class Application(
        @Transient val userId: Int,
        val id: Int,
        val name: String,
        val mobile: String,
        val address: String,
        val reason: String,
        var status: String,
        val createtime: Long
    )

    val applications = mutableListOf<Application>()

    @Synchronized
    fun add(userId: Int, name: String, mobile: String, address: String, reason: String): Application {
        val id = (applications.maxOfOrNull { it.id } ?: 0) + 1
        return Application(userId, id, name, mobile, address, reason, "待审核", System.currentTimeMillis() / 1000)
            .also { applications += it }
    }

    /** The user's own applications, newest first. */
    @Synchronized
    fun of(userId: Int): List<Application> = applications.filter { it.userId == userId }
        .sortedWith(compareByDescending<Application> { it.createtime }.thenByDescending { it.id })
}

private val stores = WeakHashMap<ApiStub, PovertyStore>()

val ApiStub.poverty: PovertyStore get() = synchronized(stores) { stores.getOrPut(this) { PovertyStore() } }

fun ApiStub.povertyRoutes() {
    route("poverty.php") { c ->
        val user = c.user ?: return@route fail(401, "请先登录")
        val fields = listOf("name" to "申请人姓名", "mobile" to "手机号码", "address" to "家庭住址", "reason" to "申请原因")
            .map { (key, label) -> Triple(key, label, c.str(key).trim()) }
        fields.firstOrNull { it.third.isEmpty() }?.let { return@route fail(400, "请填写${it.second}") }
        val (name, mobile, address, reason) = fields.map { it.third }
        ok("提交成功，请等待审核", poverty.add(user.id, name, mobile, address, reason))
    }
    route("poverty_list.php") { c ->
        val user = c.user ?: return@route fail(401, "请先登录")
        ok("获取成功", mapOf("list" to poverty.of(user.id)))
    }
}
