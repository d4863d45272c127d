/*
 * Checks MainActivity's classic Bluetooth calls against Robolectric's adapter shadow. It covers
 * support and state, the enable request and its result, discovery with broadcasts sent straight to
 * the activity, and cancellation.
 */
package com.velnofen.logistics

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter

/** Bluetooth support and state, the enable request and classic discovery. */
class BluetoothTest : AppTest() {
    @Test
    fun supportAndStateFollowTheAdapter() {
        launch()
        // Robolectric provides a default adapter, so support is true.
        assertEquals(true, dart.call(Constant.METHOD_CHECK_BLUETOOTH_SUPPORT))
        shadowOf(adapter).setEnabled(true)
        assertEquals(true, dart.call(Constant.METHOD_CHECK_BLUETOOTH_STATE))
        shadowOf(adapter).setEnabled(false)
        assertEquals(false, dart.call(Constant.METHOD_CHECK_BLUETOOTH_STATE))
    }

    @Test
    fun noAdapterMeansNoSupport() {
        // Set before launch, so getDefaultAdapter in onCreate returns null and both checks answer
        // false.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        launch()
        assertEquals(false, dart.call(Constant.METHOD_CHECK_BLUETOOTH_SUPPORT))
        assertEquals(false, dart.call(Constant.METHOD_CHECK_BLUETOOTH_STATE))
    }

    @Test
    fun openBlueToothAsksTheSystemAndReportsOnlyAnAcceptance() {
        val activity = launch()
        dart.call(Constant.METHOD_OPEN_BLUETOOTH)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // A cancelled result must add no event, and an accepted one exactly event 5 with no data.
        assertEquals(2020, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertTrue(dart.events.isEmpty())
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(mapOf("eventType" to 5)), dart.events)
    }

    @Test
    fun discoveryListsNamedDevicesOnceWithTheBondedOnesAndEnds() {
        val activity = launch()
        val bonded = device("00:11:22:33:44:01", "Bonded printer")
        val found = device("00:11:22:33:44:02", "Found printer")
        val unnamed = device("00:11:22:33:44:03", null)
        shadowOf(adapter).setBondedDevices(setOf(bonded))
        val listed = listOf(
            mapOf("name" to "Bonded printer", "address" to "00:11:22:33:44:01"),
            mapOf("name" to "Found printer", "address" to "00:11:22:33:44:02"),
        )
        // A second discovery reports again what it finds.
        repeat(2) {
            dart.events.clear()
            assertEquals(true, dart.call(Constant.METHOD_NATIVE_START_DISCOVER))
            assertTrue(adapter.isDiscovering)

            // The found device is broadcast twice, and the unnamed one once. Neither the repeat
            // nor the unnamed device may add an entry.
            for (device in listOf(found, bonded, unnamed, found)) {
                activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
            }
            activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            shadowOf(Looper.getMainLooper()).idle()

            // Expects exactly one event 3 carrying both devices, the bonded one first, then event
            // 4 with empty data. Clearing events here and the list in the app each round makes the
            // second discovery report the same.
            assertEquals(listOf(mapOf("eventType" to 3, "data" to listed), mapOf("eventType" to 4, "data" to "")), dart.events)
        }
    }

    @Test
    fun cancelStopsDiscovery() {
        launch()
        dart.call(Constant.METHOD_NATIVE_START_DISCOVER)
        // cancelDiscovery answers true, and the adapter stops discovering.
        assertEquals(true, dart.call(Constant.METHOD_NATIVE_CANCEL_DISCOVER))
        assertFalse(adapter.isDiscovering)
    }
}
