/*
 * Base class for the Robolectric tests. launch binds PosprinterService's binder for the app, takes
 * MainActivity through create, start and resume, and then attaches a DartSide. device, connect and
 * connectEvent create shadow devices and drive connections through the method channel. The After
 * hook destroys the activity, so onDestroy runs once per test.
 */
package com.velnofen.logistics

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import net.posprinter.service.PosprinterService
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.charset.Charset

/** Starts MainActivity as the app does, with the Dart side played through the Flutter stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    lateinit var dart: DartSide
    val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

    fun launch(): MainActivity {
        // Robolectric keeps static state between tests; a new process starts with no devices listed.
        MainActivity.list.clear()
        // The Android host's part: bindService reaches PosprinterService's binder.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PosprinterService::class.java),
            Robolectric.setupService(PosprinterService::class.java).onBind(null),
        )
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        dart = DartSide(controller.get())
        return controller.get()
    }

    @After
    fun destroy() {
        // Skipped when launch never ran or when a test has already destroyed the activity.
        if (::controller.isInitialized && !controller.get().isDestroyed) controller.destroy()
    }

    /**
     * name may be null, as for the devices the discovery tests expect to stay unlisted.
     */
    fun device(mac: String, name: String?, deviceClass: Int = 0x0680): BluetoothDevice =
        adapter.getRemoteDevice(mac).also {
            shadowOf(it).setName(name)
            shadowOf(it).setBluetoothClass(BluetoothClass(deviceClass))
        }

    fun connect(printType: Int, address: String, subPrintType: String? = null, name: String = "P$printType") =
        dart.call(Constant.METHOD_CONNECT_PRINTER, mapOf(
            "printType" to printType, "subPrintType" to subPrintType, "address" to address,
            "name" to name, "isAutoConnect" to false,
        ))

    /** The last event 2 for this address, once one with this status has come. */
    fun connectEvent(address: String, status: String = "success"): Map<*, *>? {
        // Waits up to DartSide.await's 10 seconds for any event with this address and status. It
        // then returns the newest connect event for the address, which may carry another status or
        // be null if none came.
        dart.await { dart.events.any { it["address"] == address && it["status"] == status } }
        return dart.eventsOf(Constant.EVENT_CONNECT_PRINTER).lastOrNull { it["address"] == address }
    }

    companion object {
        val GBK: Charset = Charset.forName("GBK")

        /**
         * Text is matched by its GBK bytes.
         */
        fun ByteArray.has(text: String) = indexOf(text.toByteArray(GBK)) >= 0

        /**
         * A plain search starting at from. A part longer than the array gives an empty range and
         * -1. Example: [1,2,3].indexOf([2,3]) is 1.
         */
        fun ByteArray.indexOf(part: ByteArray, from: Int = 0): Int =
            (from..size - part.size).firstOrNull { i -> part.indices.all { this[i + it] == part[it] } } ?: -1
    }
}
