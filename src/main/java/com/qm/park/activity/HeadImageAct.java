/*
 * Lets the user replace the child or parent avatar. The two buttons first open the gallery picker
 * or the camera. Each result passes through onActivityResult into a square crop, and a decodable
 * crop switches the buttons into a confirm stage. Confirming runs on ManagerInterface.threadPool:
 * it rescales the cropped JPEG to width 480 and uploads it when logged in. It then renames the
 * file into the stored avatar and reloads it, reporting progress and outcome to the UI thread
 * through UIHandler messages. The steps share files under Constant.PATH_USER_ICON: the camera
 * writes m.jpg and the crop writes crop.jpg.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.qm.bean.AccountInfo;
import com.qm.common.Constant;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.service.XingBookService;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 头像设置页面
 */
public class HeadImageAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Boolean intent extra choosing whose avatar is edited; onCreate defaults it to true, so a
	 * missing extra means the child avatar.
	 */
	public static final String EXTRA_CHILD="child";
	private static final String PHOTO_TYPE_FILTER = "image/*";
	private XbLabelView option1Btn;
	private XbLabelView option2Btn;
	private ImageView headView;
	public static final int REQUEST_CODE_ALBUM = 1;
	public static final int REQUEST_CODE_CAMERA = 2;
	public static final int REQUEST_CODE_PHOTOEDIT = 3;
	public static final String USER_ICON_NAME_CAMERA = "m.jpg";
	/**
	 * saveHead renames this crop output to c.jpg for the child or p.jpg for the parent once the
	 * avatar is accepted.
	 */
	public static final String USER_ICON_NAME_CROP = "crop.jpg";
	private boolean isChild;
	/**
	 * Message codes for uiHandler; RESIZE and BEGIN carry the ProgressDialog in msg.obj so its
	 * text can be changed on the UI thread.
	 */
	private static final int WHAT_UPLOADHEAD_RESIZE=1;
	private static final int WHAT_UPLOADHEAD_BEGIN=2;
	private static final int WHAT_UPLOADHEAD_OK=3;
	private static final int WHAT_UPLOADHEAD_ERROR_NET=4;
	private static final int WHAT_UPLOADHEAD_ERROR_SERVER=5;
	/**
	 * Also passed to setResult as the activity result code, so a caller can compare the returned
	 * code with this constant.
	 */
	public static final int WHAT_USEHEAD_OK=6;
	
	private final UIHandler uiHandler=new UIHandler(this);
	/**
	 * Holds the activity only weakly, so messages still queued from the worker thread do not keep
	 * a finished activity alive; once it is collected they are dropped.
	 */
	static class UIHandler extends Handler{
		private final WeakReference<HeadImageAct> ref;
		UIHandler(HeadImageAct act){
			this.ref=new WeakReference<HeadImageAct>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			HeadImageAct act=ref.get();
			if(act==null){
				return;
			}
			switch (msg.what) {
			case WHAT_UPLOADHEAD_RESIZE:
				((ProgressDialog)msg.obj).setMessage("正在格式化头像...");
				break;
			case WHAT_UPLOADHEAD_BEGIN:
				((ProgressDialog)msg.obj).setMessage("正在上传头像...");
				break;
			case WHAT_UPLOADHEAD_OK:
				Toast.makeText(act, "您的头像已经同步。", Toast.LENGTH_SHORT).show();
				break;
			case WHAT_USEHEAD_OK:
				act.setResult(HeadImageAct.WHAT_USEHEAD_OK);
				act.finish();
				break;
			case WHAT_UPLOADHEAD_ERROR_NET:
				Toast.makeText(act, "上传头像失败，请检查是否连接了网络。", Toast.LENGTH_SHORT).show();
				break;
			case WHAT_UPLOADHEAD_ERROR_SERVER:
				Toast.makeText(act, "上传头像失败，请稍后再试。", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isChild=this.getIntent().getBooleanExtra(EXTRA_CHILD, true);
		AccountInfo acountInfo = Manager.accountInfo;
		XbLayout mainLayout = new XbLayout(this);
		mainLayout.setBackgroundColor(0xfff5f5f5);
		////title bar
		TitleBarView tbv=new TitleBarView(this,null);
		tbv.title="设置头像";
		tbv.bgColor=0xfffecd06;
		tbv.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
		mainLayout.addView(tbv);
		// Layout sizes are written in base units and multiplied by uiScale; with uiScale 1.5,
		// padding becomes 30 and a row 150 high.
		float uiScale = Manager.getUiScaleX(this);
		int layoutH = 100;
		int paddingX = Math.round(20.0f * uiScale);
		int paddingY = Math.round(20.0f * uiScale);
		// Passed as the right edge to layout, so rows span from paddingX to screen width minus
		// paddingX; on a 1080 screen with padding 30 that is 30 to 1050.
		int width = Manager.getScreenWidth(this) - paddingX;
		int paddingInner = Math.round(20.0f * uiScale);
		////1头像设置
		int top = TitleBarView.height + paddingY;
		int height = Math.round(layoutH * uiScale);
		XbLabelView tvInfo = new XbLabelView(this);
		StringBuilder sb=new StringBuilder();
		if(this.isChild){
			// Only an empty string triggers the default name; any other value is appended as it
			// is.
			if("".equals(acountInfo.childName))
				sb.append("奇米");
			else
				sb.append(acountInfo.childName);
		}else
			sb.append("我");
		sb.append("的头像");
		tvInfo.text =sb.toString();
		tvInfo.textSize = 46.0f * uiScale;
		tvInfo.textColor = 0xff666666;
		tvInfo.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
		tvInfo.setBorder(0xff888888, 0, 0, 0, 1);
		tvInfo.padding = paddingInner;
		tvInfo.layout(paddingX, top, width, top + height);
		mainLayout.addView(tvInfo);
		///2头像图片
		top += height + paddingY;
		Bitmap iconBmp;
		if(this.isChild)
			iconBmp = Manager.accountInfo.getChildHeadBitmap(this.getResources());
		else
			iconBmp = Manager.accountInfo.getParentHeadBitmap(this.getResources());
		this.headView=new ImageView(this);
		this.headView.setImageBitmap(iconBmp);
		this.headView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Square image centred horizontally; with uiScale 1.5 on a 1080 screen, iconWidth is 246
		// and iconLeft is (1080-246)/2 = 417.
		int iconWidth = (int) (164 * uiScale);
		int iconLeft = (Manager.getScreenWidth(this) - iconWidth) / 2;
		this.headView.layout(iconLeft, top, iconLeft + iconWidth, top + iconWidth);
		mainLayout.addView(this.headView);
		///3按钮
		layoutH = 100;
		height = Math.round(layoutH * uiScale);
		// The gap below the image is twice paddingY, larger than between the other rows.
		top += iconWidth + paddingY * 2;
		this.option1Btn = new XbLabelView(this);
		this.option1Btn.setId(R.id.BTN_ID_OPTION1);
		this.option1Btn.setOnClickListener(this);
		this.option1Btn.text = "从相册中选择照片";
		this.option1Btn.textSize = 46.0f * uiScale;
		this.option1Btn.textColor = Color.WHITE;
		this.option1Btn.bgColor = 0xff6cd047;
		this.option1Btn.roundCornerSize = 10.0f;
		this.option1Btn.textGravity = Gravity.CENTER;
		this.option1Btn.padding = paddingInner;
		this.option1Btn.setHilighted(0xff0066cc);
		this.option1Btn.layout(paddingX, top, width, top + height);
		mainLayout.addView(this.option1Btn);
		///按钮2
		top += height + paddingY;
		// Starts from a clone to reuse option1Btn's styling; the following lines set its own id,
		// listener, text and bounds.
		this.option2Btn=this.option1Btn.clone();
		this.option2Btn.setId(R.id.BTN_ID_OPTION2);
		this.option2Btn.setOnClickListener(this);
		this.option2Btn.text = "拍摄照片";
		this.option2Btn.layout(paddingX, top, width, top + height);
		mainLayout.addView(this.option2Btn);
		setContentView(mainLayout);
	}
	
	/**
	 * The button text is a plain field, so the invalidate calls are what make the new labels
	 * appear.
	 */
	private void setStage(boolean isConfirm){
		this.isConfirmStage=isConfirm;
		if(isConfirm){
			this.option1Btn.text="确认使用这个头像";
			this.option2Btn.text="取消";
		}else{
			this.option1Btn.text="从相册中选择照片";
			this.option2Btn.text="拍摄照片";
		}
		this.option1Btn.invalidate();
		this.option2Btn.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	public String getBasePageName(){
		return new StringBuilder("设置头像").toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller receives the default cancelled result.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Stays false until a cropped image has been decoded in onActivityResult; it decides what both
	 * buttons do.
	 */
	private boolean isConfirmStage=false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BTN_ID_OPTION1://从相册中选择或确认使用
			if(this.isConfirmStage){
				// The dialog cannot be cancelled, which blocks further taps while the worker runs;
				// every branch below dismisses it.
				final ProgressDialog dialog=new ProgressDialog(this);
				dialog.setCancelable(false);
				dialog.setMessage("正在应用头像...");
				if(!dialog.isShowing())
					dialog.show();
				ManagerInterface.threadPool.execute(new Runnable(){
					@Override
					public void run() {
						uiHandler.obtainMessage(WHAT_UPLOADHEAD_RESIZE, dialog).sendToTarget();
						///缩小图片大小
						String cropFilePath=Constant.PATH_USER_ICON + USER_ICON_NAME_CROP;
						Bitmap bmp=BitmapFactory.decodeFile(cropFilePath);
						// Normalises the crop to width 480 with equal scale on both axes; a
						// 960x960 crop gets scale 0.5 and becomes 480x480. It is rewritten over
						// crop.jpg as JPEG quality 80, and a crop already 480 wide is left as is.
						int nWidth=480;
						if(bmp.getWidth() !=nWidth ){
							Matrix m=new Matrix();
							float scale=((float)nWidth)/bmp.getWidth();
							m.postScale(scale, scale);
							Bitmap nBmp=Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),m,true);
							// The source bitmap is recycled as soon as the scaled copy exists,
							// keeping only one full bitmap in memory.
							bmp.recycle();
							try {
								FileOutputStream fos=new FileOutputStream(new File(cropFilePath));
								nBmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
								nBmp.recycle();
								fos.flush();
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						uiHandler.obtainMessage(WHAT_UPLOADHEAD_BEGIN, dialog).sendToTarget();
						// Without a login the avatar is only saved locally and reported as used;
						// no upload is made.
						if (!Manager.accountInfo.isLogin()) {
							saveHead();
							uiHandler.obtainMessage(WHAT_USEHEAD_OK).sendToTarget();
							dialog.dismiss();
						}else {
							uiHandler.obtainMessage(WHAT_UPLOADHEAD_BEGIN, dialog).sendToTarget();
							///上传头像
							try {
								// The last argument tells the service which avatar it is: 1 for
								// the child, 0 for the parent.
								String result=XingBookService.getInstance().uploadImage(
										Manager.accountInfo.getSuberId(),
										Constant.PATH_USER_ICON + USER_ICON_NAME_CROP ,
										isChild?1:0);
								System.out.println("upload : "+result);
								JSONObject json=new JSONObject(result);
								// A "result" of 0 with a "data" key counts as success. A nonzero
								// result or missing data is a server error, and a reply without
								// "result" or any exception is reported as a network error.
								if(json.has("result")){
									int errorCode=json.getInt("result");
									if(errorCode!=0||!json.has("data")){
										String errorMsg=null;
										if(json.has("message"))
											errorMsg=json.getString("message");
										uiHandler.obtainMessage(WHAT_UPLOADHEAD_ERROR_SERVER, errorMsg).sendToTarget();
										dialog.dismiss();
									}else {//上传成功
										// The returned key is stored on the identity for the child
										// or the parent before the local file is replaced and
										// reloaded.
										String headKey=json.getString("data");
										//保存头像key
										if(isChild)
											Manager.getIdentify().setUsericon_detail_child(headKey);
										else
											Manager.getIdentify().setUsericon_detail_parent(headKey);
										//刷新头像缓存
										saveHead();
										dialog.dismiss();
										uiHandler.obtainMessage(WHAT_USEHEAD_OK).sendToTarget();
									}
								}else{
									uiHandler.obtainMessage(WHAT_UPLOADHEAD_ERROR_NET).sendToTarget();
									dialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								uiHandler.obtainMessage(WHAT_UPLOADHEAD_ERROR_NET).sendToTarget();
								dialog.dismiss();
							}
						}
					}
				});
			}else{
				// The chosen image returns to onActivityResult under REQUEST_CODE_ALBUM.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_TYPE_FILTER);
				startActivityForResult(intent, REQUEST_CODE_ALBUM);
			}
			break;
		case R.id.BTN_ID_OPTION2://拍摄或取消
			if(this.isConfirmStage){
				// A result of 0 equals RESULT_CANCELED, so the caller sees no change.
				this.setResult(0);
				this.finish();
			}else{
				// The old photo is deleted first, so its existence after the camera returns shows
				// that a new picture was written.
				File pictureFileName = new File(Constant.PATH_USER_ICON + USER_ICON_NAME_CAMERA);
				if (pictureFileName.exists())
					pictureFileName.delete();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFileName));
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
			break;
		}
	}

	/**
	 * Runs on the worker thread after the upload succeeds or when not logged in. It moves crop.jpg
	 * onto the stored avatar file, removes the camera original, and reloads the bitmap into
	 * Manager.accountInfo.
	 */
	private void saveHead(){
		File destFile=new File(Constant.PATH_USER_ICON + USER_ICON_NAME_CROP);
		File dirFile=new File(Constant.PATH_USER_ICON + (this.isChild?"c.jpg":"p.jpg"));
		destFile.renameTo(dirFile);
		///删除原始文件
		File m=new File(Constant.PATH_USER_ICON + USER_ICON_NAME_CAMERA);
		if(m.exists())
			m.delete();
		///重新加载到内存
		Manager.accountInfo.loadHeadBitmap(isChild, this.getResources());
	}
	
	/**
	 * Requests a 1:1 crop of 480x480 written as JPEG to crop.jpg; with return-data false the image
	 * arrives through that file rather than the result intent.
	 */
	private void startPhotoCrop(Uri uri) {
		Uri picpath=Uri.fromFile(new File(Constant.PATH_USER_ICON + USER_ICON_NAME_CROP));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,picpath);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data",false);
		startActivityForResult(intent, REQUEST_CODE_PHOTOEDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, for example a cancelled pick or crop, is ignored and the stage stays
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {// 拍照
				File pictureFileName = new File(Constant.PATH_USER_ICON + USER_ICON_NAME_CAMERA);
				if (pictureFileName.exists())
					startPhotoCrop(Uri.fromFile(pictureFileName));
			} else if (requestCode==REQUEST_CODE_ALBUM) {// 相册
				if(data!=null)
					startPhotoCrop(data.getData());
			} else if (requestCode==REQUEST_CODE_PHOTOEDIT) {
				// The image is read back from crop.jpg on disk; data is only checked for null.
				if(data!=null){
					File pictureFileName=new File(Constant.PATH_USER_ICON + USER_ICON_NAME_CROP);
	            	Bitmap bitmap=null;
	            	InputStream in=null;
	            	try {
						in=getContentResolver().openInputStream(Uri.fromFile(pictureFileName));
						bitmap=BitmapFactory.decodeStream(in);
					} catch (FileNotFoundException e) {
					} finally {
						if(in!=null){
							try {
								in.close();
							} catch (IOException e) {}
						}
					}
					// Only a crop that decodes moves the page into the confirm stage and shows the
					// rounded preview.
					if(bitmap !=null){
						this.setStage(true);
						this.headView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap,82.0f,164,true));
					}
				}
			}
		}
	}
	
	
}
