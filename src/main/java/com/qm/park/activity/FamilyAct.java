/*
 * Builds and runs a screen that shows and edits the signed-in account's parent and child details:
 * avatars, names, parent gender, account entry, child birthday and child gender. onCreate lays out
 * every row by hand from a running top coordinate and reads the shared Manager.accountInfo. Taps
 * go to onClick, which opens other activities or starts an edit. Gender and birthday edits are
 * sent to XingBookService on ManagerInterface.threadPool, and the result comes back to the UI
 * thread through uiHandler, which updates accountInfo and saves it locally. The static flag
 * Manager.needRefreshAccountInfo is set after a successful change, and onResume and initGenderUi
 * check it to decide whether to repaint every row.
 */
package com.qm.park.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.qm.bean.AccountInfo;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Also acts as the DatePickerDialog listener, so the birthday picker built in onClick reports back
 * to onDateSet on this same instance.
 */
public class FamilyAct extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
    
    /**
     * Tag used only for the warning logged when the date picker rejects its min or max date.
     */
    private static final String TAG = FamilyAct.class.getSimpleName();
    /** Reference of a {@link com.qm.bean.AccountInfo} instance. */
    private AccountInfo accountInfo;
    
    /** Request code for parent head editing activity. */
    private static final int REQUEST_CODE_PARENT_HEAD = 0;
    /** Request code for child head editing activity. */
    private static final int REQUEST_CODE_CHILD_HEAD = 1;

    /** Message type for {@link #uiHandler} to inform child's birthday changes. */
    private static final int WHAT_EDIT_BIRTHDAY = 1;
    /** Message type for {@link #uiHandler} to inform parent or child gender changes. */
    private static final int WHAT_EDIT_GENDER = 2;
    
    /** Request code for parent/child name editing activity. */
    private static final int REQUEST_CODE_EDIT = 3;
    
    /**
     * The row views are kept as fields so initGenderUi, selectGender, onActivityResult and the
     * handler can change their text, icons and selection after onCreate.
     */
    private XbLabelView       parentHeadBtn, parentNameBtn, parentGenderBtn, accountManagerBtn;
    private XbLabelView       childHeadBtn, childNameBtn, birthdayBtn, childGenderBtn;
    /**
     * These four are the selectable gender options that sit on top of the right end of the two
     * gender rows; the Ba and Boy views mean GENDER_BOY and the Ma and Girl views mean
     * GENDER_GIRL.
     */
    private XbLabelView       parentGenderMa, parentGenderBa;
    private XbLabelView       childGenderBoy, childGenderGirl;
    
    /**
     * Builds the view tree in code, with no XML layout: a title bar, then a ScrollView that holds
     * familyInfoCont, where each row is placed with explicit layout() calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XbLayout mainLayout = new XbLayout(this);
        mainLayout.setBackgroundColor(0xffebebeb);
        mainLayout.setScrollContainer(true);
        mainLayout.setVerticalScrollBarEnabled(true);
        // Manager must be set up with the application context before its static accountInfo is
        // read on the next line.
        Manager.getInstance(getApplicationContext());
        accountInfo = Manager.accountInfo;
        final int screenWidth = Manager.getScreenWidth(this);
        final int screenHeight = Manager.getScreenHeight(this);
        // Every pixel size below is a design value multiplied by this horizontal UI scale; for
        // example, at scale 1.5 a 132 row height becomes 198.
        final float scale = Manager.getUiScaleX(this);
        TitleBarView titleBar = new TitleBarView(this, null);
        titleBar.title = "我的信息";
        titleBar.setBackgroundColor(0xFFFECD06);
        titleBar.layout(0, 0, screenWidth, TitleBarView.height);
        mainLayout.addView(titleBar);
        
        XbLayout familyInfoCont = new XbLayout(this);
        familyInfoCont.setBackgroundColor(0xffebebeb);
        // Marks the inner container as living inside a ScrollView; its final height is set by the
        // layout call at the end of onCreate.
        familyInfoCont.inScrollView = true;
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(0xffebebeb);
        scrollView.setScrollContainer(true);
        FrameLayout.LayoutParams scrollPeoperties = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(scrollPeoperties);
        // The scroll area starts right under the title bar and reaches the bottom of the screen.
        scrollView.layout(0, TitleBarView.height, screenWidth, screenHeight);
        scrollView.addView(familyInfoCont);
        mainLayout.addView(scrollView);
        
        //Sizes and relative positions of each UI element
        final int margin = Math.round(16*scale);
        // Standard height of the single-line rows; the two avatar rows use padding*2+headSize
        // instead.
        final int height = Math.round(132*scale);
        final int headGap = Math.round(34*scale);
        // Running y coordinate: each row is placed at top, and top then moves to that row's bottom
        // edge.
        int top = headGap;
        final int right = screenWidth - margin;
        final int padding = Math.round(20*scale);
        Resources resource = this.getResources();
        //Add UI elements for parent info.
        //Parent's head row.
        Bitmap parentHead = accountInfo.getParentHeadBitmap(getResources());
        // Avatar edge length; at scale 1 an avatar row is 20*2+164 = 204 pixels tall.
        final int headSize = (int)(164*scale);
        parentHeadBtn = new XbLabelView(this);
        parentHeadBtn.setOnClickListener(this);
        parentHeadBtn.setId(R.id.BTN_ID_PARENT_HEAD);
        parentHeadBtn.text = "头像";
        parentHeadBtn.textSize = 46*scale;
        parentHeadBtn.textColor = 0xFF666666;
        parentHeadBtn.optionIconW = headSize;
        parentHeadBtn.optionIconH = headSize;
        parentHeadBtn.optionIcon = parentHead;
        parentHeadBtn.bgColor = 0xffffffff;
        parentHeadBtn.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        parentHeadBtn.padding = padding;
        parentHeadBtn.roundCornerSize = 30f;
        parentHeadBtn.roundCornerType = 1;
        parentHeadBtn.setHilighted(0xFFD5D5D5);
        // Arguments are evaluated left to right, so the row spans from the old top to the new one,
        // and top ends up at the row's bottom edge, ready for the next row.
        parentHeadBtn.layout(margin, top, right, top+=padding*2+headSize);
        familyInfoCont.addView(parentHeadBtn);
        //Parent's name row.
        parentNameBtn = parentHeadBtn.clone();
        parentHeadBtn.setHilightedAction(false, parentNameBtn);
        parentNameBtn.setOnClickListener(this);
        parentNameBtn.setId(R.id.BTN_ID_PARENT_NAME);
        parentNameBtn.text = "昵称";
        parentNameBtn.optionTextColor = 0xFF5ABBF6;
        parentNameBtn.optionTextSize = 36*scale;
        // When logged out, the nickname row shows a placeholder, has no edit icon and cannot be
        // clicked; when logged in, it shows the user name only if one was set by the user.
        if(accountInfo.isLogin()) {
            parentNameBtn.optionText = accountInfo.hasUserDefinedUserName() 
            		? accountInfo.getUserName() : "未设置";
            parentNameBtn.optionIcon = Manager.decodeBitmap(resource, R.drawable.user_edit);
            parentNameBtn.setClickable(true);
        } else {
            parentNameBtn.optionText = "登录后显示";
            parentNameBtn.optionIcon = null;
            parentNameBtn.setClickable(false);
        }
        // The first row of each group has rounded corners (roundCornerType 1) and the last has
        // roundCornerType 2; the middle rows are square and get a 4-pixel top border as a
        // separator.
        parentNameBtn.roundCornerSize = 0f;
        parentNameBtn.setBorder(Color.GRAY, 0, 4, 0, 0);
        parentNameBtn.layout(margin, top, right, top+=height);
        familyInfoCont.addView(parentNameBtn);
        //Parent's gender row.
        parentGenderBtn = parentNameBtn.clone();
        parentNameBtn.setHilightedAction(true, parentGenderBtn);
        parentGenderBtn.text = "我是";
        // The cloned gender row keeps only its label, and the separate option views placed over it
        // handle taps, so the row itself is made non-clickable.
        parentGenderBtn.optionText = null;
        parentGenderBtn.optionIcon = null;
        parentGenderBtn.setBorder(Color.GRAY, 0, 4, 0, 0);
        parentGenderBtn.setClickable(false);
        parentGenderBtn.layout(margin, top, right, top+=height);
        familyInfoCont.addView(parentGenderBtn);
        //Parents' gender selection row.
        Bitmap baIcon = Manager.decodeBitmap(resource, R.drawable.info_ba);
        Bitmap maIcon = Manager.decodeBitmap(resource, R.drawable.info_ma);
        Bitmap unselectedIcon = Manager.decodeBitmap(resource, R.drawable.info_unselect);
        Bitmap selectedIcon = Manager.decodeBitmap(resource, R.drawable.info_selected);
        // Built from scratch rather than cloned, so it gets its own selected and unselected icons,
        // a 0xFFFF992A highlight and no border.
        parentGenderBa = new XbLabelView(this);
        parentGenderBa.setId(R.id.BTN_ID_PARENT_BA);
        parentGenderBa.setOnClickListener(this);
        parentGenderBa.icon = unselectedIcon;
        parentGenderBa.iconSelected = selectedIcon;
        parentGenderBa.optionIcon = baIcon;
        parentGenderBa.text = "米爸";
        parentGenderBa.textColor = 0xFF666666;
        parentGenderBa.textSize = parentGenderBtn.textSize;
        parentGenderBa.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        parentGenderBa.setHilighted(0, 0xFFFF992A);
        parentGenderBa.padding = Math.round(20*scale);
        // The Ma option copies all of the Ba option's styling and changes only its id, listener,
        // icon and text.
        parentGenderMa = parentGenderBa.clone();
        parentGenderMa.setId(R.id.BTN_ID_PARENT_MA);
        parentGenderMa.setOnClickListener(this);
        parentGenderMa.optionIcon = maIcon;
        parentGenderMa.text = "米妈";
        // Two option cells of optionWidth are lined up against the right edge minus the row
        // padding; at scale 1 optionLeft is right-280, so Ma covers right-280..right-20 and Ba
        // covers right-540..right-280.
        final int optionWidth = Math.round(260*scale);
        final int optionLeft = right - parentGenderBtn.padding - optionWidth;
        // top has already moved past the gender row, so top-height to top puts the options exactly
        // over that row.
        parentGenderMa.layout(optionLeft, top-height, optionLeft+optionWidth, top);
        familyInfoCont.addView(parentGenderMa);
        parentGenderBa.layout(optionLeft-optionWidth, top-height, optionLeft, top);
        familyInfoCont.addView(parentGenderBa);
        //Account manager row.
        accountManagerBtn = parentGenderBtn.clone();
        // The account row is cloned from the gender row, so it starts non-clickable;
        // setOnClickListener below makes it clickable again.
        parentGenderBtn.setHilightedAction(true, accountManagerBtn);
        accountManagerBtn.setHilightedAction(true, null);
        accountManagerBtn.setOnClickListener(this);
        accountManagerBtn.setId(R.id.BTN_ID_ACCOUNT_MANAGER);
        accountManagerBtn.text = "账号管理";
        // Chooses the account row's right-hand text from the login state and whether a
        // user-defined name exists.
        if(accountInfo.isLogin()) {
            if(accountInfo.hasUserDefinedUserName()) {
                accountManagerBtn.optionText = "已经登录";
            } else {
                accountManagerBtn.optionText = accountInfo.getUserName();
            }
        } else {
            accountManagerBtn.optionText = "未登录";
        }
        accountManagerBtn.setArrow(0xFF9A9A9A, Math.round(26*scale), Math.round(48*scale), 2);
        accountManagerBtn.setBorder(Color.GRAY, 0, 4, 0, 0);
        accountManagerBtn.roundCornerSize = 30f;
        accountManagerBtn.roundCornerType = 2;
        accountManagerBtn.layout(margin, top, right, top+=height);
        familyInfoCont.addView(accountManagerBtn);
        //Add UI elements for child info.
        top += headGap;
        //Child's head row.
        Bitmap childHead = accountInfo.getChildHeadBitmap(getResources());
        // Cloned from the parent avatar row so it keeps the same text style, highlight and rounded
        // top corners.
        childHeadBtn = parentHeadBtn.clone();
        childHeadBtn.text = "宝宝头像";
        childHeadBtn.optionIconW = (int)(164*scale);
        childHeadBtn.optionIconH = (int)(164*scale);
        childHeadBtn.optionIcon = childHead;
        childHeadBtn.setOnClickListener(this);
        childHeadBtn.setId(R.id.BTN_ID_CHILD_HEAD);
        // The same bottom-tracking layout trick as the parent avatar row, placed after an extra
        // headGap that separates the child group.
        childHeadBtn.layout(margin, top, right, top+=padding*2+headSize);
        familyInfoCont.addView(childHeadBtn);
        //Child's name row.
        childNameBtn = parentNameBtn.clone();
        childNameBtn.text = "宝宝昵称";
        childHeadBtn.setHilightedAction(false, childNameBtn);
        childNameBtn.setOnClickListener(this);
        childNameBtn.setId(R.id.BTN_ID_CHILD_NAME);
        // The edit icon is added here only when the cloned parent nickname row had none, which is
        // the logged-out case.
        if(parentNameBtn.optionIcon == null) {
            childNameBtn.optionIcon = Manager.decodeBitmap(resource, R.drawable.user_edit);
        }
        // An empty child name falls back to a fixed default label; the same fallback is used in
        // initGenderUi, onActivityResult and the date picker title.
        childNameBtn.optionText = "".equals(accountInfo.childName)?"奇米":accountInfo.childName;
        childNameBtn.layout(margin, top, right, top+=height);
        familyInfoCont.addView(childNameBtn);
        //Child's birthday row.
        birthdayBtn = childNameBtn.clone();
        childNameBtn.setHilightedAction(true, birthdayBtn);
        birthdayBtn.setOnClickListener(this);
        birthdayBtn.setId(R.id.BTN_ID_CHILD_BIRTHDAY);
        birthdayBtn.text = "宝宝生日";
        // Text comes from AccountInfo.getBirthdayStr, which reads the yyyyMMdd int in
        // accountInfo.birthday.
        birthdayBtn.optionText = accountInfo.getBirthdayStr();
        birthdayBtn.layout(margin, top, right, top+=height);
        familyInfoCont.addView(birthdayBtn);
        //Child's gender row.
        childGenderBtn = parentGenderBtn.clone();
        // Child gender row is cloned from the parent gender row, so it is already non-clickable
        // and has no option text or icon.
        birthdayBtn.setHilightedAction(true, childGenderBtn);
        childGenderBtn.text = "宝宝性别";
        // The last row of the child group gets rounded bottom corners to close the group.
        childGenderBtn.roundCornerSize = 30f;
        childGenderBtn.roundCornerType = 2;
        childGenderBtn.layout(margin, top, right, top+=height);
        familyInfoCont.addView(childGenderBtn);
        //Child's gender selection row.
        Bitmap boyIcon = Manager.decodeBitmap(resource, R.drawable.info_boy);
        Bitmap girlIcon = Manager.decodeBitmap(resource, R.drawable.info_girl);
        // The child options are cloned from the parent options so they share icons and highlight,
        // and then get child ids and icons.
        childGenderBoy = parentGenderBa.clone();
        childGenderBoy.setId(R.id.BTN_ID_CHILD_BOY);
        childGenderBoy.setOnClickListener(this);
        childGenderBoy.optionIcon = boyIcon;
        childGenderBoy.text = "男孩";
        childGenderGirl = parentGenderMa.clone();
        childGenderGirl.setId(R.id.BTN_ID_CHILD_GIRL);
        childGenderGirl.setOnClickListener(this);
        childGenderGirl.optionIcon = girlIcon;
        childGenderGirl.text = "女孩";
        // Uses the same optionLeft and optionWidth as the parent options, so both pairs line up in
        // the same columns.
        childGenderGirl.layout(optionLeft, top-height, optionLeft+optionWidth, top);
        familyInfoCont.addView(childGenderGirl);
        childGenderBoy.layout(optionLeft-optionWidth, top-height, optionLeft, top);
        familyInfoCont.addView(childGenderBoy);
        
        // Sets each option's selected and clickable state from accountInfo now that all four
        // option views exist; it must run after they are built.
        initGenderUi(true);
        // Container height is the bottom of the last row plus one extra row height of empty space
        // at the end.
        familyInfoCont.layout(0, 0, screenWidth, top + height);
        setContentView(mainLayout);
    }

    /**
     * Initialize the state of gender selection views.
     * @param refreshAll refresh all views if true.
     */
    private void initGenderUi(boolean refreshAll) {
        // The currently selected option is made non-clickable, so tapping the gender that is
        // already chosen sends no request.
        parentGenderBa.isSelected = accountInfo.parentGender == AccountInfo.GENDER_BOY;
        parentGenderBa.setClickable(accountInfo.parentGender != AccountInfo.GENDER_BOY);
        parentGenderMa.isSelected = accountInfo.parentGender == AccountInfo.GENDER_GIRL;
        parentGenderMa.setClickable(accountInfo.parentGender != AccountInfo.GENDER_GIRL);
        childGenderBoy.isSelected = accountInfo.childGender == AccountInfo.GENDER_BOY;
        childGenderBoy.setClickable(accountInfo.childGender != AccountInfo.GENDER_BOY);
        childGenderGirl.isSelected = accountInfo.childGender == AccountInfo.GENDER_GIRL;
        childGenderGirl.setClickable(accountInfo.childGender != AccountInfo.GENDER_GIRL);

        // The full repaint of heads, names, account text and birthday happens only when the caller
        // asks for it and a change has been flagged since the data was last shown.
        if(refreshAll && Manager.needRefreshAccountInfo) {
            Resources resource = this.getResources();
            parentHeadBtn.optionIcon = accountInfo.getParentHeadBitmap(resource);
            parentHeadBtn.invalidate();
            childNameBtn.optionText = "".equals(accountInfo.childName)?"奇米":accountInfo.childName;
            childNameBtn.invalidate();
            if(accountInfo.isLogin()) {
                parentNameBtn.optionText = accountInfo.hasUserDefinedUserName() 
                        ? accountInfo.getUserName() : "未设置";
                parentNameBtn.optionIcon = Manager.decodeBitmap(resource, R.drawable.user_edit);
                parentNameBtn.setClickable(true);
                if(accountInfo.hasUserDefinedUserName()) {
                    accountManagerBtn.optionText = "已经登录";
                } else {
                    accountManagerBtn.optionText = accountInfo.getUserName();
                }
            } else {
                parentNameBtn.optionText = "登录后显示";
                parentNameBtn.optionIcon = null;
                parentNameBtn.setClickable(false);
                accountManagerBtn.optionText = "未登录";
            }
            parentNameBtn.invalidate();
            accountManagerBtn.invalidate();
            childHeadBtn.optionIcon = accountInfo.getChildHeadBitmap(getResources());
            childHeadBtn.invalidate();
            birthdayBtn.optionText = accountInfo.getBirthdayStr();
            birthdayBtn.invalidate();
            parentGenderBa.invalidate();
            parentGenderMa.invalidate();
            childGenderBoy.invalidate();
            childGenderGirl.invalidate();
        }
    }

    /**
     * Select the specified gender of matched target in UI.
     * 
     * @param gender 1 for male, 2 for female.
     * @param ofParent if true select the gender of parent; otherwise select the one of child.
     */
    private void selectGender(final int gender, final boolean ofParent) {
        // Updates the two option views for the target right away, then sends the change to the
        // server; if that fails, the handler rolls the UI back through initGenderUi.
        XbLabelView selectedView, unselectedView;
        if(ofParent) {
            if(gender == AccountInfo.GENDER_BOY) {
                selectedView = parentGenderBa;
                unselectedView = parentGenderMa;
            } else {
                selectedView = parentGenderMa;
                unselectedView = parentGenderBa;
            }
        } else { //child
            if(gender == AccountInfo.GENDER_BOY) {
                selectedView = childGenderBoy;
                unselectedView = childGenderGirl;
            } else {
                selectedView = childGenderGirl;
                unselectedView = childGenderBoy;
            }
        }
        // The newly selected view becomes non-clickable, which stops repeated taps from sending
        // duplicate requests.
        selectedView.isSelected = true;
        selectedView.setClickable(false);
        selectedView.invalidate();
        // The other view is changed and repainted only if it was selected, which avoids an extra
        // invalidate.
        if(unselectedView.isSelected) {
            unselectedView.isSelected = false;
            unselectedView.setClickable(true);
            unselectedView.invalidate();
        }
        // Both genders packed as parent << 2 | child, unpacked by uiHandler.
        final int compGender = ofParent ? (gender << 2) | accountInfo.childGender
                : (accountInfo.parentGender << 2) | gender;
        // A non-cancelable progress dialog blocks further input until the background request ends.
        final ProgressDialog progressDialog = new ProgressDialog(FamilyAct.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在提交修改...");
        progressDialog.show();
        // The network call runs on the shared thread pool so it does not block the UI thread; UI
        // changes go back through uiHandler.
        ManagerInterface.threadPool.execute(new Runnable() {
            public void run() {
                int resultCode = -1;
                ResponseMessage rm = XingBookService.getInstance().updateAccountInfo(
                        ofParent?"gender":"childGender"
                        , String.valueOf(gender));
                // Only a non-null response with NET_SUCCESS counts as success; any other case
                // keeps resultCode at -1, and the handler then treats the edit as failed.
                if(rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                    resultCode = 200;
                    Manager.needRefreshAccountInfo = true;
                }
                // The dialog is dismissed on the worker thread before the result message is
                // posted.
                progressDialog.dismiss();
                // arg1 carries 200 or -1 and arg2 the packed genders; for example, parent 2 and
                // child 1 give (2<<2)|1 = 9.
                uiHandler.obtainMessage(WHAT_EDIT_GENDER, resultCode, compGender).sendToTarget();
            }
        });
    }
    
    /**
     * Reports the page to the statistics helper (false marks resume) and refreshes the rows if
     * another screen changed the account data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
        if(Manager.needRefreshAccountInfo) {
            initGenderUi(true);   
        }
    }

    /**
     * Same statistics call as onResume, with true marking the page as paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }
    
    /**
     * Page name passed, through getSimplePageName, to the statistics calls.
     */
    @Override
    public String getBasePageName() {
        return new StringBuilder().append("我的信息").toString();
    }

    /**
     * Back finishes the activity and consumes the event; all other keys return false, so the
     * default handling is skipped for them too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            res = true;
        }
        return res;
    }

    /**
     * Routes each row tap by view id; rows that need an account open LoginAct when logged out.
     */
    @SuppressLint("NewApi") //DatePickerDialog.getDatePicker();
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Avatar edits are started for a result so onActivityResult can reload the bitmap; the
            // boolean extra "child" tells HeadImageAct which avatar to edit.
            case R.id.BTN_ID_PARENT_HEAD:
                if(accountInfo.isLogin()) {
                    Intent it = new Intent(FamilyAct.this, HeadImageAct.class);
                    it.putExtra("child", false);
                    startActivityForResult(it, REQUEST_CODE_PARENT_HEAD);
                } else {
                    Intent it = new Intent(FamilyAct.this, LoginAct.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
                }
                break;
            case R.id.BTN_ID_CHILD_HEAD:
                if(accountInfo.isLogin()) {
                    Intent it = new Intent(FamilyAct.this, HeadImageAct.class);
                    it.putExtra("child", true);
                    startActivityForResult(it, REQUEST_CODE_CHILD_HEAD);
                } else {
                    Intent it = new Intent(FamilyAct.this, LoginAct.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
                }
                break;
            // The account row opens account management when logged in and the login screen
            // otherwise, with the same slide animation in both cases.
            case R.id.BTN_ID_ACCOUNT_MANAGER:
                Intent it = null;
                if(accountInfo.isLogin()) {
                    it = new Intent(FamilyAct.this, AccountManagerAct.class);
                } else {
                    it = new Intent(FamilyAct.this, LoginAct.class);
                }
                startActivity(it);
                overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
                break;
            // The numbers passed to selectGender are 1 for boy or father and 2 for girl or mother,
            // matching the values that initGenderUi compares against.
            case R.id.BTN_ID_PARENT_BA:
                selectGender(1, true);
                break;
            case R.id.BTN_ID_PARENT_MA:
                selectGender(2, true);
                break;
            case R.id.BTN_ID_CHILD_BOY:
                selectGender(1, false);
                break;
            case R.id.BTN_ID_CHILD_GIRL:
                selectGender(2, false);
                break;
            // The nickname editor is told which field to edit through the edit-type extra; its
            // result code is checked in onActivityResult.
            case R.id.BTN_ID_PARENT_NAME:
                it = new Intent(FamilyAct.this, AccountEditAct.class);
                it.putExtra("com.qm.intent.edittype", R.id.EDIT_TYPE_USERNAME);
                startActivityForResult(it, REQUEST_CODE_EDIT);
                overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
                break;
            case R.id.BTN_ID_CHILD_BIRTHDAY:
                // This Calendar supplies today's date both as the default picker date and as the
                // max date, and is then moved back 14 years for the min date.
                Calendar calendar = Calendar.getInstance();
                int year, month, day;
                // A stored birthday of 0 means none is set, so the picker opens on today's date.
                if((year = accountInfo.birthday) == 0) {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    // birthday is stored as yyyyMMdd with a 1-based month
                    month = year % 10000;
                    // For a stored birthday of 20150307: year%10000 gives 307, so day is 7, year
                    // is 2015 and month is 3-1 = 2, the 0-based value DatePickerDialog expects.
                    day = month % 100;
                    year = year / 10000;
                    month = month / 100 - 1;
                }
                // This activity is the OnDateSetListener, so a confirmed date arrives in
                // onDateSet.
                DatePickerDialog datePicker = new DatePickerDialog(FamilyAct.this, this, year, month, day);
                datePicker.setTitle(new StringBuilder().append("".equals(accountInfo.childName)?"奇米":accountInfo.childName).append("的生日").toString());
                // getDatePicker and the min and max setters exist only from API 11 on, which is
                // what the SuppressLint on onClick covers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    DatePicker picker = datePicker.getDatePicker();
                    try {
                        // Max is set before the calendar is moved back, so the allowed range is
                        // the last 14 years up to today.
                        picker.setMaxDate(calendar.getTimeInMillis());
                        calendar.add(Calendar.YEAR, -14);
                        picker.setMinDate(calendar.getTimeInMillis());
                    } catch (IllegalArgumentException exception) {
                        Log.w(TAG, "Method onClick throws IllegalArgumentException!");
                    }
                }
                datePicker.show();
                break;
            case R.id.BTN_ID_CHILD_NAME:
                it = new Intent(FamilyAct.this, AccountEditAct.class);
                it.putExtra("com.qm.intent.edittype", R.id.EDIT_TYPE_CHILDNAME);
                startActivityForResult(it, REQUEST_CODE_EDIT);
                overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
                break;
        }
    }
    
    /**
     * Packs the picked date into the yyyyMMdd int and sends it to the server only if it differs
     * from the stored birthday.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePicker months are 0-based, hence the +1; for example, 2015, 2, 7 becomes 20150307.
        final int newBirthday = year * 10000 + (month + 1) * 100 + dayOfMonth;
        // Picking the stored date again makes no request and shows no dialog.
        if(newBirthday != accountInfo.birthday) {
            final ProgressDialog progressDialog = new ProgressDialog(FamilyAct.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在提交修改...");
            progressDialog.show();
            // The same background pattern as selectGender: network call on the pool, dialog
            // dismissed, result posted to uiHandler.
            ManagerInterface.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int resultCode = -1;
                    ResponseMessage rm = XingBookService.getInstance().updateAccountInfo(
                            "birthday", String.valueOf(newBirthday));
                    if(rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                        resultCode = 200;
                        Manager.needRefreshAccountInfo = true;
                    }
                    progressDialog.dismiss();
                    // arg2 carries the new birthday, which the handler writes into accountInfo
                    // only when arg1 is 200.
                    uiHandler.obtainMessage(WHAT_EDIT_BIRTHDAY, resultCode, newBirthday).sendToTarget();
                }
            });
        }
    }
    
    /**
     * Reloads the affected row after an editor returns, and sets the refresh flag so other screens
     * repaint too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_CODE_PARENT_HEAD:
                // Result code 6 is treated as meaning the avatar changed; any other code leaves
                // the row as it is.
                if(resultCode == 6) { //head id changed.
                    parentHeadBtn.optionIcon = accountInfo.getParentHeadBitmap(getResources());
                    parentHeadBtn.invalidate();
                    Manager.needRefreshAccountInfo = true;
                }
                break;
            case REQUEST_CODE_CHILD_HEAD:
                if(resultCode == 6) { //head id changed.
                    childHeadBtn.optionIcon = accountInfo.getChildHeadBitmap(getResources());
                    childHeadBtn.invalidate();
                    Manager.needRefreshAccountInfo = true;
                }
                break;
            case REQUEST_CODE_EDIT:
                // The editor returns its edit-type id as the result code, which says which name to
                // reload from accountInfo.
                if(resultCode == R.id.EDIT_TYPE_USERNAME) {
                    parentNameBtn.optionText = accountInfo.getUserName();
                    parentNameBtn.setClickable(true);
                    parentNameBtn.invalidate();
                    Manager.needRefreshAccountInfo = true;
                } else if(resultCode == R.id.EDIT_TYPE_CHILDNAME) {
                    childNameBtn.optionText = "".equals(accountInfo.childName)?"奇米":accountInfo.childName;
                    childNameBtn.invalidate();
                }
                break;
        }
        // The base class still gets every result after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Handler instance to make code changes on Views to be in the UI thread
     * associated with this UI.
     */
    private final UIHandler uiHandler = new UIHandler(this);

    /**
     * A internal class to handle UI changes
     */
    static class UIHandler extends Handler {
        /**
         * Weak reference so that a pending message does not keep a finished activity in memory.
         */
        private final WeakReference<FamilyAct> ref;

        /**
         * The Handler is made when the activity object is constructed, so it is bound to that
         * thread's Looper, and handleMessage runs there.
         */
        UIHandler(FamilyAct familyAct) {
            ref = new WeakReference<FamilyAct>(familyAct);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            FamilyAct familyAct = ref.get();
            if (familyAct == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_EDIT_BIRTHDAY:
                    if (msg.arg1 == 200) { //succeeded in editing.
                        // accountInfo is changed only after the server accepted the edit, and is
                        // then saved locally before the row is repainted.
                        familyAct.accountInfo.birthday = msg.arg2;
                        Manager.getInstance(familyAct.getApplicationContext()).saveLocalAccountInfo(false);
                        familyAct.birthdayBtn.optionText = familyAct.accountInfo.getBirthdayStr();
                        familyAct.birthdayBtn.invalidate();
                    } else {
                        Toast.makeText(familyAct, "由于网络原因未能修改成功，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WHAT_EDIT_GENDER:
                    if(msg.arg1 == 200) {
                        int compGender = msg.arg2;
                        // Unpacks the genders packed in selectGender; 9 gives parent 9>>2 = 2 and
                        // child 9&3 = 1.
                        familyAct.accountInfo.parentGender = compGender >> 2;
                        familyAct.accountInfo.childGender = compGender &0x3;
                        Manager.getInstance(familyAct.getApplicationContext()).saveLocalAccountInfo(false);
                    }else {
                        // accountInfo still holds the old genders, so rebuilding the option states
                        // from it undoes the selection made in selectGender.
                        familyAct.initGenderUi(true);
                        Toast.makeText(familyAct, "由于网络原因未能修改成功，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default: //do nothing.
                    break;
            }
        }

    }
}
