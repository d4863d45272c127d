/*
 * Creates the scanner platform view through the activity's engine and acts as the Dart end of its
 * channel. It sends the three view calls, feeds frames built by frame() to the camera's preview
 * callback and records each onScanResult call. A frame with no code must produce no call, and
 * disposing the view must release the camera.
 */
package com.renrilin.ai_barcode

import android.hardware.Camera
import android.os.Looper
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.renrilin.zxing.ZXingView
import com.velnofen.logistics.AppTest
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The camera scanner view, created and driven by the Dart side. */
class ScannerViewTest : AppTest() {
    /** An NV21 frame whose luminance shows the code, or a blank one. */
    private fun frame(width: Int, height: Int, format: BarcodeFormat?, text: String = ""): ByteArray {
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes. Here -1
        // is luminance 255 (white) and -128 is neutral chroma. For 640x480 the frame is 460800
        // bytes, and the code is drawn at half size from (160, 120) with its dark modules set to
        // 0.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) -1 else -128 }
        if (format != null) {
            val matrix = MultiFormatWriter().encode(text, format, width / 2, height / 2)
            for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                if (matrix[x, y]) frame[(y + height / 4) * width + x + width / 4] = 0
            }
        }
        return frame
    }

    @Test
    fun codesFromCameraFramesReachDartAndTheViewTakesItsSettings() {
        val activity = launch()
        val view = activity.flutterEngine.platformViewsController.createView(AndroidScannerView.VIEW_TYPE, null)
        val results = mutableListOf<Any?>()
        val channel = MethodChannel(activity.flutterEngine.dartExecutor.dartMessenger, AndroidScannerView.METHOD_CHANNEL)
        channel.setMethodCallHandler { call, result ->
            results.add(call.method to call.arguments)
            result.success(null)
        }
        channel.invokeMethod("getScannerView", null)
        channel.invokeMethod("setBarcodeTipText", "对准条码")
        channel.invokeMethod("setVerticalBias", 0.3)

        val zxingView = view.view.findViewById<ZXingView>(R.id.zxingview)
        assertEquals("对准条码", zxingView.tipText)
        assertEquals(0.3f, zxingView.boxVerticalBias)

        // Reads QRCodeView's private camera field to learn the preview size and to drive its
        // preview callback.
        val camera = QRCodeView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(zxingView) as Camera
        val size = camera.parameters.previewSize
        for (frame in listOf(
            frame(size.width, size.height, BarcodeFormat.QR_CODE, "LOGISTICS-QR-1"),
            frame(size.width, size.height, null),
            frame(size.width, size.height, BarcodeFormat.CODE_128, "YD1234567890"),
        )) {
            shadowOf(camera).invokePreviewCallback(frame)
            // Idles the main looper after each frame, so that frame's result is sent before the
            // next one arrives.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("onScanResult" to "LOGISTICS-QR-1", "onScanResult" to "YD1234567890"), results)

        view.dispose()
        assertEquals(true, shadowOf(camera).isReleased)
    }
}
