/*
 * Checks GameViewModel's problem generator directly, with no Android. For levels 0 through 6 it
 * draws 400 problems each, parses the "a op b = ?" text, and checks the operands and the stored
 * answer against the level's rule. Levels 0 and 6 must fall back to level 1's single-digit sums.
 */
package com.example.elefantitomatematico

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Each level's operator, operand ranges and answer; a level outside 1..5 asks level 1 sums. */
class GameViewModelTest {
    @Test
    fun eachLevelAsksItsOwnProblems() {
        val viewModel = GameViewModel()
        for (level in 0..6) {
            viewModel.updateDifficulty(level)
            val operators = mutableSetOf<String>()
            repeat(400) {
                viewModel.generateProblem()
                val (a, operator, b) = viewModel.gameState.problem.removeSuffix(" = ?").split(" ")
                val x = a.toInt()
                val y = b.toInt()
                val answer = viewModel.gameState.answer
                operators += operator
                // The key joins level and operator, for example level 4 with "÷" gives "4÷"; an
                // operator the level should not ask falls to else and fails.
                val expected = when ("$level$operator") {
                    "2+" -> x in 10..20 && y in 10..20 && answer == x + y
                    "2-" -> y in 10..x && x <= 20 && answer == x - y
                    "2×" -> x in 2..5 && y in 2..5 && answer == x * y
                    "3×" -> x in 2..9 && y in 2..9 && answer == x * y
                    "4÷" -> answer in 2..10 && y in 2..10 && x == answer * y
                    "5+" -> x in 10..99 && y in 10..99 && answer == x + y
                    "1+", "0+", "6+" -> x in 1..9 && y in 1..9 && answer == x + y
                    else -> false
                }
                assertTrue("level $level: ${viewModel.gameState.problem} answer $answer", expected)
            }
            // Over 400 draws, level 2 must have asked all three of its operators.
            if (level == 2) assertEquals(setOf("+", "-", "×"), operators)
        }
    }
}
