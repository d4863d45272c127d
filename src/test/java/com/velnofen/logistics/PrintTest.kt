/*
 * Connects ticket and label printers through the method channel and checks the bytes
 * BluetoothPrinters records for each address after a print call. printed polls those bytes in real
 * time until a given text appears. Because the bytes build up across prints, later checks either
 * search for text that only the newer print contains or slice from a saved offset. Tickets use the
 * ticket printer type with sub-types 1 and 2; labels use the GP and HY label types.
 */
package com.velnofen.logistics

import device.BluetoothPrinters
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Tickets on XY and JJ printers, labels on GP and HY printers. */
class PrintTest : AppTest() {
    /**
     * The amounts keep trailing zeros, so the printout can be checked for their trimmed form.
     */
    private val ticket = mapOf(
        "collectCompanyName" to "速达物流",
        "collectStationName" to "杭州站", "receiptShortBarCodeNo" to "A12", "sortingStationName" to "上海站",
        "receiptBarCode" to "YD1234567890", "receiptBarCodeNo" to "YD 1234 5678 90",
        "receiver" to mapOf("name" to "张三", "phone" to "13800000000", "province" to "浙江省", "city" to "杭州市"),
        "sender" to mapOf("name" to "李四", "phone" to "13900000000"),
        "deliveryType" to "1", "goodsNum" to 3, "orderPackings" to "纸箱", "feeType" to "1",
        "bookTransExpenses" to "12.50", "receivableGoodsPayment" to "100.00", "receivablePremium" to "120",
        "receivableAdvancePayment" to "0", "takeNeedPayAmount" to "112.50",
        "remarks" to "易碎", "createTime" to "2026-12-17 10:00",
        "ticketPrintSettingResponse" to mapOf("pageCutter" to "1", "packagePrintMakerName" to "速达制单"),
    )
    /**
     * Texts every ticket printout must contain. 12.5, 100, 120 and 112.5 are what
     * MoneyUtil.subZeroAndDot gives for the map's amounts: "100.00" loses its zeros to "100." and
     * then its point to "100".
     */
    private val ticketTexts = listOf(
        "速达物流", " 杭州站A12上海站", "YD 1234 5678 90", "收:张三", "13800000000", "浙江省杭州市",
        "寄: 李四13900000000", "送货", "3件", "纸箱", "到付", "12.5", "100", "120", "112.5", "易碎", "2026-12-17 10:00", "速达制单",
    )
    private val label = mapOf(
        "collectCompanyName" to "速达物流", "collectStationName" to "杭州站", "sortingStationName" to "上海浦东站",
        "receiver" to mapOf("name" to "张三", "phone" to "13800000000"), "createTime" to "2026-12-17 10:00",
        "tabBarCodeList" to listOf(
            mapOf("tabShortBarCodeNo" to "A12-1", "tabBarCode" to "YD0001", "tabBarCodeNo" to "YD 0001"),
            mapOf("tabShortBarCodeNo" to "A12-2", "tabBarCode" to "YD0002", "tabBarCodeNo" to "YD 0002"),
        ),
    )

    /**
     * Fails at once unless the connect event for the address reports success.
     */
    private fun connected(type: Int, address: String, sub: String? = null) {
        connect(type, address, sub)
        assertEquals("success", connectEvent(address)?.get("status"))
    }

    /**
     * Polls for up to 10 seconds of real time until last appears. It then returns every byte
     * received so far for the address, earlier prints included.
     */
    private fun printed(address: String, last: String): ByteArray {
        val end = System.currentTimeMillis() + 10_000
        while (!BluetoothPrinters.received(address).has(last) && System.currentTimeMillis() < end) Thread.sleep(10)
        return BluetoothPrinters.received(address)
    }

    @Test
    fun xyAndJjPrintersPrintTheTicketAndItsReprintMark() {
        launch()
        for ((sub, address) in listOf("1" to "BB:00:00:00:00:01", "2" to "BB:00:00:00:00:02")) {
            connected(Constant.XY_TICKET_PRINTER, address, sub)
            dart.call(Constant.METHOD_PRINT_TICKET, mapOf("data" to ticket, "address" to address))
            val printed = printed(address, "速达制单")
            ticketTexts.forEach { assertTrue(it, printed.has(it)) }
            listOf("12.50", "100.00", "112.50").forEach { assertFalse(it, printed.has(it)) }
            // 14 is the length of the bytes that follow: "{B" plus the twelve-character barcode.
            assertTrue(printed.indexOf(byteArrayOf(0x1D, 'k'.code.toByte(), 73, 14) + "{BYD1234567890".toByteArray()) >= 0)
            assertTrue(printed.indexOf(byteArrayOf(0x1D, 'V'.code.toByte(), 0)) > printed.indexOf("速达制单".toByteArray(GBK)))
            assertFalse(printed.has("补"))
            // Bold is on for the bold labels, and XY centres the station line that it asks to centre.
            assertTrue(printed.indexOf(byteArrayOf(0x1B, 'E'.code.toByte(), 1)) >= 0)
            if (sub == "1") assertTrue(printed.indexOf(byteArrayOf(0x1B, 'a'.code.toByte(), 1) + " 杭州站A12上海站".toByteArray(GBK)) >= 0)

            // lossTicketTimes 2 must add the mark 补2; the first ticket, which lacks the key, had
            // no 补.
            dart.call(Constant.METHOD_PRINT_TICKET, mapOf("data" to ticket + ("lossTicketTimes" to 2), "address" to address))
            assertTrue(printed(address, "补2").has("补2"))

            // With no receiver name, the phone follows 收:.
            val noName = ticket + ("receiver" to mapOf("name" to "", "phone" to "13512345678"))
            dart.call(Constant.METHOD_PRINT_TICKET, mapOf("data" to noName, "address" to address))
            assertTrue(printed(address, "收:13512345678").has("收:13512345678"))

            // A ticket with no receiver, sender phone, packing or remarks prints no "null" for them.
            val sparse = ticket - listOf("receiver", "orderPackings", "remarks") + mapOf(
                "sender" to mapOf("name" to "王五"), "ticketPrintSettingResponse" to mapOf("packagePrintMakerName" to "王五制单"))
            // The offset where this print's bytes start, so the checks below see only them and not
            // the earlier tickets.
            val from = BluetoothPrinters.received(address).size
            dart.call(Constant.METHOD_PRINT_TICKET, mapOf("data" to sparse, "address" to address))
            val sparsePrinted = printed(address, "王五制单").let { it.copyOfRange(from, it.size) }
            assertTrue(sparsePrinted.has("寄: 王五"))
            assertFalse(sparsePrinted.has("null"))
        }
    }

