/*
 * Shared singleton click action that does nothing when invoked.
 */
package com.cyroto.app.ui.screens.profile

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
