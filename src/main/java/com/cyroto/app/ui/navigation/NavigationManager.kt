package com.cyroto.app.ui.navigation

import android.net.Uri
import androidx.navigation.NavHostController

/**
 * 页面跳转集中在这里，路由字符串只在此处和 ShenHuoBaoApp 的 NavHost 中出现。
 */
class NavigationManager(private val navController: NavHostController) {
    companion object {
        const val LOGIN_ROUTE = "mobile_login?returnTo={returnTo}"
        const val REGISTER_ROUTE =
            "register?username={username}&password={password}&confirmPassword={confirmPassword}&agreeToTerms={agreeToTerms}"
    }

    fun navigateToCustomerService() {
        navController.navigate("customer_service_form")
    }

    fun navigateToCustomerMessageList() {
        navController.navigate("customer_message_list")
    }

    fun navigateToPovertyApplicationList() {
        navController.navigate("poverty_application_list")
    }

    fun navigateToHabitWaterSettings() {
        navController.navigate("habit_water_settings")
    }

    fun navigateToHabitSleepSettings() {
        navController.navigate("habit_sleep_settings")
    }

    /**
     * 登录成功后回到 returnTo 指定的路由。
     */
    fun navigateToLogin(returnTo: String) {
        navController.navigate("mobile_login?returnTo=${Uri.encode(returnTo)}")
    }

    /**
     * 打开注册页并带上表单内容；已有的注册页被替换，返回时显示带入的内容。
     */
    fun navigateToRegister(
        username: String = "",
        password: String = "",
        confirmPassword: String = "",
        agreeToTerms: Boolean = false
    ) {
        val args = "username=${Uri.encode(username)}&password=${Uri.encode(password)}" +
            "&confirmPassword=${Uri.encode(confirmPassword)}&agreeToTerms=$agreeToTerms"
        navController.navigate("register?$args") {
            popUpTo(REGISTER_ROUTE) { inclusive = true }
        }
    }

    /**
     * 回到栈中的登录页；栈中没有时打开登录，登录后回到我的页面。
     */
    fun navigateBackToLogin() {
        if (!navController.popBackStack(LOGIN_ROUTE, inclusive = false)) navigateToLogin("profile_main")
    }

    fun navigateToPersonalSettings() {
        navController.navigate("personal_settings")
    }

    fun navigateToPrivacyPolicy() {
        navController.navigate("privacy_policy")
    }

    fun navigateToUserAgreement() {
        navController.navigate("user_agreement")
    }
}
