package com.example.elefantitomatematico

import android.content.Context
import android.media.MediaPlayer

class SoundPlayer(private val context: Context) {

    private var correctMediaPlayer: MediaPlayer? = null
    private var errorMediaPlayer: MediaPlayer? = null

    private var bgMusicPlayer: MediaPlayer? = null
    private var isMusicMuted = false

    /**
     * MediaPlayer.create returns null on failure, so every player is nullable and used through ?.
     */
    init {
        correctMediaPlayer = MediaPlayer.create(context, R.raw.acierto)
        errorMediaPlayer = MediaPlayer.create(context, R.raw.error)
        // Usar 'apply' para configurar el objeto recién creado
        bgMusicPlayer = MediaPlayer.create(context, R.raw.el_changuito_matematico)?.apply {
            isLooping = true
        }
    }

    // Permite a la UI notificar al reproductor si la música debe estar silenciada o no.
    fun setMusicMuted(muted: Boolean) {
        // Stored so a later startBgMusic call also respects the mute.
        isMusicMuted = muted
        if (isMusicMuted) {
            // Si se silencia, nos aseguramos de que se pause la música.
            if (bgMusicPlayer?.isPlaying == true) {
                bgMusicPlayer?.pause()
            }
        } else {
            // Si se desilencia y el reproductor no está reproduciendo, se lo inicia.
            bgMusicPlayer?.let {
                if (!it.isPlaying) {
                    // start throws IllegalStateException in an invalid player state; it is
                    // swallowed so unmuting never crashes.
                    try {
                        it.start()
                    } catch (e: IllegalStateException) {
                        // Se ignora si el reproductor está en un estado inválido.
                    }
                }
            }
        }
    }

    fun playCorrectSound() {
        correctMediaPlayer?.start()
    }

    fun playErrorSound() {
        errorMediaPlayer?.start()
    }

    fun startBgMusic() {
        // Inicia la música solo si no está silenciada y no se está reproduciendo.
        if (!isMusicMuted) {
            bgMusicPlayer?.let {
                if (!it.isPlaying) {
                    try {
                        it.start()
                    } catch (e: IllegalStateException) {
                        // Se ignora si el reproductor está en un estado inválido.
                    }
                }
            }
        }
    }

    fun stopBgMusic() {
        // Solo pausa y rebobina, no libera recursos.
        if (bgMusicPlayer?.isPlaying == true) {
            bgMusicPlayer?.pause()
            // Rewinds so the next start plays from the beginning; a paused track is left at its
            // position.
            bgMusicPlayer?.seekTo(0)
        }
    }

    fun release() {
        correctMediaPlayer?.release()
        errorMediaPlayer?.release()
        bgMusicPlayer?.release()
        // Nulled after release so later calls become no-ops instead of touching released players.
        correctMediaPlayer = null
        errorMediaPlayer = null
        bgMusicPlayer = null
    }
}
