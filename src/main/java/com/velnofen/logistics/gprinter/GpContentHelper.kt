/*
 * Turns one shipment map into a TSC label command byte vector for one tag, picked by index from
 * the list under "tabBarCodeList". The code first writes page setup commands. It then lays out
 * text: company name and short code on top, the collect and sorting station names split by "--", a
 * CODE128 barcode with its number below, the receiver mark image, the receiver name or phone, and
 * the ship time. It ends with print, sound and cash-drawer commands. An exception while building
 * is caught and logged, and whatever was added before it is still returned.
 */
package com.velnofen.logistics.gprinter

import android.content.Context
import android.graphics.BitmapFactory
import com.gprinter.command.LabelCommand
import com.velnofen.logistics.R
import java.util.Vector

object GpContentHelper {
    fun generateLabelCommand(context: Context, data: Map<String, Any>, index: Int): Vector<Byte> {
        val tsc = LabelCommand()
        try {
            tsc.addCls()
            tsc.addSize(580, 280)
            tsc.addGap(2)
            tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL)
            tsc.addReference(0, 0)
            tsc.addDensity(LabelCommand.DENSITY.DNESITY15)
            tsc.addTear(LabelCommand.RESPONSE_MODE.ON)
            tsc.addCls()
            
            val tabBarCodeList = data["tabBarCodeList"] as? List<*>
            // get(index) throws when index is out of range, so the catch returns only the setup
            // commands; a missing or non-list value gives a null currentItem, and the tag fields
            // become null.
            val currentItem = tabBarCodeList?.get(index) as? Map<*, *>
            
            // A missing key still yields a string here, because toString on a null Any? returns
            // "null".
            val collectCompanyName = data["collectCompanyName"].toString()
            val tabShortBarCodeNo = currentItem?.get("tabShortBarCodeNo")?.toString()
            val collectStationName = data["collectStationName"].toString()
            val sortingStationName = data["sortingStationName"].toString()
            val tabBarCode = currentItem?.get("tabBarCode")?.toString()
            val tabBarCodeNo = currentItem?.get("tabBarCodeNo")?.toString()

            tsc.addText(16, 32, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, collectCompanyName)
            tsc.addText(260, 18, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, tabShortBarCodeNo)
            
            // Names over 4 characters print at single size, 15 dots lower, so that they fit.
            // Shorter names print at double size: exactly 4 characters start at x=0, and 3 or
            // fewer start at x=60. For example, a 2-character name is drawn at (60, 90).
            if (collectStationName.length > 4) {
                tsc.addText(16, 105, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, collectStationName)
            } else {
                var x1 = 0
                if (collectStationName.length <= 3) {
                    x1 = 60
                }
                tsc.addText(x1, 90, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, collectStationName)
            }
            tsc.addText(260, 90, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, "--")
            // This mirrors the collect-station rule on the right side: over 4 characters print
            // single size at x=336. A 4-character name prints double size at x=320, and 3 or fewer
            // print double size at x=380.
            if (sortingStationName.length > 4) {
                tsc.addText(336, 105, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, sortingStationName)
            } else {
                var x2 = 320
                if (sortingStationName.length <= 3) {
                    x2 = 380
                }
                tsc.addText(x2, 90, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, sortingStationName)
            }
            // The human-readable line is disabled here because the number is printed separately,
            // just below, at y=240.
            tsc.add1DBarcode(170, 170, LabelCommand.BARCODETYPE.CODE128, 60, LabelCommand.READABEL.DISABLE, LabelCommand.ROTATION.ROTATION_0, tabBarCode)
            tsc.addText(135, 240, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, tabBarCodeNo)

            val receiver = data["receiver"] as? Map<*, *>
            val receiverBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_receive_mark)
            tsc.drawJPGImage(0, 290, 35, receiverBitmap)

            val receiverName = receiver?.get("name")?.toString() ?: ""
            val receiverPhone = receiver?.get("phone")?.toString() ?: ""
            
            // The phone is printed only when the name is blank. A name over 8 characters drops to
            // single size at y=295, and a shorter name prints double size at y=280.
            if (receiverName.isBlank()) {
                tsc.addText(45, 280, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, receiverPhone)
            } else {
                if (receiverName.length > 8) {
                    tsc.addText(45, 295, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, receiverName)
                } else {
                    tsc.addText(45, 280, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, receiverName)
                }
            }
            tsc.addText(90, 360, LabelCommand.FONTTYPE.SIMPLIFIED__32_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "发货时间: ${data["createTime"]}")
            
            tsc.addPrint(1, 1)
            tsc.addSound(2, 100)
            tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return tsc.command
    }
}
