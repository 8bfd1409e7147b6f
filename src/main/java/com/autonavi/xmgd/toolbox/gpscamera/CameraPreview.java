/*
 * Full-screen activity that shows a live camera preview with a shot button over it. Pressing the
 * button takes a JPEG, tags it with the current map center through GpsCamera, saves it, passes the
 * file to a send intent and closes the activity. The camera follows the Preview surface callbacks:
 * opened on create, set up and started on change, stopped and released on destroy.
 * isCameraStartPriview links surfaceChanged and the button, so a picture is only taken once the
 * preview runs, and only once per preview.
 */
package com.autonavi.xmgd.toolbox.gpscamera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.Map;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraPreview extends GDActivity {
	private Preview mPreview;
	private Camera mCamera;
	private Camera.Parameters parameters;
	/**
	 * Set only after startPreview succeeds, and cleared on the first shot press.
	 */
	private boolean isCameraStartPriview = false;
	private Button shotButton;
	private RelativeLayout rootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the app instance the activity returns before building any view.
		if(App.instance==null){
			return ;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootLayout=new RelativeLayout(this);

		// Create our Preview view and set it as the content of our activity.
		mPreview = new Preview(this);
		rootLayout.addView(mPreview);
		shotButton=new Button(this);
		shotButton.setText(Tool.getString(this,R.string.text_shot));
		shotButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 注意必须要有data才能成功保存图片
				if (isCameraStartPriview) {
					// Cleared before takePicture so further presses during the capture do nothing.
					isCameraStartPriview = false;
					// The three callbacks are shutter, raw and JPEG; only the JPEG one does any
					// work.
					mCamera.takePicture(new Camera.ShutterCallback() {
						public void onShutter() {
						}
					}, new Camera.PictureCallback() {
						public void onPictureTaken(byte[] data, Camera camera) {
						}
					}, new Camera.PictureCallback() {

						// The activity finishes whether or not JPEG data arrived.
						public void onPictureTaken(byte[] data, Camera camera) {
							if (data != null) {
							    // getMapCenter fills this object, so the photo is tagged with the
							    // map center rather than a fresh GPS fix.
							    GaoCoordinate center = new GaoCoordinate(0, 0);
							    MapObject.getObject().getMapCenter(center);
								
							    // 注意必须要有data才能成功保存图片
								String jepgName = GpsCamera.getInstance(CameraPreview.this).saveJepg(data, center.getLongitude(), center.getLatitude());
								// 将拍照发送彩信
								if(jepgName!=null){
									// saveJepg returns null on any failure, so a file is only
									// shared after it was written.
									File jepgFile = new File(jepgName);
									GpsCamera.getInstance(CameraPreview.this).sendMMS(jepgFile);
								}
							}
							CameraPreview.this.finish();
						}
					});
				}
			}
		});
		// Places the button at the right edge over the full-size preview.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rootLayout.addView(shotButton, params);
		setContentView(rootLayout);

	}

	/**
	 * Packs the low 16 bits of length big-endian; for example 300 gives {0x01, 0x2C}.
	 */
	@SuppressWarnings("unused")
	private byte[] getDataLength(int length) {
		byte[] result = new byte[2];
		result[0] = (byte) ((length >> 8) & 0xFF);
		result[1] = (byte) (length & 0xFF);
		return result;
	}

	// ----------------------------------------------------------------------

	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		SurfaceHolder mHolder;
		/**
		 * True only when the camera opened and was bound to the surface; the other surface
		 * callbacks touch mCamera only when it is set.
		 */
		boolean createdSuccess;

		Preview(Context context) {
			this(context, null);
		}

		Preview(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		Preview(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mHolder = getHolder();
			mHolder.addCallback(this);
			// Push-buffer surfaces are the type older Android versions need for camera preview.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, acquire the camera and tell it
			// where to draw.
			try {
				// On an IOException the camera is released and createdSuccess stays false, so the
				// activity remains open with no preview; any other failure shows a toast and
				// closes it.
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(holder);
				createdSuccess = true;
			} catch (IOException exception) {
				mCamera.release();
				mCamera = null;
			} catch (Exception ex) {
				App.getApp().showToast(
						Tool.getString(CameraPreview.this,
								R.string.toast_cannotopencamera));
				createdSuccess = false;
				CameraPreview.this.finish();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Surface will be destroyed when we return, so stop the preview
			// and release the camera.
			if (createdSuccess) {
				mCamera.stopPreview();

				mCamera.release();

				mCamera = null;
			}

		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			// With no open camera there is nothing to set up, and the shot button stays disabled.
			if (!createdSuccess) {
				return;
			}
			parameters = mCamera.getParameters();
			// The camera refuses a preview size it does not offer, and the surface's size is rarely one.
			List<Camera.Size> previewList = parameters.getSupportedPreviewSizes();
			parameters.setPreviewSize(previewList.get(0).width, previewList.get(0).height);
			// The first listed picture size is taken too; the order of both lists is up to the
			// device.
			List<Camera.Size> sizelist = parameters.getSupportedPictureSizes();
			parameters.setPictureSize(sizelist.get(0).width,
					sizelist.get(0).height);
			// Both values are on the camera's 1 to 100 quality scale.
			parameters.setJpegQuality(50);
			parameters.setJpegThumbnailQuality(20);
			mCamera.setParameters(parameters);
			mCamera.startPreview();
			// Only now may the shot button take a picture.
			isCameraStartPriview = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the Map activity and closes this one instead of the default back behaviour.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent(this, Map.class);
			startActivity(intent);
			CameraPreview.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
