/*
 * Logs whether a print job sent through the printer service succeeded or failed; nothing else
 * reacts to the result.
 */
package com.velnofen.logistics.xprinter

import android.util.Log
import net.posprinter.posprinterface.TaskCallback

internal class PrintTicketCallback : TaskCallback {
    override fun OnSucceed() {
        Log.e("XyPrinter", "打印成功")
    }

    override fun OnFailed() {
        Log.e("XyPrinter", "打印失败")
    }
}
