package com.android.app

import android.content.Context
import java.io.File
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Crash handler: writes each uncaught exception to files/crash/crash-<time>.txt, then hands it on to
 * the handler that was installed before.
 */
class DefaultHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var context: Context? = null
    private var previous: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // A second init (a new Application in the same process) must not chain to itself.
        if (current !== this) {
            previous = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(thread: Thread, e: Throwable) {
        try {
            val time = Date()
            val dir = File(context!!.filesDir, "crash")
            dir.mkdirs()
            val name = "crash-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(time) + ".txt"
            PrintWriter(File(dir, name)).use {
                it.println("time: $time")
                it.println("thread: ${thread.name}")
                e.printStackTrace(it)
            }
        } catch (ignored: Exception) {
        }
        previous?.uncaughtException(thread, e)
    }

    companion object {
        private val instance = DefaultHandler()

        fun getInstance(): DefaultHandler = instance
    }
}
