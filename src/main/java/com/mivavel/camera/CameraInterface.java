/*
 * Singleton around the legacy android.hardware.Camera API. It opens a back or front camera,
 * previews on a SurfaceHolder, cycles flash modes, switches cameras and saves each JPEG through
 * FileUtil. The intended order is doOpenCamera, then doStartPreview, then doTakePicture, ending
 * with doStopCamera. CameraSurfaceView reports surface creation and destruction to
 * onSurfaceCreated and onSurfaceDestroyed. The Camera, the preview holder and rate, isPreviewing
 * and the two wait flags are shared state guarded by the instance monitor. Preview is deferred
 * while the surface is invalid, and a camera released with a destroyed surface is reopened when
 * the same holder returns.
 */
package com.mivavel.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivavel.JYApplication;

import java.io.IOException;
import java.util.List;

/**
 * 相机操作的单例：打开、预览、切换前后摄像头、闪光灯、拍照。
 * doOpenCamera 可以在后台线程调用，其余方法在主线程调用，回调都在主线程。
 */
public class CameraInterface {

    /**
     * 相机打开或切换完成的回调
     */
    public interface CamOpenOverCallback {
        void cameraHasOpened();

        /**
         * Called directly on the thread that called changeCamera, not posted, and also when
         * opening the other camera failed.
         */
        void cameraHasChanged();
    }

    /**
     * 闪光灯模式改变后的回调，flashMode 为 FLASH_AUTO / FLASH_OFF / FLASH_ON
     */
    public interface FlashStateListener {
        /**
         * Not called when the open camera supports no other flash mode; a toast is shown instead.
         */
        void currentFlashMode(int flashMode);
    }

    /**
     * 照片保存好后的回调，path 为照片文件的绝对路径
     */
    public interface OnPictureTakenListener {
        /**
         * Only called with a non-empty path, so a failed save produces no callback at all.
         */
        void onPictureTaken(String path);
    }

    // 0：自动，1：关闭，2：开启
    public static final int FLASH_AUTO = 0;
    public static final int FLASH_OFF = 1;
    public static final int FLASH_ON = 2;
    /**
     * Indexed by the FLASH_ constants, so their values must stay 0, 1 and 2 in this order.
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_AUTO,
            Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON};

    /**
     * Created lazily in getInstance and never reset afterwards.
     */
    private static CameraInterface mCameraInterface;

    /**
     * Bound to the main looper so posted callbacks run on the UI thread, whichever thread
     * doOpenCamera ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera mCamera;
    // 打开的摄像头 id，-1 表示用 Camera.open() 打开的默认摄像头
    private int cameraId = -1;
    /**
     * Updated only after Camera.open succeeds, so a failed switch keeps the previous facing.
     */
    private boolean isFront = false;
    /**
     * True only between a successful startPreview and a stop, release or takePicture;
     * doTakePicture requires it.
     */
    private boolean isPreviewing = false;
    // 预览所用的 holder，surface 重建后在同一个 holder 上恢复预览
    private SurfaceHolder mHolder;
    /**
     * A negative value means no rate was given yet, and chooseSize then falls back to 4:3.
     */
    private float mPreviewRate = -1.0f;
    // 已要求预览，但 surface 还没建好
    private boolean waitingForSurface = false;
    // 相机因为 surface 销毁而被释放，surface 重建时重新打开
    private boolean stoppedBySurface = false;
    /**
     * Kept across camera switches and reopenings; setParameters reapplies it whenever the new
     * camera supports that mode.
     */
    private int flashMode = FLASH_AUTO;
    private OnPictureTakenListener pictureTakenListener;

    private CameraInterface() {
    }

