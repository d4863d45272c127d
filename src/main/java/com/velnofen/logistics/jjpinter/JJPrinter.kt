/*
 * Drives a ticket printer through the AutoReplyPrint native port API over Bluetooth LE and reports
 * connection results to an optional IPrinterStateCallback. connectPrinter registers two open-event
 * callbacks on the UI thread and opens the port on a worker thread. The native library then calls
 * openSuccessCallback or openFailedCallback, which switch back to the UI thread to notify the
 * listener and update printerState. portHandle is shared by connect, printTicket and
 * disConnectPrinter, so printing relies on a completed connect.
 */
package com.velnofen.logistics.jjpinter

import android.app.Activity
import android.content.Context

import com.caysn.autoreplyprint.AutoReplyPrint
import com.velnofen.logistics.Constant
import com.velnofen.logistics.ICommonPrinter
import com.velnofen.logistics.IPrinterStateCallback
import com.velnofen.logistics.PrinterState
import com.sun.jna.Pointer

class JJPrinter(private val mContext: Context, private val address: String) :
    ICommonPrinter {

    override fun getPrinterAddress(): String {
        return address
    }

    /**
     * Does nothing unless mContext is an Activity, because both the callback registration and the
     * thread start run inside runOnUiThread. The port opened is the address parameter, not the
     * constructor's address.
     */
    override fun connectPrinter(address: String, isAutoConnect: Boolean) {
        (mContext as? Activity)?.runOnUiThread(object : Runnable {
            override fun run() {
                AutoReplyPrint.CP_Port_AddOnPortOpenedEvent(openSuccessCallback, Pointer.NULL)
                AutoReplyPrint.CP_Port_AddOnPortOpenFailedEvent(openFailedCallback, Pointer.NULL)
                Thread(object : Runnable {
                    override fun run() {
                        // A handle from an earlier connect is closed before the port opens again.
                        portHandle?.let { AutoReplyPrint.CP_Port_Close(it) }
                        portHandle = AutoReplyPrint.CP_Port_OpenBtBle(address, 1)
                    }
                }).start()
            }
        })
    }

    override fun printTag(data: Map<String, Any>, index: Int) {
        super.printTag(data, index)
    }

    override fun printTicket(data: Map<String, Any>) {
        JJHelper.printTicket(data, portHandle)
    }

    override fun disConnectPrinter() {
        // The whole teardown, including callback removal and the disconnect notice, runs only when
        // a handle is stored; otherwise state and listener are left as they are.
        if (portHandle != Pointer.NULL) {
            AutoReplyPrint.CP_Port_Close(portHandle)
            portHandle = Pointer.NULL

            AutoReplyPrint.CP_Port_RemoveOnPortOpenedEvent(openSuccessCallback)
            AutoReplyPrint.CP_Port_RemoveOnPortOpenFailedEvent(openFailedCallback)

            printerState = PrinterState.DISCONNECTED
            stateListener?.disconnect()
        }
    }

    override fun setPrinterState(listener: IPrinterStateCallback) {
        stateListener = listener
    }

    override fun removePrinterStateListener() {
        stateListener = null
    }

    override fun getPrinterState(): PrinterState {
        return this.printerState
    }

    override fun getPrinterType(): Int {
        return Constant.XY_TICKET_PRINTER
    }

    private var stateListener: IPrinterStateCallback? = null
    private var printerState: PrinterState = PrinterState.INIT

    private var portHandle: Pointer? = null

    private val openSuccessCallback = object : AutoReplyPrint.CP_OnPortOpenedEvent_Callback {
        override fun CP_OnPortOpenedEvent(
            port: Pointer?,
            portName: String?,
            userData: Pointer?
        ) {
            (mContext as? Activity)?.runOnUiThread(object : Runnable {
                // The listener is told before printerState changes, so getPrinterState called from
                // inside connectSuccess still returns the earlier state.
                override fun run() {
                    stateListener?.connectSuccess()

                    printerState = PrinterState.CONNECT_SUCCESS
                }
            })
        }
    }

    private val openFailedCallback = object : AutoReplyPrint.CP_OnPortOpenFailedEvent_Callback {
        override fun CP_OnPortOpenFailedEvent(
            port: Pointer?,
            portName: String?,
            userData: Pointer?
        ) {
            (mContext as? Activity)?.runOnUiThread(object : Runnable {
                // The failure path uses the same order as success: the listener first, then
                // printerState becomes CONNECT_FAILED.
                override fun run() {
                    stateListener?.connectFailed()

                    printerState = PrinterState.CONNECT_FAILED
                }
            })
        }
    }
}
