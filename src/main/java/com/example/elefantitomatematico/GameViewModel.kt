/*
 * Keeps the game's state in Compose-observable properties and applies the rules of play. startGame
 * resets the state, and generateProblem picks a generator by difficulty level, then writes the
 * problem text and expected answer into gameState. Keypad digits collect in a private string.
 * checkAnswer compares that string with the answer, adds or removes a barrel, ends the game at ten
 * barrels, and otherwise shows a new problem. Countdown ticks and timeouts arrive from outside
 * through updateTimeLeft and timeOut.
 */
package com.example.elefantitomatematico

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameViewModel : ViewModel() {
    // Configuraciones
    var settings by mutableStateOf(GameSettings())
        private set

    // Estado del juego
    var gameState by mutableStateOf(GameState())
        private set

    var isGameActive by mutableStateOf(false)
        private set

    // Estado de animación
    var elephantState by mutableStateOf("piso")
        private set

    // Estado para controlar si la música está silenciada
    var isMusicMuted by mutableStateOf(false)
        private set

    /**
     * Typed digits; cleared by startGame and by every generateProblem, so input never carries over
     * to the next question.
     */
    private var currentAnswerString by mutableStateOf("")

    fun toggleMusicMute() {
        isMusicMuted = !isMusicMuted
    }

    fun updateDifficulty(newDifficulty: Int) {
        settings = settings.copy(difficulty = newDifficulty)
    }

    fun updateTime(newTime: Int) {
        settings = settings.copy(timePerQuestion = newTime)
    }

    fun startGame() {
        // A fresh GameState starts with zero barrels and both end flags false; only timeLeft is
        // taken from the settings.
        gameState = GameState(timeLeft = settings.timePerQuestion)
        currentAnswerString = ""
        generateProblem()
        isGameActive = true
    }

    fun endGame() {
        isGameActive = false
    }

    fun generateProblem() {
        // Any level outside 1..5 falls back to the level 1 generator.
        val problemData = when (settings.difficulty) {
            1 -> generateLevel1Problem()
            2 -> generateLevel2Problem()
            3 -> generateLevel3Problem()
            4 -> generateLevel4Problem()
            5 -> generateLevel5Problem()
            else -> generateLevel1Problem()
        }
        gameState = gameState.copy(
            problem = "${problemData.num1} ${problemData.operator} ${problemData.num2} = ?",
            answer = problemData.answer
        )
        currentAnswerString = ""
    }

    private fun generateLevel1Problem() : MathProblem {
        // nextInt's upper bound is exclusive, so both operands are 1..9 and sums range from 2 to
        // 18.
        val n1 = Random.nextInt(1, 10)
        val n2 = Random.nextInt(1, 10)
        return MathProblem(
            num1     = n1,
            operator = '+',
            num2     = n2,
            answer   = n1 + n2
        )
    }

    private fun generateLevel2Problem() : MathProblem {
        // A coin flip picks either two-digit addition or subtraction with operands 10..20, or
        // multiplication with factors 2..5.
        return if (Random.nextBoolean()) {
            val n1 = Random.nextInt(10, 21)
            val n2 = Random.nextInt(10, 21)
            if (Random.nextBoolean()) {
                MathProblem(
                    num1     = n1,
                    operator = '+',
                    num2     = n2,
                    answer   = n1 + n2
                )
            } else {
                // Larger minus smaller keeps the answer non-negative, e.g. n1 = 12 and n2 = 19
                // give "19 - 12" with answer 7.
                MathProblem(
                    num1     = maxOf(n1, n2),
                    operator = '-',
                    num2     = minOf(n1, n2),
                    answer   = maxOf(n1, n2) - minOf(n1, n2)
                )
            }
        } else {
            val n1 = Random.nextInt(2, 6)
            val n2 = Random.nextInt(2, 6)
            MathProblem(
                num1     = n1,
                operator = '×',
                num2     = n2,
                answer   = n1 * n2
            )
        }
    }

    private fun generateLevel3Problem() : MathProblem{
        val n1 = Random.nextInt(2, 10)
        val n2 = Random.nextInt(2, 10)
        return MathProblem(
            num1     = n1,
            operator = '×',
            num2     = n2,
            answer   = n1 * n2
        )
    }

    private fun generateLevel4Problem() : MathProblem{
        // Division is built backwards from a quotient and divisor in 2..10, so it is always exact,
        // e.g. ans = 7 and n2 = 4 give "28 ÷ 4 = ?".
        val ans = Random.nextInt(2, 11)
        val n2 = Random.nextInt(2, 11)
        val n1 = ans * n2
        return MathProblem(
            num1     = n1,
            operator = '÷',
            num2     = n2,
            answer   = ans
        )
    }

    private fun generateLevel5Problem() : MathProblem {
        // Both operands are 10..99, so sums range from 20 to 198, which fits the four-digit input
        // cap.
        val n1 = Random.nextInt(10, 100)
        val n2 = Random.nextInt(10, 100)
        return MathProblem(
            num1     = n1,
            operator = '+',
            num2     = n2,
            answer   = n1 + n2
        )
    }

    fun onNumberClick(number: Int) {
        // Leading zeros are accepted; "0012" later parses to 12.
        if (currentAnswerString.length < 4) { // Limita la respuesta a 4 dígitos
            currentAnswerString += number
        }
    }

    // Función para borrar el último dígito de la respuesta
    fun onBackspaceClick() {
        currentAnswerString = currentAnswerString.dropLast(1)
    }

    fun checkAnswer(soundPlayer: SoundPlayer) {
        // An empty string parses to null, which never equals an Int, so submitting nothing counts
        // as a wrong answer.
        val playerAnswer = currentAnswerString.toIntOrNull()
        val correctAnswer = gameState.answer

        if (playerAnswer == correctAnswer) {
            soundPlayer.playCorrectSound()
            // The animation runs in its own coroutine, so the scoring below happens at once,
            // without waiting the 400 ms.
            viewModelScope.launch {
                elephantState = "aire" // Cambia a la imagen del elefante en el aire
                delay(400)              // Muestra la imagen durante 400 ms
                elephantState = "piso" // Vuelve a la imagen del elefante en el piso
            }

            val newBarrelCount = gameState.barrelsOnShelf + 1
            gameState = gameState.copy(barrelsOnShelf = newBarrelCount)

            // At ten barrels the game is won and no new problem is generated, so the problem text
            // stays unchanged.
            if (newBarrelCount >= 10) {
                gameState = gameState.copy(isGameOver = true, gameWon = true)
            } else {
                generateProblem()
            }
        } else {
            soundPlayer.playErrorSound()
            // A wrong answer costs one barrel, but the count never drops below zero.
            val newBarrelCount = if (gameState.barrelsOnShelf > 0) gameState.barrelsOnShelf - 1 else 0
            gameState = gameState.copy(barrelsOnShelf = newBarrelCount)
            generateProblem()
        }
    }

    fun updateTimeLeft(time: Int) {
        gameState = gameState.copy(timeLeft = time)
    }

    /**
     * A timeout has the same penalty as a wrong answer: an error sound, one barrel lost (floored
     * at zero) and a new problem.
     */
    fun timeOut(soundPlayer: SoundPlayer) {
        soundPlayer.playErrorSound()
        val newBarrelCount = if (gameState.barrelsOnShelf > 0) gameState.barrelsOnShelf - 1 else 0
        gameState = gameState.copy(barrelsOnShelf = newBarrelCount)
        generateProblem()
    }

    /**
     * Read-only view of the typed digits for the UI.
     */
    val currentAnswer: String get() = currentAnswerString
}
