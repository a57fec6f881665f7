/*
 * Drives the app through its Compose screens under Robolectric. Each test starts at MainActivity,
 * taps through the settings into a game, then checks screen text, the barrel count, the view
 * model's elephant state and the state of the shadowed MediaPlayers. Sounds are registered before
 * the first tap so that MediaPlayer.create returns players, and a create listener collects each
 * one. The helpers read the shown problem, solve it and type its digits, so the tests never depend
 * on the random operands. The compose main clock drives the countdown and the main looper drives
 * the elephant's delayed landing.
 */
package com.example.elefantitomatematico

import android.media.MediaPlayer
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Settings, game, win and reset, played through the screens from MainActivity's start. */
@RunWith(RobolectricTestRunner::class)
class GameTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Holds every MediaPlayer created after registerSounds, in creation order, so that player()
     * can pick the newest one for a sound.
     */
    private val players = mutableListOf<MediaPlayer>()

    private fun registerSounds() {
        // Robolectric's MediaPlayer loads a sound only once the host is told its media info.
        for (sound in listOf(R.raw.acierto, R.raw.error, R.raw.el_changuito_matematico)) {
            // The resource URI has the form the player loads a raw sound from, built from the
            // activity's package name and the resource id.
            val source = DataSource.toDataSource("android.resource://${rule.activity.packageName}/$sound")
            // Registers each sound with a 60-second duration and no preparation delay, so a
            // created player reaches PREPARED at once.
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        // Must be set before the game screen opens; otherwise its players would not be recorded.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    /**
     * Takes the newest player for the resource, so a player created again for the same sound is
     * the one checked; it throws NoSuchElementException if none was created.
     */
    private fun player(id: Int) = players.last { shadowOf(it).sourceResId == id }

    private fun sound(id: Int) = shadowOf(player(id))

    /**
     * Returns the activity-scoped GameViewModel, or creates it on the first request.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[GameViewModel::class.java]

    private fun tap(text: String) {
        // onNode needs exactly one match, and hasClickAction tells a button apart from plain text
        // with the same words.
        rule.onNode(hasText(text) and hasClickAction()).performClick()
        // Lets recomposition and side effects settle before the next query or assertion.
        rule.waitForIdle()
    }

    /**
     * Reads the first Text of the single node containing "= ?", for example "7 + 5 = ?".
     */
    private fun problem() =
        rule.onNode(hasText("= ?", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text].first().text

    private fun barrels() = rule.onAllNodesWithContentDescription("Barril").fetchSemanticsNodes().size

    private fun answerRight() {
        // For example, "12 × 3 = ?" splits into "12", "×", "3" and gives 36; the else branch
        // handles ÷ with integer division.
        val (a, operator, b) = problem().removeSuffix(" = ?").split(" ")
        val answer = when (operator) {
            "+" -> a.toInt() + b.toInt()
            "-" -> a.toInt() - b.toInt()
            "×" -> a.toInt() * b.toInt()
            else -> a.toInt() / b.toInt()
        }
        // Types the answer one digit at a time, so 36 becomes the taps "3", "6", then Enter.
        answer.toString().forEach { tap("$it") }
        tap("Enter")
    }

    /**
     * registerSounds must come before the taps that open the game, because the game screen creates
     * the players.
     */
    private fun startGame(level: String? = null, seconds: Int? = null) {
        registerSounds()
        tap("Jugar")
        // Opens the level choice through its "Nivel 2" control, then picks the given level;
        // seconds are chosen the same way through "10 segundos".
        level?.let { tap("Nivel 2"); tap(it) }
        seconds?.let { tap("10 segundos"); tap("$it Segundos") }
        tap("Empezar a Jugar")
    }

    // The two choice tests register no sound, so every MediaPlayer.create returns null, as when a
    // sound can't be loaded: the game must start all the same.
    @Test
    fun chooseTheLevel() {
        tap("Jugar")
        tap("Nivel 2")
        tap("Nivel 4")
        rule.onNodeWithText("Nivel 4").assertExists()
        tap("Empezar a Jugar")
        // Level 4 asks only divisions, so the problem must contain " ÷ ".
        assertTrue(problem(), problem().contains(" ÷ "))
    }

    @Test
    fun chooseTheSeconds() {
        tap("Jugar")
        tap("10 segundos")
        tap("7 Segundos")
        // The chosen "7 Segundos" option shows back in lower case, and the countdown starts from
        // 7.
        rule.onNodeWithText("7 segundos").assertExists()
        tap("Empezar a Jugar")
        rule.onNodeWithText("Tiempo: 7").assertExists()
    }

    @Test
    fun startAGame() {
        startGame()
        // "..." is what the empty answer shows.
        for (text in listOf("Elefantito Matemático", "Tiempo: 10", "...", "🔄 Reiniciar Juego")) {
            rule.onNodeWithText(text).assertExists()
        }
        for (key in listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "←", "🔊", "Enter")) {
            rule.onNode(hasText(key) and hasClickAction()).assertExists()
        }
        assertTrue(problem(), Regex("\\d+ [+\\-×] \\d+ = \\?").matches(problem()))
        rule.onNodeWithContentDescription("Elefante").assertExists()
        // The background music plays as soon as the game starts and loops.
        assertEquals(State.STARTED, sound(R.raw.el_changuito_matematico).state)
        assertTrue(player(R.raw.el_changuito_matematico).isLooping)
    }

    @Test
    fun typeAnAnswerOfAtMostFourDigits() {
        startGame()
        // The fifth digit is ignored, so the answer keeps at most four digits.
        listOf("1", "2", "3", "4", "5").forEach { tap(it) }
        rule.onNodeWithText("1234").assertExists()
        tap("←")
        rule.onNodeWithText("123").assertExists()
        // Three more deletes empty the answer, which shows "..." again.
        repeat(3) { tap("←") }
        rule.onNodeWithText("...").assertExists()
    }

    @Test
    fun checkTheAnswer() {
        // Level 5 asks only two-digit sums, so an empty answer is wrong and no barrel is added.
        startGame(level = "Nivel 5")
        tap("Enter")
        assertEquals(State.STARTED, sound(R.raw.error).state)
        assertEquals(0, barrels())

        val asked = problem()
        answerRight()
        assertEquals(State.STARTED, sound(R.raw.acierto).state)
        assertEquals(1, barrels())
        // A right answer adds a barrel, draws a new problem and clears the input.
        assertNotEquals(asked, problem())
        rule.onNodeWithText("...").assertExists()
        assertEquals("aire", viewModel.elephantState)
        // The elephant stays "aire" for 399 ms on the main looper and lands on "piso" exactly at
        // 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399))
        assertEquals("aire", viewModel.elephantState)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals("piso", viewModel.elephantState)

        // A level-5 sum is at least 20, so "0" is wrong, and the single barrel is lost.
        tap("0")
        tap("Enter")
        assertEquals(0, barrels())
    }

    @Test
    fun countdownTimesOut() {
        startGame(level = "Nivel 5", seconds = 5)
        answerRight()
        // The right answer gives one barrel and restarts the 5-second count.
        rule.onNodeWithText("Tiempo: 5").assertExists()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Tiempo: 4").assertExists()
        val asked = problem()
        // Before the time is up, the error sound is only prepared.
        assertEquals(State.PREPARED, sound(R.raw.error).state)
        // Four more seconds reach zero: the error sound plays, the barrel is lost, a new problem
        // is drawn and the count restarts at 5.
        rule.mainClock.advanceTimeBy(4_000)
        assertEquals(State.STARTED, sound(R.raw.error).state)
        assertEquals(0, barrels())
        assertNotEquals(asked, problem())
        rule.onNodeWithText("Tiempo: 5").assertExists()
    }

    @Test
    fun muteMusic() {
        startGame()
        // The speaker key pauses the music and turns into 🔇; tapping 🔇 resumes the music.
        tap("🔊")
        rule.onNode(hasText("🔇") and hasClickAction()).assertExists()
        assertEquals(State.PAUSED, sound(R.raw.el_changuito_matematico).state)
        tap("🔇")
        rule.onNode(hasText("🔊") and hasClickAction()).assertExists()
        assertEquals(State.STARTED, sound(R.raw.el_changuito_matematico).state)
    }

    @Test
    fun tenthBarrelWins() {
        startGame()
        // Ten right answers fill the shelf and open the congratulations dialog.
        repeat(10) { answerRight() }
        rule.onNodeWithText("¡Felicidades!").assertExists()
        rule.onNodeWithText("¡Has llenado la repisa!").assertExists()
        // The music player is kept here so that the check after "Jugar de Nuevo" targets this
        // player, even if a newer one is created later.
        val music = sound(R.raw.el_changuito_matematico)

        // No timeout fires behind the dialog.
        rule.mainClock.advanceTimeBy(12_000)
        assertEquals(State.PREPARED, sound(R.raw.error).state)
        assertEquals(10, barrels())

        tap("Jugar de Nuevo")
        // Playing again stops the music, returns to the settings, and the next game starts with no
        // barrels.
        assertNotEquals(State.STARTED, music.state)
        rule.onNodeWithText("Configuración").assertExists()
        tap("Empezar a Jugar")
        assertEquals(0, barrels())
    }

    @Test
    fun resetReturnsToTheSettings() {
        startGame()
        val music = sound(R.raw.el_changuito_matematico)
        tap("🔄 Reiniciar Juego")
        // Resetting stops the running music before showing the settings.
        assertNotEquals(State.STARTED, music.state)
        rule.onNodeWithText("Configuración").assertExists()
    }
}
