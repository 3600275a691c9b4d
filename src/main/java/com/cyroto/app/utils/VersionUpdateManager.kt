/*
 * Asks the version endpoint whether a newer Android build exists, records the outcome in
 * version_update_prefs, and may show an update dialog that opens the download link. checkForUpdate
 * runs on the main thread and sends the current version code through NetworkUtils.get. It parses
 * the JSON into VersionResponse and VersionInfo. It then writes the app_blocked and
 * force_update_active flags before deciding on the dialog or a toast.
 */
package com.cyroto.app.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import com.cyroto.app.utils.constants.ApiConfig
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * version_server.php 返回的版本记录。低于 min_version_code 的版本被停用（app_blocked）。
 */
data class VersionInfo(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("download_url") val downloadUrl: String? = null,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("min_version_code") val minVersionCode: Int = 0,
    @SerializedName("description") val description: String = ""
)

/**
 * Response envelope; only code 200 with non-null data counts as a usable answer.
 */
private data class VersionResponse(val code: Int, val message: String?, val data: VersionInfo?)

/**
 * 版本检查：结果写入 version_update_prefs（app_blocked、force_update_active），有新版本时弹窗。
 * 回调在主线程执行，请求成功或失败都会回调，失败时为 (false, null)。
 */
class VersionUpdateManager(private val context: Context) {
    companion object {
        private const val TAG = "VersionUpdateManager"
        private const val PREFS = "version_update_prefs"
    }

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getCurrentVersionName(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * longVersionCode exists from API 28 onward; older devices fall back to the int versionCode.
     */
    private fun getCurrentVersionCode(): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
    }

    /**
     * manual：用户主动检查，没有新版本或失败时也提示；checkOnly：只记录结果，不弹窗。
     * 自动检查每次启动只弹一次（update_dialog_shown）。
     */
    fun checkForUpdate(
        manual: Boolean,
        checkOnly: Boolean = false,
        onResult: ((Boolean, VersionInfo?) -> Unit)? = null
    ) {
        // The Main dispatcher makes toasts, dialogs and onResult run on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            val current = getCurrentVersionCode()
            val url = "${ApiConfig.Version.CHECK_UPDATE}?platform=android&version_code=$current"
            // A successful response that can't be parsed or lacks code 200 also yields null, with
            // no toast even on a manual check.
            val info = when (val result = NetworkUtils.get(url)) {
                is NetworkResult.Success -> NetworkUtils.parseJson(result.data, VersionResponse::class.java)
                    ?.takeIf { it.code == 200 }?.data
                is NetworkResult.Error -> {
                    if (manual) ToastUtils.showErrorToast(context, "检查更新失败：${result.parseApiErrorMessage()}")
                    null
                }
                is NetworkResult.Exception -> {
                    Log.w(TAG, "version check failed", result.exception)
                    if (manual) ToastUtils.showErrorToast(context, "检查更新失败：${result.exception.message ?: "网络异常"}")
                    null
                }
            }
            if (info == null) {
                onResult?.invoke(false, null)
                return@launch
            }
            // Example: installed version 5, server version 7, minimum 6 and force false give an
            // available update, app_blocked true and force_update_active false.
            val updateAvailable = info.versionCode > current
            prefs.edit()
                .putBoolean("app_blocked", current < info.minVersionCode)
                .putBoolean("force_update_active", updateAvailable && info.forceUpdate)
                .apply()
            if (!checkOnly) {
                // Manual checks always show the dialog for a newer version; automatic checks show
                // it only while update_dialog_shown is unset, and the flag is set before the
                // dialog appears.
                if (updateAvailable && (manual || !prefs.getBoolean("update_dialog_shown", false))) {
                    prefs.edit().putBoolean("update_dialog_shown", true).apply()
                    showUpdateDialog(info)
                } else if (manual && !updateAvailable) {
                    ToastUtils.showSuccessToast(context, "当前已是最新版本")
                }
            }
            onResult?.invoke(updateAvailable, info)
        }
    }

    private fun showUpdateDialog(info: VersionInfo) {
        val builder = AlertDialog.Builder(context)
            .setTitle("发现新版本 ${info.versionName}")
            .setMessage(info.description.ifBlank { "建议更新到最新版本" })
            .setCancelable(!info.forceUpdate)
            .setPositiveButton("立即更新") { _, _ -> openDownload(info) }
        // A forced update gets no dismiss button and, as set above, can't be cancelled.
        if (!info.forceUpdate) builder.setNegativeButton("稍后再说", null)
        // The button's listener is replaced after show() because getButton returns the button only
        // once the dialog exists.
        val dialog = builder.show()
        // 强制更新：点“立即更新”后弹窗不关闭
        if (info.forceUpdate) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { openDownload(info) }
    }

    private fun openDownload(info: VersionInfo) {
        // A null or blank download_url falls back to DOWNLOAD_BASE, and the origin override from
        // resolveUrl applies to this link too.
        val url = info.downloadUrl?.takeIf { it.isNotBlank() } ?: ApiConfig.Version.DOWNLOAD_BASE
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(NetworkUtils.resolveUrl(url))))
    }
}
