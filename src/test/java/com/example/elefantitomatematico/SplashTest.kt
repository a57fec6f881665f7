/*
 * Starts MainActivity on its splash screen with Robolectric's native graphics. It checks the app
 * name, the credit lines and the play button, and saves a PNG snapshot of the window. It also
 * checks that the studio link fires a browser view intent and that "Jugar" leads to the settings.
 */
package com.example.elefantitomatematico

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The start, and the start command: writes what the launched app shows to target/screen.png. */
    @Test
    fun start() {
        // The title comes from the app_name string resource, so it follows that string rather than
        // fixed text.
        rule.onNodeWithText(rule.activity.getString(R.string.app_name)).assertExists()
        listOf("Visita", "www.estudio-nube.example", "por Marta Ejemplo", "Jugar").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        // Native graphics mode makes drawing the decor view produce real pixels; the bitmap takes
        // the view's laid-out size.
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; PNG is lossless, so the quality argument
        // of 100 does not change the output.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun studioLinkOpensTheSite() {
        rule.onNodeWithText("www.estudio-nube.example").performClick()
        // Robolectric records started activities instead of launching them, so the link's intent
        // can be read back here.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.estudio-nube.example/", intent.dataString)
    }

    @Test
    fun jugarEntersTheSettings() {
        rule.onNodeWithText("Jugar").performClick()
        rule.onNodeWithText("Configuración").assertExists()
    }
}
