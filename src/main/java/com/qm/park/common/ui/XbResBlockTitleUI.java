/*
 * Builds a header row for a resource block. It lays out a title on the left, a pressable "more"
 * label pinned to the right edge, a one-pixel divider and a spacer, all sized by a scale factor.
 * setData stores the block-title bean and decides which parts are visible. onClick later reads
 * that bean's more-parameter string and parses it into a tag and key/value pairs. From these it
 * opens a series resource, starts a search, or hands the pairs to the Callback. Taps do nothing
 * until setData has stored a non-null bean.
 */
package com.qm.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.common.XbResourceType;
import com.qm.park.activity.SearchAct;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.service.download.DownloadResouceBean;
import com.fennovo.qmpark.R;

import java.util.HashMap;

public class XbResBlockTitleUI extends RelativeLayout implements View.OnClickListener {
    private final static int COLOR_TITLE_TEXTSIZE = 0xff333333;
    private final int more_textcolor= 0xfffecd06;
    private final static int BASE_PADDINGH = 26;
    private final static int BASE_PADDINGV = 26;
    private final static int BASE_TITLE_TEXTSIZE = 35;
    private final static int BASE_MORE_TEXTSIZE = 32;
    private final TextView title;
    private final TextView more;
    private XbResourceBlockTitle blockTitle;
    private final Callback callback;
    private final Activity act;

    public XbResBlockTitleUI(Activity act, float uiScale, Callback callback) {
        super(act.getApplicationContext());
        this.act = act;
        this.callback = callback;
        // Paddings scale with uiScale and the int cast truncates; for example 26 at scale 1.5
        // gives 39 px.
        int paddingh = (int) (BASE_PADDINGH * uiScale);
        int paddingv = (int) (BASE_PADDINGV * uiScale);
        Context ctx = act.getApplicationContext();
        title = new TextView(ctx);
        title.setId(R.id.qualityblocktitle_title);
        title.setPadding(paddingh, paddingv, paddingh, paddingv);
        title.setTextColor(COLOR_TITLE_TEXTSIZE);
        // The size is in raw pixels, so uiScale is the only scaling applied; 35 at scale 2 gives
        // 70 px text.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (BASE_TITLE_TEXTSIZE * uiScale));
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(llp);
        addView(title);

        more = new TextView(ctx);
        more.setText("更多 >");
        more.setGravity(Gravity.CENTER_VERTICAL);
        more.setPadding(paddingh, paddingv, paddingh, paddingv);
        // The order of entries matters because the first matching set wins: the empty set matches
        // every state, so it must stay after the pressed entry or it would hide it.
        int[][] tempInt = new int[][] {  
          // 按下状态  
          new int[] {android.R.attr.state_pressed },  
          // 空状态，默认状态，没有任何状态  
          new int[] { } };
        // Colors pair with the state rows by index: grey while pressed, yellow otherwise.
        ColorStateList textcolor=new ColorStateList(tempInt,new int[] { 0xffcccccc,more_textcolor });
        more.setTextColor(textcolor);
        more.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_MORE_TEXTSIZE * uiScale);
        llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Aligning both top and bottom to the title, found through the id set on it above, makes
        // the label exactly as tall as the title row, so CENTER_VERTICAL lines its text up with
        // the title text.
        llp.addRule(RelativeLayout.ALIGN_TOP, R.id.qualityblocktitle_title);
        llp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.qualityblocktitle_title);
        more.setLayoutParams(llp);
        more.setOnClickListener(this);
        addView(more);

        View line = new View(ctx);
        line.setBackgroundColor(0xffcccccc);
        llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(llp);
        addView(line);

        // 占位，高度为 paddingv
        View tmp = new View(ctx);
        llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, paddingv);
        tmp.setLayoutParams(llp);
        addView(tmp);
    }

    /**
     * A null bean hides the whole row. A bean with an empty title and no more label keeps the row,
     * and so its divider and spacer, but hides both texts.
     */
    public void setData(XbResourceBlockTitle blockTitle) {
        this.blockTitle = blockTitle;
        if (blockTitle==null){
            setVisibility(GONE);
            return;
        }
        if ((blockTitle.getTitle()==null||"".equals(blockTitle.getTitle()))&&!blockTitle.isShowMore()) {
            setVisibility(VISIBLE);
            title.setVisibility(GONE);
            more.setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        title.setVisibility(VISIBLE);
        if (blockTitle.isShowMore()) {
            more.setVisibility(VISIBLE);
        } else {
            more.setVisibility(GONE);
        }
        String titleStr=blockTitle.getTitle();
        // This branch is reached with an empty title only when the more label is shown, and that
        // label is anchored to the title, so the title stays visible holding a single space.
        if (titleStr==null||"".equals(titleStr)){
            titleStr=" ";
        }
        title.setText(titleStr);
    }

    @Override
    public void onClick(View v) {
        if (blockTitle != null) {
            // 1. xl:i=123,t=1 系列资源
            // 2. ss:key=求,t=1 搜索，无key时调用 callback.showAll
            String more = blockTitle.getMoreParams();
            if (more == null || "".equals(more)) {
                Toast.makeText(getContext(), "更多参数错误，请联系客服人员~", Toast.LENGTH_SHORT).show();
                return;
            }
            // The limit of 2 keeps any later colons in the value part. For example, "ss:key=a,t=1"
            // gives the tag "ss" and the map {key=a, t=1}. Pieces without "=" are skipped, and a
            // repeated key keeps its last value.
            String[] infos = more.split(":",2);
            // A string with no colon is ignored silently, unlike an empty one, which shows a
            // toast.
            if (infos.length<2){
                return;
            }
            String tag=infos[0];
            HashMap<String, String> filterInfos=new HashMap<>();
            String[]tempInfos=infos[1].split(",");
            for (String a:tempInfos){
                String[]tempInfo=a.split("=",2);
                if (tempInfo.length<2){
                    continue;
                }
                filterInfos.put(tempInfo[0],tempInfo[1]);
            }
            if ("xl".equals(tag)) {
                // "t" selects the series type, with -1 passed as the fallback. The anonymous
                // subclass routes parserQita to filterParserData, ignores list13 data and offers
                // no download bean. It carries only the block title as its name and "i" as its id.
                XbResource res=new XbResource(XbResourceType.getSeriesType(StringUtil.toInt(filterInfos.get("t"),-1))) {
                    private static final long serialVersionUID = 1L;
                    @Override
                    public void parserQita(String orid) {
                        super.filterParserData(orid);
                    }
                    @Override
                    public void parserList13Data(String list13) {
                    }
                    @Override
                    public DownloadResouceBean getDownloadResouceBean() {
                        return null;
                    }
                };
                res.setName(blockTitle.getTitle());
                res.setOrid(filterInfos.get("i"));
                XbResourceType.startResourceActivity(act, res);
            }else if ("ss".equals(tag)) {
                if (filterInfos.containsKey("key")){
                    // Here "t" falls back to Integer.MAX_VALUE. Any tag other than "xl" or "ss"
                    // does nothing.
                    SearchAct.startSearchAct(act, StringUtil.toInt(filterInfos.get("t"), Integer.MAX_VALUE),filterInfos.get("key"), false);
                }else{
                    callback.showAll(filterInfos);
                }
            }
        }
    }

    /**
     * Receives the parsed pairs when an "ss" tag has no "key" entry.
     */
    public interface Callback{
        void showAll(HashMap<String,String> infos);
    }
}
