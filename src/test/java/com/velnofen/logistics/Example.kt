package com.velnofen.logistics

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: launches MainActivity on Robolectric (the Android host), listens on the event channel
 * as the Dart side would, calls three methods and prints each reply and event.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = DartSide(activity)
        for (method in listOf(
            Constant.METHOD_CHECK_BLUETOOTH_SUPPORT,
            Constant.METHOD_CHECK_BLUETOOTH_STATE,
            Constant.METHOD_GET_CONNECTED_PRINTER_COUNT,
        )) {
            println("$method -> ${dart.call(method)}")
        }
        dart.events.forEach { println("event: $it") }
    }
}
