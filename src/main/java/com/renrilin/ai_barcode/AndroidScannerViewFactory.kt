/*
 * Creates one AndroidScannerView per platform-view request, handing each the same messenger given
 * to the factory.
 */
package com.renrilin.ai_barcode

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AndroidScannerViewFactory(private var binaryMessenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * The viewId and creation args are ignored.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return AndroidScannerView(binaryMessenger, context)
    }

}
