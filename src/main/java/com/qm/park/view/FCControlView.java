/*
 * Provides the reader's control bar. It inflates one layout, wires its icons to three drop-down
 * lists (language material, read mode and game), and passes the user's choices on to the shared
 * BookReader. Tapping an icon toggles its own list and hides the other two. Picking a row updates
 * the reader's state, then refreshLanguage or refreshReadMode redraws the matching icon and label
 * and the list is hidden. The start-read icon chooses an activity from the reader's current read
 * mode and launches it from the host Activity. Any touch on the inflated layout closes every list.
 */
package com.qm.park.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.Material;

import com.qm.common.AudioPlayManager;
import com.qm.park.activity.ReadingAct;
import com.qm.park.activity.SleepAct;
import com.qm.park.adapter.FCControlLanAdapter;
import com.qm.park.adapter.FCControlReadModeAdapter;
import com.qm.reader.BookReader;
import com.qm.ui.page.ImagePageView;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * The only constructor takes four arguments, so the layout inflater cannot create this view from
 * XML. The lint warning about a missing standard view constructor is suppressed for that reason.
 */
@SuppressLint("ViewConstructor")
public class FCControlView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnTouchListener {
    /**
     * This is the inflated fc_control tree. Every child view in initItemView is looked up in it,
     * and it becomes this layout's single child.
     */
    private View control_view;
    ListView lv_language, lv_readMode, lv_game;
    TextView tv_language, tv_readMode;
    ImageView img_language, img_readMode, img_game, img_startRead, img_about;
    FCControlLanAdapter lan_adapter;
    FCControlReadModeAdapter mode_adapter, game_adapter;
    /**
     * Icons for the read-mode rows. They share row positions with readMode_texts and
     * readMode_mode.
     */
    final int[] readMode_imgs = {
        R.drawable.fc_control_img_readmode_normal,
        R.drawable.fc_control_img_readmode_record,
        R.drawable.fc_control_img_readmode_sleep,
    };
    /**
     * Maps a read-mode row position to the value stored through reader.setRead. Row 0 is normal,
     * row 1 is record and row 2 is sleep, matching the branches in onClick and refreshReadMode.
     */
    final int[] readMode_mode = {
        0,
        1,
        2,
    };
    /**
     * These two lists back game_adapter. Nothing in this class adds to them, so the game list
     * shows whatever they hold when the adapter is built.
     */
    final ArrayList<Integer> game_imgs = new ArrayList<Integer>();
    final ArrayList<Integer> game_names = new ArrayList<Integer>();
    /**
     * Selectors passed to setListViewVisible. Any other value, such as -1, hides all three lists.
     */
    private static final int POS_LISTVIEW_LANGUAGE = 1;
    private static final int POS_LISTVIEW_READMODE = 2;
    private static final int POS_LISTVIEW_GAME = 3;
    /**
     * Loaded from R.array.readMode. refreshReadMode reads indexes 0 to 2, so the array needs at
     * least three entries.
     */
    final String[] readMode_texts;
    final AudioPlayManager audioPlayManager;
    Material[] materials;
    final ImagePageView fcView;
    private final Context context;
    private final BookReader reader;


    /**
     * The collaborators are stored before getControlView and initItemView run, because
     * initItemView reads reader and context. The inflated layout is then added at full width and
     * content height.
     */
    public FCControlView(Context context, BookReader reader, ImagePageView view, AudioPlayManager audioPlayManager) {
        super(context);
        this.context = context;
        this.reader = reader;
        this.fcView = view;
        this.audioPlayManager = audioPlayManager;
        readMode_texts = context.getResources().getStringArray(R.array.readMode);
        getControlView();
        initItemView();
        LinearLayout.LayoutParams r_params = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        addView(control_view, r_params);
        control_view.setOnTouchListener(this);
    }

    /**
     * Inflates only while control_view is null, so repeated calls reuse one tree instead of
     * building a second one.
     */
    public void getControlView() {
        if (control_view == null) {
            control_view = View.inflate(context, R.layout.fc_control, null);
        }
    }

