/*
 * Exercises printer connections through the app's channel calls and events. Each test launches the
 * activity, connects printers of the ticket and label kinds by Bluetooth address, then checks the
 * connect events, the connected-printer count events and what the count and printer queries
 * return. The kinds list fixes the order of connects, so the expected counts follow from an
 * entry's index. Later tests cover channel disconnects, a system ACL disconnect broadcast, and a
 * second launch after the first activity is destroyed, where only the printer the Bluetooth shadow
 * still marks as connected comes back.
 */
package com.velnofen.logistics

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Connecting the four printer kinds, the connected printers, disconnects and restarts. */
class PrinterConnectionTest : AppTest() {
    /**
     * The two ticket entries differ only by subtype "1" and "2", and the label kinds take none;
     * every address is distinct, so each connect adds one printer to the count.
     */
    private val kinds = listOf(
        Triple(Constant.XY_TICKET_PRINTER, "1", "AA:00:00:00:00:01"),
        Triple(Constant.XY_TICKET_PRINTER, "2", "AA:00:00:00:00:02"),
        Triple(Constant.GP_LABEL_PRINTER, null, "AA:00:00:00:00:03"),
        Triple(Constant.HY_LABEL_PRINTER, null, "AA:00:00:00:00:04"),
    )

    @Test
    fun eachKindConnectsAndIsCounted() {
        launch()
        kinds.forEachIndexed { i, (type, sub, address) ->
            connect(type, address, sub, "Printer $i")
            assertEquals(
                mapOf("eventType" to 2, "status" to "success", "address" to address, "name" to "Printer $i", "printerType" to type),
                connectEvent(address),
            )
            // The i-th connect is the (i+1)-th count event and reports i + 1 printers: the third
            // entry, at index 2, gives count 3.
            assertEquals(i + 1, dart.awaitEvent(Constant.EVENT_CONNECTED_PRINTER_COUNT, i + 1).last()["count"])
        }
        assertEquals(4, dart.call(Constant.METHOD_GET_CONNECTED_PRINTER_COUNT))
    }

    @Test
    fun anAddressThatCannotBeReachedFails() {
        launch()
        for ((type, sub, _) in kinds) {
            // Each kind gets its own address, so the fail event that connectEvent finds belongs to
            // this connect.
            val address = "unreachable-$type-$sub"
            connect(type, address, sub)
            assertEquals("fail", connectEvent(address, "fail")?.get("status"))
        }
        assertEquals(0, dart.call(Constant.METHOD_GET_CONNECTED_PRINTER_COUNT))
        // A failed connect must send no count event at all, not even one with count 0.
        assertEquals(emptyList<Any>(), dart.eventsOf(Constant.EVENT_CONNECTED_PRINTER_COUNT))
    }

    @Test
    fun theConnectedTicketAndLabelPrintersAreReported() {
        launch()
        connect(Constant.XY_TICKET_PRINTER, "AA:00:00:00:00:11", "1", "Ticket")
        connect(Constant.GP_LABEL_PRINTER, "AA:00:00:00:00:12", name = "Label")
        // Waiting for the second count event lets both connects finish before the queries run.
        dart.awaitEvent(Constant.EVENT_CONNECTED_PRINTER_COUNT, 2)
        assertEquals(2, dart.call(Constant.METHOD_GET_CONNECTED_PRINTER_COUNT))
        // Both query methods must give this same map, with the scanner slot present but null.
        val expected = mapOf(
            "eventType" to 1,
            "ticketPrinter" to mapOf("address" to "AA:00:00:00:00:11", "name" to "Ticket", "printerType" to 1),
            "tagPrinter" to mapOf("address" to "AA:00:00:00:00:12", "name" to "Label", "printerType" to 2),
            "barCodeScanner" to null,
        )
        assertEquals(expected, dart.call(Constant.METHOD_NATIVE_GET_CONNECTED_PRINTER))
        assertEquals(expected, dart.call(Constant.METHOD_CONNECTED_BLUE_PRINTER))
    }

    @Test
    fun disconnectingEachKindBreaksAndLowersTheCount() {
        launch()
        kinds.forEach { (type, sub, address) -> connect(type, address, sub) }
        dart.awaitEvent(Constant.EVENT_CONNECTED_PRINTER_COUNT, 4)
        kinds.forEachIndexed { i, (_, _, address) ->
            dart.call(Constant.METHOD_DISCONNECT_PRINTER, mapOf("address" to address))
            assertEquals("break", connectEvent(address, "break")?.get("status"))
            // Four count events came from the connects, so disconnect i is event 5 + i and reports
            // 3 - i: counts 3, 2, 1, 0.
            assertEquals(3 - i, dart.awaitEvent(Constant.EVENT_CONNECTED_PRINTER_COUNT, 5 + i).last()["count"])
        }
    }

    @Test
    fun anAclDisconnectDropsTheConnectedPrinter() {
        val activity = launch()
        connect(Constant.HY_LABEL_PRINTER, "AA:00:00:00:00:21")
        connect(Constant.XY_TICKET_PRINTER, "AA:00:00:00:00:22", "1")
        dart.awaitEvent(Constant.EVENT_CONNECTED_PRINTER_COUNT, 2)
        // A system broadcast for the label printer's address, not a disconnect call through the
        // channel.
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("AA:00:00:00:00:21")))
        // Idling the main looper delivers the broadcast and any work it posts before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, dart.eventsOf(Constant.EVENT_CONNECTED_PRINTER_COUNT).last()["count"])
        assertEquals(1, dart.call(Constant.METHOD_GET_CONNECTED_PRINTER_COUNT))
        // Still only the two success events: the ACL drop sends no break event, unlike a channel
        // disconnect.
        assertEquals(2, dart.eventsOf(Constant.EVENT_CONNECT_PRINTER).size)
    }

    @Test
    fun printersThatTheSystemStillHasConnectedComeBackOnTheNextStart() {
        launch()
        connect(Constant.XY_TICKET_PRINTER, "AA:00:00:00:00:31", "1", "Ticket")
        connect(Constant.HY_LABEL_PRINTER, "AA:00:00:00:00:32", name = "Label")
        dart.awaitEvent(Constant.EVENT_CONNECTED_PRINTER_COUNT, 2)
        controller.destroy()
        // After the first activity is destroyed, only the ticket address is marked connected, so
        // the label printer must not come back.
        shadowOf(adapter.getRemoteDevice("AA:00:00:00:00:31")).setConnected(true)

        launch()
        // Idled so work posted during the second launch runs before the count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, dart.call(Constant.METHOD_GET_CONNECTED_PRINTER_COUNT))
        val printers = dart.call(Constant.METHOD_NATIVE_GET_CONNECTED_PRINTER) as Map<*, *>
        // The restored ticket printer keeps the name it was given before the restart.
        assertEquals(mapOf("address" to "AA:00:00:00:00:31", "name" to "Ticket", "printerType" to 1), printers["ticketPrinter"])
        assertNull(printers["tagPrinter"])
    }
}
