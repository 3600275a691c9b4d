package com.cyroto.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * 注册页返回：弹出一层。
 */
class RegisterBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

/**
 * “已有账号？去登录”：回到登录页。
 */
class RegisterNavigateToLoginAction(private val navigationManager: NavigationManager) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateBackToLogin()
    }
}

/**
 * 打开隐私政策或用户协议前，先把表单的四个值写进注册路由，返回时表单保持原样。
 */
class RegisterNavigateToTermsAction(
    private val navigationManager: NavigationManager,
    private val privacyPolicy: Boolean
) : (String, String, String, Boolean) -> Unit {
    override fun invoke(username: String, password: String, confirmPassword: String, agreeToTerms: Boolean) {
        navigationManager.navigateToRegister(username, password, confirmPassword, agreeToTerms)
        if (privacyPolicy) navigationManager.navigateToPrivacyPolicy() else navigationManager.navigateToUserAgreement()
    }
}

/**
 * 注册成功：已登录，进入“我的”页，注册和登录页出栈。
 */
class RegisterSuccessAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("profile_main") {
            popUpTo("main") { inclusive = false }
        }
    }
}
