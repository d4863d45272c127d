/*
 * Drives the BLE barcode-scanner flow through MainActivity using Robolectric's Bluetooth shadows.
 * The discovery tests load the shadow LE scanner with results, then check events 3 and 4 and that
 * no scan callback remains. The connection tests intercept the GATT connection to offer one
 * notifying characteristic, push values through the captured callback, and check event 2, event 6
 * and the connected-count events.
 */
package com.velnofen.logistics

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** The BLE barcode scanner: finding it, connecting it, its scanned codes and its disconnect. */
class BarCodeScannerTest : AppTest() {
    /**
     * The service and characteristic the intercepted GATT offers; the characteristic is readable
     * and can notify.
     */
    private val service = BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val characteristic = BluetoothGattCharacteristic(
        UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ,
    ).also { service.addCharacteristic(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun bleDiscoveryListsNamedDevicesOnceAndEndsAtItsTimeLimit() {
        launch()
        shadowOf(adapter).setEnabled(true)
        // Robolectric's scanner hands its results, in no set order, to a scan when it starts.
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val first = device("CC:00:00:00:00:01", "Scanner A")
        // Adds the same device twice with different RSSI, one with no name, and a second named
        // device. Only two entries may appear, with one event per new named device, so the list
        // sizes go 1 then 2.
        listOf(first to -50, first to -60, device("CC:00:00:00:00:03", null) to -50, device("CC:00:00:00:00:02", "Scanner B") to -50)
            .forEach { (device, rssi) -> scanner.addScanResult(ScanResult(device, null, rssi, 0)) }
        // A second scan reports again what it finds.
        repeat(2) {
            dart.events.clear()
            dart.call(Constant.METHOD_BLE_START_DISCOVER)
            idle()
            val found = dart.eventsOf(Constant.EVENT_FIND_PRINTER)
            // The order of results is not fixed, so only the sizes are checked in order and the
            // final list is compared as a set.
            assertEquals(listOf(1, 2), found.map { (it["data"] as List<*>).size })
            assertEquals(
                setOf(mapOf("name" to "Scanner A", "address" to "CC:00:00:00:00:01"), mapOf("name" to "Scanner B", "address" to "CC:00:00:00:00:02")),
                (found.last()["data"] as List<*>).toSet(),
            )

            // Advances virtual time by ten seconds, past the scan's limit. onScanFinished then
            // sends event 4 and the scanner holds no callback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertEquals(mapOf("eventType" to 4, "data" to ""), dart.events.last())
            assertTrue(scanner.scanCallbacks.isEmpty())
        }
    }

    @Test
    fun bleCancelStopsTheScan() {
        launch()
        shadowOf(adapter).setEnabled(true)
        dart.call(Constant.METHOD_BLE_START_DISCOVER)
        // Cancelling before any result arrives must leave only the end event.
        dart.call(Constant.METHOD_BLE_CANCEL_DISCOVER)
        idle()
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
        assertEquals(listOf(mapOf("eventType" to 4, "data" to "")), dart.events)
    }

    @Test
    fun aConnectedScannerSendsEachCodeToDartUntilItIsDisconnected() {
        launch()
        val device = device("CC:00:00:00:00:11", "Scanner")
        lateinit var gatt: BluetoothGatt
        // Runs when the app opens the GATT connection. It keeps the gatt object so notifications
        // can be pushed through its callback later.
        shadowOf(device).setGattConnectionInterceptor {
            gatt = it
            shadowOf(it).addDiscoverableService(service)
            shadowOf(it).allowCharacteristicNotification(characteristic)
        }
        connect(Constant.BARCODE_SCANNER, "CC:00:00:00:00:11", name = "Scanner")
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idle()
        assertEquals("success", dart.eventsOf(Constant.EVENT_CONNECT_PRINTER).single()["status"])
        assertEquals(1, dart.eventsOf(Constant.EVENT_CONNECTED_PRINTER_COUNT).single()["count"])

        for (code in listOf("6901234567892", "9787115275790")) {
            // Each notification carries one code as bytes. The app must send it to Dart as event 6
            // with the text, in arrival order.
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic, code.toByteArray())
        }
        idle()
        assertEquals(
            listOf(mapOf("eventType" to 6, "data" to "6901234567892"), mapOf("eventType" to 6, "data" to "9787115275790")),
            dart.eventsOf(Constant.EVENT_SEND_BAR_CODE),
        )

        dart.call(Constant.METHOD_DISCONNECT_PRINTER, mapOf("address" to "CC:00:00:00:00:11"))
        idle()
        // After the disconnect, the last connect event has status break and the count falls back
        // to 0.
        assertEquals("break", dart.eventsOf(Constant.EVENT_CONNECT_PRINTER).last()["status"])
        assertEquals(0, dart.eventsOf(Constant.EVENT_CONNECTED_PRINTER_COUNT).last()["count"])
    }

    @Test
    fun aScannerThatFailsToConnectIsReported() {
        launch()
        val device = device("CC:00:00:00:00:12", "Scanner")
        connect(Constant.BARCODE_SCANNER, "CC:00:00:00:00:12")
        // A failed change to disconnected must give one fail event and leave no printer counted.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED)
        idle()
        assertEquals("fail", dart.eventsOf(Constant.EVENT_CONNECT_PRINTER).single()["status"])
        assertEquals(0, dart.call(Constant.METHOD_GET_CONNECTED_PRINTER_COUNT))
    }
}
