// Stand-in for the app's API server (see ApiStub.kt): the article endpoints, over the articles seeded
// in seed/articles.json, and their cover images from seed/covers/ (served by file name).
package com.cyroto.stubs

import com.google.gson.JsonParser
import java.io.File

fun ApiStub.articleRoutes() {
    route("article_list.php") {
        ok("获取成功", mapOf("list" to JsonParser.parseString(File(seedDir, "articles.json").readText())))
    }
    File(seedDir, "covers").listFiles().orEmpty().forEach { file ->
        route(file.name) { Reply(200, file.readBytes(), "image/png") }
    }
}
