// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core), which no registry here
// serves: a view that opens the camera (android.hardware.Camera) and, while spotting, hands each
// preview frame (NV21) to the subclass's processData. A result stops spotting until startSpot is
// called again; the Delegate hears results, camera errors and changes of the ambient brightness.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {
    private static final int DARK_LUMINANCE = 60;

    private Camera camera;
    private Delegate delegate;
    private boolean spotting;
    private Boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        spotting = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpot() {
        spotting = true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        noticeBrightness(data, size.width * size.height);
        if (!spotting || delegate == null) {
            return;
        }
        String result = processData(data, size.width, size.height);
        if (result != null) {
            spotting = false;
            delegate.onScanQRCodeSuccess(result);
        }
    }

    /** The mean of the frame's luminance plane, sampled; the delegate hears when it crosses DARK_LUMINANCE. */
    private void noticeBrightness(byte[] data, int pixels) {
        long sum = 0;
        int samples = 0;
        for (int i = 0; i < Math.min(pixels, data.length); i += 10) {
            sum += data[i] & 0xFF;
            samples++;
        }
        boolean isDark = samples > 0 && sum / samples < DARK_LUMINANCE;
        if (dark == null || dark != isDark) {
            dark = isDark;
            if (delegate != null) {
                delegate.onCameraAmbientBrightnessChanged(isDark);
            }
        }
    }

    /** Decodes one NV21 frame; null when it holds no code. */
    protected abstract String processData(byte[] data, int width, int height);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
