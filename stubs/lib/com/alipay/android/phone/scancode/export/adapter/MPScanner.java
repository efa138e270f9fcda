// Stand-in for the mPaaS scan SDK (com.alipay.android.phone.scancode.export): runs the back camera
// into a TextureView and decodes its frames (within the scan region, in preview-frame pixels) with
// ZXing (com.google.zxing:core) on a worker thread; also decodes a single Bitmap. Reports the first
// code found and then stops decoding until the scan is started again.
package com.alipay.android.phone.scancode.export.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.alipay.android.phone.scancode.export.listener.MPImageGrayListener;
import com.alipay.android.phone.scancode.export.listener.MPScanListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class MPScanner {

    private final Context context;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final MultiFormatReader frameReader = new MultiFormatReader();
    private MPScanListener listener;
    private MPImageGrayListener grayListener;
    private TextureView displayView;
    private Rect scanRegion;
    private Camera camera;
    private Camera.Size previewSize;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private volatile boolean scanning;
    private volatile boolean decoding;
    private boolean torchOn;

    public MPScanner(Context context) {
        this.context = context;
        setRecognizeType(MPRecognizeType.values());
    }

    public void setRecognizeType(MPRecognizeType... types) {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (MPRecognizeType type : types) {
            switch (type) {
                case QR_CODE:
                    formats.add(BarcodeFormat.QR_CODE);
                    break;
                case BAR_CODE:
                    formats.addAll(Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
                            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
                            BarcodeFormat.ITF));
                    break;
                case DM_CODE:
                    formats.add(BarcodeFormat.DATA_MATRIX);
                    break;
                case PDF417_CODE:
                    formats.add(BarcodeFormat.PDF_417);
                    break;
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        frameReader.setHints(hints);
    }

    public void setMPScanListener(MPScanListener listener) {
        this.listener = listener;
    }

    public void setMPImageGrayListener(MPImageGrayListener listener) {
        grayListener = listener;
    }

    public void setDisplayView(TextureView view) {
        displayView = view;
    }

    public void setScanRegion(Rect region) {
        scanRegion = region;
    }

    public Camera getCamera() {
        return camera;
    }

    public void switchTorch() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        torchOn = !torchOn;
        parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public void beep() {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            new Handler(context.getMainLooper()).postDelayed(tone::release, 300);
        } catch (RuntimeException ignored) {
            // no audio device
        }
    }

    public void openCameraAndStartScan() {
        if (camera != null) return;
        try {
            camera = Camera.open();
            if (camera == null) throw new RuntimeException("No back camera");
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            previewSize = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(displayOrientation());
        } catch (RuntimeException e) {
            closeCameraAndStopScan();
            if (listener != null) listener.onError(new MPScanError(e.getMessage()));
            return;
        }
        if (listener != null) listener.onConfiguration();
        if (decodeThread == null) {
            decodeThread = new HandlerThread("MPScanner");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        scanning = true;
        // Frames are dropped while one is still being decoded, so at most one waits on the worker
        // thread; decodeFrame clears the flag in its finally block. After a success, scanning
        // stays false with the camera still held, so openCameraAndStartScan returns at once until
        // closeCameraAndStopScan has run.
        camera.setPreviewCallback((data, cam) -> {
            if (!scanning || decoding) return;
            decoding = true;
            decodeHandler.post(() -> decodeFrame(data));
        });
        if (displayView != null && displayView.isAvailable()) {
            startPreview(displayView.getSurfaceTexture());
        } else if (displayView != null) {
            displayView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    startPreview(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    closeCameraAndStopScan();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    private void startPreview(SurfaceTexture texture) {
        if (camera == null) return;
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            closeCameraAndStopScan();
            if (listener != null) listener.onError(new MPScanError(e.getMessage()));
            return;
        }
        if (listener != null) listener.onStart();
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        // Example: a sensor mounted at 90 degrees on a display in ROTATION_270 gives (90 - 270 +
        // 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void decodeFrame(byte[] data) {
        try {
            Camera.Size size = previewSize;
            // A frame is skipped if it arrives before previewSize is known or holds fewer than
            // width*height luma bytes. The scan region is clipped to the frame, and a region that
            // misses the frame falls back to the whole frame.
            if (!scanning || size == null || data.length < size.width * size.height) return;
            if (grayListener != null) grayListener.onGetImageGray(meanGray(data, size.width * size.height));
            Rect region = new Rect(0, 0, size.width, size.height);
            if (scanRegion != null && !region.intersect(scanRegion)) region.set(0, 0, size.width, size.height);
            LuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    region.left, region.top, region.width(), region.height(), false);
            Result result = decode(frameReader, source);
            if (result != null && scanning) {
                scanning = false;
                if (listener != null) listener.onSuccess(new MPScanResult(result.getText()));
            }
        } finally {
            decoding = false;
        }
    }

    private static int meanGray(byte[] data, int pixels) {
        long sum = 0;
        int step = 16;
        for (int i = 0; i < pixels; i += step) sum += data[i] & 0xFF;
        // Only every 16th luma byte is sampled, and the rounded-up divisor counts those samples.
        // For example, a 640x480 frame has 307200 pixels, which gives 19200 samples.
        return (int) (sum / ((pixels + step - 1) / step));
    }

    private static Result decode(MultiFormatReader reader, LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    public void closeCameraAndStopScan() {
        scanning = false;
        torchOn = false;
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Decodes one image; null when it holds no code of the recognized kinds. */
    public MPScanResult scanFromBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        MultiFormatReader reader = new MultiFormatReader();
        // A fresh reader with a copy of the hints plus TRY_HARDER is used, so a bitmap decode does
        // not share frameReader with the camera's worker thread.
        Map<DecodeHintType, Object> bitmapHints = new EnumMap<>(hints);
        bitmapHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(bitmapHints);
        Result result = decode(reader, new RGBLuminanceSource(width, height, pixels));
        return result == null ? null : new MPScanResult(result.getText());
    }

    public void release() {
        closeCameraAndStopScan();
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
        }
    }
}
