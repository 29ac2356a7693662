/*
 * Runs a camera screen whose camera is opened on a background thread through the CameraInterface
 * singleton, with this activity passed as the callback, while the layout and click handlers are
 * set up on the main thread. When the camera reports it is open, cameraHasOpened takes the preview
 * view's holder and starts the preview; after a camera switch, cameraHasChanged restarts it on
 * that stored holder. Buttons cycle the flash mode, switch cameras, take a picture, open the local
 * photo picker or close the screen. A path from a taken or picked image is forwarded to
 * ActivityAddFilter under the "path" extra.
 */
package com.mivavel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.camera.CameraInterface;
import com.mivavel.camera.CameraSurfaceView;
import com.mivavel.widgets.BoldTextView;

public class CameraActivity extends Activity implements CameraInterface.CamOpenOverCallback, View.OnClickListener{
    // 预览的SurfaceView
    private CameraSurfaceView sv_preview = null;

    private SurfaceHolder mHolder;
    private Button btn_camera_change;
    private Button btn_flash;
    private Button btn_take;
    private ImageView iv_photos;
    private BoldTextView tv_cancel;
    private Context context;
    /**
     * Holds the most recently created instance, assigned in onCreate and never cleared here.
     */
    public static CameraActivity instance = null;
    public static final int REQUEST_CODE_PHOTOS = 1;
    /**
     * Starts at -1.0f but initView sets it to 1.0f before any preview call uses it, so
     * doStartPreview receives 1.0f.
     */
    float previewRate = -1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JYApplication.getInstance().addActivity(this);
        context = this;
        instance = this;
        // Opening the camera runs off the main thread; completion is reported back through
        // cameraHasOpened.
        Thread openThread = new Thread() {
            @Override
            public void run() {
                CameraInterface.getInstance().doOpenCamera(CameraActivity.this);
            }
        };
        openThread.start();
        setContentView(R.layout.activity_camera_modify);
        initView();
    }

    /**
     * 初始化UI界面
     */
    private void initView(){
        previewRate = 1.0f;
        btn_camera_change = (Button)findViewById(R.id.camera_change_modify);
        btn_flash = (Button)findViewById(R.id.camera_flash_modify);
        btn_take = (Button)findViewById(R.id.camera_take_modify);
        iv_photos = (ImageView)findViewById(R.id.camera_photos_modify);
        tv_cancel = (BoldTextView)findViewById(R.id.camera_cancel_modify);
        sv_preview = (CameraSurfaceView)findViewById(R.id.camera_preview_modify);
        btn_take.setOnClickListener(this);
        btn_flash.setOnClickListener(this);
        btn_camera_change.setOnClickListener(this);
        iv_photos.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }


    //实现CamOpenOverCallback接口的回调
    @Override
    public void cameraHasOpened() {
        // The holder is stored so that cameraHasChanged can restart the preview on the same
        // surface after a switch.
        mHolder = sv_preview.getSurfaceHolder();
        CameraInterface.getInstance().doStartPreview(mHolder, previewRate);
    }

    /**
     * 切换相机的时候调用
     */
    @Override
    public void cameraHasChanged(){
        // mHolder is only assigned in cameraHasOpened, so a switch reuses whatever holder the
        // first open stored.
        CameraInterface.getInstance().doStartPreview(mHolder, previewRate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera_flash_modify:
                // 0：自动，1：关闭，2：开启
                CameraInterface.getInstance().setFlashMode(new CameraInterface.FlashStateListener() {
                    @Override
                    public void currentFlashMode(int flashMode) {
                        switch (flashMode) {
                            case CameraInterface.FLASH_AUTO:
                                btn_flash.setBackgroundResource(R.drawable.flash_auto);
                                break;
                            case CameraInterface.FLASH_OFF:
                                btn_flash.setBackgroundResource(R.drawable.flash_close);
                                break;
                            case CameraInterface.FLASH_ON:
                                btn_flash.setBackgroundResource(R.drawable.flash_open);
                                break;
                        }
                    }

                }, this);
                break;
            case R.id.camera_change_modify:
                CameraInterface.getInstance().changeCamera(this);
                break;
            case R.id.camera_take_modify:
                // The listener is registered before doTakePicture so that the saved image path
                // reaches picTakenListener.
                CameraInterface.getInstance().setOnPictureTakenListener(picTakenListener).doTakePicture();
                break;
            case R.id.camera_cancel_modify:
                finish();
                break;
            case R.id.camera_photos_modify:
                Intent photosIntent = new Intent(this, ActivityLocalPhoto.class);
                // Passes an "isCrop" flag of true to the photo picker.
                photosIntent.putExtra("isCrop", true);
                startActivityForResult(photosIntent, REQUEST_CODE_PHOTOS);
                break;
        }
    }

    // 拍照监听器
    private CameraInterface.OnPictureTakenListener picTakenListener = new CameraInterface.OnPictureTakenListener() {
        @Override
        public void onPictureTaken(String path) {
            Intent intent = new Intent(CameraActivity.this, ActivityAddFilter.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PHOTOS:
                // The result code is not checked, so any non-null data for this request opens
                // ActivityAddFilter; if "imagePath" is missing, the filter screen starts with no
                // "path" extra.
                if(data != null) {
                    String path = data.getStringExtra("imagePath");
                    Intent intent = new Intent(CameraActivity.this, ActivityAddFilter.class);
                    if(path != null) {
                        intent.putExtra("path", path);
                    }
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }
}
