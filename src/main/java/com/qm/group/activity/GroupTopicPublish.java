/*
 * Lets the user write a topic for one group, with a title, content, one chosen tag, an optional
 * limit id and images from the camera or album, and sends it to GroupService on a background
 * thread. onCreate reads the group id and the parallel tag key and value lists from the intent,
 * builds the PublishRelativeLayout from them, and adds a title bar whose option button starts
 * publishTopic. It also adds a TopicPopupView for choosing where an image comes from. Image
 * choices go out through startActivityForResult, and onActivityResult hands the resulting file
 * paths back to the publish view. publishTopic runs on a pool thread and reports every outcome
 * through UIHandler, which updates dialogs and toasts on the main thread and, on success, finishes
 * with result code 1.
 */
package com.qm.group.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbUtils;
import com.qm.group.common.GroupUtils;
import com.qm.group.service.GroupService;
import com.qm.group.view.PublishRelativeLayout;
import com.qm.group.view.TopicPopupView;
import com.qm.park.activity.BaseActivity;
import com.qm.ting.common.Constant;
import com.qm.ui.TitleBarView;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 发帖界面
 *
 */
public class GroupTopicPublish extends BaseActivity implements PublishRelativeLayout.Callback, TopicPopupView.PopupOptionClickListener{

    /**
     * Intent extras read in onCreate. The group id and the tag key list (ArrayList<Integer>) and
     * value list (ArrayList<String>) must all be present. The limit extra may be left out.
     */
    public static final String INTENT_TAG_VALUES = "com.qm.group.activity.GroupTopicDetail.INTENT_TAG_VALUES";
    public static final String INTENT_TAG_KEYS = "com.qm.group.activity.GroupTopicDetail.INTENT_TAG_KEYS";
    public static final String INTENT_DEFAULT_LIMIT = "com.qm.group.activity.GroupTopicDetail.INTENT_DEFAULT_LIMIT";
    public static final String INTENT_GROUPID = "com.qm.group.activity.GroupTopicDetail.INTENT_GROUPID";

    private static final String PHOTO_TYPE_FILTER = "image/*";// 自定义最终选择的文件类型
    /**
     * Saved-state key for mCameraFile, so the expected photo path is still known if the activity
     * is recreated while the camera app is in front.
     */
    private static final String STATE_CAMERA_FILE = "com.qm.group.activity.GroupTopicPublish.STATE_CAMERA_FILE";
    /**
     * Request codes that onActivityResult uses to tell a camera result from an album result.
     */
    public static final int REQUEST_CODE_ALBUM = 2001;// 相册相关
    public static final int REQUEST_CODE_CAMERA = 2002;// 拍照相关
    private PublishRelativeLayout publishView;
    /**
     * Maps each tag id to its display text, filled in onCreate in the order of the intent lists.
     */
    private SparseArray<String> tags;
    /** 临时拍照文件xxxx.jpg */
    private String mCameraFile;
    private TopicPopupView popupView;
    private ProgressDialog progressDialog;
    private String groupId;
    /**
     * Refers to the activity only through a WeakReference, so a publish still running on the pool
     * thread does not keep a finished activity alive.
     */
    private final UIHandler uiHandler = new UIHandler(this);

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending photo name so onActivityResult can rebuild the same path after
        // recreation.
        if (savedInstanceState != null) {
            mCameraFile = savedInstanceState.getString(STATE_CAMERA_FILE);
        }

        XbUtils.closeBar();

        Bundle bundle = getIntent().getExtras();
        // If any of the three required extras is missing, the activity finishes.
        if(bundle != null && bundle.containsKey(INTENT_GROUPID) && bundle.containsKey(INTENT_TAG_KEYS) && bundle.containsKey(INTENT_TAG_VALUES)){
            groupId = bundle.getString(INTENT_GROUPID);
            ArrayList<String> values = (ArrayList<String>) bundle.getSerializable(INTENT_TAG_VALUES);
            ArrayList<Integer> keys = (ArrayList<Integer>) bundle.getSerializable(INTENT_TAG_KEYS);
            int size = 0;
            // Lists of different lengths leave size at 0. For example, keys [3,5] with values
            // ["a"] give size 0 and lead to finish().
            if(values.size() == keys.size()) size = values.size();
            if(size == 0) finish();
            tags = new SparseArray<String>();
            for(int i = 0; i < size; i++){
                // Keyed by tag id. SparseArray.append is fastest when keys ascend and otherwise
                // behaves like put.
                tags.append(keys.get(i), values.get(i));
            }
        }else{
            finish();
        }

