package network

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

// Reads the stream as UTF-8 text and closes it afterwards
internal suspend fun InputStream.readTextSafeLambda(): String =
    use { input ->
        BufferedReader(InputStreamReader(input, Charsets.UTF_8)).use { it.readText() }
    }
