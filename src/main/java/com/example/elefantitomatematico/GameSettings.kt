/*
 * Holds the chosen difficulty level and the countdown seconds per question, defaulting to 2 and
 * 10.
 */
package com.example.elefantitomatematico

data class GameSettings( 
val difficulty: Int = 2,
val timePerQuestion: Int = 10
)
