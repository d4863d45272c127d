/*
 * Adapts one label printer at a fixed address to ICommonPrinter by calling the static
 * HPRTPrinterHelper port, so it holds no connection object of its own. It keeps the last known
 * PrinterState and notifies an optional listener after each connect or disconnect. Tag printing
 * runs the interface's printTag step first and then hands the data to HyPrinterHelper.
 */
package com.velnofen.logistics.hprinter

import android.content.Context
import com.velnofen.logistics.Constant
import com.velnofen.logistics.ICommonPrinter
import com.velnofen.logistics.IPrinterStateCallback
import com.velnofen.logistics.PrinterState
import tspl.HPRTPrinterHelper

class HyPrinter(
    private val context: Context,
    private val address: String
) : ICommonPrinter {

    private var stateListener: IPrinterStateCallback? = null
    private var state: PrinterState = PrinterState.INIT

    override fun getPrinterAddress(): String {
        return address
    }

    override fun getPrinterType(): Int {
        return Constant.HY_LABEL_PRINTER
    }

    override fun connectPrinter(address: String, isAutoConnect: Boolean) {
        // Opens the address passed to this call, not the one given to the constructor. A result of
        // 0 counts as connected and any other value as failed. isAutoConnect is not read.
        val result = HPRTPrinterHelper.PortOpen("Bluetooth,$address")
        if (result == 0) {
            state = PrinterState.CONNECT_SUCCESS
            stateListener?.connectSuccess()
        } else {
            state = PrinterState.CONNECT_FAILED
            stateListener?.connectFailed()
        }
    }

    override fun disConnectPrinter() {
        HPRTPrinterHelper.PortClose()
        state = PrinterState.DISCONNECTED
        stateListener?.disconnect()
    }

    override fun setPrinterState(listener: IPrinterStateCallback) {
        stateListener = listener
    }

    override fun removePrinterStateListener() {
        stateListener = null
    }

    override fun getPrinterState(): PrinterState {
        return state
    }

    override fun printTicket(data: Map<String, Any>) {
        // Ticket printing relies only on the interface's own printTicket.
        super.printTicket(data)
    }

    override fun printTag(data: Map<String, Any>, index: Int) {
        super.printTag(data, index)
        HyPrinterHelper.print(context, data, index)
    }

}
