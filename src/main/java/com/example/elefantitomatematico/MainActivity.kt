package com.example.elefantitomatematico

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is empty, so no UI or GameViewModel is attached here.
        setContent {  }
    }
}
