// Stand-in for the app's PHP-style JSON API, which is not available here. It answers by the file
// name at the end of the path (register.php, login.php, ...) whatever comes before it, keeps all
// data in memory, and is started by the tests and by start.sh on 127.0.0.1.
package com.cyroto.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/** One request: its query and JSON body, and the user its token belongs to. */
class Call(val exchange: HttpExchange, val stub: ApiStub) {
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery)
    val rawBody: ByteArray = exchange.requestBody.readBytes()
    val body: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(rawBody)).asJsonObject }.getOrElse { JsonObject() }
    }
    val user: User? get() = exchange.requestHeaders.getFirst("token")?.let { stub.sessions[it] }?.let { stub.users[it] }

    fun str(name: String): String =
        body.get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: query[name] ?: ""
}

/** A reply: HTTP status and JSON (or raw bytes with their content type). */
class Reply(val status: Int, val bytes: ByteArray, val type: String = "application/json; charset=utf-8")

data class User(
    val id: Int,
    val username: String,
    var password: String,
    var nickname: String,
    var mobile: String = "",
    var email: String = "",
    var avatar: String? = null
)

class ApiStub(val seedDir: File = File("stubs/seed")) {
    val gson = Gson()
    val users = ConcurrentHashMap<Int, User>()
    val sessions = ConcurrentHashMap<String, Int>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val handlers = HashMap<String, (Call) -> Reply>()
    private var nextUserId = 1
    private var server: HttpServer? = null

    init {
        route("register.php") { c ->
            val username = c.str("username").trim()
            val password = c.str("password")
            when {
                username.length !in 2..50 -> fail(400, "账号长度需在2到50之间")
                password.length !in 6..50 -> fail(400, "密码长度需在6到50之间")
                password != c.str("confirm_password") -> fail(400, "两次密码输入不一致")
                findUser(username) != null -> fail(400, "用户名已存在")
                else -> ok("注册成功", loginData(newUser(username, password)))
            }
        }
        route("login.php") { c ->
            val user = findUser(c.str("account").trim())
            when {
                c.str("account").isBlank() || c.str("password").isEmpty() -> fail(400, "请输入账号和密码")
                user == null || user.password != c.str("password") -> fail(401, "账号或密码错误")
                else -> ok("登录成功", loginData(user))
            }
        }
        route("send_sms.php") { c ->
            val mobile = c.str("mobile")
            val event = c.str("event")
            if (!mobile.matches(Regex("1\\d{10}"))) return@route fail(400, "手机号格式不正确")
            if (event.isBlank()) return@route fail(400, "缺少短信事件")
            val code = "%06d".format(Random.nextInt(1_000_000))
            smsCodes["$mobile/$event"] = code
            println("[stub] SMS code for $mobile ($event): $code")
            ok("验证码已发送", null)
        }
        route("login_mobile.php") { c ->
            val mobile = c.str("mobile")
            if (!takeSmsCode(mobile, "mobilelogin", c.str("captcha"))) return@route fail(400, "验证码错误")
            val user = users.values.firstOrNull { it.mobile == mobile }
                ?: newUser("u$mobile", UUID.randomUUID().toString()).also { it.mobile = mobile }
            ok("登录成功", loginData(user))
        }
        teamRoutes()
        articleRoutes()
        customerRoutes()
        povertyRoutes()
        settingsRoutes()
    }

    fun route(name: String, handler: (Call) -> Reply) {
        handlers[name] = handler
    }

    fun ok(message: String, data: Any?): Reply =
        json(200, mapOf("code" to 200, "message" to message, "data" to data, "timestamp" to System.currentTimeMillis() / 1000))

    fun fail(status: Int, message: String): Reply = json(status, mapOf("code" to status, "message" to message))

    fun json(status: Int, value: Any): Reply = Reply(status, gson.toJson(value).toByteArray())

    fun findUser(username: String): User? = users.values.firstOrNull { it.username == username }

    fun newUser(username: String, password: String): User = synchronized(this) {
        User(nextUserId++, username, password, nickname = username).also { users[it.id] = it }
    }

    fun loginData(user: User): Map<String, Any?> {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user.id
        return mapOf("token" to token, "user_info" to userInfo(user))
    }

    fun userInfo(user: User) = mapOf(
        "id" to user.id, "username" to user.username, "nickname" to user.nickname,
        "mobile" to user.mobile, "email" to user.email, "avatar" to user.avatar
    )

    /** The last code sent to this mobile for this event (what the SMS gateway would deliver). */
    fun smsCode(mobile: String, event: String): String? = smsCodes["$mobile/$event"]

    /** A code is good once: a right code is used up, a wrong one leaves it in place. */
    fun takeSmsCode(mobile: String, event: String, code: String): Boolean =
        code.isNotEmpty() && smsCodes.remove("$mobile/$event", code)

    fun start(port: Int = 0): ApiStub {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { ex -> handle(ex) }
        http.executor = java.util.concurrent.Executors.newFixedThreadPool(4)
        http.start()
        server = http
        return this
    }

    val origin: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun stop() {
        server?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        val name = ex.requestURI.path.substringAfterLast('/')
        val reply = try {
            handlers[name]?.invoke(Call(ex, this)) ?: fail(404, "接口不存在: $name")
        } catch (e: Exception) {
            e.printStackTrace()
            fail(500, "服务器错误: ${e.message}")
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, reply.bytes.size.toLong().takeIf { it > 0 } ?: -1)
        ex.responseBody.use { it.write(reply.bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = ApiStub().start(args.firstOrNull()?.toInt() ?: 8080)
            println("ApiStub listening on ${stub.origin}")
        }
    }
}

fun parseForm(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
        val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
        key to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
    }
