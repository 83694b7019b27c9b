/*
 * Records one video from camera 0 and stores it in the local video library. onResume opens the
 * camera, works out the rotation and a video size, and starts the preview if the surface exists;
 * otherwise surfaceCreated starts it, so whichever comes second begins the preview. startRecord
 * hands the unlocked camera to a MediaRecorder, and stopRecord, reached from the button, the time
 * limit or onPause, saves a cover, inserts a HairShowData row and finishes the screen.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.db.DBHairShowHelper;
import com.dalrira.mobile.meipinjie.hairshow.HairShowData;
import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍摄美发师秀视频：摄像头预览，录制/停止按钮；录到 "Time" 秒时自动停止（没有或无法识别时不限时）。
 * 停止后保存封面图，把视频记入本地视频库(DBHairShowHelper)并关闭。
 */
public class VideoRecordActivity extends BaseAbstractActivity implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
	private Button recordBtn;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; tells onResume whether the preview can
	 * start now.
	 */
	private boolean surfaceReady;
	/**
	 * Guards stopRecord, so a stop from the button, the timer or onPause runs only once.
	 */
	private boolean isRecording;
	private int maxTime;// 最长秒数，0 不限
	private int rotation;// 预览和视频的旋转角度
	private Camera.Size videoSize;
	private String fileName;
	private long startTime;
	private Handler mHandler = new Handler();

	private Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			stopRecord();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Camera.getNumberOfCameras() == 0) {
			MyToast.getInstance().showText("没有可用的摄像头", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		Bundle extras = getIntent().getExtras();
		try {
			// The extra may be a number or text: 15 and "15" both give 15 after String.valueOf. A
			// missing extra becomes "null" and fails to parse, giving 0; a negative value starts
			// no timer.
			maxTime = Integer.parseInt(String.valueOf(extras == null ? null : extras.get("Time")).trim());
		} catch (NumberFormatException e) {
			maxTime = 0;
		}
		setContentView(R.layout.activity_video_record);
		initBackTitleBar("拍摄视频");
		mHolder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
		mHolder.addCallback(this);
		recordBtn = (Button) findViewById(R.id.record_btn);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}
		try {
			// Camera.open throws a RuntimeException when the camera is busy or cannot connect;
			// that is treated like having no camera.
			mCamera = Camera.open(0);
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			MyToast.getInstance().showText("没有可用的摄像头", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// 竖屏时按摄像头安装角度旋转预览和视频
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
		// getRotation gives 0 to 3, so degrees is 0, 90, 180 or 270, and adding 360 keeps the
		// result non-negative: a sensor at 0 with the display at 90 gives 270.
		rotation = (info.orientation - degrees + 360) % 360;
		mCamera.setDisplayOrientation(rotation);
		// 取宽度最接近 640 的视频尺寸
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> sizes = params.getSupportedVideoSizes();
		// getSupportedVideoSizes returns null when the camera uses its preview sizes for video
		// too.
		if (sizes == null) {
			sizes = params.getSupportedPreviewSizes();
		}
		videoSize = sizes.get(0);
		for (Camera.Size size : sizes) {
			// With widths 1280, 720 and 352 the distances are 640, 80 and 288, so 720 wins; on a
			// tie the earlier size stays.
			if (Math.abs(size.width - 640) < Math.abs(videoSize.width - 640)) {
				videoSize = size;
			}
		}
		if (surfaceReady) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开时录着的视频照常保存
		if (isRecording) {
			// Stopping first lets the recorder finish with the camera before it is released.
			stopRecord();
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	private void startPreview() {
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void startRecord() {
		if (mCamera == null) {
			return;
		}
		FileUtils.getInstance().createFileDir(Constants.VIDEO_PATH);
		fileName = String.valueOf(System.currentTimeMillis());
		// The camera must be unlocked before MediaRecorder.setCamera can use it; releaseRecorder
		// locks it again.
		mCamera.unlock();
		mRecorder = new MediaRecorder();
		mRecorder.setCamera(mCamera);
		// MediaRecorder needs the sources set before the output format, and the format before the
		// encoders and size, so these calls keep that order.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setVideoSize(videoSize.width, videoSize.height);
		mRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
		mRecorder.setOrientationHint(rotation);
		mRecorder.setOutputFile(Constants.VIDEO_PATH + fileName + ".mp4");
		mRecorder.setPreviewDisplay(mHolder.getSurface());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// On failure the recorder is released, the camera is locked again, the partial file is
			// deleted, and isRecording stays false.
			e.printStackTrace();
			releaseRecorder();
			new File(Constants.VIDEO_PATH + fileName + ".mp4").delete();
			MyToast.getInstance().showText("录制失败", Toast.LENGTH_SHORT);
			return;
		}
		isRecording = true;
		startTime = SystemClock.elapsedRealtime();
		recordBtn.setText("停止");
		if (maxTime > 0) {
			// A maxTime of 15 posts the stop after 15000 ms; the long multiply keeps large limits
			// from wrapping.
			mHandler.postDelayed(stopTask, maxTime * 1000L);
		}
	}

	/**
	 * 停止录制，保存并关闭页面
	 */
	private void stopRecord() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		// Removes a pending timed stop, so it cannot fire after a manual one.
		mHandler.removeCallbacks(stopTask);
		// Rounded to the nearest second: 14600 ms gives (14600 + 500) / 1000 = 15, and 14400 ms
		// gives 14.
		int length = (int) ((SystemClock.elapsedRealtime() - startTime + 500) / 1000);
		String videoPath = Constants.VIDEO_PATH + fileName + ".mp4";
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录得太短时没有数据
			ok = false;
		}
		releaseRecorder();
		if (ok) {
			String imagePath = saveThumbnail(videoPath);
			// 旋转 90/270 度时画面宽高互换
			boolean turned = rotation % 180 != 0;
			DBHairShowHelper dbHelper = new DBHairShowHelper(this);
			// Width and height are stored as seen upright: a 640x480 size recorded at rotation 90
			// is stored 480 wide and 640 high.
			dbHelper.insert(new HairShowData(videoPath, imagePath,
					turned ? videoSize.height : videoSize.width,
					turned ? videoSize.width : videoSize.height, length, true));
			dbHelper.cleanup();
		} else {
			new File(videoPath).delete();
			MyToast.getInstance().showText("录制失败", Toast.LENGTH_SHORT);
		}
		finish();
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			mCamera.lock();
		}
	}

	/**
	 * 封面图：视频的一帧，取不到时用默认图
	 */
	private String saveThumbnail(String videoPath) {
		FileUtils.getInstance().createFileDir(Constants.PIC_PATH);
		// The cover shares the video's base name, the millisecond timestamp from startRecord.
		String imagePath = Constants.PIC_PATH + fileName + ".jpg";
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hairshow_default_icon);
		}
		try {
			FileOutputStream out = new FileOutputStream(imagePath);
			// JPEG at quality 85; on an IOException the path is returned all the same.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagePath;
	}
}
