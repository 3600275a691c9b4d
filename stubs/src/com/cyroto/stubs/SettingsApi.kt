// Stand-in for the app's API server (see ApiStub.kt): the settings endpoints (log out, nickname and
// mobile changes, account deletion), the version record of seed/version.json (read again on every
// call, so a run or a test can change it) and the two policy pages of seed/ served by file name.
package com.cyroto.stubs

import com.google.gson.JsonParser
import java.io.File

fun ApiStub.settingsRoutes() {
    route("logout.php") { c ->
        c.exchange.requestHeaders.getFirst("token")?.let { sessions.remove(it) }
        ok("已退出登录", null)
    }
    route("update_user.php") { c ->
        val user = c.user ?: return@route fail(401, "请先登录")
        if (c.str("user_id") != user.id.toString()) return@route fail(403, "无权修改该账号")
        val value = c.str("value").trim()
        when (c.str("action")) {
            "update_nickname" -> when {
                value.isEmpty() -> fail(400, "昵称不能为空")
                else -> ok("修改成功", userInfo(user.apply { nickname = value }))
            }
            "update_mobile" -> when {
                !value.matches(Regex("1\\d{10}")) -> fail(400, "手机号格式不正确")
                !takeSmsCode(value, c.str("event"), c.str("smsCode")) -> fail(400, "验证码错误")
                users.values.any { it.mobile == value && it.id != user.id } -> fail(400, "该手机号已被使用")
                else -> ok("修改成功", userInfo(user.apply { mobile = value }))
            }
            else -> fail(400, "未知操作")
        }
    }
    route("delete_account.php") { c ->
        val user = c.user ?: return@route fail(401, "请先登录")
        if (c.str("user_id") != user.id.toString()) return@route fail(403, "无权注销该账号")
        users.remove(user.id)
        sessions.values.removeIf { it == user.id }
        ok("账号已注销", null)
    }
    route("version_server.php") {
        ok("获取成功", JsonParser.parseString(File(seedDir, "version.json").readText()))
    }
    listOf("cyroto-PrivacyPolicy.html", "cyroto-UserAgreement.html").forEach { name ->
        route(name) { Reply(200, File(seedDir, name).readBytes(), "text/html; charset=utf-8") }
    }
}
