/*
 * Acts as the Dart end of MainActivity's two channels. init starts listening on the event channel,
 * so every event map is kept in events. call sends a method and returns the reply seen before it
 * returns. await lets tests wait for events that other threads produce.
 */
package com.velnofen.logistics

import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Plays the Dart side through the Flutter stand-in: calls methods and collects events. */
class DartSide(activity: MainActivity) {
    data class MethodError(val code: String?, val message: String?)

    private val messenger = activity.flutterEngine.dartExecutor.dartMessenger
    /**
     * A CopyOnWriteArrayList, so events added from other threads do not disturb a test that is
     * iterating or filtering them.
     */
    val events = CopyOnWriteArrayList<Map<*, *>>()

    init {
        EventChannel(messenger, Constant.EVENT_CHANNEL).receiveBroadcastStream(null, object : EventChannel.EventSink {
            override fun success(event: Any?) {
                events.add(event as Map<*, *>)
            }

            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}

            override fun endOfStream() {}
        })
    }

    fun call(method: String, arguments: Map<String, Any?>? = null): Any? {
        var reply: Any? = null
        // Only a reply given before invokeMethod returns is seen. A later reply is lost and null
        // comes back, which is also what success(null) gives.
        MethodChannel(messenger, Constant.METHOD_CHANNEL).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = result
            }

            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                reply = MethodError(errorCode, errorMessage)
            }

            override fun notImplemented() {
                reply = MethodError("notImplemented", method)
            }
        })
        return reply
    }

    fun eventsOf(type: Int) = events.filter { it["eventType"] == type }

    /** Runs the main looper until the condition holds, for work that other threads finish. */
    fun await(condition: () -> Boolean) {
        // Uses real time, not looper time: up to 10 seconds polled every 10 ms, then one last
        // idle. On timeout it returns quietly, and the caller's assertions fail.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun awaitEvent(type: Int, count: Int = 1): List<Map<*, *>> {
        await { eventsOf(type).size >= count }
        return eventsOf(type)
    }
}
