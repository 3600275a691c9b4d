// Stand-in for the app's API server (see ApiStub.kt): the team endpoints, over the tree seeded in
// seed/teams.json; each stand-in keeps the team of each of its users (none at first).
package com.cyroto.stubs

import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/** A team as user_team_list.php gives it (TeamNode on the app side). */
private data class Team(
    val id: Int, val pid: Int, val name: String, val status: String, val weigh: Int,
    val createtime: Long, val updatetime: Long, val children: List<Team>?
) {
    fun bare() = copy(children = emptyList())
}

private class TeamStore(seed: File) {
    val tree: List<Team> = com.google.gson.Gson().fromJson(seed.readText(), object : TypeToken<List<Team>>() {}.type)
    val byId: Map<Int, Team> = HashMap<Int, Team>().also { map ->
        fun walk(nodes: List<Team>?): Unit = nodes.orEmpty().forEach { map[it.id] = it; walk(it.children) }
        walk(tree)
    }
    val userTeam = ConcurrentHashMap<Int, Int>()

    /** Teams of this status only (all when blank); a dropped team drops its subtree. */
    fun filter(nodes: List<Team>?, status: String): List<Team> =
        nodes.orEmpty().filter { status.isEmpty() || it.status == status }.map { it.copy(children = filter(it.children, status)) }

    /** From the root down to the team. */
    fun path(id: Int): List<Team> = generateSequence(byId[id]) { byId[it.pid] }.toList().reversed()
}

private val stores = WeakHashMap<ApiStub, TeamStore>()
private val ApiStub.teams: TeamStore get() = synchronized(stores) { stores.getOrPut(this) { TeamStore(File(seedDir, "teams.json")) } }

/** The caller's id, or the refusal: no or bad token (401), or another user's user_id (403). */
private fun ApiStub.caller(c: Call, needUserId: Boolean): Pair<Int?, Reply?> {
    val user = c.user ?: return null to fail(401, "请先登录")
    val asked = c.str("user_id")
    if ((needUserId || asked.isNotEmpty()) && asked != user.id.toString()) return null to fail(403, "无权操作其他用户的辖区")
    return user.id to null
}

fun ApiStub.teamRoutes() {
    route("user_team_list.php") { c ->
        caller(c, false).second?.let { return@route it }
        // Only the tree form (tree=1) is answered, the one the app asks for.
        ok("获取成功", mapOf("list" to teams.filter(teams.tree, c.str("status"))))
    }
    route("get_team.php") { c ->
        val (userId, refused) = caller(c, true)
        refused?.let { return@route it }
        val teamId = teams.userTeam[userId] ?: 0
        val path = teams.path(teamId).map { it.bare() }
        val team = teams.byId[teamId]
        val relation = mapOf(
            "parent" to team?.let { teams.byId[it.pid]?.bare() },
            "path" to path,
            "children" to team?.children.orEmpty().map { it.bare() },
            "tree" to team?.copy(children = teams.filter(team.children, ""))
        )
        ok("获取成功", mapOf("team_chain" to path, "user_id" to userId, "team_id" to teamId, "team" to team?.bare(), "relation" to relation))
    }
    route("set_user_team.php") { c ->
        val (userId, refused) = caller(c, true)
        refused?.let { return@route it }
        val teamId = c.str("team_id").toIntOrNull()
        if (teamId == null || teamId !in teams.byId) return@route fail(400, "辖区不存在")
        teams.userTeam[userId!!] = teamId
        ok("辖区设置成功", mapOf("user_id" to userId, "team_id" to teamId))
    }
}
