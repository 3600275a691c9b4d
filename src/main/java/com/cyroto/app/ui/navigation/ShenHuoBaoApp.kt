package com.cyroto.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.cyroto.app.ui.screens.auth.LoginScreen
import com.cyroto.app.ui.screens.customer.CustomerMessageDetailScreen
import com.cyroto.app.ui.screens.habit.HabitSleepSettingsScreen
import com.cyroto.app.ui.screens.habit.HabitWaterSettingsScreen
import com.cyroto.app.ui.screens.home.HomeScreen
import com.cyroto.app.ui.screens.main.SportMainScreen
import com.cyroto.app.ui.screens.poverty.PovertyApplicationListScreen
import com.cyroto.app.ui.screens.profile.MyTeamScreen
import com.cyroto.app.ui.screens.profile.SettingsScreen
import com.cyroto.app.ui.screens.settings.AgreementScreen
import com.cyroto.app.ui.screens.settings.PersonalSettingsScreen
import com.cyroto.app.utils.constants.ApiConfig

/**
 * 应用的导航图，起点为 main（首页第 0 个标签）。
 */
@Composable
fun ShenHuoBaoApp() {
    val navController = rememberNavController()
    val navigationManager = remember(navController) { NavigationManager(navController) }

    NavHost(navController = navController, startDestination = "main") {
        composable("main") { HomeScreen(navController, navigationManager, initialTabIndex = 0) }
        composable("profile_main") { HomeScreen(navController, navigationManager, initialTabIndex = 2) }
        composable("sport_main") { SportMainScreen(navController, navigationManager) }
        composable("habit_water_settings") { HabitWaterSettingsScreen(navController) }
        composable("habit_sleep_settings") { HabitSleepSettingsScreen(navController) }
        composable("my_team") { MyTeamScreen(navController, navigationManager) }
        composable("settings") { SettingsScreen(navController, navigationManager) }
        composable("personal_settings") { PersonalSettingsScreen(navController, navigationManager) }
        composable("privacy_policy") {
            AgreementScreen("隐私政策", ApiConfig.Agreement.PRIVACY_POLICY) { navController.popBackStack() }
        }
        composable("user_agreement") {
            AgreementScreen("用户协议", ApiConfig.Agreement.USER_AGREEMENT) { navController.popBackStack() }
        }
        composable("contact_us") { entry ->
            ContactUsRouteContent(navController, navigationManager).invoke(this, entry)
        }
        composable("customer_service_form") { entry ->
            CustomerServiceFormRouteContent(navController, navigationManager).invoke(this, entry)
        }
        composable("customer_message_list") { entry ->
            CustomerMessageListRouteContent(navController).invoke(this, entry)
        }
        composable("customer_message_detail/{json}") { entry ->
            CustomerMessageDetailScreen(entry.arguments?.getString("json").orEmpty()) { navController.popBackStack() }
        }
        composable("poverty_application_form") { entry ->
            PovertyApplicationFormRouteContent(navController, navigationManager).invoke(this, entry)
        }
        composable("poverty_application_list") { PovertyApplicationListScreen { navController.popBackStack() } }
        composable(
            NavigationManager.LOGIN_ROUTE,
            arguments = listOf(navArgument("returnTo") { type = NavType.StringType; defaultValue = "profile_main" })
        ) { entry ->
            LoginScreen(navController, navigationManager, entry.arguments?.getString("returnTo") ?: "profile_main")
        }
        composable(
            NavigationManager.REGISTER_ROUTE,
            arguments = listOf(
                navArgument("username") { type = NavType.StringType; defaultValue = "" },
                navArgument("password") { type = NavType.StringType; defaultValue = "" },
                navArgument("confirmPassword") { type = NavType.StringType; defaultValue = "" },
                navArgument("agreeToTerms") { type = NavType.BoolType; defaultValue = false }
            )
        ) { entry ->
            RegisterRouteContent(navController, navigationManager).invoke(this, entry)
        }
    }
}
