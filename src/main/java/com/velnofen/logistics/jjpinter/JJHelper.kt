/*
 * Lays out a receipt-style ticket on an AutoReplyPrint printer handle, reading every field from a
 * loosely typed map and falling back to an empty string, zero or a placeholder when a key is
 * missing. printTicket drives the layout from top to bottom, while addText, addBarCode and
 * addHorizontalLine emit single elements and setLineData places the fee rows two to a line.
 * addText appends a line break only when isPrintLine is set, so consecutive calls without it share
 * one printed line. printTicket and setLineData share the isPrintRightItem flag, which printTicket
 * resets before the fee rows.
 */
package com.velnofen.logistics.jjpinter

import com.caysn.autoreplyprint.AutoReplyPrint
import com.velnofen.logistics.MoneyUtil
import com.sun.jna.Pointer

object JJHelper {

    /**
     * True when the next fee item from setLineData belongs in the right-hand slot of the current
     * line. It is shared object state, so fee rows from two tickets must not interleave.
     */
    private var isPrintRightItem = false

    fun printTicket(data: Map<String, Any>, h: Pointer?) {
        // A null handle returns at once and sends nothing. Otherwise the setup calls below run
        // before any content, so each ticket starts from a reset printer.
        if (h == null) return

        AutoReplyPrint.INSTANCE.CP_Page_SelectPageMode(h)
        AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(h)
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(h)
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(h, 1)

        // 补打次数
        val lossTicketTimes = data["lossTicketTimes"] as Int? ?: 0
        // 获取公司名称
        val collectCompanyName = data["collectCompanyName"] ?: ""
        var companyNameStr = collectCompanyName.toString()
        // With a reprint count above zero, the name is padded with two spaces for each character
        // it falls short of ten, and "补" plus the count follows on the same line. For example, a
        // 6-character name gets 4 × 2 = 8 spaces. Names of ten or more characters get no padding.
        // A lossTicketTimes value that is present but not an Int makes the cast above throw.
        if (lossTicketTimes > 0) {
            val diff = 10 - companyNameStr.length
            for (i in 0 until diff) {
                companyNameStr += "  "
            }
            addText(h, companyNameStr, isBoldText = true, isBiggerText = true)
            addText(h, "补$lossTicketTimes", isBoldText = true, isBiggerText = true, isPrintLine = true)
        } else {
            addText(h, companyNameStr, isBoldText = true, isBiggerText = true, isPrintLine = true)
        }

        // 蓝牙打印机换行排版 启停混杂打印
        run {
            // 收件网点 + 短单号 + 分拣网点
            val receiptShortBarCodeNo = " ${data["collectStationName"] ?: ""}${data["receiptShortBarCodeNo"] ?: ""}${data["sortingStationName"] ?: ""}"
            // The station names and short code are joined with no separator behind a leading
            // space, and a missing key adds nothing.
            addText(h, receiptShortBarCodeNo, isBoldText = true, isBiggerText = true, isPrintLine = true, alignment = -2)
            // < 条码图片
            val receiptBarCode = data["receiptBarCode"] ?: ""
            // The barcode and then its text line are centred; addBarCode sets its own alignment.
            addBarCode(h, receiptBarCode.toString())
            // < 条码文案图片对应的文案
            val receiptBarCodeNo = data["receiptBarCodeNo"] ?: ""
            addText(h, receiptBarCodeNo.toString(), isPrintLine = true, alignment = 1)

            // < 收:xxx
            val receiver = data["receiver"] as? Map<*, *>
            val name = (receiver?.get("name") ?: "").toString()
            val phone = (receiver?.get("phone") ?: "").toString()
            // With a name, the phone follows it on the same line and the line break moves to
            // whichever prints last. Without a name, the phone is printed after "收:" and is blank
            // if it is also missing.
            if (name.isNotBlank()) {
                val receiverName = "收:${name}"
                addText(h, receiverName, isBoldText = true, isBiggerText = true, isPrintLine = phone.isBlank())
                if (phone.isNotBlank()) {
                    addText(h, phone, isBoldText = true, isBiggerText = true, isPrintLine = true)
                }
            } else {
                addText(h, "收:${phone}", isBoldText = true, isBiggerText = true, isPrintLine = true)
            }

            // Address parts are concatenated without separators. The line is skipped when every
            // part is missing or blank.
            var receiverAddress = "${receiver?.get("province") ?: ""}${receiver?.get("city") ?: ""}${receiver?.get("district") ?: ""}${receiver?.get("detailAddress") ?: ""}"
            if (receiverAddress.isNotBlank()) {
                addText(h, receiverAddress, isPrintLine = true)
            }

            // If the sender key exists, name and phone are joined. The result is "无" when both are
            // blank or when sender is not a map. If the key is absent, "寄: 无" is printed.
            if (data["sender"] != null) {
                val sender = data["sender"] as? Map<*, *>
                var senderName = (sender?.get("name") ?: "").toString()
                val senderPhone = (sender?.get("phone") ?: "").toString()
                senderName += senderPhone
                if (senderName.isBlank()) {
                    senderName = "无"
                }
                addText(h, "寄: ${senderName}", isPrintLine = true)
            } else {
                addText(h, "寄: 无", isPrintLine = true)
            }
        }
        addHorizontalLine(h)

        // 绘制字段
        run {
            addText(h, "交付方式 ")
            // Only the String "1" selects 送货. Any other value, including an Int 1 or a missing
            // key, prints 自提. Trailing spaces in these labels keep both pairs on one line.
            val deliveryType = if (data["deliveryType"] == "1") "送货" else "自提"
            addText(h, "$deliveryType     ", isBoldText = true)
            addText(h, "数量   ")
            val goodsNum = data["goodsNum"] ?: 0
            addText(h, "${goodsNum}件", isBoldText = true, isPrintLine = true)
            addHorizontalLine(h)
            var orderPackings = (data["orderPackings"] ?: "").toString()
            if (orderPackings.isBlank()) {
                orderPackings = "-"
            }
            addText(h, "包装   ")
            addText(h, orderPackings, isPrintLine = true)
            addHorizontalLine(h)

            // As with deliveryType, only the String "1" gives 到付, and missing amounts default to 0
            // before formatting.
            val feeType = if (data["feeType"] == "1") "到付" else "寄付现结"
            // 运费
            val bookTransExpenses = MoneyUtil.subZeroAndDot((data["bookTransExpenses"] ?: 0).toString())
            // 代收货款
            val receivableGoodsPayment = MoneyUtil.subZeroAndDot((data["receivableGoodsPayment"] ?: 0).toString())
            // 保费
            val receivablePremium = MoneyUtil.subZeroAndDot((data["receivablePremium"] ?: 0).toString())
            // 垫付费用
            val receivableAdvancePayment = MoneyUtil.subZeroAndDot((data["receivableAdvancePayment"] ?: 0).toString())
            // < 提货应付
            val takeNeedPayAmount = MoneyUtil.subZeroAndDot((data["takeNeedPayAmount"] ?: 0).toString())

            // Resets the shared slot flag so the first fee row always starts on the left, whatever
            // the last ticket left behind.
            isPrintRightItem = false

            // Trace with formatted values "到付", "10", "0", "0", "0", "15": 付款方式 stays open and 运费
            // completes that line, 代收货款 and 保价费 share the next line, and 垫付运费 and 提货应付 share the
            // third. nextValue is the value printed next, so a long next value closes the current
            // line early. isNeedPrintLine on 提货应付 closes the final line even when it is a
            // left-hand item.
            setLineData(h, "付款方式", feeType, bookTransExpenses, isPaymentType = true)
            setLineData(h, "运费  ", bookTransExpenses, receivableGoodsPayment)
            setLineData(h, "代收货款", receivableGoodsPayment, receivablePremium)
            setLineData(h, "保价费 ", receivablePremium, receivableAdvancePayment)
            setLineData(h, "垫付运费", receivableAdvancePayment, takeNeedPayAmount)
            setLineData(h, "提货应付", takeNeedPayAmount, isNeedPrintLine = true)

            val remarks = (data["remarks"] ?: "").toString()
            if (remarks.isNotBlank()) {
                addText(h, "备注     ")
                addText(h, remarks, isBoldText = true, isPrintLine = true)
                addHorizontalLine(h)
            }

            val createTime = data["createTime"] ?: ""
            addText(h, "发货时间 ")
            addText(h, createTime.toString(), isPrintLine = true, isFixedSize = true)
            addHorizontalLine(h)

            val ticketPrintSettingResponse = data["ticketPrintSettingResponse"] as? Map<*, *>
            // The protocol text prints only when printTemplate is the String "1".
            if (ticketPrintSettingResponse?.get("printTemplate") == "1") {
                addText(h, (data["protocol"] ?: "").toString(), isPrintLine = true)
            }
            val packagePrintMakerName = ticketPrintSettingResponse?.get("packagePrintMakerName") ?: ""
            addText(h, packagePrintMakerName.toString(), isBoldText = true, isPrintLine = true, isFixedSize = true)
            val isPrintLastTicket = data["isPrintLastTicket"] ?: false

            // 多页走纸
            AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 5)

            val isCutPaper = ticketPrintSettingResponse?.get("pageCutter") == "1"
            // Cutting, when pageCutter is the String "1", replaces the extra feed. Otherwise four
            // more lines are fed only when isPrintLastTicket is the Boolean true, on top of the
            // five lines fed above.
            if (isCutPaper) {
                AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(h)
            } else {
                if (isPrintLastTicket == true) {
                    AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 4)
                }
            }
        }
    }

    /**
     * 设置需要打印的文字
     *
     * @param h Pointer
     * @param text string
     * @param isBoldText boolean 加粗
     * @param isBiggerText boolean 大字
     * @param isPrintLine boolean 换行
     * @param alignment int 对齐方式 0: 左对齐, 1: 居中 2: 右对齐
     * @param isFixedSize boolean 固定字体大小
     */
    private fun addText(h: Pointer, text: String, isBoldText: Boolean = false, isBiggerText: Boolean = false, isPrintLine: Boolean = false, alignment: Int = 0, isFixedSize: Boolean = false) {
        // Bold, scale and alignment are set afresh on every call, so no style carries over. Bold
        // text gets scale 1,1 unless isFixedSize is set without isBiggerText, in which case it
        // gets 0,0, and non-bold text always gets 0,0. So isBiggerText and isFixedSize only change
        // bold text.
        if (isBoldText) {
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 1)
            if (isBiggerText) {
                AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 1, 1)
            } else {
                if (!isFixedSize) {
                    AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 1, 1)
                } else {
                    AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 0, 0)
                }
            }
        } else {
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 0)
            AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 0, 0)
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, alignment)
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(h, "$text${if (isPrintLine) "\r\n" else ""}")
    }

    /**
     * 设置条形码
     *
     * @param h Pointer
     * @param content string
     */
    private fun addBarCode(h: Pointer, content: String) {
        // Alignment and all barcode settings are reapplied on every call before printing, and the
        // content is sent with "{B" in front of it.
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 1)
        AutoReplyPrint.INSTANCE.CP_Pos_SetBarcodeUnitWidth(h, 2)
        AutoReplyPrint.INSTANCE.CP_Pos_SetBarcodeHeight(h, 70)
        AutoReplyPrint.INSTANCE.CP_Pos_SetBarcodeReadableTextFontType(h, 0)
        AutoReplyPrint.INSTANCE.CP_Pos_SetBarcodeReadableTextPosition(h, 0)
        AutoReplyPrint.INSTANCE.CP_Pos_PrintBarcode(h, 73, "{B$content")
    }

    /**
     * 绘制分割线
     *
     * @param h Pointer
     */
    private fun addHorizontalLine(h: Pointer) {
        // Every separator uses the same fixed arguments, so all rules on the ticket come out
        // identical.
        AutoReplyPrint.INSTANCE.CP_Pos_PrintHorizontalLineSpecifyThickness(h, 0, 700, 3)
    }

    /**
     * Prints one fee item, a plain label followed by a bold value, and decides whether that item
     * ends the line. Labels of up to three characters are padded to five, and longer ones get one
     * space, so every key passed here, being four characters, gets one space.
     */
    private fun setLineData(h: Pointer, key: String, value: String, nextValue: String = "", isPaymentType: Boolean = false, isNeedPrintLine: Boolean = false) {
        var keyLabel = when (key.length) {
            1 -> "$key    "
            2 -> "$key   "
            3 -> "$key  "
            else -> "$key "
        }

        var keyValue = value

        val isWrapLine = when (isPaymentType) {
            false -> {
                if (!isPrintRightItem) {
                    // A left-hand value is padded to seven characters so the right-hand item
                    // starts at a common column; "12" gets five spaces. Values of five or more
                    // characters get one space.
                    keyValue = when (value.length) {
                        1 -> "$value      "
                        2 -> "$value     "
                        3 -> "$value    "
                        4 -> "$value   "
                        else -> "$value "
                    }
                }
                // The item ends the line when it or the following value is longer than five
                // characters, when it is already the right-hand item, or when the caller forces a
                // break.
                value.length > 5 || nextValue.length > 5 || isPrintRightItem || isNeedPrintLine
            }
            true -> {
                val valueLength = value.length
                // The payment type shares its line only when it has at most two characters, padded
                // by three spaces. "寄付现结" has four, so it always takes a full line.
                if (valueLength <= 2) {
                    keyValue = "$value   "
                }
                value.length > 2 || nextValue.length > 5 || isPrintRightItem || isNeedPrintLine
            }
        }

        // The flag moves to the right-hand slot only after a left item that stayed open. After a
        // right item or any item that ended the line, the next item starts on the left.
        isPrintRightItem = !isWrapLine && !isPrintRightItem

        addText(h, keyLabel, isBoldText = false, isBiggerText = false, isPrintLine = false, alignment = 0, isFixedSize = false)
        addText(h, keyValue, isBoldText = true, isBiggerText = false, isPrintLine = isWrapLine, alignment = 0, isFixedSize = false)
        if (isWrapLine) {
            addHorizontalLine(h)
        }
    }
}
