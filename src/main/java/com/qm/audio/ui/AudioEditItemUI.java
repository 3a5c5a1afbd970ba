/*
 * Builds, in code, a bar with a select-all button and a delete button separated by a thin divider,
 * with all sizes scaled by ratio. refresh pulls the bar's visibility, enabled flags and label from
 * the ISelectInterface. Clicks are passed back to that same interface. The bar never calls refresh
 * itself, so the owner must call it after the selection changes.
 */
package com.qm.audio.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.park.ui.ISelectInterface;
import com.fennovo.qmpark.R;

public class AudioEditItemUI extends RelativeLayout implements View.OnClickListener
{
    private static final int COLOR_BGCOLOR = 0xFFF7F7F7;
    private static final int COLOR_TEXTCOLOR = 0xFF666666;
    private static final int COLOR_DISABLE_TEXTCOLOR = Color.LTGRAY;
    
    /**
     * Base sizes are multiplied by ratio and truncated to int. For example, at ratio 1.5 the bar
     * is 99 px high and the text is 48 px.
     */
    private static final int BASE_TEXTSIZE = 32;
    private static final int BASE_LEFT = 34;
    private static final int BASE_HEIGHT = 66;
    private static final int BASE_TEXTBTN_PADDINGH = 28;
    private static final int BASE_SPLITLINE_HEIGHT = 50;
    
    /**
     * refresh dereferences this without a check, so it must be non-null before refresh is called.
     * onClick tolerates null.
     */
    private final ISelectInterface selectInterface;
    
    private RelativeLayout editLayout;
    private TextView allSelectView;
    private TextView deleteView;
    
    public AudioEditItemUI(Context ctx, float ratio, ISelectInterface isi)
    {
        super(ctx);
        selectInterface = isi;
        setBackgroundColor(COLOR_BGCOLOR);
        createEditLayout(ctx, ratio);
    }
    
    private void createEditLayout(Context ctx, float ratio)
    {
        int height = (int) (BASE_HEIGHT * ratio);
        
        editLayout = new RelativeLayout(ctx);
        LayoutParams RLParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        editLayout.setLayoutParams(RLParams);
        addView(editLayout);
        
        // ColorStateList uses the first entry whose states match. Enabled views get the normal
        // color, and the empty state set catches everything else, so disabled text turns light
        // gray. Putting {} first would match every state.
        int[][] states = {{android.R.attr.state_enabled}, {}};
        ColorStateList textColors = new ColorStateList(states, new int[]{COLOR_TEXTCOLOR, COLOR_DISABLE_TEXTCOLOR});
        
        int paddingH = (int) (BASE_TEXTBTN_PADDINGH * ratio);
        int left = (int) (BASE_LEFT * ratio);
        
        allSelectView = new TextView(ctx);
        allSelectView.setId(R.id.parkeditlayout_allselect);
        allSelectView.setOnClickListener(this);
        allSelectView.setGravity(Gravity.CENTER);
        // Padding is mirrored across the two buttons: the outer edge gets left and the side facing
        // the divider gets paddingH.
        allSelectView.setPadding(left, 0, paddingH, 0);
        allSelectView.setTextColor(textColors);
        allSelectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * ratio);
        RLParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        allSelectView.setLayoutParams(RLParams);
        editLayout.addView(allSelectView);
        
        View splitView = new View(ctx);
        splitView.setId(R.id.parkeditlayout_splitline);
        splitView.setBackgroundColor(Color.LTGRAY);
        int splitHeight = (int) (BASE_SPLITLINE_HEIGHT * ratio);
        // The divider is a fixed 2 px wide whatever the ratio. It is vertically centred and placed
        // by id to the right of select-all, which works because setId ran earlier.
        RLParams = new LayoutParams(2, splitHeight);
        RLParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RLParams.addRule(RelativeLayout.RIGHT_OF, R.id.parkeditlayout_allselect);
        splitView.setLayoutParams(RLParams);
        editLayout.addView(splitView);
        
        deleteView = new TextView(ctx);
        deleteView.setId(R.id.parkeditlayout_delete);
        deleteView.setOnClickListener(this);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setText("删除");
        deleteView.setPadding(paddingH, 0, left, 0);
        deleteView.setTextColor(textColors);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * ratio);
        RLParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // Chains delete to the right of the divider, so the three views sit left to right in
        // creation order.
        RLParams.addRule(RelativeLayout.RIGHT_OF, R.id.parkeditlayout_splitline);
        deleteView.setLayoutParams(RLParams);
        editLayout.addView(deleteView);
    }
    
    /**
     * The selected flag set here is what onClick reads to choose between clearing and selecting
     * all. It stays stale until refresh runs again.
     */
    public void refresh()
    {
        if(selectInterface.isSelectMode())
        {
            deleteView.setVisibility(View.VISIBLE);
            allSelectView.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
        else
        {
            // Only the bar is hidden. The enabled flags and label below are still updated, so the
            // bar looks correct when it reappears.
            setVisibility(View.GONE);
        }
        
        // With no data, select-all is disabled and drawn gray. Delete likewise needs at least one
        // selected item.
        allSelectView.setEnabled(selectInterface.hasData());
        deleteView.setEnabled(selectInterface.hasSeleted());
        
        boolean allSelected = selectInterface.isAllSelected();
        allSelectView.setSelected(allSelected);
        if (allSelected)
        {
            allSelectView.setText("取消全选");
        }
        else
        {
            allSelectView.setText("全选");
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // A selected button means everything is already selected, so a click clears the selection;
        // otherwise it selects all.
        if (v.getId() == R.id.parkeditlayout_allselect)
        {
            if (v.isSelected())
            {
                if (selectInterface != null)
                {
                    selectInterface.clearSelected();
                }
            }
            else if (selectInterface != null)
            {
                selectInterface.selectAll();
            }
        }
        else if (v.getId() == R.id.parkeditlayout_delete)
        {
            if (selectInterface != null)
            {
                selectInterface.deleteSelected();
            }
        }
    }
}
