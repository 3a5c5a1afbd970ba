/*
 * Shows the user's coin balance, three daily ways to earn coins (check-in, sharing the app, rating
 * it in an app store) and two buttons that trade coins for one or twelve months of membership.
 * onCreate lays out every row with absolute coordinates and ends by calling loadXingbiInfo. Each
 * server call runs on ManagerInterface.threadPool, and its ResponseMessage is posted to UIHandler,
 * which hands it to refreshUI or afterEarnXingbi on the main thread. Several labels reuse their
 * view id to hold a number: the shown balance and the coins each membership costs. Button enabled
 * state is read back from isClickable, so a button is only redrawn when its state actually
 * changes. Manager.accountInfo is shared with the rest of the app; whenever this screen changes
 * the balance it sets Manager.needRefreshAccountInfo.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.AccountInfo;
import com.qm.bean.XingbiInfo;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.ShareData;
import com.qm.group.activity.GroupTopicDetail;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

/**
 * 我的星币
 *
 */
public class XingbiAct extends BaseActivity implements TitleBarView.TitleBarListener, View.OnClickListener {
    /**
     * Background of an exchange button when the balance covers its price; a button that cannot be
     * used is drawn 0xFF999999 instead.
     */
    private static final int BTN_COLOR_EXCHANGE = 0xFF18B4ED;//可用状态下按钮颜色
    /**
     * Prices shown before the server answers. They are also stored as the ids of the two exchange
     * rows, so refreshUI can compare them against the balance.
     */
    private static final int DEFAULT_EXCHANGE_RATIO_1MONTH = 50;//默认1个月会员所需星币
    private static final int DEFAULT_EXCHANGE_RATIO_12MONTH = 500;//默认12个月会员所需星币
    /**
     * Operation codes sent to xingbiEarn and carried back in msg.arg1. afterEarnXingbi and
     * getEarnXingbiMsgTitle compare against the raw values 0, 1 and 2, so these constants must
     * keep those values.
     */
    private static final int EARN_XINGBI_OPERATE_CHECKIN = 0;//签到
    private static final int EARN_XINGBI_OPERATE_COMMENT = 1;//应用商店五星好评评价
    private static final int EARN_XINGBI_OPERATE_SHARE_APP = 2;//分享应用

    /**
     * onActivityResult reloads coin info only when both this request code and
     * RESULTCODE_NEEDREFRESH match.
     */
    private static final int REQUESTCODE_REFRESH_VIPINFO = 2001;//刷新会员信息请求码
    public static final int RESULTCODE_NEEDREFRESH = 1;//需要刷新会员信息标志

    /**
     * Values of Message.what, used to tell apart the replies from the three background requests.
     */
    private static final int WHAT_XINGBI_GET_INFO = 1;
    private static final int WHAT_XINGBI_EXCHANGE_MEMBER = 2;
    private static final int WHAT_XINGBI_EARN = 3;

    private final UIHandler uiHandler = new UIHandler(this);

