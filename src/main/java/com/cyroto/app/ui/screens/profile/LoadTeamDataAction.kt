/*
 * Callable that runs the wrapped loader function each time it is invoked.
 */
package com.cyroto.app.ui.screens.profile

private class LoadTeamDataAction(
    private val loadTeamData: () -> Unit,
) : () -> Unit {
    override fun invoke() = loadTeamData()
}