    /**
     * control_view must already be inflated, since every view here is found inside it. This method
     * reads the reader's materials and current material, so the reader must be loaded before the
     * view is built.
     */
    public void initItemView() {
        this.materials = reader.getMaterials();
        Material material = reader.getMaterialById(reader.getMaterialId());

        img_game = (ImageView) control_view.findViewById(R.id.fc_control_img_game);
        img_language = (ImageView) control_view.findViewById(R.id.fc_control_img_language);
        img_readMode = (ImageView) control_view.findViewById(R.id.fc_control_img_read_mode);
        img_startRead = (ImageView) control_view.findViewById(R.id.fc_control_img_startRead);
        // An icon id of 0 means the material has no icon, and the language image keeps the
        // drawable from the layout. refreshLanguage below replaces the image anyway.
        if (material.getIcon() != 0) {
            img_language.setImageBitmap(reader.getBitmapMedia(material.getIcon()));
        }

        img_game.setOnClickListener(this);
        img_language.setOnClickListener(this);
        img_readMode.setOnClickListener(this);
        img_startRead.setOnClickListener(this);

        img_about = (ImageView) control_view.findViewById(R.id.fc_control_img_about);

        img_about.setOnClickListener(this);

        tv_readMode = (TextView) control_view.findViewById(R.id.fc_control_tv_readMode);
        lv_readMode = (ListView) control_view.findViewById(R.id.fc_control_lv_readMode);
        lv_readMode.setDivider(null);
        mode_adapter = new FCControlReadModeAdapter(context, R.layout.fc_control_lv_item,
            readMode_imgs, readMode_texts);
        lv_readMode.setAdapter(mode_adapter);
        lv_readMode.setFadingEdgeLength(0);
        lv_readMode.setCacheColorHint(0);
        lv_readMode.setOnItemClickListener(this);

        tv_language = (TextView) control_view.findViewById(R.id.fc_control_tv_language);
        tv_language.setText(reader.getCurrentMaterial().getName());
        lv_language = (ListView) control_view.findViewById(R.id.fc_control_lv_language);
        lv_language.setDivider(null);
        // The language rows follow the order of the materials array. onItemClick turns row p into
        // material id p+1.
        lan_adapter = new FCControlLanAdapter(context, R.layout.fc_control_lv_item, materials);
        lv_language.setAdapter(lan_adapter);
        lv_language.setFadingEdgeLength(0);
        lv_language.setCacheColorHint(0);
        lv_language.setOnItemClickListener(this);

        lv_game = (ListView) control_view.findViewById(R.id.fc_control_lv_game);
        game_adapter = new FCControlReadModeAdapter(context, R.layout.fc_control_lv_item, game_imgs,
            game_names);
        lv_game.setAdapter(game_adapter);
        lv_game.setFadingEdgeLength(0);
        lv_game.setCacheColorHint(0);
        lv_game.setOnItemClickListener(this);

        lv_readMode.setDivider(null);

        lv_readMode.setDivider(null);

        // Labels and icons are set last, once every view and adapter they touch exists.
        refreshLanguage();
        refreshReadMode();
    }