    /**
     * Holds the activity weakly, so a reply that arrives late does not keep a finished activity
     * reachable. If the activity is gone, the reply is dropped.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<XingbiAct> ref;

        UIHandler(XingbiAct act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            XingbiAct act = ref.get();
            if (act == null) {
                super.handleMessage(msg);
                return;
            }

            // Starts as true. Only a reply with HTTP 200, result 0 and usable data clears it, so a
            // null ResponseMessage or a failed request falls through to the error toast or dialog.
            boolean hasError = true;
            ResponseMessage rm = (ResponseMessage) msg.obj;
            if (msg.what == WHAT_XINGBI_GET_INFO) {
                //加载星币信息
                if (null != rm && rm.getStatusCode() == 200 && rm.getResult() == 0) {
                    Object obj = rm.getObj();
                    if (null != obj) {
                        hasError = false;
                        // A successful load passes a XingbiInfo, and refreshUI then redraws every
                        // row from it.
                        act.refreshUI((XingbiInfo) obj);
                    }
                }

                if (hasError) {
                    Toast.makeText(act, "由于网络原因未能加载米币信息，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == WHAT_XINGBI_EXCHANGE_MEMBER) {
                //星币兑换会员
                if (null != rm && rm.getStatusCode() == 200 && rm.getResult() == 0) {
                    hasError = false;
                    // null tells refreshUI that this was an exchange: it rereads the balance from
                    // Manager.accountInfo and shows the success dialog.
                    act.refreshUI(null);
                }

                if (hasError) {
                    act.getMessageBox().showMessageBox("兑换会员", "由于网络原因未能成功兑换会员，请稍后再试！", "我知道了", null, null, null, true, true);
                }
            } else if (msg.what == WHAT_XINGBI_EARN) {
                //获得星币
                if (null != rm && rm.getStatusCode() == 200 && rm.getResult() == 0) {
                    Object obj = rm.getObj();
                    // index > 0 needs a comma that is not the first character; a missing comma
                    // gives -1 and the reply counts as an error. Unparseable parts become 0
                    // through StringUtil.toInt.
                    if (null != obj) {//格式：两个以逗号分隔的数值
                        String value = (String) obj;
                        int index = value.indexOf(',');
                        if (index > 0) {
                            int earnCount = StringUtil.toInt(value.substring(0, index), 0);
                            int allCount = StringUtil.toInt(value.substring(index + 1), 0);
                            // The two numbers are ordered by size, not by position, and index is
                            // reused as the swap temporary. For example, "110,20" gives earnCount
                            // 20 and allCount 110, the same result as "20,110".
                            if (earnCount > allCount) {
                                //较小值为本次领取数，较大值为总数
                                index = allCount;
                                allCount = earnCount;
                                earnCount = index;
                            }
                            hasError = false;
                            // arg1 is the operation code that earnXingbi stored in the message, so
                            // the result dialog and button update match the operation that was
                            // asked for.
                            act.afterEarnXingbi(msg.arg1, earnCount, allCount);
                        }
                    }
                }

                if (hasError) {
                    XbMessageBox mBox = act.getMessageBox();
                    mBox.showMessageBox(act.getEarnXingbiMsgTitle(msg.arg1), "由于网络原因未能成功领取米币，请稍后再试！", "我知道了", null, null, null, true, true);
                }
            }

            // Cleared after every handled reply, success or failure, which lets the title bar
            // close the screen again.
            act.isLoading = false;
        }
    };

    /** 分享应用成功后领取米币 */
    private final SNSShareActivity.ShareListener shareListener = new SNSShareActivity.ShareListener() {
        @Override
        public void onSucceed(int shareType) {
            earnXingbi(EARN_XINGBI_OPERATE_SHARE_APP);
        }

        @Override
        public void onCancel(int shareType) {
        }

        @Override
        public void onError(int shareType, int err, String errDes) {
        }

        @Override
        public void onClientError(int shareType) {
        }
    };

