package app.install

/** Receives the host's raw JSON answer. */
interface Observer {
    fun onResponse(json: String)
}
