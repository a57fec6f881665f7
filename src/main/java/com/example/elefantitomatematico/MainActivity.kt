/*
 * Builds the whole Compose UI. The activity applies a custom light theme and shows MainApp, which
 * goes from a splash screen to a jungle background holding either the settings card or the game
 * screen, chosen by GameViewModel.isGameActive. The settings card writes difficulty and time into
 * the view model and starts the game. GameScreen reads gameState, runs the countdown for each
 * question, and sends keypad presses, answer checks and mute toggles back to the view model. Each
 * time GameScreen enters composition it creates a SoundPlayer and releases it when it leaves.
 */
package com.example.elefantitomatematico

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ElefantitoMatematicoTheme {
                MainApp()
            }
        }
    }
}

@Composable
fun ElefantitoMatematicoTheme(content: @Composable () -> Unit) {
    // The background is black, the cream surface colour tints the settings card, and the brown
    // onSurface colour is used for its title.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Color(0xFF4CAF50),
            secondary = Color(0xFFFF9800),
            background = Color(0xFF000000),
            surface = Color(0xFFFFFDE7),
            onSurface = Color(0xFF5D4037)
        ),
        content = content
    )
}

@Composable
fun MainApp(viewModel: GameViewModel = viewModel()) {
    // Holds "splash" or "main". Plain remember keeps it across recompositions but does not restore
    // it after the activity is recreated.
    var currentScreen by remember { mutableStateOf("splash") }

    Surface(modifier = Modifier.fillMaxSize()) {
        when (currentScreen) {
            "splash" -> SplashScreen(onStartClick = { currentScreen = "main" })
            "main" -> Box(modifier = Modifier.fillMaxSize()) {
                Image(
                    painter = painterResource(id = R.drawable.selva),
                    contentDescription = "Fondo de la selva",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Only startGame and endGame change isGameActive, so those two calls are what
                // switch between play and settings.
                if (viewModel.isGameActive) {
                    GameScreen(viewModel = viewModel)
                } else {
                    SettingsScreen(viewModel = viewModel)
                }
            }
        }
    }
}

@Composable
fun SplashScreen(onStartClick: () -> Unit) {
    val context = LocalContext.current
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.storm_studios_logo),
                contentDescription = "Logo de Estudio Nube",
                modifier = Modifier.size(200.dp).padding(bottom = 24.dp)
            )
            Text(
                text = "Visita",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Hands the link to whichever app handles ACTION_VIEW.
            TextButton(onClick = {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.estudio-nube.example/"))
                context.startActivity(intent)
            }) { Text("www.estudio-nube.example", color = Color.White) }
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = stringResource(id = R.string.app_name),
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "por Marta Ejemplo", color = Color.White, fontSize = 18.sp, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(32.dp))
            Button(
                onClick = onStartClick,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) { Text("Jugar") }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(viewModel: GameViewModel) {
    // Labels are indexed by level minus one, so level n shows difficultyLevels[n - 1].
    val difficultyLevels = listOf("Nivel 1", "Nivel 2", "Nivel 3", "Nivel 4", "Nivel 5")
    // Inclusive range: 16 choices from 5 to 20 seconds.
    val timeOptions = (5..20).toList()

    var isDifficultyExpanded by remember { mutableStateOf(false) }
    // Kept as a MutableState object rather than a delegated var, so the same state object can be
    // passed to SettingsTimeDropdownContent below.
    val isTimeExpanded = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(0.9f),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f))
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text("Configuración", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                Spacer(modifier = Modifier.height(24.dp))
                ExposedDropdownMenuBox(
                    expanded = isDifficultyExpanded,
                    onExpandedChange = { isDifficultyExpanded = it }
                ) {
                    OutlinedTextField(
                        value = difficultyLevels[viewModel.settings.difficulty - 1],
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Dificultad") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isDifficultyExpanded) },
                        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
                    )
                    ExposedDropdownMenu(
                        expanded = isDifficultyExpanded,
                        onDismissRequest = { isDifficultyExpanded = false }
                    ) {
                        difficultyLevels.forEachIndexed { index, level ->
                            DropdownMenuItem(
                                text = { Text(level) },
                                onClick = {
                                    viewModel.updateDifficulty(index + 1)
                                    isDifficultyExpanded = false
                                }
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                ExposedDropdownMenuBox(
                    expanded = isTimeExpanded.value,
                    onExpandedChange = { isTimeExpanded.value = it }
                ) {
                    SettingsTimeDropdownContent(viewModel, isTimeExpanded, timeOptions)(this)
                }
                Spacer(modifier = Modifier.height(32.dp))
                Button(
                    onClick = { viewModel.startGame() },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(25.dp)
                ) { Text("Empezar a Jugar") }
            }
        }
    }
}

@Composable
fun GameScreen(viewModel: GameViewModel) {
    val context = LocalContext.current
    val gameState = viewModel.gameState
    val settings = viewModel.settings
    val elephantState = viewModel.elephantState
    // One SoundPlayer per GameScreen composition. Since the settings screen replaces GameScreen
    // between games, each new game creates a fresh player.
    val soundPlayer = remember { SoundPlayer(context) }

    // Runs on first composition and again whenever the mute flag changes, keeping the player in
    // step with the view model.
    LaunchedEffect(viewModel.isMusicMuted) {
        soundPlayer.setMusicMuted(viewModel.isMusicMuted)
    }

    // Countdown restarts whenever a new problem is shown
    LaunchedEffect(gameState.problem) {
        soundPlayer.startBgMusic()
        // The time setting is read once, when this countdown starts.
        var timeLeft = settings.timePerQuestion
        viewModel.updateTimeLeft(timeLeft)
        // Reads viewModel.gameState each pass instead of the captured gameState, because that
        // captured value is frozen at the composition that launched the effect.
        while (timeLeft > 0 && !viewModel.gameState.isGameOver && viewModel.isGameActive) {
            delay(1000)
            timeLeft--
            viewModel.updateTimeLeft(timeLeft)
        }
        // A penalty applies only when the clock actually reached zero while play continues. With
        // 10 seconds, ten 1 s ticks lead to timeOut; its new problem changes the key and restarts
        // this effect.
        if (timeLeft == 0 && !viewModel.gameState.isGameOver && viewModel.isGameActive) {
            viewModel.timeOut(soundPlayer)
        }
    }

    // The Unit key means this is set up once; disposal happens when GameScreen leaves composition,
    // and it stops the music and frees the players.
    DisposableEffect(Unit) {
        onDispose {
            soundPlayer.stopBgMusic()
            soundPlayer.release()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Elefantito Matemático", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Tiempo: ${gameState.timeLeft}", color = Color.Yellow, fontSize = 22.sp)
            Spacer(modifier = Modifier.height(16.dp))
            Text(gameState.problem, color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Bold)
            // Shows "..." while nothing has been typed.
            Text(
                text = if (viewModel.currentAnswer.isEmpty()) "..." else viewModel.currentAnswer,
                color = Color.Yellow, fontSize = 30.sp, modifier = Modifier.padding(bottom = 8.dp)
            )
        }

        Keypad(
            viewModel = viewModel,
            onNumberClick = { viewModel.onNumberClick(it) },
            onBackspaceClick = { viewModel.onBackspaceClick() },
            onEnterClick = { viewModel.checkAnswer(soundPlayer) },
            onMuteClick = { viewModel.toggleMusicMute() }
        )

        GameArea(
            barrelsOnShelf = gameState.barrelsOnShelf,
            elephantState = elephantState,
            onResetClick = {
                soundPlayer.stopBgMusic()
                viewModel.endGame()
            }
        )
    }

    // Shown over the game once isGameOver is set; closing it also ends the game.
    if (gameState.isGameOver) {
        GameOverDialog(
            gameWon = gameState.gameWon,
            onDismiss = {
                soundPlayer.stopBgMusic()
                viewModel.endGame()
            }
        )
    }
}