        // -1 marks that no default was passed, so changeLimit is skipped and the view keeps its
        // own limit.
        int limit = -1;
        if(bundle != null && bundle.containsKey(INTENT_DEFAULT_LIMIT)){
            limit = bundle.getInt(INTENT_DEFAULT_LIMIT);
        }

        publishView = (PublishRelativeLayout) View.inflate(this, R.layout.group_layout_topic_publish, null);
        publishView.setCallback(this);
        publishView.addTagView(tags);
        if(limit != -1){
            publishView.changeLimit(limit);
        }
        setContentView(publishView);

        TitleBarView titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener() {

            @Override
            public void onTitleBarClicked(int clickType) {

                if (clickType == TitleBarView.ACTION_BACK) {// 返回按钮
                    finish();
                } else if (clickType == TitleBarView.ACTION_OPTION) {// 发布
                    // Closes the keyboard, face panel and image panel before validation and upload
                    // begin.
                    publishView.hideImm();
                    publishView.hideFaceView();
                    publishView.hideImgView();
                    publishTopic();
                }
            }
        });
        titleBar.title = "发布话题";
        titleBar.optionText = "发布";
        titleBar.setBackgroundColor(0xFFFECD06);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));

        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.group_topic_publish_title);//主界面 标题部分

        rLayout.addView(titleBar);

        final RelativeLayout view = (RelativeLayout) findViewById(R.id.group_topic_publish_poplayout);

        popupView = new TopicPopupView(this);
        popupView.setListener(this);

        popupView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The listener is never removed, so on every layout pass the popup is resized to the
        // container's current height.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                popupView.changeHeight(view.getHeight());
            }
        });
        view.addView(popupView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计配置
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false); //友盟
    }
    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计配置
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true); //友盟
    }

    @Override
    public String getBasePageName() {
        return  new StringBuilder("圈子-发布话题").toString();
    }

    @Override
    public void showViewSelectedImage() {
        // Called by the publish view when the user asks to add an image; opens the source chooser.
        popupView.showImageView();
    }

    @Override
    public void optionClick(int text) {
        popupView.hideOption();

        switch (text){
        case R.id.BTN_ID_OPTION_CAMERA:

            // Names the photo after the current millisecond count, for example 123456789.jpg.
            // Keeping the name in the field lets onActivityResult rebuild the same path.
            mCameraFile = System.currentTimeMillis() + ".jpg";// 照片的命名，以当前毫秒数命名
            File cameraFile = new File(Constant.PATH_GROUP_CAMERA_TEMP + mCameraFile);
            // Removes any old file of the same name, so the existence check in onActivityResult
            // only finds a photo taken now.
            if (cameraFile.exists()) {// 删除上次拍的照片工作
                cameraFile.delete();
            }

            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the image to this file, so the result intent's
            // data is not needed.
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(imageCaptureIntent, REQUEST_CODE_CAMERA);
            break;
        case R.id.BTN_ID_OPTION_PHOTO:
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_TYPE_FILTER);
            startActivityForResult(photoPickerIntent, REQUEST_CODE_ALBUM);
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_FILE, mCameraFile);
    }

    @Override
    protected void onDestroy() {

        // Reverses the XbUtils.closeBar call made in onCreate.
        XbUtils.showBar();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The resultCode is not checked. A photo is added only if a file exists at the path
        // rebuilt from mCameraFile.
        if (requestCode == REQUEST_CODE_CAMERA) {
            File cameraFile = new File(Constant.PATH_GROUP_CAMERA_TEMP + mCameraFile);
            if (cameraFile.exists()) {//选择"拍照"，之后的图片
                publishView.addBitmap(cameraFile.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_CODE_ALBUM && data != null) {
            //选择"选择已有图片"，期间的图片
            publishView.addBitmap(GroupUtils.getFileByUri(data.getData(), this).getAbsolutePath());
        }
    }

    private void publishTopic(){
        // The dialog cannot be cancelled. Every exit from the runnable below, including validation
        // failures and exceptions, posts a message that dismisses it.
        showProgressDialog("发布话题",false);
        ManagerInterface.threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject resultJsonObject = null;

                    // These checks read the view from the pool thread. A title that is null, or
                    // empty once spaces are removed, is rejected. For example, "   " becomes ""
                    // and is rejected, but tabs or newlines are not removed.
                    if (publishView.getTitle() == null || publishView.getTitle().replace(" ", "").equals("")) {
                        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_DISMISS_PROGRESSDIALOG);
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST, 0, 0, "请输入标题！").sendToTarget();
                        return;
                    }

                    if (publishView.getContent() == null || publishView.getContent().replace(" ", "").equals("")) {
                        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_DISMISS_PROGRESSDIALOG);
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST, 0, 0, "回复内容不能为空！").sendToTarget();
                        return;
                    }

                    // A currentTagId of 0 means the user has not picked a tag.
                    if(publishView.currentTagId == 0){
                        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_DISMISS_PROGRESSDIALOG);
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST, 0, 0, "请选择一个标签！").sendToTarget();
                        return;
                    }
                    // Blocking network call. It passes the account's suber id, null, the group id,
                    // the title, the tag id, the content, the image paths and the limit id.
                    resultJsonObject = GroupService.getInstance().publishPost(Manager.accountInfo.getSuberId(), null,groupId, publishView.getTitle(), publishView.currentTagId, 
                            publishView.getContent(), publishView.bitmapPaths, publishView.getCurrentLimitId());

                    System.out.println("result:"+resultJsonObject);

                    // A result of 0 means success. Any other value fails with the server's
                    // message, or "-_-" if there is no message. A response with no result field
                    // also fails with "-_-".
                    if(resultJsonObject.containsKey("result")){
                        int result = resultJsonObject.getInteger("result");
                        if(0 == result){
                            uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_PUBLISH_SUCCESS);
                        }else{//！= 0
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_PUBLISH_FAILED, resultJsonObject.containsKey("message") ? resultJsonObject.getString("message") : "-_-").sendToTarget();
                        }
                    }else{//没有result
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_PUBLISH_FAILED, "-_-").sendToTarget();
                    }

                } catch (Exception e) {
                    // Any exception is shown as the same generic failure, including the one thrown
                    // when resultJsonObject is null.
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_PUBLISH_FAILED, "-_-").sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the dialog once and reuses it. If it is already showing, a new call only updates the
     * message and indeterminate flag.
     */
    private void showProgressDialog(String message, boolean isIndeterminate) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(isIndeterminate);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    //UI与主线程通信Handler
    private static class UIHandler extends Handler {

        /** 显示发布话题窗口  */
        protected static final int MSG_WHAT_SHOW_PROGRESSDIALOG = 7;
        /** 隐藏发布话题窗口  */
        protected static final int MSG_WHAT_DISMISS_PROGRESSDIALOG = 8;
        /** 显示提示  */
        protected static final int MSG_WHAT_SHOW_TOAST = 9;
        /** 发布话题成功 */
        protected static final int MSG_WHAT_PUBLISH_SUCCESS = 10;
        /** 发布话题失败 */
        protected static final int MSG_WHAT_PUBLISH_FAILED = 11;
        private final WeakReference<GroupTopicPublish> ref;

        protected UIHandler(GroupTopicPublish act) {
            ref = new WeakReference<GroupTopicPublish>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been garbage collected, the message is dropped without effect.
            GroupTopicPublish act = ref.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
            case MSG_WHAT_SHOW_PROGRESSDIALOG:
                act.showProgressDialog((String) msg.obj, false);
                break;
            case MSG_WHAT_DISMISS_PROGRESSDIALOG:
                act.dismissProgressDialog();
                break;
            case MSG_WHAT_SHOW_TOAST:
                // arg1 is used as the toast duration. All posts in this class pass 0, which equals
                // Toast.LENGTH_SHORT.
                Toast.makeText(act, (String) msg.obj, msg.arg1).show();
                break;
            case MSG_WHAT_PUBLISH_SUCCESS:
                // Clears the input, closes the dialog, returns result code 1 to the caller and
                // closes the screen.
                act.publishView.clearContent(null);
                act.dismissProgressDialog();
                Toast.makeText(act, "发布成功", Toast.LENGTH_LONG).show();
                act.setResult(1);
                act.finish();
                break;
            case MSG_WHAT_PUBLISH_FAILED:
                // On failure the screen stays open with the user's input intact, and the reason in
                // msg.obj is added to the toast.
                act.dismissProgressDialog();
                Toast.makeText(act, "发布失败：" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
}
