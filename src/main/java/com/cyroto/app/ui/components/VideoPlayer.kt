package com.cyroto.app.ui.components

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.cyroto.app.utils.ToastUtils

/**
 * 全屏视频播放：系统 VideoView 加播放控制条，右上角关闭。
 */
@Composable
fun VideoPlayer(uri: Uri, onClose: () -> Unit) {
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    setMediaController(MediaController(context).also { it.setAnchorView(this) })
                    // 无法播放时提示，不弹系统对话框
                    setOnErrorListener { _, _, _ -> ToastUtils.showErrorToast(context, "视频无法播放"); true }
                    setVideoURI(uri)
                    start()
                }
            },
            modifier = Modifier.fillMaxWidth().align(Alignment.Center),
            onRelease = { it.stopPlayback() }
        )
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp), content = ComposableSingletonsVideoPlayer.closeIcon)
    }
}
