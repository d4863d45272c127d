/*
 * Drives a receipt printer through the PosprinterService binder. The constructor binds the
 * service. The connection callback stores the binder and at once connects to the given address.
 * Connect and disconnect results then update the state field and notify the optional listener.
 * Every printer call goes through myBinder, so until binding completes, or if it failed,
 * connectPrinter, disConnectPrinter and printTicket do nothing. printTicket turns a loosely typed
 * map of waybill fields into a list of printer command byte arrays, built section by section with
 * XyPrinterHelper, and hands it to the binder with a callback that only logs the outcome.
 */
package com.velnofen.logistics.xprinter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.velnofen.logistics.Constant
import com.velnofen.logistics.ICommonPrinter
import com.velnofen.logistics.IPrinterStateCallback
import com.velnofen.logistics.MoneyUtil
import com.velnofen.logistics.PrinterState
import net.posprinter.posprinterface.IMyBinder
import net.posprinter.posprinterface.ProcessData
import net.posprinter.posprinterface.TaskCallback
import net.posprinter.service.PosprinterService
import net.posprinter.utils.DataForSendToPrinterPos80

/**
 * With a null context no service is bound, so the printer never gets a binder; address is what the
 * service connection connects to and what getPrinterAddress returns.
 */
class XyPrinter(private val context: Context?, private val address: String) : ICommonPrinter {

