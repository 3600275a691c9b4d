package com.cyroto.app.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.isRoot
import com.cyroto.app.support.AppDriver
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.stubs.ApiStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The README's start command: runs the app under Robolectric outside the test run (the name does
 * not end in Test, so surefire leaves it alone). Splash → privacy dialog accepted → MainActivity;
 * prints the screen's text and, with -Drobolectric.graphicsMode=NATIVE, saves a screenshot. The API
 * stand-in of stubs/ is started in-process unless -Dcyroto.api.origin points elsewhere.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val rule = AppDriver.appRule()

    @Test
    fun start() {
        if (System.getProperty(NetworkUtils.ORIGIN_PROPERTY) == null) {
            val stub = ApiStub().start()
            System.setProperty(NetworkUtils.ORIGIN_PROPERTY, stub.origin)
            println("API stand-in (stubs/) at ${stub.origin}")
        }
        val main = AppDriver.startApp(rule) ?: error("the splash did not open MainActivity")
        AppDriver.waitForText(rule, "今日健康分")
        println("==== screen text ====")
        AppDriver.screenText(rule).forEach(::println)
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val root = rule.onAllNodes(isRoot()).fetchSemanticsNodes().first().root as ViewRootForTest
            val view = root.view.rootView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            rule.runOnUiThread { view.draw(Canvas(bitmap)) }
            val file = File(System.getProperty("start.screenshot", "target/start-screen.png")).absoluteFile
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.path}")
        }
        main.close()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
