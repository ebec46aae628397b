// Stand-in for Android Image Cropper's CropImageView: a FrameLayout showing the image in an inner
// ImageView. setImageUriAsync loads the bitmap from the content resolver, rotateImage turns it,
// and getCroppedImageAsync crops the (rotated) image to the centred largest rectangle of the
// fixed aspect ratio (1:1; the whole image when the ratio is not fixed). Both report to their
// listeners from the main looper. No crop window is drawn and it cannot be moved by touch: the
// overlay, guideline and zoom settings are only kept, and multi-touch is ignored.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picked image in an inner ImageView and crops it without any crop window. The library
 * decodes and crops on a background worker, but this stub does both on the main thread through
 * mainHandler, so the listeners still hear back later.
 */
public class CropImageView extends FrameLayout {

    public enum ScaleType {
        FIT_CENTER
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum Guidelines {
        ON
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** The cropped image. */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private static final int MAX_SIZE = 2048;

    private final ImageView imageView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;
    private Bitmap bitmap;
    private int rotatedDegrees;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines;
    private boolean fixedAspectRatio;
    /**
     * The ratio is fixed at 1:1 here with no setter, unlike the library, whose setAspectRatio
     * changes it.
     */
    private final int aspectRatioX = 1;
    private final int aspectRatioY = 1;
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;
    private boolean autoZoomEnabled = true;
    private int maxZoom = 4;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /** Loads the image at the Uri (a null Uri does nothing), then tells the listener. */
    public void setImageUriAsync(final Uri uri) {
        if (uri == null) {
            return;
        }
        mainHandler.post(() -> {
            Exception error = null;
            try {
                Bitmap loaded = decode(uri);
                rotatedDegrees = 0;
                bitmap = loaded;
                imageView.setImageBitmap(loaded);
            } catch (IOException | RuntimeException e) {
                error = e;
            }
            if (onSetImageUriCompleteListener != null) {
                onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, error);
            }
        });
    }

    /**
     * No EXIF orientation is applied here, unlike the library, which turns the loaded image to
     * match it.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > MAX_SIZE || bounds.outHeight / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = openStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Not an image: " + uri);
        }
        return decoded;
    }

    private InputStream openStream(Uri uri) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    /** Turns the image by the given degrees (clockwise); does nothing before an image is loaded. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        rotatedDegrees = ((rotatedDegrees + degrees) % 360 + 360) % 360;
        imageView.setImageBitmap(rotated());
    }

    private Bitmap rotated() {
        if (rotatedDegrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatedDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Crops the loaded image and hands it to the OnCropImageCompleteListener. */
    public void getCroppedImageAsync() {
        if (bitmap == null) {
            return;
        }
        mainHandler.post(() -> {
            Bitmap source = rotated();
            Rect rect = cropRect(source.getWidth(), source.getHeight());
            Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
            onCropImageCompleteListener.onCropImageComplete(this, new CropResult(cropped));
        });
    }

    /**
     * The library uses the crop window the user placed. This stub always takes the centred largest
     * ratio rectangle instead: 1200x800 with a fixed ratio gives an 800x800 square at left 200,
     * top 0.
     */
    private Rect cropRect(int width, int height) {
        if (!fixedAspectRatio) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectRatioY / aspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectRatioX / aspectRatioY);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
    }

    public Guidelines getGuidelines() {
        return guidelines;
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        fixedAspectRatio = fixAspectRatio;
    }

    /**
     * The flag is ignored, whereas the library turns multi-touch zooming of the crop window on or
     * off.
     */
    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
    }

    public boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean isAutoZoomEnabled() {
        return autoZoomEnabled;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** The image now shown (rotated as set), or null before one is loaded. */
    public Bitmap getImageBitmap() {
        return bitmap == null ? null : rotated();
    }
}
