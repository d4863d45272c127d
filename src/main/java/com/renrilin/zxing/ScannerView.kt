/*
 * Wraps an inflated layout holding a ZXingView, wires itself as that view's delegate, and forwards
 * each decoded result to a registered listener. getScannerView must be called first: it looks up
 * the inner view, configures and starts scanning, and stores it. Until then the setters and the
 * restart after a success do nothing.
 */
package com.renrilin.zxing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView

import com.renrilin.ai_barcode.R

class ScannerView : LinearLayout, QRCodeView.Delegate {

    private var zxingView: ZXingView? = null

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_scanner_view, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_scanner_view, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_scanner_view, this, true)
    }

    /**
     * Each call repeats the lookup and restarts camera and spotting, and it returns null if the
     * layout has no zxingview.
     */
    fun getScannerView(): ZXingView? {
        zxingView = findViewById<ZXingView?>(R.id.zxingview)?.apply {
            setDelegate(this@ScannerView)
            setType(BarcodeType.ALL, null)
            startCamera()
            startSpot()
        }
        return zxingView
    }

    fun setVerticalBias(bias: Float) {
        zxingView?.setVerticalBias(bias)
    }

    fun setBarcodeTipText(tipText: String) {
        zxingView?.setBarcodeTipText(tipText)
    }

    private var scannerListener: ScannerListener? = null

    fun setScannerListener(scannerListener: ScannerListener) {
        this.scannerListener = scannerListener
    }

    /**
     * Spotting is started again after each result is forwarded, and a null result is passed
     * through unchanged.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        scannerListener?.onScanResult(result)
        zxingView?.startSpot()
    }

    override fun onScanQRCodeOpenCameraError() {

    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    interface ScannerListener {
        fun onScanResult(result: String?)
    }
}