@Composable
fun GameArea(barrelsOnShelf: Int, elephantState: String, onResetClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The shelf is shifted 220 dp up from the bottom of this 250 dp box, so it sits near the
        // top while the elephant stands at the bottom start.
        Box(modifier = Modifier.fillMaxWidth().height(250.dp), contentAlignment = Alignment.BottomCenter) {
            Box(
                modifier = Modifier
                    .width(320.dp).height(20.dp).offset(y = (-220).dp)
                    .background(Color(0xFF795548), shape = RoundedCornerShape(4.dp))
                    .border(2.dp, Color(0xFF4E342E), shape = RoundedCornerShape(4.dp))
            ) {
                Row(
                    modifier = Modifier.align(Alignment.CenterStart),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // One barrel per barrelsOnShelf; each barrel takes 36 dp of width (28 dp plus
                    // 4 dp padding on each side).
                    repeat(barrelsOnShelf) { Barrel(modifier = Modifier.padding(horizontal = 4.dp)) }
                }
            }
            // Any state other than "aire" shows the standing image.
            val elephantDrawable = if (elephantState == "aire") R.drawable.elefantito_aire else R.drawable.elefantito_piso
            Image(
                painter = painterResource(id = elephantDrawable),
                contentDescription = "Elefante",
                modifier = Modifier.size(120.dp).align(Alignment.BottomStart).padding(start = 20.dp)
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Button(onClick = onResetClick) { Text("🔄 Reiniciar Juego") }
    }
}

@Composable
fun Barrel(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(id = R.drawable.barril),
        contentDescription = "Barril",
        modifier = modifier.size(width = 28.dp, height = 38.dp)
    )
}

