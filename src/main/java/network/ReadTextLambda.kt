package network

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

// Reads the stream as UTF-8 text
suspend fun InputStream.readTextLambda(): String {
    // Closing the reader also closes this stream.
    return BufferedReader(InputStreamReader(this, Charsets.UTF_8)).use { it.readText() }
}
