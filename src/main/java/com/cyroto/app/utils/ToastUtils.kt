/*
 * Shows short Toast messages; the success and error variants currently show the same kind of
 * Toast.
 */
package com.cyroto.app.utils

import android.content.Context
import android.widget.Toast

/**
 * 成功与错误提示，都用短 Toast。
 */
object ToastUtils {
    fun showSuccessToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showErrorToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
