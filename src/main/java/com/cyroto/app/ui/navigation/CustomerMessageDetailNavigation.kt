package com.cyroto.app.ui.navigation

import android.util.Log
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.cyroto.app.data.model.CustomerMessage
import java.net.URLEncoder

class CustomerMessageDetailNavigation(private val navController: NavHostController) : (CustomerMessage) -> Unit {
    override fun invoke(message: CustomerMessage) {
        try {
            val messageJson = Gson().toJson(message)
            // Encoding keeps '/', '?' or '&' in the JSON from breaking the route; spaces become
            // %20, since the route decoder would keep a '+' as it is.
            val encodedJson = URLEncoder.encode(messageJson, "UTF-8").replace("+", "%20")
            navController.navigate("customer_message_detail/$encodedJson")
        } catch (e: Exception) {
            Log.e("ShenHuoBaoApp", "序列化消息数据失败: ${e.message}", e)
        }
    }
}
