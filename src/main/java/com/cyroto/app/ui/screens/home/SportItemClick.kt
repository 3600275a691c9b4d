package com.cyroto.app.ui.screens.home

import com.cyroto.app.data.model.SportItem

/** Sport item click handler. */
object SportItemClick : (SportItem) -> Unit {
    /**
     * Ignores the clicked item, so tapping a sport item has no effect.
     */
    override fun invoke(item: SportItem) {}
}
