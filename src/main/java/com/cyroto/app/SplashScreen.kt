package com.cyroto.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyroto.app.ui.design.DesignTokens

/**
 * 启动页：居中的 logo 和应用名。
 */
@Composable
fun SplashScreen() {
    Column(
        modifier = Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painterResource(R.drawable.logo), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(
            text = stringResource(R.string.app_name),
            color = DesignTokens.Color.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(text = "喝水睡觉，好习惯每天一点", color = DesignTokens.Color.textSecondary)
    }
}