    private XbLayout mainLayout;
    private XbMessageBox mBox = null;
    private XbLabelView xingbiCountView;
    private XbLabelView earnByCheckinInfo;
    private XbLabelView earnByCheckinBtn;
    private XbLabelView earnByShareBtn;
    private XbLabelView earnByCommentBtn;
    private XbLabelView exchange1MonthBg;
    private XbLabelView exchange1MonthBtn;
    private XbLabelView exchange12MonthBg;
    private XbLabelView exchange12MonthBtn;
    /**
     * Set while a load, an exchange, or an earn triggered by returning from the store is in
     * flight. While it is true, onTitleBarClicked ignores clicks other than refresh.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view is placed by explicit layout calls in screen pixels. UI sizes are design
        // values multiplied by getUiScaleX, and top accumulates downwards as each row is added.
        int screenWidth = Manager.getScreenWidth(this);
        int screenHeight = Manager.getScreenHeight(this);
        mainLayout = new XbLayout(this);
        mainLayout.setBackgroundColor(0xFFEBEBEB);
        mainLayout.layout(0, 0, screenWidth, screenHeight);

        //顶部标题
        TitleBarView titlebar = new TitleBarView(this, this);
        titlebar.title = "我的米币";
        titlebar.optionText = "刷新";
        titlebar.setBackgroundColor(0xFFFECD06);
        titlebar.layout(0, 0, screenWidth, TitleBarView.height);
        mainLayout.addView(titlebar);

        XbLayout contentLayout = new XbLayout(this);
        contentLayout.setBackgroundColor(0xFFEBEBEB);
        // The content sits inside a ScrollView under the title bar; its final height is set once
        // the last row has been placed.
        contentLayout.inScrollView = true;

        ScrollView scroller = new ScrollView(this);
        scroller.setBackgroundColor(0xFFEBEBEB);
        scroller.setScrollContainer(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        scroller.setLayoutParams(params);
        scroller.layout(0, TitleBarView.height, screenWidth, screenHeight);
        scroller.addView(contentLayout);
        mainLayout.addView(scroller);

        int top = 0;
        float scale = Manager.getUiScaleX(this);
        // For example, at scale 1.0 a row is 200 px high with 40 px padding and 16 px side
        // margins.
        int singleRowHeight = Math.round(200.0f * scale);//单行高度
        int padding = Math.round(40.0f * scale);//间隔
        int margin = Math.round(16.0f * scale);//左右边距
        int right = screenWidth;

        Resources res = getResources();
        final float titleTextSize = 40.0f * scale;
        StringBuilder sb = new StringBuilder();
        AccountInfo accountInfo = Manager.accountInfo;
        // The balance header ends at 166 scaled pixels. Each later row is laid out from top minus
        // its height down to top, after top has been advanced.
        top += Math.round(166.0f * scale);
        xingbiCountView = new XbLabelView(this);
        // The id holds the balance currently on screen. refreshUI and afterEarnXingbi compare new
        // totals against it to skip needless redraws.
        xingbiCountView.setId(accountInfo.balance);
        xingbiCountView.bgColor = Color.WHITE;
        xingbiCountView.text = "我的米币";
        xingbiCountView.textColor = 0xFF656565;
        xingbiCountView.textSize = titleTextSize;
        xingbiCountView.optionText = sb.append(accountInfo.balance).toString();
        xingbiCountView.optionTextSize = titleTextSize;
        xingbiCountView.optionTextColor = 0xFFFF992A;
        xingbiCountView.textGravity = Gravity.START|Gravity.CENTER_VERTICAL;
        xingbiCountView.padding = padding;
        xingbiCountView.layout(0, 0, right, top);
        contentLayout.addView(xingbiCountView);
        XbLabelView earnInfo = new XbLabelView(this);
        earnInfo.text = "免费获得米币";
        earnInfo.textColor = xingbiCountView.textColor;
        earnInfo.textSize = titleTextSize;
        earnInfo.optionText = "更多>>";
        earnInfo.optionTextColor = 0xFF5ABBF6;
        earnInfo.optionTextSize = 32.0f * scale;
        earnInfo.padding = xingbiCountView.padding;
        earnInfo.textGravity = Gravity.START|Gravity.CENTER_VERTICAL;
        top += Math.round(130.0f * scale);
        earnInfo.layout(0, top - Math.round(130.0f * scale), right, top);
        //获得米币指南，加载帖子
        earnInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XingbiAct.this, GroupTopicDetail.class);
                // Opens a fixed group topic through the extra key that GroupTopicDetail reads.
                intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", "9a93efa38fde48ff97d67c5e6fc7f276");
                startActivity(intent);	
            }
        });
        contentLayout.addView(earnInfo);

        //签到领取米币
        XbLabelView earnByCheckin = new XbLabelView(this);
        earnByCheckin.bgColor = Color.WHITE;
        earnByCheckin.icon = Manager.decodeBitmap(res, R.drawable.xingbi_by_checkin);
        earnByCheckin.roundCornerSize = 30.0f;
        earnByCheckin.roundCornerType = 1;
        earnByCheckin.padding = padding;
        top += singleRowHeight;
        earnByCheckin.layout(margin, top - singleRowHeight, right - margin, top);
        contentLayout.addView(earnByCheckin);

        final int buyBtnWidth = Math.round(226.0f * scale);
        final int buyBtnHeight = Math.round(78.0f * scale);
        final int buyBtnRight = right - margin - Math.round(16.0f * scale);
        final int buyBtnLeft = buyBtnRight - buyBtnWidth;
        // Centres the button vertically in its row. At scale 1.0: (200 - 78) / 2 = 61, so the
        // button spans from top - 139 to top - 61.
        int bottom = top - (singleRowHeight - buyBtnHeight) / 2;
        int btnTop = bottom - buyBtnHeight;
        earnByCheckinBtn = new XbLabelView(this);
        earnByCheckinBtn.setId(R.id.BTN_ID_EARN_BY_CHECKIN);
        earnByCheckinBtn.setOnClickListener(this);
        earnByCheckinBtn.bgColor = 0xFFFF992A;
        earnByCheckinBtn.text = "立即领取";
        earnByCheckinBtn.textColor = Color.WHITE;
        earnByCheckinBtn.textSize = titleTextSize;
        earnByCheckinBtn.roundCornerSize = earnByCheckin.roundCornerSize;
        earnByCheckinBtn.setHilighted(0xFF0066CC);
        earnByCheckinBtn.layout(buyBtnLeft, btnTop, buyBtnRight, bottom);
        contentLayout.addView(earnByCheckinBtn);

        // The info text starts just right of the row icon and ends at the button's left edge, so
        // it takes the space between them.
        final int infoLeftMargin = margin + padding + earnByCheckin.icon.getWidth();
        final int singleTxtHeight = Math.round(126.0f * scale);
        // Same centring for the two-line text block: (200 - 126) / 2 = 37 px above and below at
        // scale 1.0.
        bottom = top - (singleRowHeight - singleTxtHeight) / 2;
        earnByCheckinInfo = new XbLabelView(this);
        earnByCheckinInfo.text = "每日登录";
        earnByCheckinInfo.textSize = 40.0f * scale;
        earnByCheckinInfo.textColor = 0xFF9A9A9A;
        earnByCheckinInfo.optionText = "10米币";
        earnByCheckinInfo.optionTextSize = earnByCheckinInfo.textSize;
        earnByCheckinInfo.optionTextColor = 0xFFFF992A;
        earnByCheckinInfo.isVertical = true;
        earnByCheckinInfo.textGravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        earnByCheckinInfo.padding = Math.round(12.0f * scale);
        earnByCheckinInfo.layout(infoLeftMargin, bottom - singleTxtHeight, buyBtnLeft, bottom);
        contentLayout.addView(earnByCheckinInfo);

        //分享领取米币
        XbLabelView earnByShare = earnByCheckin.clone();
        earnByShare.icon = Manager.decodeBitmap(res, R.drawable.xingbi_by_share);
        earnByShare.roundCornerSize = 0.0f;
        earnByShare.setBorder(0xFFEBEBEB, Math.round(2.0f * scale), 0, 4, 0, 0);
        top += singleRowHeight;
        earnByShare.layout(margin, top - singleRowHeight, right - margin, top);
        contentLayout.addView(earnByShare);

        // The share and comment rows repeat the check-in row's vertical centring, measured from
        // the new top.
        bottom = top - (singleRowHeight - buyBtnHeight) / 2;
        btnTop = bottom - buyBtnHeight;
        earnByShareBtn = earnByCheckinBtn.clone();
        earnByShareBtn.setId(R.id.BTN_ID_EARN_BY_SHARE);
        earnByShareBtn.setOnClickListener(this);
        earnByShareBtn.layout(buyBtnLeft, btnTop, buyBtnRight, bottom);
        contentLayout.addView(earnByShareBtn);

        bottom = top - (singleRowHeight - singleTxtHeight) / 2;
        XbLabelView shareTextInfo = earnByCheckinInfo.clone();
        shareTextInfo.text = "分享领米币";
        shareTextInfo.optionText = "20米币";
        shareTextInfo.layout(infoLeftMargin, bottom - singleTxtHeight, buyBtnLeft, bottom);
        contentLayout.addView(shareTextInfo);


        //评论领米币
        XbLabelView earnByComment = earnByCheckin.clone();
        earnByComment.icon = Manager.decodeBitmap(res, R.drawable.xingbi_by_comment);
        earnByComment.roundCornerType = 2;
        earnByComment.setBorder(0xFFEBEBEB, Math.round(2.0f * scale), 0, 4, 0, 0);
        top += singleRowHeight;
        earnByComment.layout(margin, top - singleRowHeight, right - margin, top);
        contentLayout.addView(earnByComment);

        bottom = top - (singleRowHeight - buyBtnHeight) / 2;
        btnTop = bottom - buyBtnHeight;
        earnByCommentBtn = earnByCheckinBtn.clone();
        earnByCommentBtn.setId(R.id.BTN_ID_EARN_BY_COMMENT);
        earnByCommentBtn.setOnClickListener(this);
        earnByCommentBtn.layout(buyBtnLeft, btnTop, buyBtnRight, bottom);
        contentLayout.addView(earnByCommentBtn);

        bottom = top - (singleRowHeight - singleTxtHeight) / 2;
        XbLabelView commentTextInfo = earnByCheckinInfo.clone();
        commentTextInfo.text = "五星好评领米币";
        commentTextInfo.optionText = "100米币";
        commentTextInfo.layout(infoLeftMargin, bottom - singleTxtHeight, buyBtnLeft, bottom);
        contentLayout.addView(commentTextInfo);


        //米币兑换会员
        XbLabelView exchangeInfo = earnInfo.clone();
        exchangeInfo.text = "米币兑换会员";
        exchangeInfo.optionText = "";
        top += Math.round(130.0f * scale);
        exchangeInfo.layout(0, top - Math.round(130.0f * scale), right, top);
        contentLayout.addView(exchangeInfo);

        //米币兑换1个月
        exchange1MonthBg = earnByCheckin.clone();
        // From here on, the id is the coin price for this plan. refreshUI replaces it with
        // info.mMonth, and the exchange button is enabled by comparing the balance with it.
        exchange1MonthBg.setId(DEFAULT_EXCHANGE_RATIO_1MONTH);//保存1个月所需米币数量
        exchange1MonthBg.icon = Manager.decodeBitmap(res, R.drawable.vip_1);
        exchange1MonthBg.text = sb.delete(0, sb.length()).append(DEFAULT_EXCHANGE_RATIO_1MONTH).append("米币").toString();
        exchange1MonthBg.textColor = BTN_COLOR_EXCHANGE;
        exchange1MonthBg.textSize = titleTextSize;
        exchange1MonthBg.textGravity = Gravity.START|Gravity.CENTER_VERTICAL;
        top += singleRowHeight;
        exchange1MonthBg.layout(margin, top - singleRowHeight, right - margin, top);
        contentLayout.addView(exchange1MonthBg);

        bottom = top - (singleRowHeight - buyBtnHeight) / 2;
        btnTop = bottom - buyBtnHeight;
        exchange1MonthBtn = earnByCheckinBtn.clone();
        exchange1MonthBtn.setId(R.id.BTN_ID_EXCHANGE_1);
        exchange1MonthBtn.setOnClickListener(this);
        exchange1MonthBtn.bgColor = BTN_COLOR_EXCHANGE;
        exchange1MonthBtn.text = "立即兑换";
        exchange1MonthBtn.layout(buyBtnLeft, btnTop, buyBtnRight, bottom);
        contentLayout.addView(exchange1MonthBtn);

        Bitmap hotIcon = Manager.decodeBitmap(res, R.drawable.xingbi_hot);
        ImageView hotImg = new ImageView(this);
        hotImg.setImageBitmap(hotIcon);
        // The badge lines up with the info text, to the right of the 1-month icon and 25 scaled
        // pixels below the row's top.
        int hotLeft = margin + padding + exchange1MonthBg.icon.getWidth();
        int hotTop = top - singleRowHeight + Math.round(25.0f * scale);
        hotImg.layout( hotLeft, hotTop, hotLeft + hotIcon.getWidth(), hotTop + hotIcon.getHeight() );
        contentLayout.addView(hotImg);

        //米币兑换12个月
        exchange12MonthBg = exchange1MonthBg.clone();
        // Copies the 1-month row and then overrides its price id, icon, text and bottom corners,
        // so the last row closes the rounded block.
        exchange12MonthBg.setId(DEFAULT_EXCHANGE_RATIO_12MONTH);//保存1年所需米币数量
        exchange12MonthBg.icon = Manager.decodeBitmap(res, R.drawable.vip_12);
        exchange12MonthBg.text = sb.delete(0, sb.length()).append(DEFAULT_EXCHANGE_RATIO_12MONTH).append("米币").toString();
        exchange12MonthBg.roundCornerType = 2;
        exchange12MonthBg.setBorder(0xFFEBEBEB, Math.round(2.0f * scale), 0, 4, 0, 0);
        top += singleRowHeight;
        exchange12MonthBg.layout(margin, top - singleRowHeight, right - margin, top);
        contentLayout.addView(exchange12MonthBg);

        bottom = top - (singleRowHeight - buyBtnHeight) / 2;
        btnTop = bottom - buyBtnHeight;
        exchange12MonthBtn = exchange1MonthBtn.clone();
        exchange12MonthBtn.setId(R.id.BTN_ID_EXCHANGE_12);
        exchange12MonthBtn.setOnClickListener(this);
        exchange12MonthBtn.text = "立即兑换";
        exchange12MonthBtn.layout(buyBtnLeft, btnTop, buyBtnRight, bottom);
        contentLayout.addView(exchange12MonthBtn);

        // Adds 130 scaled pixels of space below the last row, so the content height lets the whole
        // list scroll into view.
        bottom = Math.round(130.0f * scale) + top;
        contentLayout.layout(0, 0, right, bottom);

        //最后再来调整签到按钮的状态
        earnByCheckinBtn.text = "已经领取";
        earnByCheckinBtn.bgColor = 0xFF999999;
        earnByCheckinBtn.setClickable(false);
        // The first pass uses the local balance and the default prices; refreshUI corrects both
        // when the server answers.
        if (accountInfo.balance < DEFAULT_EXCHANGE_RATIO_1MONTH) {
            //豆数不足1个月兑换
            exchange1MonthBtn.setClickable(false);
            exchange1MonthBtn.text = "米币不足";
            exchange1MonthBtn.bgColor = 0xFF999999;
        }
        if (accountInfo.balance < DEFAULT_EXCHANGE_RATIO_12MONTH) {
            //豆数不足12个月兑换
            exchange12MonthBtn.setClickable(false);
            exchange12MonthBtn.text = "米币不足";
            exchange12MonthBtn.bgColor = 0xFF999999;
        }

        setContentView(mainLayout);
        // Starts the first server load only after the content view is attached, so the view fields
        // are set before any reply calls refreshUI.
        loadXingbiInfo();
    }

    /**
     * Brings the screen up to date after a load (info not null) or after a membership exchange
     * (info null). In both cases it redraws the balance and both exchange buttons; only a load
     * also refreshes the earn rows and prices.
     */
    private void refreshUI(final XingbiInfo info) {
        AccountInfo accountInfo = Manager.accountInfo;

        //刷新星币数量
        int latestSum = info == null ? accountInfo.balance : info.allGolds;
        StringBuilder sb = new StringBuilder();
        if (latestSum != xingbiCountView.getId()) {
            xingbiCountView.setId(latestSum);
            xingbiCountView.optionText = sb.append(latestSum).toString();
            xingbiCountView.invalidate();
        }

        if (null != info) {
            //刷新今日签到获取星币状态
            if (info.isEarnToday == earnByCheckinBtn.isClickable()) {//未签到=true
                earnByCheckinBtn.text = info.isEarnToday ? "已经领取" : "立即领取";
                earnByCheckinBtn.bgColor = info.isEarnToday ? 0xFF999999 : 0xFFFF992A;
                earnByCheckinBtn.setClickable(!info.isEarnToday);
                earnByCheckinBtn.invalidate();
            }

            //刷新今日获取的星币数量，是否已领取
            sb.delete(0, sb.length()).append("今日").append(info.isEarnToday ? "已" : "可").append("领")
              .append(info.todayGolds).append("米币");
            earnByCheckinInfo.optionText = sb.toString();
            earnByCheckinInfo.invalidate();

            //刷新评论领取星币状态
            refreshEarnByCommentBtn();

            //刷新分享应用领取星币状态
            refreshEarnByShareBtn();

            //刷新会员兑换状态
            if (info.mMonth != exchange1MonthBg.getId()) {
                exchange1MonthBg.setId(info.mMonth);
                exchange1MonthBg.text = sb.delete(0, sb.length()).append(info.mMonth).append("米币").toString();
                exchange1MonthBg.invalidate();
            }
            if (info.mYear != exchange12MonthBg.getId()) {
                exchange12MonthBg.setId(info.mYear);
                exchange12MonthBg.text = sb.delete(0, sb.length()).append(info.mYear).append("米币").toString();
                exchange12MonthBg.invalidate();
            }
        }

        // The ids set just above hold the prices. For example, a balance of 120 enables the
        // 1-month exchange (price 50) and disables the 12-month one (price 500).
        boolean enable = latestSum >= exchange1MonthBg.getId();//enable是否可兑换
        if (enable != exchange1MonthBtn.isClickable()) {
            exchange1MonthBtn.setClickable(enable);
            exchange1MonthBtn.text = enable ? "立即兑换" : "米币不足";
            exchange1MonthBtn.bgColor = enable ? BTN_COLOR_EXCHANGE : 0xFF999999;
            exchange1MonthBtn.invalidate();
        }

        enable = latestSum >= exchange12MonthBg.getId();
        if ( enable != exchange12MonthBtn.isClickable() ) {
            exchange12MonthBtn.setClickable(enable);
            exchange12MonthBtn.text = enable ? "立即兑换" : "米币不足";
            exchange12MonthBtn.bgColor = enable ? BTN_COLOR_EXCHANGE : 0xFF999999;
            exchange12MonthBtn.invalidate();
        }

        // Only the exchange path shows a success dialog with the membership end date from
        // accountInfo.memberOverdue, and it always asks for an account refresh.
        if (null == info) {//兑换成功
            XbMessageBox mBox = getMessageBox();
            sb.delete(0, sb.length()).append("米币兑换会员成功，您的会员有效期至")
                .append(StringUtil.toDateString(accountInfo.memberOverdue));
            mBox.showMessageBox("米币兑换会员", sb.toString(), "我知道了", null, null, null, true, true);
            Manager.needRefreshAccountInfo = true;
        } else {
            //更新全局变量
            if (accountInfo.balance != latestSum) {
                accountInfo.balance = latestSum;
                Manager.needRefreshAccountInfo = true;
            }
        }
    }

