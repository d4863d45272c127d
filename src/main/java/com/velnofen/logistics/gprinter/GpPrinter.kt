/*
 * Adapts the gprinter Bluetooth label printer to the app's ICommonPrinter interface. Connecting
 * goes through GpPrinterHelper with this object as the library's CallbackListener. The callbacks
 * record a PrinterState and forward it to the single optional stateListener. Disconnect and tag
 * printing are queued as serial ThreadPool tasks, the same queue that GpPrinterHelper.connect
 * uses, so they run in submission order after a pending connect.
 */
package com.velnofen.logistics.gprinter

import android.content.Context
import com.gprinter.utils.CallbackListener
import com.gprinter.utils.Command
import com.velnofen.logistics.Constant
import com.velnofen.logistics.ICommonPrinter
import com.velnofen.logistics.IPrinterStateCallback
import com.velnofen.logistics.PrinterState

class GpPrinter(private val context: Context, private val address: String) : ICommonPrinter, CallbackListener {
    /**
     * The state stays INIT until the first connection callback arrives; none of the methods here
     * set it directly.
     */
    private var state: PrinterState = PrinterState.INIT
    private var stateListener: IPrinterStateCallback? = null

    override fun getPrinterAddress(): String =
        address

    /**
     * Connects to the address passed in, not getPrinterAddress(). Results arrive through this object's
     * CallbackListener methods.
     */
    override fun connectPrinter(address: String, isAutoConnect: Boolean) {
        GpPrinterHelper.connect(context, address, this)
    }

    override fun disConnectPrinter() {
        ThreadPool.getInstantiation().addSerialTask {
            GpPrinterHelper.close()
        }
    }

    override fun printTicket(data: Map<String, Any>) {
        super.printTicket(data)
    }

    override fun printTag(data: Map<String, Any>, index: Int) {
        // Any failure while building or writing is discarded, with no state change and no listener
        // call.
        ThreadPool.getInstantiation().addSerialTask {
            try {
                val labelCommand = GpContentHelper.generateLabelCommand(context, data, index)
                GpPrinterHelper.print(labelCommand)
            } catch (e: Exception) {
            }
        }
    }

    override fun getPrinterType(): Int =
        Constant.GP_LABEL_PRINTER

    override fun setPrinterState(listener: IPrinterStateCallback) {
        this.stateListener = listener
    }

    override fun removePrinterStateListener() {
        this.stateListener = null
    }

    override fun getPrinterState(): PrinterState {
        return state
    }

    override fun onConnecting() {
        // do nothing
    }

    override fun onSuccess(command: Command?) {
        // The state is set before the listener is notified, so a listener that calls
        // getPrinterState sees the new value.
        state = PrinterState.CONNECT_SUCCESS
        stateListener?.connectSuccess()
    }

    override fun onFailure() {
        state = PrinterState.CONNECT_FAILED
        stateListener?.connectFailed()
    }

    override fun onDisconnect() {
        state = PrinterState.DISCONNECTED
        stateListener?.disconnect()
    }

    override fun onCheckCommand() {
        //do nothing
    }
}