    /**
     * Synchronized so that two threads calling it first cannot create two instances.
     */
    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * 打开摄像头（默认后置），然后在主线程回调 cameraHasOpened。打开失败时也会回调，之后的预览不做任何事。
     */
    public void doOpenCamera(final CamOpenOverCallback callback) {
        synchronized (this) {
            // An explicit open cancels any pending reopen that onSurfaceCreated would otherwise
            // do.
            stoppedBySurface = false;
            // Does nothing if a camera is already open, so repeated calls keep the same camera and
            // facing.
            if (mCamera == null) {
                openCamera(isFront);
            }
        }
        // Posted outside the lock, and runs even if openCamera failed and mCamera is still null.
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.cameraHasOpened();
                }
            });
        }
    }

    /**
     * 在 holder 上开始预览；已在预览时重新开始。holder 的 surface 还没建好时，等 CameraSurfaceView 通知后再开始。
     *
     * @param previewRate 预览画面的长宽比，用来挑选预览和照片尺寸
     */
    public synchronized void doStartPreview(SurfaceHolder holder, float previewRate) {
        // Holder and rate are stored before the null checks, so a later reopen in onSurfaceCreated
        // can still use them.
        mHolder = holder;
        mPreviewRate = previewRate;
        if (mCamera == null || holder == null) {
            return;
        }
        Surface surface = holder.getSurface();
        // A surface that exists but is not yet valid defers preview; waitingForSurface makes
        // onSurfaceCreated start it for this same holder.
        if (surface != null && !surface.isValid()) {
            waitingForSurface = true;
            return;
        }
        startPreview();
    }

    /**
     * 在自动、关闭、开启之间切到当前摄像头支持的下一个模式并回调；摄像头不支持闪光灯时提示一下
     */
    public void setFlashMode(FlashStateListener listener, Context context) {
        synchronized (this) {
            if (mCamera == null) {
                // With no camera open the mode only advances cyclically, without a support check;
                // for example, 2 (on) becomes 0 (auto).
                flashMode = (flashMode + 1) % FLASH_MODES.length;
            } else {
                Camera.Parameters params = mCamera.getParameters();
                List<String> supported = params.getSupportedFlashModes();
                int next = -1;
                // Tries the next two modes in cycle order and takes the first supported one. For
                // example, from auto (0) with off and on supported it picks off (1); from off (1)
                // with only auto and off supported it skips on and picks auto (0).
                for (int i = 1; i < FLASH_MODES.length; i++) {
                    int mode = (flashMode + i) % FLASH_MODES.length;
                    if (supported != null && supported.contains(FLASH_MODES[mode])) {
                        next = mode;
                        break;
                    }
                }
                // No other supported mode: flashMode stays unchanged and the listener is not
                // called.
                if (next == -1) {
                    Toast.makeText(context, "当前摄像头不支持闪光灯", Toast.LENGTH_SHORT).show();
                    return;
                }
                flashMode = next;
                params.setFlashMode(FLASH_MODES[flashMode]);
                // A rejected parameter set is only logged, and the listener is still told the new
                // mode.
                try {
                    mCamera.setParameters(params);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs outside the lock, on the caller's thread.
        if (listener != null) {
            listener.currentFlashMode(flashMode);
        }
    }

    /**
     * 切换前后摄像头，然后回调 cameraHasChanged；只有一面摄像头时不做任何事
     */
    public void changeCamera(CamOpenOverCallback callback) {
        synchronized (this) {
            // Looks for the opposite facing; returning early leaves the current camera and its
            // preview untouched.
            int target = findCameraId(isFront ? Camera.CameraInfo.CAMERA_FACING_BACK
                    : Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (target < 0) {
                return;
            }
            // releaseCamera also clears isPreviewing, and no preview is started here, so the
            // caller must call doStartPreview again after a switch.
            releaseCamera();
            try {
                mCamera = Camera.open(target);
                cameraId = target;
                isFront = !isFront;
            } catch (RuntimeException e) {
                // On failure mCamera stays null and isFront keeps its old value, yet the callback
                // below still runs.
                e.printStackTrace();
                mCamera = null;
            }
        }
        if (callback != null) {
            callback.cameraHasChanged();
        }
    }

    /**
     * Stored without the lock; jpegCallback reads it once per picture into a local variable.
     * Returning this allows call chaining.
     */
    public CameraInterface setOnPictureTakenListener(OnPictureTakenListener listener) {
        pictureTakenListener = listener;
        return this;
    }

    /**
     * 拍照；照片存好后回调 OnPictureTakenListener。只在预览中才能拍。
     */
    public synchronized void doTakePicture() {
        // isPreviewing is cleared before takePicture so a second call before the JPEG arrives is
        // ignored; it is restored if takePicture throws.
        if (mCamera == null || !isPreviewing) {
            return;
        }
        isPreviewing = false;
        try {
            mCamera.takePicture(shutterCallback, null, jpegCallback);
        } catch (RuntimeException e) {
            e.printStackTrace();
            isPreviewing = true;
        }
    }

    /**
     * 停止预览并释放摄像头
     */
    public synchronized void doStopCamera() {
        // Leaves stoppedBySurface as it is, so if the surface had already been destroyed,
        // recreating it with the same holder still reopens the camera.
        releaseCamera();
    }

    /**
     * CameraSurfaceView 的 surface 建好了：恢复预览，必要时重新打开摄像头
     */
    synchronized void onSurfaceCreated(SurfaceHolder holder) {
        // Reopens only when onSurfaceDestroyed released the camera and the holder is the one
        // preview was asked for; openCamera restores the previous facing.
        if (mCamera == null && stoppedBySurface && holder == mHolder) {
            stoppedBySurface = false;
            openCamera(isFront);
            if (mCamera != null) {
                startPreview();
            }
        } else if (mCamera != null && waitingForSurface && holder == mHolder) {
            startPreview();
        }
    }

    /**
     * CameraSurfaceView 的 surface 没了：正在用它预览时释放摄像头，让别的应用可以用
     */
    synchronized void onSurfaceDestroyed(SurfaceHolder holder) {
        // Surfaces of other holders are ignored; the flag is set after releasing so
        // onSurfaceCreated knows to reopen.
        if (mCamera != null && holder == mHolder) {
            releaseCamera();
            stoppedBySurface = true;
        }
    }

    // 快门回调不为空时系统会播放快门声
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // An empty path means nothing was saved, and the listener is then skipped below.
            final String path = data == null ? "" : FileUtil.saveJpeg(data);
            // 拍照后预览会停止，重新开始，回到拍照界面时画面不会停住
            synchronized (CameraInterface.this) {
                // Skipped when the camera was released in the meantime or preview has already been
                // restarted.
                if (mCamera != null && !isPreviewing) {
                    try {
                        mCamera.startPreview();
                        isPreviewing = true;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Read once into a local, so a concurrent setOnPictureTakenListener cannot change it
            // between the null check and the call.
            final OnPictureTakenListener listener = pictureTakenListener;
            if (listener == null || path.length() == 0) {
                return;
            }
            // Called directly when already on the main thread, otherwise posted there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onPictureTaken(path);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPictureTaken(path);
                    }
                });
            }
        }
    };

    /**
     * The caller must hold the lock. On any failure mCamera is null, while cameraId and isFront
     * keep their previous values.
     */
    private void openCamera(boolean front) {
        int id = findCameraId(front ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK);
        try {
            if (id >= 0) {
                mCamera = Camera.open(id);
                cameraId = id;
                isFront = front;
            } else {
                // 没有摄像头信息时用默认的后置摄像头
                mCamera = Camera.open();
                cameraId = -1;
                isFront = false;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCamera = null;
        }
    }

    /**
     * Stops preview only if it was running, then releases the camera; both flags are cleared even
     * when no camera was open.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            if (isPreviewing) {
                mCamera.stopPreview();
            }
            mCamera.release();
            mCamera = null;
        }
        isPreviewing = false;
        waitingForSurface = false;
    }

    /**
     * The caller must hold the lock and ensure mCamera is non-null. Preview is stopped before
     * parameters such as the preview size change, then orientation, display and start follow. Any
     * failure is only logged and leaves isPreviewing false.
     */
    private void startPreview() {
        waitingForSurface = false;
        try {
            if (isPreviewing) {
                mCamera.stopPreview();
                isPreviewing = false;
            }
            setParameters();
            mCamera.setDisplayOrientation(displayOrientation());
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            isPreviewing = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies picture format, both sizes, continuous-picture focus and the remembered flash mode,
     * each only when supported, plus the JPEG rotation. A rejected set throws a RuntimeException,
     * which startPreview catches.
     */
    private void setParameters() {
        Camera.Parameters params = mCamera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);
        Camera.Size previewSize = chooseSize(params.getSupportedPreviewSizes());
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }
        Camera.Size pictureSize = chooseSize(params.getSupportedPictureSizes());
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(FLASH_MODES[flashMode])) {
            params.setFlashMode(FLASH_MODES[flashMode]);
        }
        params.setRotation(pictureRotation());
        mCamera.setParameters(params);
    }

    /**
     * 挑长宽比最接近 previewRate 的尺寸，比例差不多时挑大的
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Rates below 1 are inverted, so a portrait 0.75 and a landscape 1.33 compare alike
        // against sizes measured as long side over short side.
        float rate = mPreviewRate > 0 ? mPreviewRate : 4f / 3f;
        if (rate < 1) {
            rate = 1 / rate;
        }
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float diff = Math.abs(ratio - rate);
            // A size wins if its ratio is more than 0.01 closer, or within 0.01 of the best and
            // larger in area. For rate 1.78, 1280x720 (1.778) beats 640x480 (1.333), and 1920x1080
            // then replaces 1280x720 on area.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                // Keeps the smallest diff seen, so a larger size accepted on the tolerance does
                // not loosen the bound for later sizes.
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    private Camera.CameraInfo cameraInfo() {
        // Null for cameraId -1 (opened with Camera.open()) or an out-of-range id; callers then
        // assume a 90-degree sensor.
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /**
     * Returns the first camera with the given facing, or -1 when there is none.
     */
    private int findCameraId(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 屏幕当前转过的角度
     */
    private int screenDegrees() {
        WindowManager wm = (WindowManager) JYApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 预览画面要转的角度，使画面和屏幕方向一致
     */
    private int displayOrientation() {
        int degrees = screenDegrees();
        Camera.CameraInfo info = cameraInfo();
        if (info == null) {
            // Without camera info a sensor orientation of 90 is assumed, so a screen at 0 gives 90
            // and a screen at 90 gives 0.
            return (90 - degrees + 360) % 360;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front sensor at 270 with the screen at 0 gives 270, which the
            // mirroring step below turns into 90.
            int result = (info.orientation + degrees) % 360;
            // 前置摄像头的预览是镜像的
            return (360 - result) % 360;
        }
        // Back camera: a sensor at 90 with the screen at 90 gives (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * 照片要转的角度，使存下的照片和拍摄时屏幕方向一致
     */
    private int pictureRotation() {
        // Measures the screen rotation the other way round, so a screen at 90 gives 270.
        int deviceDegrees = (360 - screenDegrees()) % 360;
        Camera.CameraInfo info = cameraInfo();
        if (info == null) {
            return (90 + deviceDegrees) % 360;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front sensor at 270 with the screen at 90 (deviceDegrees 270) gives
            // (270 - 270 + 360) % 360 = 0.
            return (info.orientation - deviceDegrees + 360) % 360;
        }
        // For example, a back sensor at 90 with the screen at 90 (deviceDegrees 270) gives (90 +
        // 270) % 360 = 0.
        return (info.orientation + deviceDegrees) % 360;
    }
}