    /**
     * The stored comment time packs two values: the high 8 bits are compared with 100 to show the
     * limit state, and the low 56 bits hold a time compared with the start of today.
     */
    private void refreshEarnByCommentBtn() {
        //刷新五星好评领米币状态
        boolean isEarned = true;
        String textComment = "";
        long time = Manager.getInstance(getApplicationContext()).getAppCommentTime();
        // The limit check comes first, so the limit label wins even if the time would otherwise
        // allow a claim.
        if ((time >> 56) >= 100) {
            //已达上限
            isEarned = true;
            textComment = "达到上限";
        } else if ((time & 0x00FFFFFFFFFFFFFFL) < Manager.todayZero()) {//今天未评论
            //可评论
            isEarned = false;
            textComment = "立即领取";
        } else {
            //今天已评论，明日再来
            isEarned = true;
            textComment = "明日再来";
        }

        // Here isEarned means the button must be disabled, so the two are equal only when the
        // button shows the wrong state.
        if ( isEarned == earnByCommentBtn.isClickable() ) {
            earnByCommentBtn.text = textComment;
            earnByCommentBtn.bgColor = isEarned ? 0xFF999999 : 0xFFFF992A;
            earnByCommentBtn.setClickable(!isEarned);
            earnByCommentBtn.invalidate();
        }
    }

