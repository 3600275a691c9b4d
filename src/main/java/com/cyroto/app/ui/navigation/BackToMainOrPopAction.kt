package com.cyroto.app.ui.navigation

import android.util.Log
import androidx.navigation.NavHostController

class BackToMainOrPopAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        // Null when the current entry is the root of the stack.
        val previousRoute = navController.previousBackStackEntry?.destination?.route
        
        Log.i("ShenHuoBaoApp", "previousRoute = $previousRoute")
        
        // Return to main when coming from it, pop back to the contact page, otherwise restart at main
        if (previousRoute != null && previousRoute.contains("main")) {
            navController.navigate("main")
        } else if (previousRoute != null && previousRoute == "contact_us") {
            navController.popBackStack()
        } else {
            // Also taken when the previous route is null.
            navController.navigate("main") {
                popUpTo(0) { inclusive = false }
            }
        }
    }
}
