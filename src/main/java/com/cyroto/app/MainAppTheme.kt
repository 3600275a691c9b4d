/*
 * Builds the composable root: MainAppTheme applies ShenHuoBaoTheme, then a full-screen Surface in
 * the theme's background color, then ShenHuoBaoApp.
 */
package com.cyroto.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cyroto.app.ui.design.ShenHuoBaoTheme
import com.cyroto.app.ui.navigation.ShenHuoBaoApp

@Composable
fun MainAppContent() {
    ShenHuoBaoApp()
}

@Composable
fun MainAppSurface() {
    // The background is read inside ShenHuoBaoTheme, so it comes from that theme's color scheme.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        MainAppContent()
    }
}

@Composable
fun MainAppTheme() {
    ShenHuoBaoTheme {
        MainAppSurface()
    }
}