    /**
     * Unlike the comment row, the flag here is true when a share reward can still be claimed
     * today, and the button is enabled to match it.
     */
    private void refreshEarnByShareBtn() {
        //刷新分享应用领取星币状态
        boolean isEarned = Manager.getInstance(getApplicationContext()).canShareAppToday();//是否可领取=true
        if (isEarned != earnByShareBtn.isClickable()) {
            earnByShareBtn.text = isEarned ? "立即领取" : "明日再来";
            earnByShareBtn.bgColor = isEarned ? 0xFFFF992A : 0xFF999999;
            earnByShareBtn.setClickable(isEarned);
            earnByShareBtn.invalidate();
        }
    }

    /**
     * Handles a successful earn reply: shows the result, updates the balance label and the button
     * for that operation, and syncs the shared balance.
     */
    private void afterEarnXingbi(final int operate, final int count, final int allCount) {
        XbMessageBox mBox = getMessageBox();
        final StringBuilder sb = new StringBuilder();
        // A reward of 0 (the smaller number of the reply) is shown as the daily limit message, but
        // the total and button updates below still run.
        if (count == 0) {
            sb.append("您已达到领取米币次数上限，请明天再试！");
        } else {
            sb.append("您已成功领取").append(count).append("米币");
        }
        mBox.showMessageBox(getEarnXingbiMsgTitle(operate), sb.toString(), "我知道了", null, null, null, true, true);

        if (allCount != xingbiCountView.getId()) {
            xingbiCountView.setId(allCount);
            xingbiCountView.optionText = sb.delete(0, sb.length()).append(allCount).toString();
            xingbiCountView.invalidate();
        }

        // The comment operation saves the current time, which replaces the 1L store marker. This
        // stops onResume from claiming again and shows 明日再来 for the rest of the day.
        if (operate == 1) {//五星好评评论领米币
            //写入系统评论时间，明天不能再评论
            Manager.getInstance(getApplicationContext()).saveAppCommentTime(System.currentTimeMillis());
            refreshEarnByCommentBtn();
        } else if (operate == 2) {//分享应用领米币
            //记录分享应用时间
            Manager.getInstance(getApplicationContext()).saveAppShareTime();
            refreshEarnByShareBtn();
        } else if (operate == 0) {//签到领米币
            //更新签到按钮状态
            earnByCheckinBtn.text = "已经领取";
            earnByCheckinBtn.bgColor = 0xFF999999;
            earnByCheckinBtn.setClickable(false);
            earnByCheckinBtn.invalidate();
        }

        //更新全局变量
        AccountInfo accountInfo = Manager.accountInfo;
        if (accountInfo.balance != allCount) {
            accountInfo.balance = allCount;
            Manager.needRefreshAccountInfo = true;
        }
    }

