package com.cyroto.app.ui.screens.home

/** Add water action for a single cup preset. */
class AddWaterAction(private val onAddWater: (Int) -> Unit, private val cup: Int) : () -> Unit {
    /**
     * Always passes the cup size fixed at construction, never a runtime amount.
     */
    override fun invoke() {
        onAddWater(cup)
    }
}
