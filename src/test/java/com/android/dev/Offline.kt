package com.android.dev

import fi.iki.elonen.NanoHTTPD

/** The app's message for a request that could not reach the server, as [offline] makes them. */
const val CONNECT_FAILED = "连接服务器失败，请稍后再试"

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