    /**
     * Any code other than 0 or 1 gets the share title, so a new operation code would fall into
     * that branch.
     */
    private String getEarnXingbiMsgTitle(final int operate) {
        String title;
        if (operate == 0) {
            title = "每日登录领米币";
        } else if (operate == 1) {
            title = "五星好评领米币";
        } else {
            title = "分享应用领米币";
        }
        return title;
    }

    /**
     * Builds the message box lazily on mainLayout and reuses it, so progress, result and error
     * texts replace each other in one box.
     */
    private XbMessageBox getMessageBox() {
        if (null == mBox) {
            mBox = XbMessageBox.build(mainLayout, this);
        }
        return mBox;
    }

    @Override
    public void onTitleBarClicked(int clickType) {
        if (clickType == 1) {
            loadXingbiInfo();
        } else if (!isLoading) {
            finish();
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled and fetches coin info on the thread pool.
     * The reply reaches UIHandler as WHAT_XINGBI_GET_INFO and then refreshUI.
     */
    private void loadXingbiInfo() {
        isLoading = true;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在加载米币信息...");
        progressDialog.show();
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseMessage rm = XingBookService.getInstance().getXingbiInfo();
                // The dialog is dismissed before the reply is posted, whatever the reply is,
                // including null.
                progressDialog.dismiss();
                uiHandler.obtainMessage(WHAT_XINGBI_GET_INFO, rm).sendToTarget();
            }
        });
    }

    /**
     * etype is 0 for one month and 1 for twelve months, as sent by onClick. A success makes
     * UIHandler call refreshUI(null).
     */
    private void exchangeMember(final int etype) {
        isLoading = true;
        XbMessageBox mBox = getMessageBox();
        // The progress message has no buttons and is not dismissible; the result dialog from
        // UIHandler replaces it.
        mBox.showMessageBox("兑换会员", "正在兑换会员...", null, null, null, null, false, false);
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseMessage rm = XingBookService.getInstance().xingbiExchangeMember(etype); 
                uiHandler.obtainMessage(WHAT_XINGBI_EXCHANGE_MEMBER, rm).sendToTarget();
            }
        });
    }

    private void earnXingbi(final int operate) {
        XbMessageBox mBox = getMessageBox();
        mBox.showMessageBox(getEarnXingbiMsgTitle(operate), "正在领取米币奖励...", null, null, null, null, false, false);
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseMessage rm = XingBookService.getInstance().xingbiEarn(operate);
                // The operation code travels in arg1 so the handler can title its dialogs and
                // update the right button.
                uiHandler.obtainMessage(WHAT_XINGBI_EARN, operate, 0, rm).sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BTN_ID_EARN_BY_CHECKIN:
                earnXingbi(EARN_XINGBI_OPERATE_CHECKIN);
                break;
            case R.id.BTN_ID_EARN_BY_SHARE: {
                // Sharing opens SNSShareActivity with shareListener. Only a successful share
                // requests the reward; cancel and errors do nothing.
                SNSShareActivity.share(this, new ShareData(
                        -1,
                        "00000000000000000000000000000000",
                        "奇米乐园","国内最大教育资源库,80%中国家庭的选择。注册就送3000米币，付费资源免费用！",
                        com.qm.common.Constant.SERVER_URL_PREFIX + "icon.png"
                        ), shareListener);
                break;
            }
            case R.id.BTN_ID_EARN_BY_COMMENT:
                // The reward is not requested here. Confirming opens the store and writes the 1L
                // marker, and onResume claims the reward when the user comes back.
                final XbMessageBox mBox = getMessageBox();
                mBox.showMessageBox("五星好评领米币", "亲，点击确定打开应用商店赏五星好评，即可获得100米币哦~", "取消", "确定", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBox.dismiss();
                        try {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + XingbiAct.this.getPackageName()));
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(goToMarket);
                            XingbiAct.this.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);

                            //标记已跳转应用商店，返回本页面时领取米币
                            Manager.getInstance(XingbiAct.this).saveAppCommentTime(1L);
                        } catch (ActivityNotFoundException e) {
                            mBox.showMessageBox("领取失败", "请安装应用商店（如：应用宝、360手机助手等）后再进行点评领米币。",
                                    "我知道了", null, null, null, true, true);
                        }
                    }
                }, true, true);
                break;
            case R.id.BTN_ID_EXCHANGE_1://兑换1个月
                exchangeMember(0);
                break;
            case R.id.BTN_ID_EXCHANGE_12://兑换12个月
                exchangeMember(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only on this request code together with RESULTCODE_NEEDREFRESH; every other
        // result just goes on to the superclass.
        if (requestCode == REQUESTCODE_REFRESH_VIPINFO && resultCode == RESULTCODE_NEEDREFRESH) {
            loadXingbiInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);

        long time = Manager.getInstance(this).getAppCommentTime();
        // Masks off the high 8 bits and checks for the 1L marker, so each return from the store
        // requests the comment reward until afterEarnXingbi overwrites the time.
        if ( (time & 0x00FFFFFFFFFFFFFFL) == 1L ) {
            //点评返回
            isLoading = true;
            earnXingbi(EARN_XINGBI_OPERATE_COMMENT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }

    @Override
    public String getBasePageName() {
        return "我的米币";
    }
}
