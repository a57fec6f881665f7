/*
 * Immutable snapshot of a game: problem text, expected answer, barrel count, seconds left and end
 * flags.
 */
package com.example.elefantitomatematico

data class GameState(
val problem: String = "",
val answer: Int = 0,
val barrelsOnShelf: Int = 0,
val timeLeft: Int = 10,
val isGameOver: Boolean = false,
val gameWon: Boolean = false
)
