/*
 * Connects one Flutter platform view to a ScannerView. The constructor wires both directions at
 * once: Dart calls become setters on the scanner, and codes the scanner reports go back over the
 * same channel until dispose.
 */
package com.renrilin.ai_barcode

import android.content.Context
import android.view.View

import com.renrilin.zxing.ScannerView
import com.renrilin.zxing.ZXingView

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * The camera scanner platform view. Its channel has one fixed name, so every view shares it; the
 * Dart side starts the camera with getScannerView and gets each code through onScanResult.
 */
class AndroidScannerView(binaryMessenger: BinaryMessenger, context: Context) :
    PlatformView, MethodChannel.MethodCallHandler, ScannerView.ScannerListener {

    private val scannerView = ScannerView(context)
    private val channel = MethodChannel(binaryMessenger, METHOD_CHANNEL)

    init {
        scannerView.setScannerListener(this)
        channel.setMethodCallHandler(this)
    }

    override fun getView(): View = scannerView

    override fun dispose() {
        // The handler is cleared before the camera stops, so no Dart call can reach the scanner
        // after that. ScannerViewTest expects the camera to be released by the end of dispose.
        channel.setMethodCallHandler(null)
        scannerView.findViewById<ZXingView>(R.id.zxingview)?.stopCamera()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each known method replies success(null) once, below. The early return keeps
        // notImplemented from being followed by a second reply. A Dart double such as 0.3 arrives
        // as a Number and is stored as 0.3f.
        when (call.method) {
            "getScannerView" -> scannerView.getScannerView()
            "setVerticalBias" -> scannerView.setVerticalBias((call.arguments as Number).toFloat())
            "setBarcodeTipText" -> scannerView.setBarcodeTipText(call.arguments as String)
            else -> return result.notImplemented()
        }
        result.success(null)
    }

    override fun onScanResult(result: String?) {
        channel.invokeMethod("onScanResult", result)
    }

    companion object {
        const val VIEW_TYPE = "com.renrilin.ai_barcode/scanner_view"
        const val METHOD_CHANNEL = "com.renrilin.ai_barcode/scanner_view_method"
    }
}
