/*
 * Callable that forwards every call unchanged to the wrapped refresh function.
 */
package com.cyroto.app.ui.screens.profile

private class RefreshAction(
    private val refreshAll: () -> Unit,
) : () -> Unit {
    override fun invoke() = refreshAll()
}
