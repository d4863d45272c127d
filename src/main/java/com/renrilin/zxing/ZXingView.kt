/*
 * Works inside the camera preview. processData reads each NV21 frame as luminance, decodes it with
 * one reused MultiFormatReader and returns the text, or null when there is none. onDraw paints a
 * green square and the tip text over the preview. Both setters store their value and call
 * invalidate, so the next draw uses it. setType chooses which formats the reader searches for.
 */
package com.renrilin.zxing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * Decodes each camera frame (NV21) with ZXing, and draws the scan box at its vertical bias with the
 * tip text below it.
 */
class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs) {

    private val reader = MultiFormatReader()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Where the scan box stands: 0 at the top, 1 at the bottom. */
    var boxVerticalBias = 0.5f
        private set
    var tipText = ""
        private set

    init {
        // Lets onDraw run for this view group; without it the box and the tip text would not be
        // painted.
        setWillNotDraw(false)
    }

    fun setType(barcodeType: BarcodeType, hintMap: Map<DecodeHintType, Any>?) {
        reader.setHints(hintMap ?: mapOf(DecodeHintType.POSSIBLE_FORMATS to when (barcodeType) {
            BarcodeType.ALL -> BarcodeFormat.entries
        }))
    }

    fun setVerticalBias(bias: Float) {
        boxVerticalBias = bias
        invalidate()
    }

    fun setBarcodeTipText(tipText: String) {
        this.tipText = tipText
        invalidate()
    }

    override fun processData(data: ByteArray, width: Int, height: Int): String? {
        return try {
            // Only the first width*height bytes, the Y plane of NV21, are read, over the whole
            // frame with no crop. A ReaderException means the frame holds no code and gives null.
            // The reset in finally clears the reader's decode state before the next frame.
            val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            reader.reset()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The box side is 60% of the width. For a 1000x2000 view at bias 0.5: left is 200, top is
        // (2000-600)*0.5 = 700, and the tip baseline is 700+600+48 = 1348. When the height is
        // smaller than the box side, (height - boxSize) is negative, so a larger bias moves the
        // box upward.
        val boxSize = width * 0.6f
        val left = (width - boxSize) / 2
        val top = (height - boxSize) * boxVerticalBias
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4f
        paint.color = Color.GREEN
        canvas.drawRect(left, top, left + boxSize, top + boxSize, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.textSize = 36f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(tipText, width / 2f, top + boxSize + 48f, paint)
    }
}
