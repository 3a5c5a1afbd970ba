/*
 * A selectable row view that inflates a fixed layout into itself, shows a name, and keeps an id,
 * name and type from setData. When it is built with a Callback, a tap on the row passes those
 * stored values back through getSelectItem, so the callback always gets whatever setData last
 * stored.
 */
package com.qm.park.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabeNor.domain.Domain_Locus;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class SelecterUI extends AutoRelativeLayout {


    private TextView txt_info;
    private ImageView img_right;
    private AutoRelativeLayout mainLayout;
    private ImageView img_bottom;

    private String id;
    private String name;
    private int type;
    private Callback callback;

    /**
     * Receives the values from the latest setData call; before any setData call they are null,
     * null and 0.
     */
    public interface Callback {
        void getSelectItem(String id, String name, int type);
    }

    public SelecterUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(context, null);
    }

    public SelecterUI(Context context, Callback callback, LayoutParams params) {
        super(context);
        this.callback = callback;
        setContentView(context, params);
    }

    public SelecterUI(Context context) {
        super(context);
        setContentView(context, null);
    }

    /**
     * Inflating with a null root drops the layout root's own layout attributes, so the row gets
     * explicit sizing only when params are passed in. The click listener is attached only if
     * callback is already set, which is true only for the Callback constructor; assigning a
     * callback later adds no listener.
     */
    public void setContentView(Context context, LayoutParams params) {
        mainLayout = (AutoRelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.ui_selecter, null);
        addView(mainLayout);

        txt_info = (TextView) mainLayout.findViewById(R.id.ui_select_txt_info);
        img_right = (ImageView) mainLayout.findViewById(R.id.ui_selecter_right_icon);
        img_bottom = (ImageView) mainLayout.findViewById(R.id.ui_selecter_bottom_icon);

        if (params != null)
            mainLayout.setLayoutParams(params);
        if (callback != null) {
            mainLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    callback.getSelectItem(id, name, type);
                }
            });
        }
    }

    public void setData(String id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
        txt_info.setText(name);
    }

    public void setData(Domain_Locus domain_locus, int type) {
        this.id = domain_locus.getId();
        this.name = domain_locus.getAreaname();
        this.type = type;
        txt_info.setText(name);
    }
}
