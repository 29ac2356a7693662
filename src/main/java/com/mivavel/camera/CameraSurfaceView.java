/*
 * SurfaceView that registers itself as its own holder's callback and forwards surface creation and
 * destruction to the CameraInterface singleton. That singleton reacts only for the holder it is
 * previewing on.
 */
package com.mivavel.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览用的 SurfaceView；surface 建好或销毁时通知 CameraInterface
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mSurfaceHolder;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraInterface.getInstance().onSurfaceCreated(holder);
    }

    /**
     * Size changes are ignored: the preview size comes from the rate passed to doStartPreview, not
     * from this view's width and height.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInterface.getInstance().onSurfaceDestroyed(holder);
    }
}
