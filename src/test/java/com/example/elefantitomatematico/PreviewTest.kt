/*
 * Renders SplashPreview and SettingsPreview in a bare ComponentActivity under Robolectric and
 * checks that each shows its key texts. The empty compose rule owns no activity, so it finds
 * whatever content show() sets.
 */
package com.example.elefantitomatematico

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The design previews render. */
@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun show(preview: @Composable () -> Unit) {
        // setup() drives the activity through create, start and resume before setContent puts the
        // preview in place.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = preview)
    }

    @Test
    fun splashPreview() {
        show { SplashPreview() }
        rule.onNodeWithText("Visita").assertExists()
        rule.onNodeWithText("Jugar").assertExists()
    }

    @Test
    fun settingsPreviewAtLevelOneAndTenSeconds() {
        show { SettingsPreview() }
        rule.onNodeWithText("Nivel 1").assertExists()
        rule.onNodeWithText("10 segundos").assertExists()
    }
}
