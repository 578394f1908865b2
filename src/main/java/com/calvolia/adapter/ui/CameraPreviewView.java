/*
 * Shows the camera preview on a SurfaceView and draws a start or stop button bitmap on it, which
 * the user taps to take a picture. Surface callbacks do not touch the camera directly; they post
 * messages to a MessageHandler (what 0 with the holder, what 1 with width and height). bindPreview
 * opens the camera and attaches it to the holder. configureCamera picks preview and picture sizes
 * from the device model and the activity's quality settings, then starts the preview. Static
 * fields on PhotoActivity (state, previewStarted, previewPaused, sharedCamera) and the activity's
 * busy flag are shared with the rest of the capture flow. run() redraws every 100 ms.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.DeviceInfo;
import com.calvolia.adapter.versionlevel.CameraCompat;
import com.calvolia.res.ResourcePaths;
import com.calvolia.util.IoUtils;
import com.calvolia.util.ObjectUtils;

import java.io.InputStream;
import java.util.List;

class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private Handler handler;
    final PhotoActivity activity;
    /**
     * Chooses which bitmap onDraw paints, and is required on ACTION_UP for a tap to count as a
     * press.
     */
    boolean pressed = false;
    private Camera.AutoFocusCallback autoFocusCallback = new AutoFocusHandler(this);
    private Camera.ErrorCallback errorCallback = new CameraErrorHandler(this);
    Camera.ShutterCallback shutterCallback = new ShutterHandler(this);
    Camera.PictureCallback pictureCallback = new PictureHandler(this);
    Bitmap startBitmap;
    Bitmap stopBitmap;
    /**
     * Top-left corner of the button; both bitmaps are drawn here and hit-tested against the start
     * bitmap's size.
     */
    int buttonX;
    int buttonY;
    Paint paint;
    SurfaceHolder holder;
    Camera camera;

    CameraPreviewView(PhotoActivity activity, Context context) {
        super(context);
        this.activity = activity;

        initHandler();

        setWillNotDraw(false);
        this.holder = getHolder();
        this.holder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is the surface type older platform versions require for a
        // camera preview.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        InputStream stream = AppContext.openAsset(ResourcePaths.imageDir+"start.png");
        this.startBitmap = BitmapFactory.decodeStream(stream);
        IoUtils.closeQuietly(stream);
        stream = AppContext.openAsset(ResourcePaths.imageDir+"stop.png");
        this.stopBitmap = BitmapFactory.decodeStream(stream);
        IoUtils.closeQuietly(stream);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // In portrait the larger dimension is still used as the width, so the button sits as if on
        // a landscape screen. Example: 480x800 with a 100x80 bitmap gives buttonX 700 and buttonY
        // (480-80)>>1 = 200, since subtraction binds before the shift.
        if (metrics.widthPixels < metrics.heightPixels) {
            this.buttonX = (metrics.heightPixels - this.startBitmap.getWidth());
            this.buttonY = (metrics.widthPixels - this.startBitmap.getHeight() >> 1);
        } else {
            this.buttonX = (metrics.widthPixels - this.startBitmap.getWidth());
            this.buttonY = (metrics.heightPixels - this.startBitmap.getHeight() >> 1);
        }
        this.paint = new Paint();
        this.paint.setTextSize(24.0F);
        this.paint.setColor(Color.RED);
        this.paint.setStyle(Paint.Style.FILL);

        ObjectUtils.register(this);
    }

    private void initHandler() {
        if (handler == null) {
            handler = new MessageHandler(this);
        }
    }

    void bindPreview(SurfaceHolder holder) {
        // An already open camera is reused, so repeated calls only re-attach the holder.
        if (this.camera == null) {
            this.camera = AppContext.openCamera();
        }
        try {
            if (this.camera != null) {
                this.camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure state becomes -1 and the camera is released and cleared, so later steps
            // see no camera.
            PhotoActivity.state = -1;
            AppContext.releaseCamera();
            this.camera = null;
        }
    }

    /**
     * Camera config
     * @param width  width of surface
     * @param height height of surface
     */
    final void configureCamera(SurfaceHolder holder, int format, int width, int height) {
        try {
            Camera.Parameters p = this.camera.getParameters();

            // Preview size is chosen by the first matching case; one model falls through every
            // case and keeps the camera's default preview size.
            if (DeviceInfo.model.equals("HUAWEI MediaPad")) {
                p.setPreviewSize(1280, 720);
            } else if (DeviceInfo.sdkVersion >= 5) {
                List sizeList1 = p.getSupportedPreviewSizes();
                // This takes the second entry of the supported list, or the only one.
                Camera.Size size1 = (Camera.Size) sizeList1.get(sizeList1.size() > 1 ? 1 : 0);
                p.setPreviewSize(size1.width, size1.height);
            } else if (DeviceInfo.model.equals("XT806") || DeviceInfo.model.equals("MB525")) {
                p.setPreviewSize(848, 480);
            } else if (!DeviceInfo.model.equals("HUAWEI T8300")) {
                p.setPreviewSize(width, height);
            }

            // Picture size is likewise chosen by the first matching model case, and only the final
            // else uses the activity's width, height or quality settings.
            if (DeviceInfo.model.equals("qsd8250_surf")) {
                p.setPictureSize(1024, 768);
            }
            else if (DeviceInfo.model.equals("GT-I9000") || DeviceInfo.model.equals("GT-S5360")) {
                p.setPictureSize(width, height);
            }
            else if (DeviceInfo.model.equals("SCH-i909")) {
                p.setPictureSize(width, height);
            }
            else if (DeviceInfo.model.equals("generic") || DeviceInfo.model.equals("OMS1_5")) {
                p.setPreviewFormat(ImageFormat.JPEG);
            }
            else if (DeviceInfo.model.equals("XT800") || DeviceInfo.model.equals("XT806")) {
                if (activity.pictureQuality != null) {
                    if (activity.pictureQuality.equals("H") || activity.pictureQuality.equals("h")) {
                        p.setPictureSize(2048, 1536);
                    }
                    else if (activity.pictureQuality.equals("M") || activity.pictureQuality.equals("m")) {
                        p.setPictureSize(1600, 1200);
                    }
                    else if (activity.pictureQuality.equals("L") || activity.pictureQuality.equals("l")) {
                        p.setPictureSize(1280, 960);
                    }
                }
                else {
                    p.setPictureSize(800, 600);
                }
            }
            else if (DeviceInfo.model.equals("HTC Hero")) {
                p.setPictureSize(640, 480);
            }
            else {
                if (!PhotoActivity.useDefaultSize && activity.pictureWidth != null && activity.pictureHeight != null) {
                    // A width or height that is not a number throws here; the catch below then
                    // finishes the activity.
                    p.setPictureSize(Integer.parseInt(activity.pictureWidth), Integer.parseInt(activity.pictureHeight));
                }
                else {
                    List pSizeList = CameraCompat.listPictureSizes(p);
                    // Sizes are scanned in the order the camera lists them, and if nothing matches
                    // the camera keeps its default picture size.
                    if (activity.pictureQuality != null && pSizeList != null) {
                        for (int i = 0; i < pSizeList.size(); i++) {
                            if (activity.pictureQuality.equals("H") || activity.pictureQuality.equals("h")) {
                                if (((Camera.Size)pSizeList.get(i)).width > 1300 && ((Camera.Size)pSizeList.get(i)).width <= 1600) {
                                    // For H this uses the entry just before the first width in
                                    // (1300, 1600], or the match itself when it is the first.
                                    p.setPictureSize(((Camera.Size)pSizeList.get(Math.max(i - 1, 0))).width, ((Camera.Size)pSizeList.get(Math.max(i - 1, 0))).height);
                                    break;
                                }
                            }
                            else if (activity.pictureQuality.equals("M") || activity.pictureQuality.equals("m")) {
                                // For these models the fixed size is applied on the first pass and
                                // the loop ends before any listed size is examined.
                                if (DeviceInfo.model.equals("HTC Legend")) {
                                    p.setPictureSize(640, 480);
                                    break;
                                }
                                if (DeviceInfo.model.equals("XT800+")) {
                                    p.setPictureSize(1280, 960);
                                    break;
                                }
                                if (DeviceInfo.model.equals("HUAWEI MediaPad")) {
                                    p.setPictureSize(1280, 720);
                                    break;
                                }
                                // M takes the first listed size whose width is in (800, 1300].
                                if (((Camera.Size)pSizeList.get(i)).width > 800 && ((Camera.Size)pSizeList.get(i)).width <= 1300) {
                                    p.setPictureSize(((Camera.Size)pSizeList.get(i)).width, ((Camera.Size)pSizeList.get(i)).height);
                                    break;
                                }
                            }
                            else if ((activity.pictureQuality.equals("L") || activity.pictureQuality.equals("l")) && ((Camera.Size)pSizeList.get(i)).width <= 800) {
                                p.setPictureSize(((Camera.Size)pSizeList.get(i)).width, ((Camera.Size)pSizeList.get(i)).height);
                                break;
                            }
                        }
                    }
                }
            }

            // Values outside 1..100 leave the camera's JPEG quality as it is.
            if (activity.jpegQuality >= 1 && activity.jpegQuality <= 100)
            {
                CameraCompat.setJpegQuality(p, activity.jpegQuality);
            }

            this.camera.setParameters(p);
            this.camera.startPreview();

            PhotoActivity.previewStarted = true;
            PhotoActivity.previewPaused = false;
            // Color.alpha(0) is 0, a fully transparent colour, so the preview shows through the
            // overlay.
            activity.overlay.setBackgroundColor(Color.alpha(0));
        } catch (Throwable e) {
            activity.finish();
            e.printStackTrace();
        }
    }

    public void takePicture(View view) {
        // busy blocks a second capture while one is running; this method sets it and never clears
        // it.
        if (!activity.busy) {
            activity.busy = true;
            // For one device model an autofocus runs first and autoFocusCallback handles what
            // follows; other models capture at once.
            if (DeviceInfo.model.equals("MB525"))
                camera.autoFocus(autoFocusCallback);
            else
                camera.takePicture(shutterCallback, null, pictureCallback);
        }
    }

    /**
     * Bounds are inclusive on every edge.
     */
    public boolean isInsideButton(float x, float y) {
        return (x >= buttonX) && (x <= (buttonX + startBitmap.getWidth())) && (y >= buttonY)
                && (y <= (buttonY + startBitmap.getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pressed)
            canvas.drawBitmap(stopBitmap, buttonX, buttonY, paint);
        else
            canvas.drawBitmap(startBitmap, buttonX, buttonY, paint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false while busy leaves touches unconsumed, so a capture already started
        // cannot be pressed again.
        if (this.activity.busy) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (isInsideButton(x, y) && !this.activity.busy) {
                this.pressed = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            // A press counts only if it both began and ended inside the button; releasing anywhere
            // else just clears pressed.
            if (isInsideButton(x, y) && this.pressed) {
                this.pressed = false;
                this.activity.overlay.takePicture(activity.overlay);
            } else {
                this.pressed = false;
            }
        }

        return true;
    }

    @Override
    public void run() {
        // An interrupt, when the activity is destroyed, ends the loop.
        while (true) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
            postInvalidate();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A surface change after the preview has started ends the activity instead of
        // reconfiguring the camera.
        if (PhotoActivity.previewStarted)
            this.activity.finish();
        else {
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = width;
            message.arg2 = height;
            handler.sendMessage(message);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PhotoActivity.state = 0;
        Message message = Message.obtain();
        message.what = 0;
        message.obj = holder;
        handler.sendMessage(message);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Runs only while a camera is held. The orientation listener is disabled before it is
        // cleared, and the camera is stopped and released, so a later surfaceCreated starts again
        // from state 0.
        if (this.camera != null) {
            PhotoActivity.state = 0;
            this.activity.orientationListener.disable();
            this.camera.stopPreview();

            AppContext.releaseCamera();

            PhotoActivity.sharedCamera = null;
            this.camera = null;

            this.activity.orientationListener = null;
            PhotoActivity.previewStarted = false;
        }
    }
}
