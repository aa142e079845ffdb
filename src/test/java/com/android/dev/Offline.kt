package com.android.dev

import fi.iki.elonen.NanoHTTPD

/** Runs [block] with the stand-in server down, so the app's requests fail to connect, then brings it back with its data. */
fun offline(block: () -> Unit) {
    val server = Host.startServer()
    server.stop()
    try {
        block()
    } finally {
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
    }
}
