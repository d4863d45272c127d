/*
 * Holds the one shared PortManager for a Bluetooth TSC printer connection. connect builds the
 * device settings at once and queues the port opening on the serial ThreadPool. close and print
 * work on whatever port is current, on the caller's thread.
 */
package com.velnofen.logistics.gprinter

import android.content.Context
import com.gprinter.bean.PrinterDevices
import com.gprinter.io.BluetoothPort
import com.gprinter.io.PortManager
import com.gprinter.utils.CallbackListener
import com.gprinter.utils.Command
import com.printer.printertools.util.ConnMethod
import java.io.IOException
import java.util.Vector

object GpPrinterHelper {
    private var portManager: PortManager? = null

    fun connect(context: Context, address: String, listener: CallbackListener?) {
        val printerDevices = PrinterDevices.Build()
            .setContext(context)
            .setConnMethod(ConnMethod.BLUETOOTH)
            .setMacAddress(address)
            .setCommand(Command.TSC)
            .setCallbackListener(listener)
            .build()
        ThreadPool.getInstantiation().addSerialTask {
            if (portManager != null) {
                portManager?.closePort()
                try {
                    // Pauses 2000 ms between closing the old port and opening the new one; an
                    // interrupt only cuts the pause short.
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                }
            }
            portManager = BluetoothPort(printerDevices)
            portManager?.openPort()
        }
    }

    fun close() {
        if (portManager != null) {
            portManager?.closePort()
            portManager = null
        }
    }

    @Throws(IOException::class)
    fun print(data: Vector<Byte>) {
        // With no open port, the data is dropped without an error.
        if (portManager != null) {
            portManager?.writeDataImmediately(data)
        }
    }
}
