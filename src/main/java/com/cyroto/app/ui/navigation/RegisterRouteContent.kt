/*
 * Builds RegisterScreen, prefilling its fields from the back-stack entry's username, password,
 * confirmPassword and agreeToTerms arguments and wiring each callback to an action object.
 */
package com.cyroto.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyroto.app.ui.screens.auth.RegisterScreen

class RegisterRouteContent(
    private val navController: NavHostController,
    private val navigationManager: NavigationManager
) {
    @Composable
    fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // getString returns null for an absent key, so missing text arguments start as empty
        // strings.
        val username = backStackEntry.arguments?.getString("username") ?: ""
        val password = backStackEntry.arguments?.getString("password") ?: ""
        val confirmPassword = backStackEntry.arguments?.getString("confirmPassword") ?: ""
        // getBoolean yields false for an absent key, so the default only matters when arguments is
        // null.
        val agreeToTerms = backStackEntry.arguments?.getBoolean("agreeToTerms") ?: false
        // One terms action type serves both links; its flag is true for privacy policy and false
        // for user agreement.
        RegisterScreen(
            onBackClick = RegisterBackAction(navController),
            onBackToLogin = RegisterNavigateToLoginAction(navigationManager),
            onNavigateToPrivacyPolicy = RegisterNavigateToTermsAction(navigationManager, true),
            onNavigateToUserAgreement = RegisterNavigateToTermsAction(navigationManager, false),
            onRegisterSuccess = RegisterSuccessAction(navController),
            initialUsername = username,
            initialPassword = password,
            initialConfirmPassword = confirmPassword,
            initialAgreeToTerms = agreeToTerms
        )
    }
}
