/*
 * Callback that does nothing when invoked, for slots needing no action.
 */
package com.cyroto.app.ui.screens.home

/** No-op callback. */
object MainHomeNoOp4 : () -> Unit {
    override fun invoke() {}
}