    @Override
    public void onClick(View v) {
        // Every click plays effect sound 0 before its action, including the game icon that only
        // shows a toast.
        audioPlayManager.playEffectSound(0);
        switch (v.getId()) {
            case R.id.fc_control_img_language:
                setListViewVisible(POS_LISTVIEW_LANGUAGE);
                break;
            case R.id.fc_control_img_read_mode:
                setListViewVisible(POS_LISTVIEW_READMODE);
                break;
            case R.id.fc_control_img_startRead:
                // The reader is switched to group 1 and the page view is told it is being left,
                // and the lists are closed, all before the next screen opens.
                reader.onGroupChange(1);

                fcView.beforeLeave();
                Class<?> actClass = null;
                setListViewVisible(-1);
                // read mode 2 is sleep, 1 is record, anything else is normal reading
                if (reader.getRead() == 2) {
                    // Sleep mode opens SleepAct only when the book's setup supports it. Otherwise
                    // a toast is shown and no activity starts.
                    if (reader.getBook().getSetup().hasSleepMode()) {
                        actClass = SleepAct.class;
                    } else {
                        Toast.makeText(context, R.string.fc_no_sleep, Toast.LENGTH_SHORT).show();
                    }
                } else if (reader.getRead() == 1) {
                    // Record mode opens ReadingAct only when the book's copy info type is 1. Any
                    // other type shows the no-record toast.
                    if (reader.getBook().getCopyInfo().getType() == 1) {
                        actClass = ReadingAct.class;
                    } else {
                        Toast.makeText(context, R.string.fc_no_record, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    actClass = ReadingAct.class;
                }
                // context must be an Activity for these casts to succeed. The request code is 0,
                // so the result returns to the host's onActivityResult, and the transition slides
                // the new screen in from the right.
                if (actClass != null) {
                    Intent intent = new Intent(context, actClass);
                    ((Activity) context).startActivityForResult(intent, 0);
                    ((Activity) context).overridePendingTransition(R.anim.slidein_rtl,
                        R.anim.slideout_rtl);
                }
                break;
            case R.id.fc_control_img_game:
                Toast.makeText(context, R.string.fc_no_game, Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Rows are dispatched by the id of the list that was tapped. A tap on the game list matches
     * neither case, so it only plays the sound.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        audioPlayManager.playEffectSound(0);
        switch (parent.getId()) {
            case R.id.fc_control_lv_language:
                // Material ids are one-based against row positions. For example, tapping the third
                // row (position 2) calls useMaterial(3).
                reader.useMaterial(postion + 1);
                refreshLanguage();
                // The page view goes through a full leave, refresh(0) and enter cycle so it
                // reloads its content for the new material, then redraws.
                if (fcView != null) {
                    fcView.beforeLeave();
                    fcView.afterLeave();
                    fcView.refresh(0);
                    fcView.beforeEnter();
                    fcView.afterEnter();
                    fcView.postInvalidate();
                }
                lv_language.setVisibility(View.INVISIBLE);
                break;
            case R.id.fc_control_lv_readMode:
                // The row position indexes readMode_mode. For example, row 2 stores read mode 2
                // (sleep).
                reader.setRead(readMode_mode[postion]);
                refreshReadMode();
                lv_readMode.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Any read value other than 1 or 2 shows the normal text and icon. Setting the adapter again
     * rebuilds the rows so they reflect the new mode.
     */
    public void refreshReadMode() {
        if (reader.getRead() == 1) {
            tv_readMode.setText(readMode_texts[1]);
            img_readMode.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.fc_control_img_readmode_record));
        } else if (reader.getRead() == 2) {
            tv_readMode.setText(readMode_texts[2]);
            img_readMode.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.fc_control_img_readmode_sleep));
        } else {
            tv_readMode.setText(readMode_texts[0]);
            img_readMode.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.fc_control_img_readmode_normal));
        }
        lv_readMode.setAdapter(mode_adapter);
    }

    /**
     * Label and icon both come from the reader's current material. The page view is redrawn and
     * the language adapter is set again so its rows redraw.
     */
    public void refreshLanguage() {
        tv_language.setText(reader.getCurrentMaterial().getName());
        img_language.setImageBitmap(reader.getBitmapMedia(reader.getCurrentMaterial().getIcon()));

        if (fcView != null) {
            fcView.postInvalidate();
        }
        lv_language.setAdapter(lan_adapter);

    }

    /**
     * Returning false leaves the touch unconsumed, so closing the lists does not block the
     * layout's normal touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        setListViewVisible(-1);
        return false;
    }

    /**
     * Toggles the chosen list and always hides the other two, so after any call at most one of the
     * three lists is visible.
     */
    private void setListViewVisible(int postion) {
        if (postion == POS_LISTVIEW_LANGUAGE) {
            if (lv_language.getVisibility() == View.VISIBLE) {
                lv_language.setVisibility(View.INVISIBLE);
            } else {
                lv_language.setVisibility(View.VISIBLE);
            }
            lv_readMode.setVisibility(View.INVISIBLE);
            lv_game.setVisibility(View.INVISIBLE);
        } else if (postion == POS_LISTVIEW_READMODE) {
            if (lv_readMode.getVisibility() == View.VISIBLE) {
                lv_readMode.setVisibility(View.INVISIBLE);
            } else {
                lv_readMode.setVisibility(View.VISIBLE);
            }
            lv_language.setVisibility(View.INVISIBLE);
            lv_game.setVisibility(View.INVISIBLE);
        } else if (postion == POS_LISTVIEW_GAME) {
            if (lv_game.getVisibility() == View.VISIBLE) {
                lv_game.setVisibility(View.INVISIBLE);
            } else {
                lv_game.setVisibility(View.VISIBLE);
            }
            lv_language.setVisibility(View.INVISIBLE);
            lv_readMode.setVisibility(View.INVISIBLE);
        } else {
            lv_language.setVisibility(View.INVISIBLE);
            lv_readMode.setVisibility(View.INVISIBLE);
            lv_game.setVisibility(View.INVISIBLE);
        }
    }
}
