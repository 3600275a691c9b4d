/*
 * Tests pure helpers with no shared state. It flattens a team tree into indented options and looks
 * options up by id. It parses Gson trees leniently into TeamNode and gives chain items their
 * levels. It also reads code and message from API bodies, with fallbacks. Each test builds its
 * input inline and compares it with literal expected values.
 */
package com.cyroto.app.profile

import com.cyroto.app.data.model.TeamChainNode
import com.cyroto.app.data.model.TeamNode
import com.cyroto.app.data.model.TeamTreeOption
import com.cyroto.app.data.model.flattenTeamTree
import com.cyroto.app.data.model.toTeamNodeOrNull
import com.cyroto.app.ui.screens.profile.buildTeamChainDisplayItems
import com.cyroto.app.ui.screens.profile.findTeamOptionById
import com.cyroto.app.ui.screens.profile.parseApiCodeAndMessage
import com.cyroto.app.ui.screens.profile.parseApiErrorMessage
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Team tree, chain and API-body rules of the 我的辖区 screen (org.json needs Robolectric). */
@RunWith(RobolectricTestRunner::class)
class TeamRulesTest {
    /**
     * Only id, name and children vary; every other TeamNode field is fixed, so equality checks
     * depend only on structure and names.
     */
    private fun node(id: Int, name: String, vararg children: TeamNode) =
        TeamNode(id, 0, name, "normal", 0, 0L, 0L, children.toList())

    @Test
    fun flattenIsPreOrderWithLevelsAndDisplayNames() {
        // The tree is A(B(" ")), C, so a pre-order walk gives ids 1, 2, 3, 4 at levels 0, 1, 2, 0.
        val options = flattenTeamTree(listOf(node(1, "A", node(2, "B", node(3, " "))), node(4, "C")))
        assertEquals(listOf(1 to 0, 2 to 1, 3 to 2, 4 to 0), options.map { it.id to it.level })
        // Each level below the root adds four spaces before the "└─ " marker. The blank name " "
        // is shown as the placeholder name.
        assertEquals(listOf("A", "    └─ B", "        └─ 未命名辖区", "C"), options.map { it.displayName() })
        assertTrue(flattenTeamTree(emptyList()).isEmpty())
        // Ids of zero or below never match, so the initial currentTeamId selects nothing.
        assertEquals(options[1], findTeamOptionById(options, 2))
        assertNull(findTeamOptionById(listOf(TeamTreeOption(0, "Z", 0)), 0))
        // An id that no option has also gives null.
        assertNull(findTeamOptionById(options, 9))
    }

    @Test
    fun toTeamNodeOrNullReadsLeniently() {
        // The id is a string, pid is null, weigh is not a number, and the children array holds the
        // number 5 and a null next to one object.
        val json = """{"id":"7","pid":null,"name":"X","weigh":"bad","children":[{"id":8,"name":"Y"},5,null]}"""
        val parsed = JsonParser.parseString(json).toTeamNodeOrNull()!!
        // The string id is read as 7, the null and bad numbers become 0, and the missing status
        // becomes "". Only the object child is kept.
        assertEquals(TeamNode(7, 0, "X", "", 0, 0L, 0L, listOf(TeamNode(8, 0, "Y", "", 0, 0L, 0L))), parsed)
        // A children value that is not an array gives an empty list, not a null node.
        assertTrue(JsonParser.parseString("""{"children":"x"}""").toTeamNodeOrNull()!!.children.isEmpty())
        // A root that is not an object, or a null receiver, gives null.
        assertNull(JsonParser.parseString("[1]").toTeamNodeOrNull())
        assertNull((null as JsonElement?).toTeamNodeOrNull())
    }

    @Test
    fun chainLevelsFollowParentsElseIndex() {
        // Node 2's parent 1 is at level 0, so node 2 gets level 1. Node 5's parent 9 is not in the
        // list, so it falls back to its index, 2. Node 6's parent is node 2, so it gets 1 + 1 = 2.
        val items = buildTeamChainDisplayItems(
            listOf(TeamChainNode(1, 0, "省"), TeamChainNode(2, 1, ""), TeamChainNode(5, 9, "村"), TeamChainNode(6, 2, "组"))
        )
        assertEquals(listOf(0, 1, 2, 2), items.map { it.level })
        assertEquals("未命名辖区", items[1].name)
        assertTrue(buildTeamChainDisplayItems(emptyList()).isEmpty())
    }

    @Test
    fun apiBodiesFallBack() {
        // When the body has both code and message, both are taken from it.
        assertEquals(500 to "失败", """{"code":500,"message":"失败"}""".parseApiCodeAndMessage("ok"))
        // An empty message, a missing code or a body that is not JSON falls back to 200 and the
        // given text.
        assertEquals(200 to "ok", """{"message":""}""".parseApiCodeAndMessage("ok"))
        assertEquals(200 to "ok", "not json".parseApiCodeAndMessage("ok"))
        // The message field wins. An empty object or a blank body gives the fallback, while text
        // that is not JSON is returned as it stands.
        assertEquals("坏", """{"message":"坏"}""".parseApiErrorMessage("fb"))
        assertEquals("fb", "{}".parseApiErrorMessage("fb"))
        assertEquals("plain text", "plain text".parseApiErrorMessage("fb"))
        assertEquals("fb", " ".parseApiErrorMessage("fb"))
    }
}
