/*
 * Runs an interactive session as a single Robolectric test: main hands StartSession to JUnitCore
 * so that the runner builds the Android environment, and the loop applies one command per line
 * through AppDriver.
 */
package com.cloud.anybuy.v2

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * The start: runs the app in Robolectric from its launcher activity against the replacement server,
 * prints what the screen shows, then carries out one command a line from standard input and prints
 * the screen again (tools/start.sh; the README lists the commands).
 */
fun main() {
    val result = JUnitCore().run(StartSession::class.java)
    result.failures.forEach { println(it.trace) }
    // The exit status is 0 only when the session ended without a test failure.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class StartSession {

    @Test
    fun run() {
        println("server: " + AppDriver.url)
        val app = AppDriver().launch()
        println(app.screen())
        while (true) {
            print("> ")
            val line = readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            val word = line.substringBefore(' ')
            // For "type etPwd secret1", word is "type" and rest is "etPwd secret1"; a line with no
            // space gives an empty rest.
            val rest = line.substringAfter(' ', "")
            try {
                // For type, rest is split again at its first space into an id and a text, and a
                // text of "sms:<phone>" is replaced by that phone's last code; wheel with no
                // number turns one row, and wait defaults to 1500 ms.
                when (word) {
                    "tap" -> app.tap(rest)
                    "type" -> rest.substringAfter(' ', "").let { text ->
                        app.type(rest.substringBefore(' '), if (text.startsWith("sms:")) app.sms(text.removePrefix("sms:")) else text)
                    }
                    "swipe" -> app.swipe(rest)
                    "scroll" -> app.scroll(up = rest == "up")
                    "back" -> app.back()
                    "refresh" -> app.refresh()
                    "wheel" -> app.wheel(rest.toIntOrNull() ?: 1)
                    "album" -> app.album(rest)
                    "wait" -> app.settle(rest.toLongOrNull() ?: 1500)
                    "sms" -> println("sms code: " + app.sms(rest))
                    "admin" -> println(app.admin(rest))
                    "show" -> {}
                    "quit" -> break
                    else -> {
                        println("commands: tap <text or id>, type <id> <text | sms:phone>, swipe <text>, scroll [up], back, refresh, wheel <rows>, album <picture file>, wait <ms>, sms <phone>, admin <path>, show, quit")
                        continue
                    }
                }
            } catch (e: AssertionError) {
                // AppDriver reports a wrong label or a timeout by AssertionError, so the session
                // goes on after it.
                println(e.message)
                continue
            }
            // sms and admin leave the screen as it was; show does nothing, so only the screen is
            // printed.
            if (word != "sms" && word != "admin") println(app.screen())
        }
        app.close()
    }
}
