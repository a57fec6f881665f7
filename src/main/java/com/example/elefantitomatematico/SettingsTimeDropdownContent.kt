/*
 * Renders the time-per-question picker as a Material 3 exposed dropdown, where a read-only field
 * showing the current setting anchors a menu of second counts. The shared isTimeExpanded state
 * drives the trailing icon and menu visibility, and both dismissal and item clicks set it false.
 * invoke must be called with an ExposedDropdownMenuBoxScope.
 */
package com.example.elefantitomatematico

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
internal class SettingsTimeDropdownContent(
    private val viewModel: GameViewModel,
    private val isTimeExpanded: MutableState<Boolean>,
    private val timeOptions: List<Int>
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // menuAnchor and ExposedDropdownMenu are members of the box scope, so they resolve only
        // inside this block.
        with(scope) {
            // Read-only field: the value only changes through the dropdown items
            OutlinedTextField(
                value = "${viewModel.settings.timePerQuestion} segundos",
                onValueChange = { },
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth(),
                readOnly = true,
                label = { TimeFieldLabel() },
                trailingIcon = { TimeFieldTrailingContent(isTimeExpanded) },
            )
            // Tapping outside the menu closes it without changing the setting.
            ExposedDropdownMenu(
                expanded = isTimeExpanded.value,
                onDismissRequest = { isTimeExpanded.value = false },
            ) {
                TimeDropdownItems(timeOptions, viewModel, isTimeExpanded)
            }
        }
    }
}

@Composable
private fun TimeFieldLabel() {
    Text("Tiempo por Pregunta")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TimeFieldTrailingContent(isTimeExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isTimeExpanded.value)
}

@Composable
private fun TimeDropdownItems(timeOptions: List<Int>, viewModel: GameViewModel, isTimeExpanded: MutableState<Boolean>) {
    // Adds one item per option in list order, so an empty list gives an empty menu. Each click
    // saves its time through updateTime, then closes the menu.
    timeOptions.forEach { time ->
        DropdownMenuItem(
            text = { Text("$time Segundos") },
            onClick = {
                viewModel.updateTime(time)
                isTimeExpanded.value = false
            }
        )
    }
}
