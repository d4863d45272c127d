/*
 * Draws one tag label through the static HPRTPrinterHelper calls and prints it. Page size, gap and
 * offset are set and the buffer cleared first, then text and a barcode are placed at fixed
 * coordinates. Values for this tag come from entry index of tabBarCodeList, and shared values come
 * from the top level of data.
 */
package com.velnofen.logistics.hprinter

import android.content.Context
import android.graphics.BitmapFactory
import com.velnofen.logistics.R
import tspl.HPRTPrinterHelper

object HyPrinterHelper {

    fun print(context: Context, data: Map<String, Any>, index: Int) {
        // PRINTER_WIDTH PRINTER_HEIGHT
        HPRTPrinterHelper.printAreaSize("72", "48")
        HPRTPrinterHelper.Gap("2", "0")
        HPRTPrinterHelper.Offset("0")
        // CLS comes after the page setup and before any drawing, so nothing drawn for this label
        // is cleared.
        HPRTPrinterHelper.CLS()

        val tabBarCodeList = data["tabBarCodeList"] as? List<*>
        // index must lie within tabBarCodeList or get throws. If the list is absent or the entry
        // is not a map, the short code, barcode and barcode number are all null.
        val tabBarCodeData = tabBarCodeList?.get(index) as? Map<*, *>

        // 列文案收件公司 复用
        HPRTPrinterHelper.printText("40", "30", "9", "0", "1", "1", data["collectCompanyName"].toString())

        val shortBarCode = tabBarCodeData?.get("tabShortBarCodeNo")?.toString()
        // 短单号
        HPRTPrinterHelper.printText("300", "20", "9", "0", "2", "2", shortBarCode)

        val collectStationName = data["collectStationName"].toString()
        val sortingStationName = data["sortingStationName"].toString()

        run {
            // Length picks the size and position: up to three characters print with the 2,2 size
            // from x 60, exactly four with 2,2 from x 50, and five or more with 1,1 lowered to y
            // 100. A 4-character name takes the last branch. The sorting station below uses the
            // same rule, with x 330 for four characters.
            if (collectStationName.length <= 3) {
                HPRTPrinterHelper.printText("60", "90", "9", "0", "2", "2", collectStationName)
            } else if (collectStationName.length > 4) {
                HPRTPrinterHelper.printText("60", "100", "9", "0", "1", "1", collectStationName)
            } else {
                HPRTPrinterHelper.printText("50", "90", "9", "0", "2", "2", collectStationName)
            }
            HPRTPrinterHelper.printText("260", "90", "9", "0", "2", "2", "--")
            if (sortingStationName.length <= 3) {
                HPRTPrinterHelper.printText("360", "90", "9", "0", "2", "2", sortingStationName)
            } else if (sortingStationName.length > 4) {
                HPRTPrinterHelper.printText("360", "100", "9", "0", "1", "1", sortingStationName)
            } else {
                HPRTPrinterHelper.printText("330", "90", "9", "0", "2", "2", sortingStationName)
            }
        }

        val tabBarCode = tabBarCodeData?.get("tabBarCode")?.toString()
        HPRTPrinterHelper.printBarcode("180", "170", "128", "60", "0", "0", "2", "2", tabBarCode)

        val tabBarCodeNo = tabBarCodeData?.get("tabBarCodeNo")?.toString()
        HPRTPrinterHelper.printText("180", "240", "9", "0", "1", "1", tabBarCodeNo)

        val receiver = data["receiver"] as? Map<*, *>
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_receive_mark)

        run {
            HPRTPrinterHelper.printText("30", "280", "9", "0", "1", "1", "收:")
            // 获取姓名和手机号
            val name = receiver?.get("name")?.toString() ?: ""
            val phone = receiver?.get("phone")?.toString() ?: ""
            // 如果有姓名，只显示姓名
            if (name.isNotBlank()) {
                // Names longer than eight characters use size 1,1 at y 280 instead of 2,2 at y
                // 270. A blank name falls back to the phone, which is empty if the receiver map or
                // its phone is missing.
                if (name.length > 8) {
                    HPRTPrinterHelper.printText("70", "280", "9", "0", "1", "1", name)
                } else {
                    HPRTPrinterHelper.printText("70", "270", "9", "0", "2", "2", name)
                }
            } else {
                // 如果没有姓名，只显示手机号
                HPRTPrinterHelper.printText("70", "270", "9", "0", "2", "2", phone)
            }
        }
        HPRTPrinterHelper.printText("170", "340", "9", "0", "1", "1", "发货时间: ${data["createTime"]}")
        // Print is issued only after every element has been drawn.
        HPRTPrinterHelper.Print("1", "1")
    }

}