    /**
     * Column cursor for the fee rows in printTicket: true means the next setLineData pair goes
     * into the right half of the current row. As a field it persists between tickets, so it is
     * reset before the fee rows.
     */
    private var isPrintRightItem = false
    private var myBinder: IMyBinder? = null
    /**
     * True only while a successful bindService has not yet been undone, so
     * removePrinterStateListener unbinds at most once; Android throws when unbinding a connection
     * that is not registered.
     */
    private var isBindService = false
    private var stateListener: IPrinterStateCallback? = null
    /**
     * Starts at INIT and changes only in the connect and disconnect callbacks.
     */
    private var state: PrinterState = PrinterState.INIT

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        //Bind Service Success
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast assumes the bound service hands back an IMyBinder; any other binder throws
            // ClassCastException here.
            myBinder = iBinder as IMyBinder
            // Connection starts as soon as the binder arrives, always to the constructor's address
            // with isAutoConnect false. A listener must be registered before the connect result
            // comes back to hear of it.
            connectPrinter(address, false)
        }

        //Service disconnected
        override fun onServiceDisconnected(name: ComponentName) {
            // Once cleared, every binder-based call is silently dropped, and this class binds the
            // service only in its constructor.
            myBinder = null
        }
    }

    init {
        Log.e("XyPrinter", "XyPrinter")
        val intent = context?.let { Intent(it, PosprinterService::class.java) }
        // The bindService result is kept so that a skipped or failed bind is never unbound later.
        isBindService = intent != null && context?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) ?: false
    }

    override fun getPrinterAddress(): String = address

    /**
     * isAutoConnect is not read here. With no binder yet, the call is dropped without any callback
     * and state keeps its previous value.
     */
    override fun connectPrinter(address: String, isAutoConnect: Boolean) {
        myBinder?.ConnectBtPort(address, object : TaskCallback {
            override fun OnSucceed() {
                // The listener is notified before state is written, here and in the other
                // callbacks, so a listener calling getPrinterState from inside the callback still
                // sees the old state.
                this@XyPrinter.stateListener?.connectSuccess()
                this@XyPrinter.state = PrinterState.CONNECT_SUCCESS
            }

            override fun OnFailed() {
                this@XyPrinter.stateListener?.connectFailed()
                this@XyPrinter.state = PrinterState.CONNECT_FAILED
            }
        })
    }

    override fun disConnectPrinter() {
        myBinder?.DisconnectCurrentPort(object : TaskCallback {
            override fun OnSucceed() {
                this@XyPrinter.stateListener?.disconnect()
                this@XyPrinter.state = PrinterState.DISCONNECTED
            }

            // A failed disconnect reaches neither the listener nor state, so state keeps reporting
            // the last connect result.
            override fun OnFailed() {

            }

        })
    }

    /**
     * Only one listener is held; setting another replaces the first.
     */
    override fun setPrinterState(listener: IPrinterStateCallback) {
        this.stateListener = listener
    }

    /**
     * Also ends the service binding. A second call only clears the listener again, because the
     * isBindService guard skips the unbind.
     */
    override fun removePrinterStateListener() {
        this.stateListener = null
        if (isBindService) {
            isBindService = false
            context?.unbindService(serviceConnection)
        }
    }

    override fun getPrinterState(): PrinterState {
        return state
    }

    override fun getPrinterType(): Int = Constant.XY_TICKET_PRINTER

    /**
     * Keys are looked up by string with loose types. Missing values print as empty text or 0.
     * Nested maps are expected under receiver, sender and ticketPrintSettingResponse. Flags such
     * as deliveryType, feeType, printTemplate and pageCutter match only when they are the String
     * "1", not the number 1.
     */
    override fun printTicket(data: Map<String, Any>) {
        // Prints one label/value pair of the fee table, packing two short pairs per row. nextValue
        // is the value of the pair printed after this one, so this pair can tell whether the next
        // will fit beside it. isPaymentType selects the rules for the payment method, and
        // isNeedPrintLine forces the row to close.
        fun setLineData(
            list: MutableList<ByteArray>,
            key: String,
            value: String,
            nextValue: String = "",
            isPaymentType: Boolean = false,
            isNeedPrintLine: Boolean = false
        ) {
            // Counting a Chinese character as two columns, every label of one to four characters
            // comes out nine columns wide (2+7, 4+5, 6+3, 8+1); longer labels get one space.
            var showKey = when (key.length) {
                1 -> "$key       "
                2 -> "$key     "
                3 -> "$key   "
                else -> "$key "
            }
            var showValue = value
            var isNeedPrintLast = false
            if (!isPaymentType) {
                if (!isPrintRightItem) {
                    // Only a left-column value is padded, to six characters for values of one to
                    // four characters, so the right-hand pair starts at a fixed place; a
                    // right-column value ends the row and needs no padding.
                    showValue = when (value.length) {
                        1 -> "$value     "
                        2 -> "$value    "
                        3 -> "$value   "
                        4 -> "$value  "
                        else -> "$value "
                    }
                }

                // The row closes after this pair in four cases: its value is over five characters,
                // the next value is over five characters and so cannot sit beside it, this pair is
                // already the right half, or the caller forces it.
                isNeedPrintLast = value.length > 5 || nextValue.length > 5 || isPrintRightItem || isNeedPrintLine
            } else {
                // For the payment method any value over two characters takes a whole row: "到付" (2)
                // gets three spaces and can share, "寄付现结" (4) closes the row.
                showValue =
                    if (value.length > 2) value else "$value   "
                isNeedPrintLast = value.length > 2 || nextValue.length > 5 || isPrintRightItem || isNeedPrintLine
            }
            // The next pair goes right only if this one was a left pair that left the row open.
            // Example: "到付" followed by freight "12" stays open and sets this true; "运费" "12" is
            // then the right pair, closes the row, prints the dashed line and sets this back to
            // false.
            isPrintRightItem = !(isNeedPrintLast || isPrintRightItem)
            list.addAll(
                XyPrinterHelper.addText(
                    showKey,
                    XyPrinterHelper.NORMAL_FONT,
                    XyPrinterHelper.CONTENT_LEFT,
                    XyPrinterHelper.NORMAL_LINE_SPACE,
                    false
                )
            )
            // isNeedPrintLast goes in the final flag position, where pairs that continue on the
            // same line elsewhere pass false.
            list.addAll(
                XyPrinterHelper.addText(
                    showValue,
                    XyPrinterHelper.LARGE_FONT,
                    XyPrinterHelper.CONTENT_LEFT,
                    XyPrinterHelper.NORMAL_LINE_SPACE,
                    isNeedPrintLast
                )
            )
            // Every closed row is followed by a dashed separator.
            if (isNeedPrintLast) {
                list.addAll(
                    XyPrinterHelper.addText(
                        "----------------------------------------------",
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE
                    )
                )

            }
        }

        // The command list is built only inside processDataBeforeSend, which the binder calls.
        // With no binder held, nothing is built or printed and PrintTicketCallback is never
        // called.
        myBinder?.WriteSendData(PrintTicketCallback(), object : ProcessData {
            override fun processDataBeforeSend(): List<ByteArray> {
                val list = ArrayList<ByteArray>()
                list.add(DataForSendToPrinterPos80.initializePrinter())
                // lossTicketTimes must be an Int or absent. Absent or null counts as 0, while a
                // value of another numeric type fails the cast and throws.
                val lossTicketTimes = data["lossTicketTimes"] as Int? ?: 0
                //补打时在公司名后附加补打次数
                if (lossTicketTimes > 0) {
                    var collectCompanyName = (data["collectCompanyName"] ?: "").toString()
                    // Adds two spaces for each character the company name falls short of ten.
                    // Example: a six-character name gets four passes, eight spaces. A name of ten
                    // or more characters gets none, because the range is empty.
                    for (i in 0 until 10 - collectCompanyName.length) {
                        collectCompanyName += "  "
                    }
                    list.addAll(
                        XyPrinterHelper.addText(
                            collectCompanyName,
                            XyPrinterHelper.LARGE_BOLD_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.SMALL_LINE_SPACE,
                            false
                        )
                    )
                    // The marker is 补 followed by the count, e.g. "补2" when lossTicketTimes is 2,
                    // printed after the name, which passed false in the final flag.
                    list.addAll(
                        XyPrinterHelper.addText(
                            "补$lossTicketTimes",
                            XyPrinterHelper.LARGE_BOLD_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.SMALL_LINE_SPACE
                        )
                    )
                } else {
                    list.addAll(
                        XyPrinterHelper.addText(
                            "${(data["collectCompanyName"] ?: "")}",
                            XyPrinterHelper.LARGE_BOLD_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.SMALL_LINE_SPACE
                        )
                    )
                }
                // The unchecked cast gives null when the key is missing or not a map. The protocol
                // block is then skipped, no cut command is sent and the maker name prints empty.
                val ticketPrintSetting = data["ticketPrintSettingResponse"] as? Map<String, Any>

                //收件站点|快递单号|目地站点
                list.addAll(XyPrinterHelper.addSpace(4))
                // Collect station, short barcode number and sorting station are joined after one
                // leading space with no separators; missing parts drop out.
                list.addAll(
                    XyPrinterHelper.addText(
                        " ${(data["collectStationName"] ?: "")}${data["receiptShortBarCodeNo"] ?: ""}${data["sortingStationName"] ?: ""}",
                        XyPrinterHelper.LARGE_BOLD_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.SMALL_LINE_SPACE,
                        false,
                        1
                    )
                )
                list.addAll(XyPrinterHelper.addSpace(1))
                list.addAll(
                    XyPrinterHelper.addBarCode(
                        data["receiptBarCode"]?.toString() ?: ""
                    )
                )
                list.addAll(XyPrinterHelper.addSpace(1))
                list.addAll(
                    XyPrinterHelper.addCodeText(
                        data["receiptBarCodeNo"]?.toString() ?: ""
                    )
                )
                list.addAll(
                    XyPrinterHelper.addSpace(
                        6
                    )
                )
                // The same initialisation command that opens the list is sent again before the
                // receiver section.
                list.add(DataForSendToPrinterPos80.initializePrinter())
                //收件人信息
                val receiver = data["receiver"] as? Map<String, Any>
                val receiverName = (receiver?.get("name") ?: "").toString()
                val receiverPhone = (receiver?.get("phone") ?: "").toString()
                // With a name, name and phone get separate lines, and a blank phone line is left
                // out. Without a name the phone takes the name's place, so a receiver with neither
                // prints just "收:".
                if (receiverName.isNotBlank()) {
                    list.addAll(
                        XyPrinterHelper.addText(
                            "收:$receiverName",
                            XyPrinterHelper.LARGE_BOLD_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.NORMAL_LINE_SPACE
                        )
                    )
                    list.addAll(
                        XyPrinterHelper.addSpace(
                            2
                        )
                    )
                    if (receiverPhone.isNotBlank()) {
                        list.addAll(
                            XyPrinterHelper.addText(
                                receiverPhone,
                                XyPrinterHelper.LARGE_BOLD_FONT,
                                XyPrinterHelper.CONTENT_LEFT,
                                XyPrinterHelper.NORMAL_LINE_SPACE
                            )
                        )
                        list.addAll(
                            XyPrinterHelper.addSpace(
                                2
                            )
                        )
                    }
                } else {
                    list.addAll(
                        XyPrinterHelper.addText(
                            "收:$receiverPhone",
                            XyPrinterHelper.LARGE_BOLD_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.NORMAL_LINE_SPACE
                        )
                    )
                    list.addAll(
                        XyPrinterHelper.addSpace(
                            2
                        )
                    )
                }

                // Province, city, district and detail address are joined without separators; the
                // line is skipped only when all four are blank.
                val receiverAddress =
                    "${receiver?.get("province") ?: ""}${receiver?.get("city") ?: ""}${receiver?.get("district") ?: ""}${receiver?.get("detailAddress") ?: ""}"
                if (receiverAddress.isNotBlank()) {
                    list.addAll(
                        XyPrinterHelper.addText(
                            receiverAddress,
                            XyPrinterHelper.NORMAL_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.NORMAL_LINE_SPACE
                        )
                    )
                }
                //寄件人信息
                list.addAll(
                    XyPrinterHelper.addSpace(
                        6
                    )
                )
                // A sender entry that is not a map casts to null and, like a sender with no name
                // and no phone, prints "寄: 无".
                if (data["sender"] != null) {
                    val sender = data["sender"] as? Map<String, Any>
                    val senderName = sender?.get("name")?.toString() ?: ""
                    val senderPhone = sender?.get("phone")?.toString() ?: ""
                    var senderContent = "$senderName$senderPhone"
                    if (senderContent.isBlank()) {
                        senderContent = "无"
                    }
                    list.addAll(
                        XyPrinterHelper.addText(
                            "寄: $senderContent",
                            XyPrinterHelper.NORMAL_BOLD_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.NORMAL_LINE_SPACE
                        )
                    )
                } else {
                    list.addAll(
                        XyPrinterHelper.addText(
                            "寄: 无",
                            XyPrinterHelper.NORMAL_BOLD_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.NORMAL_LINE_SPACE
                        )
                    )
                }
                list.addAll(
                    XyPrinterHelper.addSpace(
                        2
                    )
                )

                list.addAll(
                    XyPrinterHelper.addText(
                        "----------------------------------------------",
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE
                    )
                )
                //交付方式和件数
                list.addAll(
                    XyPrinterHelper.addText(
                        "交付方式 ",
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE,
                        false
                    )
                )
                // Delivery method and piece count share one row: the first three texts pass false
                // in the final flag and only the count passes true. Any deliveryType other than
                // the String "1", including a missing one, prints 自提.
                list.addAll(
                    XyPrinterHelper.addText(
                        "${if (data["deliveryType"] == "1") "送货" else "自提"}   ",
                        XyPrinterHelper.LARGE_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE,
                        false
                    )
                )
                list.addAll(
                    XyPrinterHelper.addText(
                        "数量      ",
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE,
                        false
                    )
                )
                // A missing goodsNum prints "0件".
                list.addAll(
                    XyPrinterHelper.addText(
                        "${data["goodsNum"] ?: 0}件",
                        XyPrinterHelper.LARGE_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE,
                        true
                    )
                )

                list.addAll(
                    XyPrinterHelper.addText(
                        "----------------------------------------------",
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE
                    )
                )
                //包装
                var orderPackings = (data["orderPackings"] ?: "").toString()
                // A blank packing value prints as "-" so the row is never empty.
                if (orderPackings.isBlank()) {
                    orderPackings = "-"
                }
                // Packing text over ten characters gets addSpace(4) before and after it; shorter
                // text gets neither.
                if (orderPackings.length > 10) {
                    list.addAll(
                        XyPrinterHelper.addSpace(
                            4
                        )
                    )
                }
                list.addAll(
                    XyPrinterHelper.addText(
                        "包装     ",
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.SMALL_LINE_SPACE,
                        false
                    )
                )
                list.addAll(
                    XyPrinterHelper.addText(
                        orderPackings,
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE,
                    )
                )
                if (orderPackings.length > 10) {
                    list.addAll(
                        XyPrinterHelper.addSpace(
                            4
                        )
                    )
                }
                //付款方式
                val isToPay = data["feeType"] == "1"
                list.addAll(
                    XyPrinterHelper.addText(
                        "----------------------------------------------",
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE
                    )
                )
                // Only the String "1" in feeType gives 到付; anything else, including a missing key,
                // gives 寄付现结.
                val paymentTypeValue = if (isToPay) "到付" else "寄付现结"
                // Each amount defaults to "0" before MoneyUtil.subZeroAndDot formats it, so a
                // missing fee still prints a value.
                val bookTransExpensesValue =
                    MoneyUtil.subZeroAndDot(data["bookTransExpenses"]?.toString() ?: "0")
                val receivableGoodsPaymentValue =
                    MoneyUtil.subZeroAndDot(data["receivableGoodsPayment"]?.toString() ?: "0")
                val receivablePremiumValue =
                    MoneyUtil.subZeroAndDot(data["receivablePremium"]?.toString() ?: "0")
                val receivableAdvancePaymentValue =
                    MoneyUtil.subZeroAndDot(data["receivableAdvancePayment"]?.toString() ?: "0")
                val takeNeedPayAmountValue =
                    MoneyUtil.subZeroAndDot(data["takeNeedPayAmount"]?.toString() ?: "0")
                // The first fee row always starts in the left column, whatever the previous ticket
                // left in the field.
                this@XyPrinter.isPrintRightItem = false
                // Each call passes the following row's value as nextValue, so reordering, adding
                // or removing a row means updating the nextValue of the row before it.
                setLineData(
                    list,
                    "付款方式",
                    paymentTypeValue,
                    bookTransExpensesValue,
                    true
                )
                setLineData(
                    list,
                    "运费",
                    bookTransExpensesValue,
                    receivableGoodsPaymentValue
                )
                setLineData(
                    list,
                    "代收货款",
                    receivableGoodsPaymentValue,
                    receivablePremiumValue
                )
                setLineData(
                    list,
                    "保价费",
                    receivablePremiumValue,
                    receivableAdvancePaymentValue
                )
                setLineData(
                    list,
                    "垫付运费",
                    receivableAdvancePaymentValue,
                    takeNeedPayAmountValue
                )
                // The last row has no successor, so isNeedPrintLine closes it and prints the
                // separator, which also leaves isPrintRightItem false.
                setLineData(
                    list,
                    "提货应付",
                    takeNeedPayAmountValue,
                    isNeedPrintLine = true
                )
                //备注
                val remarks = (data["remarks"] ?: "").toString()
                // Remarks print only when non-blank, as a row of their own with a separator.
                if (remarks.isNotBlank()) {
                    list.addAll(
                        XyPrinterHelper.addText(
                            "备注     ",
                            XyPrinterHelper.NORMAL_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.NORMAL_LINE_SPACE,
                            false
                        )
                    )
                    list.addAll(
                        XyPrinterHelper.addText(
                            remarks,
                            XyPrinterHelper.LARGE_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.NORMAL_LINE_SPACE
                        )
                    )
                    list.addAll(
                        XyPrinterHelper.addText(
                            "----------------------------------------------",
                            XyPrinterHelper.NORMAL_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.NORMAL_LINE_SPACE
                        )
                    )
                }
                list.addAll(
                    XyPrinterHelper.addSpace(
                        4
                    )
                )
                //发货时间
                val createTime = "${(data["createTime"] ?: "")}"
                list.addAll(
                    XyPrinterHelper.addText(
                        "发货时间 ",
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE,
                        false
                    )
                )
                list.addAll(
                    XyPrinterHelper.addText(
                        createTime,
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE
                    )
                )
                list.addAll(
                    XyPrinterHelper.addText(
                        "----------------------------------------------",
                        XyPrinterHelper.NORMAL_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.NORMAL_LINE_SPACE
                    )
                )
                //运输协议
                if (ticketPrintSetting?.get("printTemplate") == "1") {
                    // The protocol block prints only when printTemplate is the String "1"; a
                    // missing protocol prints empty text between the spacers.
                    list.addAll(
                        XyPrinterHelper.addSpace(
                            4
                        )
                    )
                    val protocol = "${(data["protocol"] ?: "")}"
                    list.addAll(
                        XyPrinterHelper.addText(
                            protocol,
                            XyPrinterHelper.NORMAL_FONT,
                            XyPrinterHelper.CONTENT_LEFT,
                            XyPrinterHelper.NORMAL_LINE_SPACE
                        )
                    )

                    list.addAll(
                        XyPrinterHelper.addSpace(
                            4
                        )
                    )
                }
                //制单方名称
                val corporateName = ticketPrintSetting?.get("packagePrintMakerName") ?: ""
                // The maker name passes 0 in the last argument, where the station header passed 1.
                list.addAll(
                    XyPrinterHelper.addText(
                        corporateName.toString(),
                        XyPrinterHelper.NORMAL_BOLD_FONT,
                        XyPrinterHelper.CONTENT_LEFT,
                        XyPrinterHelper.SMALL_LINE_SPACE,
                        false,
                        0
                    )
                )
                val isPrintLastTicket = data["isPrintLastTicket"] ?: false
                // A feed of 40 always follows the content. With pageCutter "1" a cut command comes
                // next. Otherwise only a ticket whose isPrintLastTicket is exactly Boolean true
                // gets an extra feed of 50; any other value, such as the String "true", gets none.
                list.add(DataForSendToPrinterPos80.printAndFeed(40))
                if (ticketPrintSetting?.get("pageCutter") == "1") {
                    list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(0))
                } else {
                    if (isPrintLastTicket == true) {
                        list.add(DataForSendToPrinterPos80.printAndFeed(50))
                    }
                }
                // The outcome of the print is reported only through PrintTicketCallback's log, not
                // to the state listener.
                return list
            }

        })
    }
}
