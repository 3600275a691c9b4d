package com.cyroto.app.ui.screens.home

/** Sport item click handler. */
object SportItemClick : (com.cyroto.app.data.model.SportItem) -> Unit {
    /**
     * Ignores the clicked item, so tapping a sport item has no effect.
     */
    override fun invoke(it: com.cyroto.app.data.model.SportItem) {}
}
