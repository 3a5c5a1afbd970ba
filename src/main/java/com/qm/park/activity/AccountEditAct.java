/*
 * Shows an editor for one account field, chosen by an int extra, and submits the change. onCreate
 * picks the title, labels, hints, input type and prefill from the shared Manager.accountInfo. It
 * then places a title bar, one or two label/EditText rows and a submit button by explicit
 * coordinates. onClick validates the input for the edit type and either applies it locally or
 * sends a key/value pair to XingBookService on a thread pool. UIHandler receives the response back
 * on the activity's thread, and onEditSuccess updates accountInfo, saves it, returns the edit type
 * as the result code and finishes.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.AccountInfo;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbUtils;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

public class AccountEditAct extends BaseActivity implements View.OnClickListener,
        TitleBarView.TitleBarListener {
    /**
     * Callers put one of the R.id.EDIT_TYPE_* ids under this key. Any other value leaves the
     * labels null, makes onClick return without submitting, and makes onEditSuccess return without
     * finishing.
     */
    public static final String INTENT_EXTRA_EDIT_TYPE = "com.qm.intent.edittype";
    private static final int WHAT_EDIT_RESULT = 1;
    /**
     * The handler reaches the activity only through a weak reference, so a late network result
     * never touches a collected activity.
     */
    private final UIHandler uiHandler = new UIHandler(this);
    /**
     * The chosen edit type drives layout, validation and local updates, and it is also the result
     * code on success.
     */
    private int editType;
    private XbLayout editLayout;
    private int screenWidth;
    private EditText edit1;
    /**
     * Created only for the PWD and PERFECT types and null otherwise; onClick reads it only in
     * those two cases.
     */
    private EditText edit2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        editType = getIntent().getExtras().getInt(INTENT_EXTRA_EDIT_TYPE);
        AccountInfo info = Manager.accountInfo;
        screenWidth = Manager.getScreenWidth(this);

        String title = null;
        String label1 = null;
        String label2 = null;
        String text1 = null;
        String hint1 = null;
        String hint2 = null;
        // The default of 1 equals InputType.TYPE_CLASS_TEXT, which is what an unknown edit type
        // gets.
        int inputType1 = 1;
        switch (editType) {
        case R.id.EDIT_TYPE_CHILDNAME:
            title = "修改宝宝昵称";
            label1 = "昵称";
            hint1 = "可使用中文或英文";
            // Prefills only a user-defined name; otherwise the field starts empty and shows the
            // hint.
            if (info.hasUserDefinedUserName()) {
                text1 = info.childName;
            }
            inputType1 = InputType.TYPE_CLASS_TEXT;
            break;
        case R.id.EDIT_TYPE_EMAIL:
            title = "修改邮箱";
            label1 = "邮箱";
            hint1 = "输入常用邮箱(必填)";
            if (info.email != null) {
                text1 = info.email;
            }
            inputType1 = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;
        // Never prefilled, and the numeric input type keeps the text to digits, which
        // onEditSuccess parses with Long.valueOf.
        case R.id.EDIT_TYPE_INVITER:
            title = "我的邀请人";
            label1 = "邀请人";
            hint1 = "邀请人的奇米ID";
            inputType1 = InputType.TYPE_CLASS_NUMBER;
            break;
        case R.id.EDIT_TYPE_MDN:
            title = "修改手机号";
            label1 = "手机";
            hint1 = "输入常用手机号";
            if (info.mdn != null) {
                text1 = info.mdn;
            }
            inputType1 = InputType.TYPE_CLASS_PHONE;
            break;
        // Only PERFECT and PWD set label2 and hint2, because only they build a second row.
        case R.id.EDIT_TYPE_PERFECT:
            title = "完善信息";
            label1 = "昵称";
            label2 = "密码";
            hint1 = "中文或英文名称";
            hint2 = "6~12位任意字符";
            inputType1 = InputType.TYPE_CLASS_TEXT;
            break;
        case R.id.EDIT_TYPE_PWD:
            title = "修改密码";
            label1 = "原密码";
            label2 = "新密码";
            hint1 = "输入原有密码";
            hint2 = "6~12位新密码";
            inputType1 = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            break;
        case R.id.EDIT_TYPE_USERNAME:
            title = "修改我的昵称";
            label1 = "昵称";
            hint1 = "可使用中文或英文";
            if (info.hasUserDefinedUserName()) {
                text1 = info.userName;
            }
            inputType1 = InputType.TYPE_CLASS_TEXT;
            break;
        default:
            break;
        }
        // Detaches the old listener if a layout already exists before a new one replaces it.
        if (editLayout != null) {
            editLayout.setOnClickListener(null);
        }
        editLayout = new XbLayout(this);
        editLayout.setId(R.id.VIEW_ID_EDITLAYOUT);
        editLayout.setClickable(true);
        editLayout.setOnClickListener(this);
        editLayout.setBackgroundColor(0xffebebeb);
        editLayout.setScrollContainer(true);
        editLayout.setVerticalScrollBarEnabled(true);

        // 标题栏
        TitleBarView tb = new TitleBarView(this, this);
        tb.setTitle(title);
        tb.setBackgroundColor(0xfffecd06);
        // Every child is positioned with an explicit layout() call in pixels, not with layout
        // params.
        tb.layout(0, 0, screenWidth, TitleBarView.height);
        editLayout.addView(tb);

        float uiScaleX = Manager.getUiScaleX(this);
        // Sizes scale from design units by uiScaleX; at a scale of 1.5, rows are 150 px tall and
        // the paddings are 30 px.
        int heightEach = Math.round(100 * uiScaleX);
        int paddingH = Math.round(20 * uiScaleX);
        int paddingV = Math.round(20 * uiScaleX);
        int y = TitleBarView.height + paddingV;
        int x2 = (int) (screenWidth - paddingH);
        int innerPadding = Math.round(20 * uiScaleX);
        XbLabelView label = new XbLabelView(this);
        label.text = label1;
        label.textSize = 46 * uiScaleX;
        label.textColor = 0xff666666;
        label.bgColor = 0xffffffff;
        label.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // In two-row layouts the last border width is 0, so the first row's border differs from a
        // single-row layout.
        label.setBorder(0xff888888, 1, 1, 1, (editType == R.id.EDIT_TYPE_PWD
                || editType == R.id.EDIT_TYPE_PERFECT ? 0 : 1));
        label.padding = innerPadding;
        label.layout(paddingH, y, x2, y + heightEach);
        editLayout.addView(label);
        // the edit field sits to the right of the label text
        int x = paddingH + (int) label.getTextWidth() + 1;
        // Insets the field's right edge by the label's inner padding so it stays inside the label
        // box.
        int editX2 = x2 - innerPadding;
        edit1 = new EditText(this);
        edit1.setWidth(editX2 - x);
        edit1.setHeight(heightEach);
        if (text1 != null) {
            edit1.setText(text1);
        }
        edit1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * uiScaleX);
        edit1.setTextColor(0xff5abbf6);
        edit1.setHint(hint1);
        edit1.setHintTextColor(0xffaaaaaa);
        edit1.setSingleLine();
        edit1.setInputType(inputType1);
        edit1.setGravity(Gravity.CENTER_VERTICAL);
        edit1.setBackgroundResource(0);
        edit1.layout(x, y, editX2, y + heightEach);
        editLayout.addView(edit1);

        y += heightEach;
        if (editType == R.id.EDIT_TYPE_PWD
                || editType == R.id.EDIT_TYPE_PERFECT) {
            // Cloning reuses the first label's size and colours; only the text and border change
            // for the second row.
            XbLabelView l2 = label.clone();
            l2.text = label2;
            l2.setBorder(0xff888888, 1, 4, 1, 1);
            l2.layout(paddingH, y, x2, y + heightEach);
            editLayout.addView(l2);
            edit2 = new EditText(this);
            edit2.setWidth(editX2 - x);
            edit2.setHeight(heightEach);

            edit2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * uiScaleX);
            edit2.setTextColor(0xff5abbf6);
            edit2.setHint(hint2);
            edit2.setHintTextColor(0xffaaaaaa);
            edit2.setSingleLine();
            // The second field always takes password input, since it holds a password for both
            // two-row types.
            edit2.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edit2.setGravity(Gravity.CENTER_VERTICAL);
            edit2.setBackgroundResource(0);
            edit2.layout(x, y, editX2, y + heightEach);
            editLayout.addView(edit2);
            y += heightEach;
        }
        // Leaves a gap of two vertical paddings between the last row and the submit button.
        y += paddingV * 2;
        // 保存
        XbLabelView submitBtn = label.clone();
        // onClick treats any click that does not come from the background layout as a submit, so
        // this button needs no id check there.
        submitBtn.setOnClickListener(this);
        submitBtn.setId(R.id.BTN_ID_EDIT_SUBMIT);
        submitBtn.roundCornerSize = 10;
        if (editType == R.id.EDIT_TYPE_PERFECT) {
            submitBtn.text = "提交信息";
        } else {
            submitBtn.text = "提交修改";
        }
        submitBtn.textColor = 0xffffffff;
        // Clears optionText carried over from the cloned label.
        submitBtn.optionText = null;
        submitBtn.bgColor = 0xff6cd047;
        submitBtn.textGravity = Gravity.CENTER;
        submitBtn.setBorder(0x00000000, 1, 1, 1, 1);
        submitBtn.padding = 0;
        submitBtn.setHilighted(0xff0066cc);
        submitBtn.layout(paddingH, y, x2, y + heightEach);
        editLayout.addView(submitBtn);
        setContentView(editLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page statistics with false on resume and true on pause, so each visible period
        // is bracketed by a matched pair.
        Third_UM.statistics(
                Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(
                Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }
    
    @Override
    public String getBasePageName() {
        StringBuilder sb = new StringBuilder();
        sb.append("我的").append("-").append("信息修改");
        return sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 返回键，等同于点击标题栏返回
            onTitleBarClicked(TitleBarView.ACTION_BACK);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard on every click, so tapping the background only dismisses the keyboard
        // before the early return.
        Manager.hideImm(this);

        int id = v.getId();
        if (id == R.id.VIEW_ID_EDITLAYOUT) {
            return;
        }
        // 提交修改
        String error = null;
        // key names the server field and value is its payload; both must be non-null before
        // anything is submitted.
        String key = null;
        String value = null;
        // pwdOldLen also holds name lengths in the name cases.
        int pwdOldLen;
        int pwdNewLen;
        // Only the first field is checked for emptiness here, for every type; the second field is
        // checked only in its own case.
        if (edit1.getText().length() == 0) {
            error = "输入的内容不能为空，请重试";
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (editType) {
        case R.id.EDIT_TYPE_CHILDNAME: {
        	Log.w("++++++++++", "11111111111111111111");
            pwdOldLen = edit1.getText().length();
            value = edit1.getText().toString();
            // Length is counted in Java chars, so a single-character name such as "宝" (length 1)
            // is rejected.
            if (pwdOldLen < 2 || pwdOldLen > 20) {
                error = "请输入正确的昵称：长度为2~20个汉字或字母";
                break;
            }
            if (value.contains("@")) {
                error = "昵称中不能包含@字符";
                break;
            }
            // Rejects any name that passes the mobile-number check.
            if (XbUtils.isMobileNO(value)) {
                error = "不能使用手机号作为昵称";
                break;
            }
            if (!XbUtils.isRightUName(value)) {
                error = "昵称只能包含数字、字母、汉字、_";
                break;
            }
            // key is set only after every check passes, so a non-null error always leaves key
            // null.
            key = "cname";
        }
            break;
        case R.id.EDIT_TYPE_EMAIL:
            value = edit1.getText().toString();
            if (!XbUtils.isEmail(value)) {
                error = "请输入正确的电子邮箱地址";
                break;
            }
            // Rejects an address equal to the one already stored in the shared account info.
            if (value.equals(Manager.accountInfo.email)) {
                error = "请输入新的电子邮箱地址";
                break;
            }
            key = "email";
            break;
        case R.id.EDIT_TYPE_INVITER:
            // The inviter gets no checks beyond non-empty.
            value = edit1.getText().toString();
            key = "inviter";
            break;
        case R.id.EDIT_TYPE_MDN:
            value = edit1.getText().toString();
            if (!XbUtils.isMobileNO(value)) {
                error = "请输入正确的手机号";
                break;
            }

            if (value.equals(Manager.accountInfo.mdn)) {
                error = "请输入新的手机号";
                break;
            }
            key = "mdn";
            break;
        case R.id.EDIT_TYPE_PERFECT: {
            pwdOldLen = edit1.getText().length();
            String name = edit1.getText().toString();
            if (pwdOldLen < 2 || pwdOldLen > 20) {
                error = "请输入正确的昵称：长度为2~20个汉字或字母";
                break;
            }
            if (name.contains("@")) {
                error = "昵称中不能包含@字符";
                break;
            }
            if (XbUtils.isMobileNO(name)) {
                error = "不能使用手机号作为昵称";
                break;
            }
            if (!XbUtils.isRightUName(name)) {
                error = "昵称只能包含数字、字母、汉字、_";
                break;
            }
            // 密码校验
            pwdNewLen = edit2.getText().length();
            // The new password must be 6 to 12 chars long, both ends inclusive.
            if (pwdNewLen < 6 || pwdNewLen > 12) {
                error = "请输入正确的密码（6~12位任意字符）";
                break;
            }
            key = "perfect";
            // Packs the password digest followed by the name into one string. The worker splits it
            // at index 32, so the digest must be exactly 32 characters long.
            value = StringUtil.MD5(edit2.getText().toString())
                    + edit1.getText().toString();
        }
            break;
        case R.id.EDIT_TYPE_PWD:
            // Both passwords must be 6 to 12 chars long, and either failure shows the same
            // message.
            pwdOldLen = edit1.getText().length();
            if (pwdOldLen < 6 || pwdOldLen > 12) {
                error = "请输入正确的原密码/新密码（6~12位任意字符）";
                break;
            }
            pwdNewLen = edit2.getText().length();
            if (pwdNewLen < 6 || pwdNewLen > 12) {
                error = "请输入正确的原密码/新密码（6~12位任意字符）";
                break;
            }
            key = "pwd";
            // Sends the old and new digests concatenated as one "pwd" value.
            value = StringUtil.MD5(edit1.getText().toString())
                    + StringUtil.MD5(edit2.getText().toString());
            break;
        case R.id.EDIT_TYPE_USERNAME:
            pwdOldLen = edit1.getText().length();
            value = edit1.getText().toString();
            if (pwdOldLen < 2 || pwdOldLen > 20) {
                error = "请输入正确的昵称：长度为2~20个汉字或字母";
                break;
            }
            if (value.contains("@")) {
                error = "昵称中不能包含@字符";
                break;
            }
            if (XbUtils.isMobileNO(value)) {
                error = "不能使用手机号作为昵称";
                break;
            }
            if (!XbUtils.isRightUName(value)) {
                error = "昵称只能包含数字、字母、汉字、_";
                break;
            }
            key = "uname";
            break;
        default:

            break;
        }
        // Only the first failing rule's message is shown, and nothing is submitted.
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        // child name is only kept locally when not logged in
        if (editType == R.id.EDIT_TYPE_CHILDNAME
                && !Manager.accountInfo.isLogin()) {
            // Makes no server call; onEditSuccess stores the name in the local account info and
            // saves it.
            onEditSuccess();
            return;
        }

        // Reached with null key or value only for an unknown edit type, which then does nothing.
        if (key == null || value == null) {
            return;
        }
        // 执行修改
        if ("perfect".equals(key)) {
            // 完善信息
            final ProgressDialog progressDialog = new ProgressDialog(this);
            // A non-cancelable dialog blocks the screen until the worker dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在提交信息...");
            progressDialog.show();
            final String s = value;
            ManagerInterface.threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // Runs on a pool thread and passes the name (from index 32 on) first and the
                    // digest (chars 0 to 31) second.
                    ResponseMessage rm = XingBookService.getInstance()
                            .perfectAccountInfo(
                                    s.substring(32, s.length()),
                                    s.substring(0, 32));
                    // The dialog is dismissed before the result is posted, whether the call
                    // succeeded or not. A null response reaches the handler as a network failure.
                    progressDialog.dismiss();
                    uiHandler.obtainMessage(WHAT_EDIT_RESULT, rm)
                            .sendToTarget();
                }
            });
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在提交修改...");
            progressDialog.show();
            final String s = key;
            final String s1 = value;
            ManagerInterface.threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    ResponseMessage rm = XingBookService.getInstance()
                            .updateAccountInfo(s, s1);
                    progressDialog.dismiss();
                    uiHandler.obtainMessage(WHAT_EDIT_RESULT, rm)
                            .sendToTarget();
                }
            });
        }
    }

    /**
     * Applies the confirmed value to the shared account info, persists it, and closes with the
     * edit type as the result code. It runs from UIHandler after a server OK, or directly for a
     * child name when logged out.
     */
    private void onEditSuccess() {
        String msg = null;
        switch (editType) {
        case R.id.EDIT_TYPE_CHILDNAME:
            AccountInfo info = Manager.accountInfo;
            info.childName = edit1.getText().toString();
            msg = "宝宝昵称修改成功";
            break;
        case R.id.EDIT_TYPE_EMAIL:
            Manager.accountInfo.email = edit1.getText().toString();
            Manager.accountInfo.emailState = 1;
            msg = "邮箱地址修改成功";
            break;
        case R.id.EDIT_TYPE_INVITER:
            // The field is numeric, so the text is parsed straight into the inviter id.
            long inviter = Long.valueOf(edit1.getText().toString());
            Manager.accountInfo.inviterId = inviter;
            msg = "邀请人填写完成";
            break;
        case R.id.EDIT_TYPE_MDN:
            Manager.accountInfo.mdn = edit1.getText().toString();
            Manager.accountInfo.mdnState = 1;
            msg = "手机号修改成功";
            break;
        case R.id.EDIT_TYPE_PERFECT:
            // Only the name is kept locally; the password goes only to the server.
            Manager.accountInfo.userName = edit1.getText().toString();
            msg = "信息已完善，可使用账号密码登录";
            break;
        case R.id.EDIT_TYPE_PWD:
            // Nothing local changes for a password, but the account info is still saved below.
            msg = "密码修改成功";
            break;
        case R.id.EDIT_TYPE_USERNAME:
            Manager.accountInfo.userName = edit1.getText().toString();
            msg = "我的昵称修改成功";
            break;
        default:
            // Unknown types return without saving, toasting or finishing.
            return;
        }
        // 本地缓存
        Manager.getInstance(getApplicationContext()).saveLocalAccountInfo(false);
        // 返回
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Using the edit type id as the result code lets the caller tell which field changed,
        // unlike RESULT_CANCELED on back.
        setResult(editType);
        finish();
    }

    @Override
    public void onTitleBarClicked(int id) {
        Manager.hideImm(this);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Declared static so the handler holds no implicit reference to the activity, only the weak
     * one.
     */
    static class UIHandler extends Handler {
        private final WeakReference<AccountEditAct> ref;

        UIHandler(AccountEditAct act) {
            ref = new WeakReference<AccountEditAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountEditAct act = ref.get();
            // If the activity is already gone when the result arrives, the result is dropped.
            if (act == null) {
                return;
            }
            ResponseMessage rm = (ResponseMessage) msg.obj;
            // A null response or a non-success HTTP status shows the network message; otherwise
            // the server result code decides between success and the server's own message.
            if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) {
                Toast.makeText(act, "由于网络原因修改失败，请稍后再试！", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (rm.getResult() == ResponseMessage.RESULT_OK) {
                    act.onEditSuccess();
                } else {
                    Toast.makeText(act, rm.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }
}