@Composable
fun Keypad(
    viewModel: GameViewModel,
    onNumberClick: (Int) -> Unit,
    onBackspaceClick: () -> Unit,
    onEnterClick: () -> Unit,
    onMuteClick: () -> Unit
) {
    // Digit buttons have a fixed 80 dp width; the wide modifier gets its width later from
    // fillMaxWidth(0.66f) on Enter.
    val buttonModifier = Modifier.padding(4.dp).width(80.dp).height(55.dp)
    val wideButtonModifier = Modifier.padding(4.dp).height(55.dp)

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.Top) {
            KeypadButton("7", { onNumberClick(7) }, buttonModifier)
            KeypadButton("8", { onNumberClick(8) }, buttonModifier)
            KeypadButton("9", { onNumberClick(9) }, buttonModifier)
        }
        Row(verticalAlignment = Alignment.Top) {
            KeypadButton("4", { onNumberClick(4) }, buttonModifier)
            KeypadButton("5", { onNumberClick(5) }, buttonModifier)
            KeypadButton("6", { onNumberClick(6) }, buttonModifier)
        }
        Row(verticalAlignment = Alignment.Top) {
            KeypadButton("1", { onNumberClick(1) }, buttonModifier)
            KeypadButton("2", { onNumberClick(2) }, buttonModifier)
            KeypadButton("3", { onNumberClick(3) }, buttonModifier)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            KeypadButton("←", onBackspaceClick, buttonModifier)
            KeypadButton("0", { onNumberClick(0) }, buttonModifier)
            // The label follows the view model's mute flag; isIcon enlarges the font for the
            // symbol.
            KeypadButton(if (viewModel.isMusicMuted) "🔇" else "🔊", onMuteClick, buttonModifier, isIcon = true)
        }
        KeypadButton("Enter", onEnterClick, wideButtonModifier.fillMaxWidth(0.66f))
    }
}

@Composable
fun KeypadButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, isIcon: Boolean = false) {
    // Each button keeps its own pressed flag, which drives its colour flash.
    val isPressed = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // Fades to the secondary colour while pressed and back to the primary colour, each fade taking
    // 100 ms.
    val animatedColor = animateColorAsState(
        targetValue = if (isPressed.value) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary,
        animationSpec = tween(durationMillis = 100)
    )

    Button(
        onClick = {
            coroutineScope.launch {
                isPressed.value = true
                delay(100)
                isPressed.value = false
                onClick()
            }
        },
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(containerColor = animatedColor.value)
    ) {
        Text(text, fontSize = if(isIcon) 24.sp else 18.sp)
    }
}

@Composable
fun GameOverDialog(gameWon: Boolean, onDismiss: () -> Unit) {
    // Both tapping outside and the confirm button call onDismiss, so either one ends the game.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (gameWon) "¡Felicidades!" else "¡Juego Terminado!") },
        text = { Text(if (gameWon) "¡Has llenado la repisa!" else "Sigue intentándolo.") },
        confirmButton = { Button(onClick = onDismiss) { Text("Jugar de Nuevo") } }
    )
}

@Preview(showBackground = true)
@Composable
fun SplashPreview() {
    ElefantitoMatematicoTheme {
        SplashScreen(onStartClick = {})
    }
}

@Preview(showBackground = true)
@Composable
fun SettingsPreview() {
    ElefantitoMatematicoTheme {
        // Builds a standalone GameViewModel for the preview only, set to level 1 and 10 seconds.
        SettingsScreen(
            viewModel = GameViewModel().apply { updateDifficulty(1); updateTime(10) }
        )
    }
}
