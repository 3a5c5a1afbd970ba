/*
 * Builds the account management screen in code as a column of label rows placed by hand, filled
 * from the shared `Manager.accountInfo`. Tapping an editable row starts `AccountEditAct` with the
 * row's view id as the edit type. The edited row's id comes back as the result code, and
 * `onActivityResult` refreshes that row from `Manager.accountInfo`. Logout calls the service on
 * `ManagerInterface.threadPool`, resets local account fields, and hands the response to
 * `UIHandler`. The handler runs on the main thread and either finishes the screen or shows a
 * toast. Both paths set `Manager.needRefreshAccountInfo` when the account changed.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.qm.bean.AccountInfo;
import com.qm.common.FileHelper;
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

public class AccountManagerAct extends BaseActivity implements View.OnClickListener
{
	/**
	 * One request code serves every edit launch; which row was edited is carried back in the
	 * result code instead.
	 */
	private static final int REQUEST_CODE_EDIT = 1;
	/**
	 * Message codes for `UIHandler`; the logout worker thread posts `WHAT_LOGOUT_COMPLETE` with
	 * `arg1` and `obj` filled as described at the send sites.
	 */
	private static final int WHAT_LOGOUT_PROCESS_CONTENT = 2;
	private static final int WHAT_LOGOUT_COMPLETE = 3;
	
	/**
	 * Built while the activity is constructed on the main thread, so messages posted from the pool
	 * thread are handled there. The weak reference lets a late logout reply arrive after the
	 * activity is gone without keeping it alive.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	
	
	/**
	 * Rows kept as fields because `onActivityResult` rewrites their text after an edit.
	 */
	private XbLabelView nameBtn;
	private XbLabelView emailBtn;
	private XbLabelView mdnBtn;
	private XbLabelView pwdBtn;
	private XbLabelView inviterBtn;
	
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Called for its side effect of setting up `Manager` before the static `accountInfo` is
        // read on the next line.
        Manager.getInstance(this.getApplicationContext());
        AccountInfo accountInfo = Manager.accountInfo;
    	int screenWidth = Manager.getScreenWidth(this);
    	
        XbLayout mLayout = new XbLayout(this);
        mLayout.setBackgroundColor(0xfff5f5f5);
        mLayout.setScrollContainer(true);
        mLayout.setVerticalScrollBarEnabled(true);

        TitleBarView titleBar = new TitleBarView(this, null);
        titleBar.title = "账号管理";
        titleBar.bgColor = 0xfffecd06;
        titleBar.layout(0, 0, screenWidth, TitleBarView.height);
        mLayout.addView(titleBar);

    	float scaleX = Manager.getUiScaleX(this);
    	// All sizes scale with `scaleX`; with `scaleX` 1.5 a row is 150 px high and each margin is
    	// 30 px.
    	int OPTION_ITEM_HEIGHT = Math.round(100f * scaleX);
    	int operationLeft = Math.round(20f * scaleX);
    	int operationTop = Math.round(20f * scaleX);
    	// Used as the right edge in `layout(l, t, r, b)`, so rows leave the same margin on both
    	// sides. With a 720 px screen and margin 20, rows span 20 to 700.
    	int operationWidth = screenWidth - operationLeft;
    	// Running y cursor: it starts one margin below the title bar and grows by one row height
    	// after each row is placed.
    	int operationHeight = TitleBarView.height + operationTop;
    	int padding = Math.round(20f * scaleX);
        
        Resources resources = getResources();
        
        nameBtn = new XbLabelView(this);
        nameBtn.setOnClickListener(this);
        nameBtn.setId(R.id.EDIT_TYPE_USERNAME);
        nameBtn.textSize = 46f * scaleX;
        nameBtn.textColor = 0xff666666;
        nameBtn.optionText = accountInfo.getUserName();
        nameBtn.optionTextColor = 0xff5abbf6;
        nameBtn.optionTextSize = 36f * scaleX;
        nameBtn.bgColor = 0xffffffff;
        nameBtn.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        nameBtn.setBorder(Color.GRAY, 1, 1, 1, 0);
        nameBtn.padding = padding;
        nameBtn.setHilighted(0xffd5d5d5);
        
        if (accountInfo.hasUserDefinedUserName())
        {
        	nameBtn.text = "昵称";
        }
        else
		{
        	nameBtn.text = "账号";
		}
        // On a standard View, `setOnClickListener` turns clicking back on, so this must come after
        // it to keep the name row display-only.
        nameBtn.setClickable(false);
        nameBtn.layout(operationLeft, operationHeight, operationWidth, operationHeight + OPTION_ITEM_HEIGHT);
        mLayout.addView(nameBtn);
        operationHeight += OPTION_ITEM_HEIGHT;
        
        // Cloned from the name row to reuse its styling. The click listener and icon state are
        // reset below, since the clone shows the ID and is not editable.
        XbLabelView friendIdBtn = nameBtn.clone();
        friendIdBtn.text = "奇米ID";
        friendIdBtn.optionText = String.valueOf(accountInfo.getSuberId());
        friendIdBtn.setBorder(Color.GRAY, 1, 4, 1, 0);
        friendIdBtn.setClickable(false);
        nameBtn.setHilightedAction(true, friendIdBtn);
        friendIdBtn.optionIcon = null;
        friendIdBtn.layout(operationLeft, operationHeight, operationWidth, operationHeight + OPTION_ITEM_HEIGHT);
        mLayout.addView(friendIdBtn);
        operationHeight += OPTION_ITEM_HEIGHT;
        
        // The email row starts from the non-clickable ID row, so `setOnClickListener` here is what
        // makes it tappable again. A null address shows the "not set" text.
        emailBtn = friendIdBtn.clone();
        emailBtn.setOnClickListener(this);
        emailBtn.setId(R.id.EDIT_TYPE_EMAIL);
        emailBtn.text = "邮箱";
        emailBtn.optionText = accountInfo.email == null ? "未设置" : accountInfo.email;
        emailBtn.optionTextColor = 0xff5abbf6;
        // Reuses the name row's icon when it has one; otherwise the edit icon is decoded once from
        // resources.
        if (nameBtn.optionIcon == null)
        {
        	emailBtn.optionIcon = Manager.decodeBitmap(resources, R.drawable.user_edit);
        }
        else
        {
        	emailBtn.optionIcon = nameBtn.optionIcon;
        }
        emailBtn.setHilighted(0xffd5d5d5);
        emailBtn.layout(operationLeft, operationHeight, operationWidth, operationHeight + OPTION_ITEM_HEIGHT);
        mLayout.addView(emailBtn);
        operationHeight += OPTION_ITEM_HEIGHT;

        // The phone row copies the email row, including its icon and highlight colour; only the
        // id, label, value and bottom border change.
        mdnBtn = emailBtn.clone();
        emailBtn.setHilightedAction(true, mdnBtn);
        mdnBtn.setOnClickListener(this);
        mdnBtn.setId(R.id.EDIT_TYPE_MDN);
        mdnBtn.text = "手机";
        mdnBtn.optionText = accountInfo.mdn == null ? "未设置" : accountInfo.mdn;
        mdnBtn.setBorder(Color.GRAY, 1, 4, 1, 1);
        mdnBtn.setHilightedAction(true, null);
        mdnBtn.layout(operationLeft, operationHeight, operationWidth, operationHeight + OPTION_ITEM_HEIGHT);
        mLayout.addView(mdnBtn);
        operationHeight += OPTION_ITEM_HEIGHT;
        
        // Extra margin separates the password group from the contact rows.
        operationHeight += operationTop;
        pwdBtn = nameBtn.clone();
        pwdBtn.setOnClickListener(this);
        // The id chosen here is what `onClick` passes as the edit type. Accounts without a
        // user-defined name get the "complete info" edit, and all others get password change.
        if (accountInfo.hasUserDefinedUserName())
        {
        	pwdBtn.setId(R.id.EDIT_TYPE_PWD);
        	pwdBtn.text = "修改密码";
        }
        else
		{
        	pwdBtn.text = "完善信息";
        	pwdBtn.setId(R.id.EDIT_TYPE_PERFECT);
		}
        pwdBtn.optionText = null;
        pwdBtn.optionIcon = null;
        pwdBtn.setHilighted(0xffd5d5d5);
        pwdBtn.setArrow(0xff9a9a9a, Math.round(26f * scaleX), Math.round(48f * scaleX), 1);
        pwdBtn.setBorder(Color.GRAY, 1, 1, 1, 1);
        pwdBtn.layout(operationLeft, operationHeight, operationWidth, operationHeight + OPTION_ITEM_HEIGHT);
        mLayout.addView(pwdBtn);
        operationHeight += OPTION_ITEM_HEIGHT;
        
        operationHeight += operationTop;
        // If an inviter is already recorded (id above zero and a non-empty name), the row only
        // displays it and gets no listener. Otherwise it becomes a clickable "fill in" row with an
        // arrow.
        inviterBtn = pwdBtn.clone();
        inviterBtn.setId(R.id.EDIT_TYPE_INVITER);
        if (accountInfo.inviterId > 0 && accountInfo.inviterName != null && !"".equals(accountInfo.inviterName))
        {
        	inviterBtn.text = "邀请人";
        	inviterBtn.optionText = AccountInfo.getOtherName(accountInfo.inviterName) + "(" + accountInfo.inviterId + ")";
        }
        else
		{
        	inviterBtn.setOnClickListener(this);
        	inviterBtn.text = "我的邀请人";
        	inviterBtn.optionText = "填写";
        	inviterBtn.setArrow(0xff9a9a9a, Math.round(26f * scaleX), Math.round(48f * scaleX), 1);
		}
        inviterBtn.setBorder(Color.GRAY, 1, 1, 1, 1);
        inviterBtn.layout(operationLeft, operationHeight, operationWidth, operationHeight + OPTION_ITEM_HEIGHT);
        mLayout.addView(inviterBtn);
        operationHeight += OPTION_ITEM_HEIGHT;
        
        // Twice the usual margin sets the logout button apart from the list.
        operationHeight += operationTop * 2;
        // Cloned from the password row to get its size and listener setup, then restyled as a
        // centered coloured button with rounded corners and no padding.
        XbLabelView logoutBtn = pwdBtn.clone();
        logoutBtn.setOnClickListener(this);
        logoutBtn.setId(R.id.BTN_ID_LOGOUT);
        logoutBtn.roundCornerSize = 10f;
        logoutBtn.text = "退出登录";
        logoutBtn.textColor = 0xffffffff;
        logoutBtn.optionText = null;
        logoutBtn.bgColor = 0xffff992a;
        logoutBtn.textGravity = Gravity.CENTER;
        logoutBtn.setBorder(Color.TRANSPARENT, 1, 1, 1, 1);
        logoutBtn.padding = 0;
        logoutBtn.setHilighted(0xff0066cc);
        logoutBtn.layout(operationLeft, operationHeight, operationWidth, operationHeight + OPTION_ITEM_HEIGHT);
        mLayout.addView(logoutBtn);
        
        setContentView(mLayout);
    }
    
    static class UIHandler extends Handler
    {
    	private final WeakReference<AccountManagerAct> ref;
    	UIHandler(AccountManagerAct outer)
    	{
    		ref = new WeakReference<AccountManagerAct>(outer);
    	}
    	
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// May be null if the activity was collected; each UI action below checks this, but the
    		// shared refresh flag is still set.
    		final AccountManagerAct outer = ref.get();
    		
    		switch (msg.what)
    		{
	    		case WHAT_LOGOUT_PROCESS_CONTENT:
	    		{
	    			if (msg.obj != null)
	    			{
	    				((ProgressDialog)msg.obj).setMessage("正在清除该账号下已下载的内容...");
	    			}
	    			break;
	    		}
	    		case WHAT_LOGOUT_COMPLETE:
	    		{
	    			// arg1 == 0: the server answered, obj holds its response
	    			if (msg.arg1 == 0)
	    			{
	    				// Reached only when the worker thread saw `NET_SUCCESS`, so `obj` is a
	    				// non-null `ResponseMessage`. A non-OK result shows the server's message
	    				// rather than the network error text.
	    				if (((ResponseMessage)msg.obj).getResult() == ResponseMessage.RESULT_OK)
	    				{
	    					Manager.needRefreshAccountInfo = true;
	    					if (outer != null)
	    					{
	    						outer.finish();
	    					}
	    				}
	    				else if (outer != null)
						{
	    					Toast.makeText(outer, "退出失败：" + ((ResponseMessage)msg.obj).getMessage(), Toast.LENGTH_SHORT).show();
						}
	    			}
	    			else if (outer != null)
					{
	    				Toast.makeText(outer, "由于网络原因未能成功注销账号，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
	    			break;
	    		}
    		}
    	}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	// Result code 0 means nothing was edited. Any other value is the view id of the edited
    	// row, matching the ids set in `onCreate`.
    	if (requestCode == REQUEST_CODE_EDIT && resultCode != 0)
		{
			AccountInfo info = Manager.accountInfo;
			switch (resultCode)
			{
				case R.id.EDIT_TYPE_USERNAME:
				{
					// The edit screen has already updated `Manager.accountInfo`, so each case only
					// copies the new value into its row and redraws it.
					nameBtn.optionText = info.getUserName();
					nameBtn.invalidate();
					Manager.needRefreshAccountInfo = true;
					break;
				}
				case R.id.EDIT_TYPE_PERFECT:
				{
					// After completing the account info, the extra row switches to the
					// password-change id, so its next tap opens the password edit instead of the
					// completion form.
					nameBtn.optionText = info.userName;
					nameBtn.invalidate();
					Manager.needRefreshAccountInfo = true;
					pwdBtn.setId(R.id.EDIT_TYPE_PWD);
					pwdBtn.text = "修改密码";
					break;
				}
				case R.id.EDIT_TYPE_EMAIL:
				{
					emailBtn.optionText = info.email;
					emailBtn.invalidate();
					break;
				}
				case R.id.EDIT_TYPE_MDN:
				{
					mdnBtn.optionText = info.mdn;
					mdnBtn.invalidate();
					break;
				}
				case R.id.EDIT_TYPE_INVITER:
				{
					// Once an inviter is filled in, the row becomes display-only, matching the
					// already-set branch in `onCreate`.
					inviterBtn.setOnClickListener(null);
					inviterBtn.setClickable(false);
					inviterBtn.removeArrow();
					inviterBtn.text = "邀请人";
					inviterBtn.optionText = AccountInfo.getOtherName(info.inviterName) + "(" + info.inviterId + ")";
					inviterBtn.invalidate();
					break;
				}
				default:
					// Unrecognised result codes return here, so `super` is called only for handled
					// edits.
					return;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    @Override
	protected void onResume()
	{
		super.onResume();
		// Reports the page to `Third_UM` with the flag false on resume; `onPause` sends the same
		// call with true.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	public String getBasePageName() {
		return new StringBuilder("我的-账号管理").toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Back finishes the screen and consumes the key. Every other key returns false without
		// reaching the superclass.
		switch(event.getKeyCode())
		{
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				ret = true;
				break;
		}
		
		return ret;
	}

	@Override
	public void onClick(View v)
	{
		final int viewId = v.getId();
		if (viewId == R.id.BTN_ID_LOGOUT)
		{
			// The dialog cannot be cancelled, so the user waits until the worker thread dismisses
			// it on either outcome.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在退出登录...");
			progressDialog.show();
			ManagerInterface.threadPool.execute(new Runnable()
			{
				public void run()
				{
					ResponseMessage rm = XingBookService.getInstance().logout();
					// A null reply or a non-success status counts as a network failure and is
					// posted with `arg1` 1. A reply that reached the server is posted with `arg1`
					// 0, whatever its result.
					if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS)
					{
						if (rm.getResult() == ResponseMessage.RESULT_OK)
						{
							// On a confirmed logout, local inviter, friend and avatar data are
							// dropped and saved before the per-user cache files are deleted.
							Manager.accountInfo.inviterId = 0;
							Manager.accountInfo.inviterName = null;
							Manager.accountInfo.friendInfo = null;
							Manager.accountInfo.setParentHeadBitmap(null);
							Manager.accountInfo.setChildHeadBitmap(null);
							Manager.accountInfo.userIcon_detail_child = "00000000000000000000000000000000";
							Manager.accountInfo.userIcon_detail_parent = "00000000000000000000000000000000";
							Manager.getInstance(getApplicationContext()).saveLocalAccountInfo(true);
							
							FileHelper.clearUserCacheFile();
						}
						progressDialog.dismiss();
						uiHandler.obtainMessage(WHAT_LOGOUT_COMPLETE, 0, 0, rm).sendToTarget();
					}
					else
					{
						progressDialog.dismiss();
						uiHandler.obtainMessage(WHAT_LOGOUT_COMPLETE, 1, 0, rm).sendToTarget();
					}
				}
			});
		}
		else
		{
			// Every other clickable row opens the shared edit screen. Its view id travels as the
			// edit type and comes back as the result code.
			Intent intent = new Intent(this, AccountEditAct.class);
			intent.putExtra("com.qm.intent.edittype", viewId);
			this.startActivityForResult(intent, REQUEST_CODE_EDIT);
			this.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
		}
	}
}
