/*
 * Runs a drawing screen around a PaintView. Tool buttons, a color grid, a size slider and
 * background choices push settings into the view, and the view reports each stroke back so the
 * undo/redo buttons and an unsaved-step counter stay current. Saving snapshots the canvas on a
 * shared thread pool. The worker reports progress, toasts and gallery-scan requests to the main
 * thread as messages to a UIHandler that holds the activity only weakly. The brush-size panel and
 * the background picker never stay open together, and taps on the surrounding overlay close them
 * one layer at a time. Leaving with many unsaved strokes first asks for a second back press and
 * may write a draft in the background.
 */
package com.qm.paint;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.common.AudioPlayManager;
import com.qm.common.Constant;
import com.qm.common.ManagerInterface;
import com.qm.paint.brush.interfaces.PaintViewCallBack;
import com.qm.paint.helper.ImageFilter;
import com.qm.paint.utils.BitMapUtils;
import com.qm.paint.view.ColorPickerDialog;
import com.qm.paint.view.PaintView;
import com.qm.park.activity.BaseActivity;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class PaintGameAct extends BaseActivity implements View.OnClickListener,
        ColorPickerDialog.OnColorChangedListener {
    /**
     * Eraser sizes are this factor times pen sizes for the same slider position. With BASE_SIZE 8,
     * slider value 1000 gives an 8 px pen but a 12 px eraser.
     */
    private static final float ERASERSCALE = 1.5f;
    RelativeLayout parentRelativeLayout;

    /**
     * One view per tool, indexed by painter type: 0 to 4 are pens and 5 is the eraser.
     * onBrushChange leaves only the chosen index selected.
     */
    ImageView[] paintBrushBtns;

    private View setView;
    /**
     * Opening the background picker hides the brush panel, and showBrushSetView hides the picker,
     * so these two are never left visible together.
     */
    private View selectBgView;
    private LinearLayout brushSetView;
    private TextView brushSetTitle;
    private GridView grid_colors;

    /**
     * Preview dot whose size and color mirror the current tool. currentDrawable and currentParams
     * are its drawable and layout params, and both are changed in place.
     */
    private ImageView currentSizeView;
    private GradientDrawable currentDrawable;
    private SeekBar adjustSeekbar;
    private LinearLayout.LayoutParams currentParams;

    ProgressDialog progressDialog;
    ImageView draftImageView;

    PaintView paintView;
    private static final String TAG = PaintGameAct.class.getSimpleName();

    AlertDialog.Builder saveDialog;
    EditText etTitle;
    AlertDialog alertDialog;
    AudioPlayManager audioPlayManager; // 音效管理器
    private WeakReference<PaintGameAct> weakReference;

    /**
     * Palette for the color grid, as ARGB ints. A grid position indexes straight into this array,
     * and entry 0 is applied in onCreate.
     */
    final int[] colors = {-41973, -1703904, -12224, -478208, -4989908, -8468975,
            -16743988, -16109681, -1011295, -4843130, -1, -16777216};

    int index = 0;
    /**
     * Counts strokes since the last clear or successful save. quitAct warns above 10 and writes a
     * draft above 50.
     */
    private int unSaveStep = 0;// 未保存的步数！

    private static final String PHOTO_TYPE_FILTER = "image/*";
    public static final int REQUEST_CODE_ALBUM = 1;
    public static final int REQUEST_CODE_CAMERA = 2;
    public static final int REQUEST_CODE_PHOTOEDIT = 3;

    /**
     * The default base pixels at density 1
     */
    private int BASE_SIZE = 4;

    /**
     * Time of the last unsaved-work warning. quitAct lets a second back press within 3000 ms of it
     * leave.
     */
    private long backTime = 0;

    /**
     * Each tool has a left, a center and a right view, and all three map to the same painter
     * index. An unrecognised id leaves the index at -1.
     */
    private final View.OnClickListener paintBrushClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            audioPlayManager.playEffectSound(0);
            int which = -1;
            /** 更换画笔样式 */
            switch (v.getId()) {
                case R.id.paint_main_bottom_qianbi_l:
                case R.id.paint_main_bottom_qianbi:
                case R.id.paint_main_bottom_qianbi_r:
                    which = 0;
                    break;

                case R.id.paint_main_bottom_labi_l:
                case R.id.paint_main_bottom_labi:
                case R.id.paint_main_bottom_labi_r:
                    which = 1;
                    break;

                case R.id.paint_main_bottom_makebi_l:
                case R.id.paint_main_bottom_makebi:
                case R.id.paint_main_bottom_makebi_r:
                    which = 2;
                    break;

                case R.id.paint_main_bottom_shuibi_l:
                case R.id.paint_main_bottom_shuibi:
                case R.id.paint_main_bottom_shuibi_r:
                    which = 3;
                    break;

                case R.id.paint_main_bottom_shuifenbi_l:
                case R.id.paint_main_bottom_shuifenbi:
                case R.id.paint_main_bottom_shuifenbi_r:
                    which = 4;
                    break;

                case R.id.paint_main_bottom_erase_l:
                case R.id.paint_main_bottom_erase:
                case R.id.paint_main_bottom_erase_r:
                    which = 5;
                    break;

                default:
                    break;
            }
            onBrushChange(which);
        }
    };
    /**
     * Last pen type chosen, 0 to 4. It is never set to the eraser index 5, so leaving the eraser
     * can return to this pen.
     */
    private int brushId; // 画笔样式
    /**
     * Pixel sizes for indexes 0 to 5, plus the eraser size at index 6. Index 6 is what the slider
     * reads and writes while the eraser is active.
     */
    private int[] brushSizes; // 每支笔的大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.paint_main);

        DisplayMetrics dm = new DisplayMetrics(); // 基于density的方式设置View宽高
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cast truncates, so density 1.5 gives 6 and density 2.75 gives 11.
        BASE_SIZE = (int) (BASE_SIZE * dm.density);

        this.audioPlayManager = AudioPlayManager.getInstance();
        // Shared listener that swallows every touch, so taps on panels and bars don't fall through
        // to the canvas below.
        View.OnTouchListener tl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 防止触摸穿透！！
            }
        };

        /** 初始化调整笔刷及橡皮的大小的部分 */
        View currentSizeView = findViewById(R.id.paint_main_current_size_layout);
        // The holder is sized for the largest dot. Slider max 4000 is four times BASE_SIZE and the
        // eraser scales that by 1.5, giving 48 px when BASE_SIZE is 8.
        currentSizeView.getLayoutParams().width = (int) (BASE_SIZE
                * 4 * ERASERSCALE);
        currentSizeView.getLayoutParams().height = (int) (BASE_SIZE
                * 4 * ERASERSCALE);
        this.currentSizeView = (ImageView) findViewById(R.id.paint_main_current_size);
        currentDrawable = (GradientDrawable) this.currentSizeView.getDrawable();
        currentParams = (LinearLayout.LayoutParams) this.currentSizeView.getLayoutParams();
        currentParams.width = BASE_SIZE;
        currentParams.height = BASE_SIZE;

        adjustSeekbar = (SeekBar) findViewById(R.id.paint_main_adjust_size_seekbar);
        // Progress is 1000 times the ratio of size to BASE_SIZE: 1000 means BASE_SIZE and 4000
        // means four times it. This gives the integer bar fine steps.
        adjustSeekbar.setMax(4000);
        adjustSeekbar.setOnSeekBarChangeListener(adjustListener);

        findViewById(R.id.paint_main_top_back).setOnClickListener(this);
        findViewById(R.id.paint_main_top_clear).setOnClickListener(this);
        findViewById(R.id.paint_main_top_redo).setOnClickListener(this);
        findViewById(R.id.paint_main_top_undo).setOnClickListener(this);
        findViewById(R.id.paint_main_top_save).setOnClickListener(this);
        paintBrushBtns = new ImageView[6];
        brushSizes = new int[7]; // 最后一个放橡皮的尺寸
        paintBrushBtns[0] = (ImageView) findViewById(R.id.paint_main_bottom_qianbi);
        paintBrushBtns[0].setSelected(true);
        paintBrushBtns[1] = (ImageView) findViewById(R.id.paint_main_bottom_labi);
        paintBrushBtns[2] = (ImageView) findViewById(R.id.paint_main_bottom_makebi);
        paintBrushBtns[3] = (ImageView) findViewById(R.id.paint_main_bottom_shuibi);
        paintBrushBtns[4] = (ImageView) findViewById(R.id.paint_main_bottom_shuifenbi);
        paintBrushBtns[5] = (ImageView) findViewById(R.id.paint_main_bottom_erase);
        // Every tool starts at BASE_SIZE. The eraser slot starts at 1.5 times it, 12 px when
        // BASE_SIZE is 8.
        for (int i = 0; i < 6; i++) {
            paintBrushBtns[i].setOnClickListener(paintBrushClickListener);
            brushSizes[i] = BASE_SIZE; // 每支笔的默认粗细
        }
        brushSizes[6] = (int) (BASE_SIZE * ERASERSCALE);

        findViewById(R.id.paint_main_bottom_qianbi_l).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_qianbi_r).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_labi_l).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_labi_r).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_makebi_l).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_makebi_r).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_shuibi_l).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_shuibi_r).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_shuifenbi_l).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_shuifenbi_r).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_erase_l).setOnClickListener(paintBrushClickListener);
        findViewById(R.id.paint_main_bottom_erase_r).setOnClickListener(paintBrushClickListener);

        draftImageView = (ImageView) findViewById(R.id.paint_main_img_draft);
        parentRelativeLayout = (RelativeLayout) findViewById(R.id.paint_rl_parent);
        paintView = (PaintView) findViewById(R.id.paint_main_paintview);
        paintView.setCallBack(new PaintViewCallBack() {

            @Override
            public void onTouchDown() {
            }

            // Fired after each stroke: refresh the undo/redo look and count one more unsaved step.
            @Override
            public void onHasDraw() {
                upDateUndoRedo();
                unSaveStep++;
            }
        });

        brushSetView = (LinearLayout) findViewById(R.id.paint_main_ll_brushset);
        brushSetView.setOnTouchListener(tl);
        brushSetTitle = (TextView) findViewById(R.id.paint_main_brushset_tv_title);
        grid_colors = (GridView) findViewById(R.id.paint_main_grid_colors);
        final PaintColorsAdapter colorAdapter = new PaintColorsAdapter(
                getApplicationContext(), colors);
        grid_colors.setAdapter(colorAdapter);
        // Applies the first palette entry at start-up through the same path as a grid tap, without
        // moving the grid highlight.
        brushColorChange(colors[0]);// 初始化颜色
        grid_colors
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int postion, long id) {
                        // The tapped color goes to the pen (leaving the eraser first if needed),
                        // to the preview dot and to the adapter's highlight. The highlight is
                        // redrawn by invalidating the grid.
                        brushColorChange(colors[postion]);
                        currentDrawable.setColor(colors[postion]);
                        colorAdapter.setCurrentChoose(postion);
                        colorAdapter.notifyDataSetInvalidated();
                    }
                });

        selectBgView = findViewById(R.id.paint_main_pop_bgselecte);
        selectBgView.setOnTouchListener(tl);
        findViewById(R.id.paint_main_bgselect_tian).setOnClickListener(this);
        findViewById(R.id.paint_main_bgselect_mi).setOnClickListener(this);
        findViewById(R.id.paint_main_bgselect_color).setOnClickListener(this);
        findViewById(R.id.paint_main_bgselect_4line).setOnClickListener(this);

        findViewById(R.id.paint_main_bottom_selectbg).setOnClickListener(this);
        findViewById(R.id.paint_main_img_set).setOnClickListener(this);
        findViewById(R.id.paint_main_rl_set).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The first tap closes the brush panel, a later tap closes the background
                        // picker, and the overlay hides itself only when neither was open.
                        if (!closePopView()) {
                            v.setVisibility(View.GONE);
                        }
                        return true; // 防止触摸穿透！！
                    }
                });

        findViewById(R.id.paint_main_top).setOnTouchListener(tl);
        findViewById(R.id.paint_main_bottom).setOnTouchListener(tl);
        setView = findViewById(R.id.paint_main_rl_set);
        // BaseActivity's onCreate runs only after the layout and all listeners are in place.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every click plays effect sound 0 before the switch dispatches it.
        audioPlayManager.playEffectSound(0);
        switch (v.getId()) {
            case R.id.paint_main_top_back: // back
                this.quitAct();
                break;
            case R.id.paint_main_top_save: // save
                doSave();
                break;
            case R.id.paint_main_top_clear: // clear
                paintView.clearAll();

                // Clearing resets the unsaved count, so quitAct will neither warn nor save a draft
                // of an empty board.
                unSaveStep = 0;
                upDateUndoRedo();
                break;
            case R.id.paint_main_top_redo: // redo
                // Undo and redo change what is available, so the button look is refreshed after
                // each.
                paintView.redo();
                upDateUndoRedo();
                break;
            case R.id.paint_main_top_undo: // undo
                paintView.undo();
                upDateUndoRedo();
                break;
            case R.id.paint_main_bottom_selectbg:
                // Toggles the background picker; opening it also hides the brush panel.
                if (selectBgView.getVisibility() == View.VISIBLE) {
                    selectBgView.setVisibility(View.GONE);
                } else {
                    brushSetView.setVisibility(View.GONE);
                    selectBgView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.paint_main_bgselect_tian: // tian_ge unselect
                // setBgIndex takes a type (0, 1 and 2 are grid styles, 3 is a solid color) and a
                // color that only type 3 uses here. Each choice also moves the selected highlight
                // to its own button.
                paintView.setBgIndex(0, 0); // 类型0表示田字格
                selectBgView.setVisibility(View.GONE);
                v.setSelected(true);
                findViewById(R.id.paint_main_bgselect_mi).setSelected(false);
                findViewById(R.id.paint_main_bgselect_4line).setSelected(false);
                findViewById(R.id.paint_main_bgselect_color).setSelected(false);
                break;
            case R.id.paint_main_bgselect_color: // color
                // The picker opens on the current background color. The highlight moves to the
                // color button at once, but the background changes only when colorChanged is
                // called back.
                new ColorPickerDialog(this, this, paintView.getBackGroundColor())
                        .show();
                selectBgView.setVisibility(View.GONE);
                v.setSelected(true);
                findViewById(R.id.paint_main_bgselect_tian).setSelected(false);
                findViewById(R.id.paint_main_bgselect_mi).setSelected(false);
                findViewById(R.id.paint_main_bgselect_4line).setSelected(false);
                break;
            case R.id.paint_main_bgselect_mi: // mi_ge unselect
                paintView.setBgIndex(1, 0); // 米字格
                selectBgView.setVisibility(View.GONE);
                v.setSelected(true);
                findViewById(R.id.paint_main_bgselect_tian).setSelected(false);
                findViewById(R.id.paint_main_bgselect_4line).setSelected(false);
                findViewById(R.id.paint_main_bgselect_color).setSelected(false);
                break;
            case R.id.paint_main_bgselect_4line: // siline unselect
                paintView.setBgIndex(2, 0); // 四线格
                selectBgView.setVisibility(View.GONE);
                v.setSelected(true);
                findViewById(R.id.paint_main_bgselect_tian).setSelected(false);
                findViewById(R.id.paint_main_bgselect_mi).setSelected(false);
                findViewById(R.id.paint_main_bgselect_color).setSelected(false);
                break;
            case R.id.paint_main_img_set: // set
                if (setView.getVisibility() == View.VISIBLE) {
                    setView.setVisibility(View.GONE);
                } else {
                    setView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private void doSave() {// 保存图片
        // Without mounted external storage only a prompt is shown and nothing is written.
        boolean sdCardIsMounted = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 检查是否插入内存卡
        if (!sdCardIsMounted) {
            new AlertDialog.Builder(this).setMessage("请插入存储卡").setTitle("提示")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            saveDialog = new AlertDialog.Builder(this);
            final EditText edName = new EditText(this);
            edName.setHint("请输入图片名称");
            saveDialog.setView(edName);
            saveDialog.setTitle("保存");
            saveDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = edName.getText().toString();
                    // An empty name only shows a toast, and no file is written.
                    if (name == null || "".equals(name)) {
                        Toast.makeText(PaintGameAct.this, "图片名称必须输入哦~",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Creates the paint folder if needed. The file path is built by plain
                        // concatenation, so PATH_PAINT is expected to end with a separator: a name
                        // "cat" becomes PATH_PAINT + "cat.png".
                        File testFile = new File(Constant.PATH_PAINT);
                        if (!testFile.exists()) {
                            testFile.mkdirs();
                        }

                        final String file = Constant.PATH_PAINT + name + ".png";
                        // An existing name is refused rather than overwritten.
                        if (new File(file).exists()) {
                            Toast.makeText(PaintGameAct.this,
                                    "图片名已经存在了，换个其他的吧~", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // The work runs off the main thread, and every UI effect goes through
                            // uiHandler. The messages run in the order sent: progress shown, then
                            // scan request and toast, then progress dismissed.
                            ManagerInterface.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    uiHandler
                                            .obtainMessage(
                                                    UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG,
                                                    "正在处理图片···").sendToTarget();
                                    Bitmap oriBitmap = paintView.getSnapShoot();
                                    String msg;
                                    if (BitMapUtils.saveToSdCard(file,
                                            oriBitmap)) {// true为保存到
                                        // sd卡成功
                                        uiHandler
                                                .sendEmptyMessage(UIHandler.MSG_WHAT_UPDATEBROADCAST);
                                        // Only a successful write clears the unsaved count.
                                        unSaveStep = 0;
                                        msg = "成功保存到\"" + Constant.PATH_PAINT
                                                + "\"";
                                    } else {
                                        msg = "( ⊙ o ⊙ )啊！保存失败，您可以尝试手机截屏";
                                    }
                                    if (msg != null) {
                                        uiHandler.obtainMessage(
                                                UIHandler.MSG_WHAT_SHOW_TOAST, 0,
                                                Toast.LENGTH_LONG, msg)
                                                .sendToTarget();
                                    }
                                    uiHandler
                                            .sendEmptyMessage(UIHandler.MSG_WHAT_DISMISS_PROGRESSDIALOG);
                                }
                            });
                        }

                        // Sets the private mShowing flag on the dialog's superclass to true, then
                        // dismisses. If the field lookup throws, the exception is only logged and
                        // dismiss() is not reached.
                        try {
                            // 关闭saveDialog
                            Field field = dialog
                                    .getClass()
                                    .getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.w(TAG,
                                    "Method doSave throws Exception!");
                        }
                    }
                }
            });
            saveDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same mShowing-then-dismiss sequence for the cancel button.
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 设置mShowing值，欺骗android系统
                        field.set(dialog, true);
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.w(TAG,
                                "Method doSave throws Exception!");
                    }
                }
            });
            saveDialog.create().show();
        }
    }

    /**
     * Shows a non-cancelable grid of filters. Picking one saves a filtered snapshot to file in the
     * background, using the same message sequence as doSave.
     */
    private void showImageFilterDialog(final String file) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The custom layout is installed on the dialog's window after show().
        window.setContentView(R.layout.image_filter_grid);

        GridView gridView = (GridView) window
                .findViewById(R.id.image_filter_grid);
        // 获取菜单列表
        ArrayList<HashMap<String, Object>> meumList = ImageFilter
                .getMenuList();

        // 实例化适配器
        SimpleAdapter saMenuItem = new SimpleAdapter(getApplicationContext(),
                meumList,// 数据源（要求HashMap中的key与下边String[]中的一致）
                R.layout.image_filter_unit,// 菜单项的布局
                new String[]{"ItemImage", "enum_name"},// 数据源中的“列名”
                new int[]{R.id.ItemImage, R.id.ItemText});// 与布局中的组件对应

        // 添加并且显示
        gridView.setAdapter(saMenuItem);

        // 添加点击
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    final int i, long l) {
                Log.w("i=", String.valueOf(i));
                ManagerInterface.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler
                                .obtainMessage(
                                        UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG,
                                        "正在处理图片···")
                                .sendToTarget();
                        Bitmap oriBitmap = paintView.getSnapShoot();
                        // The grid position i is passed straight to changeStyle as the filter
                        // index, so the order of getMenuList entries decides which filter each
                        // cell applies.
                        Bitmap newBitmap = ImageFilter
                                .changeStyle(oriBitmap, i);
                        String msg;
                        if (BitMapUtils.saveToSdCard(file, newBitmap)) {// true为保存到
                            // sd卡成功
                            uiHandler
                                    .sendEmptyMessage(UIHandler.MSG_WHAT_UPDATEBROADCAST);
                            unSaveStep = 0;
                            msg = "成功保存到\"" + Constant.PATH_PAINT + "\"";
                        } else {
                            msg = "( ⊙ o ⊙ )啊！保存失败，您可以尝试手机截屏";
                        }
                        if (msg != null) {
                            uiHandler
                                    .obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST,
                                            0, Toast.LENGTH_LONG, msg)
                                    .sendToTarget();
                        }
                        uiHandler
                                .sendEmptyMessage(UIHandler.MSG_WHAT_DISMISS_PROGRESSDIALOG);
                    }
                });

                // Same mShowing-then-dismiss sequence, run right after the filter work is queued.
                try {
                    // 关闭alertDialog
                    Field field = alertDialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 设置mShowing值，欺骗android系统
                    field.set(alertDialog, true);
                    alertDialog.dismiss();
                } catch (Exception e) {
                    Log.w(TAG, "Method showImageFilterDialog throws Exception!");
                }
            }
        });
        // 显示对话框的标题
        ((TextView) window.findViewById(R.id.tv_dialog_title))
                .setText("选择滤镜");
    }

    /**
     * 剪裁方法
     */
    protected void doCropPhoto(Bitmap data) {
        // The cropped result comes back tagged with REQUEST_CODE_PHOTOEDIT.
        Intent intent = getCropImageIntent(data); // 剪裁代码
        startActivityForResult(intent, REQUEST_CODE_PHOTOEDIT);
    }

    /**
     * 提供给剪裁用的Intent
     */
    public static Intent getCropImageIntent(Bitmap data) {
        // Asks a crop activity for a 1:1 crop scaled to 480 by 480, returned in the result data
        // rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.putExtra("data", data);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * 用于广播进图库
     */
    private void sendUpdateBroadCast() {
        try {
            IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addDataScheme("file");
            // The files in the painting folder are passed to the media scanner so the gallery
            // picks them up. Any exception is only logged.
            File[] files = new File(Constant.PATH_PAINT).listFiles();
            // listFiles returns null when the folder is missing or unreadable, and then nothing is
            // scanned. Otherwise every file in the folder is rescanned, not only the newest.
            if (files != null && files.length > 0) {
                String[] paths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    paths[i] = files[i].getAbsolutePath();
                }
                MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);
            }
        } catch (Exception e) {
            Log.w(TAG, "Method sendUpdateBroadCast throws Exception!");
        }
    }

    private void upDateUndoRedo() {
        // The selected state serves as the enabled look: selected means an undo or redo step
        // exists.
        findViewById(R.id.paint_main_top_undo).setSelected(paintView.canUndo());
        findViewById(R.id.paint_main_top_redo).setSelected(paintView.canRedo());
    }

    /**
     * The painter type changes when the request differs from the last pen, or whenever the eraser
     * is active. For example, after pen 2 then the eraser, this.brushId is still 2 and the painter
     * is 5. Tapping pen 2 again passes the check and switches back.
     */
    public void onBrushChange(int brushId) {
        if (this.brushId != brushId
                || paintView.getCurrentPainter() == 5) {
            paintView.setCurrentPainterType(brushId);
            // A negative index from an unknown view skips the button highlighting.
            if (brushId >= 0) {
                for (int i = 0; i < 6; ++i) {
                    if (i == brushId) {
                        paintBrushBtns[i].setSelected(true);
                    } else {
                        paintBrushBtns[i].setSelected(false);
                    }
                }
            }
        }

        // 橡皮擦特殊处理
        if (brushId != 5) { // 各个笔ID保持不变
            this.brushId = brushId;
        }
        // Re-reads the painter after the switch: a pen gets its stored size, and the eraser keeps
        // whatever size PaintView already has.
        if (paintView.getCurrentPainter() != 5) { // 不是橡皮
            // 的情况更改笔刷大小
            paintView.setBrushSize(brushSizes[brushId]);
        }
        // Always ends with the size panel visible, whether or not it was open before.
        showBrushSetView();
    }

    private void brushColorChange(int color) {
        if (paintView.getCurrentPainter() == 5) { // 橡皮笔不能改颜色
            // Colors don't apply to the eraser, so the last pen is restored first; that call also
            // opens the size panel.
            onBrushChange(this.brushId);
        }
        paintView.setPenColor(color);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page with false on resume and true on pause, using getSimplePageName from
        // BaseActivity.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), true);
    }

    @Override
    public String getBasePageName() {
        return "奇米画板";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to quitAct and is consumed. Other keys return false here without reaching
        // super.
        boolean consumed = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.quitAct();
            consumed = true;
        }
        return consumed;
    }

    /**
     * 静态内部类，持有弱引用以避免内存泄露
     */
    private static class UIHandler extends Handler {
        /**
         * obj carries a string for the toast and progress messages, arg1 an optional string
         * resource id and arg2 the toast duration.
         */
        static final int MSG_WHAT_SHOW_TOAST = 1;
        static final int MSG_WHAT_SHOW_PROGRESSDIALOG = 2;
        static final int MSG_WHAT_DISMISS_PROGRESSDIALOG = 3;
        protected static final int MSG_WHAT_UPDATEBROADCAST = 4;
        private final WeakReference<PaintGameAct> ref;

        /**
         * Built by a field initializer during activity construction, so the no-argument Handler
         * constructor binds it to that thread's looper, the main thread.
         */
        UIHandler(PaintGameAct act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            PaintGameAct act = ref.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_UPDATEBROADCAST:
                    act.sendUpdateBroadCast();
                    break;
                case MSG_WHAT_SHOW_TOAST:
                    // A string in obj wins. Otherwise a positive arg1 is read as a string
                    // resource. Senders here pass arg1 0 together with a string.
                    if (msg.obj != null) {
                        Toast.makeText(act, (String) msg.obj, msg.arg2).show();
                    } else if (msg.arg1 > 0) {
                        String s = act.getString(msg.arg1);
                        if (s != null) {
                            Toast.makeText(act, s, msg.arg2).show();
                        }
                    }
                    break;
                case MSG_WHAT_SHOW_PROGRESSDIALOG:
                    act.showProgressDialog((String) msg.obj);
                    break;
                case MSG_WHAT_DISMISS_PROGRESSDIALOG:
                    act.dismissProgressDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private final UIHandler uiHandler = new UIHandler(this);

    private void showBrushSetView() {
        // Hides the panel and re-shows it at the end, and always closes the background picker.
        if (brushSetView.getVisibility() == View.VISIBLE) {
            brushSetView.setVisibility(View.GONE);
        }
        if (selectBgView.getVisibility() == View.VISIBLE) {
            selectBgView.setVisibility(View.GONE);
        }
        int eraserSize;
        int currentColor;
        // For the eraser, the size comes from brushSizes[6], the dot is white and the palette is
        // hidden. For a pen, size and color come from PaintView.
        if (paintView.getCurrentPainter() == 5) {
            eraserSize = brushSizes[6];
            currentColor = Color.WHITE; // 橡皮擦白色
            grid_colors.setVisibility(View.GONE);
            brushSetTitle.setText(getString(R.string.set_ErraseSize));
        } else {
            eraserSize = paintView.getBrushSize();
            currentColor = paintView.getPenColor();
            grid_colors.setVisibility(View.VISIBLE);
            brushSetTitle.setText(getString(R.string.set_BrushSize));
        }
        // Dots smaller than BASE_SIZE are drawn 3 px larger so they stay visible: a 5 px size
        // shows as 8 when BASE_SIZE is 8.
        currentParams.width = eraserSize < BASE_SIZE ? eraserSize + 3
                : eraserSize;// 补偿显示
        currentParams.height = eraserSize < BASE_SIZE ? eraserSize + 3
                : eraserSize;
        currentSizeView.setLayoutParams(currentParams);
        currentDrawable.setColor(currentColor);

        // 放大1000倍再计算实际大小
        int progress = 0;
        if (paintView.getCurrentPainter() == 5) {
            // Inverse of the slider listener. With BASE_SIZE 8, an eraser of 30 gives 30000 / 12 =
            // 2500, and a pen of 20 gives 20000 / 8 = 2500.
            progress = (int) (eraserSize * 1000 / (BASE_SIZE * ERASERSCALE));
        } else {
            progress = eraserSize * 1000 / BASE_SIZE;
        }

        // Setting progress in code reports fromUser false, so the listener does not write sizes
        // back.
        adjustSeekbar.setProgress(progress);
        // 显示调整大小对话框
        brushSetView.setVisibility(View.VISIBLE);
    }

    /**
     * 外部触发隐藏界面或弹出框的行为，被触发元素会被隐藏
     *
     * @return true代表有界面被隐藏，false则相反
     */
    private boolean closePopView() {
        // Closes at most one panel per call, the brush panel before the background picker.
        boolean hasClosed = true;
        if (brushSetView.getVisibility() == View.VISIBLE) {
            brushSetView.setVisibility(View.GONE);
        } else if (selectBgView.getVisibility() == View.VISIBLE) {
            selectBgView.setVisibility(View.GONE);
        } else {
            hasClosed = false;
        }
        return hasClosed;
    }

    @Override
    public void colorChanged(int color) {
        // Callback from ColorPickerDialog; type 3 fills the background with the picked color.
        paintView.setBgIndex(3, color); // 3表示color
    }

    /**
     * 界面上点击back和按实体键back都是执行这个操作
     */
    private void quitAct() {
        long nowTime = System.currentTimeMillis();
        // With 12 unsaved steps, a press at time t shows the warning and a press at t + 2000
        // leaves, since 2000 is not above 3000. At 10 steps or fewer it leaves at once.
        if (unSaveStep > 10 && nowTime - backTime > 3000) {
            backTime = nowTime;
            Toast.makeText(this, getResources().getString(R.string.save_Prompt), Toast.LENGTH_LONG).show();
        } else {
            finish(5);
            // The draft check runs on the pool even though the activity is already finishing.
            ManagerInterface.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The count is reset before the draft task is queued. The draft is named after
                    // the current time in milliseconds.
                    if (unSaveStep > 50) { // 超过50步就保存
                        // save draft
                        unSaveStep = 0;
                        try {
                            ManagerInterface.threadPool.execute(new Runnable(
                            ) {

                                @Override
                                public void run() {
                                    // A non-null result from saveBitmap counts as success and
                                    // triggers the gallery scan.
                                    if (paintView
                                            .saveBitmap(String.valueOf(System
                                                    .currentTimeMillis())) != null) {//自动保存成功
                                        sendUpdateBroadCast();
                                        unSaveStep = 0;
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.w(TAG,
                                    "Method quitAct throws Exception!");
                        }

                    }
                }
            });
        }
    }

    public void showProgressDialog(String msg) {

        // Created once and reused. Back and outside touches can't cancel it, so it stays until the
        // worker sends the dismiss message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        // The message is updated even when the dialog is already showing.
        progressDialog.setMessage(msg);

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private final SeekBar.OnSeekBarChangeListener adjustListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags change stored sizes.
            if (fromUser) {
                // 放大1000倍再计算实际大小
                float raw = BASE_SIZE * progress / 1000.0f;
                if (paintView.getCurrentPainter() == 5) {
                    raw *= ERASERSCALE;
                    if (raw < 1) { // 以防raw为0
                        raw = 1f;
                    }
                    paintView.setEraserSize((int) raw);
                    // Remembered so that reopening the panel shows the same eraser size.
                    brushSizes[6] = (int) raw;
                } else {
                    if (raw < 1) { // 以防raw为0
                        raw = 1f;
                    }
                    paintView.setBrushSize((int) raw);
                    // Stored in the current pen's slot, so each pen keeps its own thickness.
                    brushSizes[brushId] = (int) raw;
                }

                // Same +3 display compensation as in showBrushSetView.
                currentParams.width = (int) raw < BASE_SIZE ? (int) raw + 3 // 补偿显示
                        : (int) raw;
                currentParams.height = (int) raw < BASE_SIZE ? (int) raw + 3
                        : (int) raw;

                currentSizeView.setLayoutParams(currentParams);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy so it is not left attached to
        // the finished activity's window.
        dismissProgressDialog();
        super.onDestroy();
    }
}
