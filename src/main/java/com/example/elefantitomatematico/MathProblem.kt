/*
 * One generated question: two operands, an operator symbol and its expected answer.
 */
package com.example.elefantitomatematico

data class MathProblem(
val num1: Int,
val operator: Char,
val num2: Int,
val answer: Int
)
