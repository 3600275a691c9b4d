package com.cyroto.app.ui.screens.profile

// Text-change handler for the team selector; intentionally does nothing
internal val TeamSelectorSectionCallback: (String) -> Unit = {}
