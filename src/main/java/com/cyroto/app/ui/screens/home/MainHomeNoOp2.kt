/*
 * Callback that does nothing when invoked, for slots needing no action.
 */
package com.cyroto.app.ui.screens.home

/** No-op callback. */
object MainHomeNoOp2 : () -> Unit {
    override fun invoke() {}
}