    @Test
    fun aTicketForAnAddressWithNoConnectedPrinterSendsNothing() {
        launch()
        connected(Constant.XY_TICKET_PRINTER, "BB:00:00:00:00:03", "1")
        // No printer is connected for this address. The call still replies success(null) and
        // neither address receives bytes; the check runs without waiting.
        assertEquals(null, dart.call(Constant.METHOD_PRINT_TICKET, mapOf("data" to ticket, "address" to "BB:00:00:00:00:04")))
        assertArrayEquals(ByteArray(0), BluetoothPrinters.received("BB:00:00:00:00:04"))
        assertArrayEquals(ByteArray(0), BluetoothPrinters.received("BB:00:00:00:00:03"))
    }

    private fun assertLabel(printed: ByteArray) {
        // Index 1 picks the second entry of tabBarCodeList. Its short number, quoted barcode and
        // readable number must appear, and the first entry's short number must not.
        val texts = listOf("A12-2", "杭州站", "上海浦东站", "\"YD0002\"", "YD 0002", "张三", "发货时间: 2026-12-17 10:00")
        texts.forEach { assertTrue(it, printed.has(it)) }
        assertFalse(printed.has("A12-1"))
        assertTrue(printed.indexOf("PRINT 1,1\r\n".toByteArray()) > printed.indexOf("发货时间".toByteArray(GBK)))
    }

    @Test
    fun gpAndHyPrintersPrintTheChosenLabel() {
        launch()
        connected(Constant.GP_LABEL_PRINTER, "BB:00:00:00:00:05")
        connected(Constant.HY_LABEL_PRINTER, "BB:00:00:00:00:06")
        for (address in listOf("BB:00:00:00:00:05", "BB:00:00:00:00:06")) {
            // Each address has its own label printer type, so the same call goes through both
            // label paths.
            dart.call(Constant.METHOD_PRINT_TAG, mapOf("data" to label, "index" to 1, "address" to address))
            assertLabel(printed(address, "PRINT 1,1"))
        }
    }

    @Test
    fun aReceiverWithNoNamePrintsThePhone() {
        launch()
        connected(Constant.GP_LABEL_PRINTER, "BB:00:00:00:00:07")
        connected(Constant.HY_LABEL_PRINTER, "BB:00:00:00:00:08")
        // An empty receiver name must leave the phone as a quoted field in the label.
        val noName = label + ("receiver" to mapOf("name" to "", "phone" to "13800000000"))
        for (address in listOf("BB:00:00:00:00:07", "BB:00:00:00:00:08")) {
            dart.call(Constant.METHOD_PRINT_TAG, mapOf("data" to noName, "index" to 0, "address" to address))
            assertTrue(printed(address, "PRINT").has(",\"13800000000\""))
        }
    }

    @Test
    fun anIndexPastTheLabelsPrintsNoLabelAndTheAppGoesOn() {
        launch()
        connected(Constant.GP_LABEL_PRINTER, "BB:00:00:00:00:09")
        connected(Constant.HY_LABEL_PRINTER, "BB:00:00:00:00:10")
        // Index 2 is past the end of the two labels.
        dart.call(Constant.METHOD_PRINT_TAG, mapOf("data" to label, "index" to 2, "address" to "BB:00:00:00:00:09"))
        // GP must still get its setup text, but no PRINT.
        val gp = printed("BB:00:00:00:00:09", "SET TEAR ON\r\nCLS\r\n")
        assertTrue(gp.has("SIZE 580 mm,280 mm"))
        assertFalse(gp.has("PRINT"))

        // HY fails inside the call, so the reply is a MethodError with code error from
        // MethodChannel. It still received CLS but no PRINT.
        val reply = dart.call(Constant.METHOD_PRINT_TAG, mapOf("data" to label, "index" to 2, "address" to "BB:00:00:00:00:10"))
        assertEquals("error", (reply as DartSide.MethodError).code)
        val hy = BluetoothPrinters.received("BB:00:00:00:00:10")
        assertTrue(hy.has("CLS"))
        assertFalse(hy.has("PRINT"))
        // Both printers are still counted, and the channel still answers after the failure.
        assertEquals(2, dart.call(Constant.METHOD_GET_CONNECTED_PRINTER_COUNT))
    }
}
