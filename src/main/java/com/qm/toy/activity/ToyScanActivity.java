/*
 * Keeps NFC tag dispatch on this screen while it is in the foreground and turns each scanned tag's
 * ID into an uppercase hex string such as "0x04A1". That string goes to the scanning fragment,
 * whose callback puts either a success fragment or a fail fragment into the same layout slot. From
 * the success fragment the user can bind the toy to the logged-in account through a server
 * request. The request's callbacks post messages to a handler, which shows a toast and closes the
 * activity. Dispatch is enabled in onResume and disabled in onPause, and the activity closes
 * itself when the adapter is missing or switched off.
 */
package com.qm.toy.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.brabeNor.domain.Domain_NFCLabel;
import com.brabeNor.request.Request_BingdingNFCLabel;
import com.brabeNor.response.Response_BingdingNFCLabel;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.activity.BaseActivity;
import com.qm.toy.fragment.ScanFailFragment;
import com.qm.toy.fragment.ScanSuccessFragment;
import com.qm.toy.fragment.ScaningFragment;
import com.fennovo.qmpark.R;
import com.alrevel.client.ALREVEL_Client;
import com.alrevel.client.response.BaseResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

public class ToyScanActivity extends BaseActivity
        implements
        View.OnClickListener
{

    //主页面UI
    private ScaningFragment scaningFragment;
    /**
     * Created lazily and reused by showFailFragment, whereas the success fragment is built anew on
     * every call to showSuccessFragment.
     */
    private ScanFailFragment scanFailFragment;
    private ScanSuccessFragment scanSuccessFragment;

    //NFC
    private NfcAdapter nfcAdapter = null;
    /**
     * Set up only in init_NFC, so it is null whenever isNFC_support is false.
     */
    private PendingIntent pi = null;
    private IntentFilter tagDetected = null;

    //全局变量
    private boolean isNFC_support = false;
    private Context context;
    private Tag tagFromIntent;
    /**
     * Assigned in showSuccessFragment and read in ManageByToy to get this activity back.
     */
    private WeakReference<ToyScanActivity> ref;
    /**
     * Created along with the activity and holds it only weakly, so messages still queued after the
     * activity is gone do not keep it alive.
     */
    private final UIHandler uiHandler = new UIHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //【0】初始化
        context=getApplicationContext();
        // The layout must be set before setupViews, because the fragment transaction replaces into
        // toy_scan_main_layout from this layout.
        setContentView(R.layout.activity_toy_scan);
        //【1】绑定UI数据
        setupViews();
        //【2】初始化NFC数据
        initNFCData();
    }

    @Override
    public String getBasePageName()
    {
        return "玩具扫描";
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Without this guard startNFC_Listener would dereference a null adapter or a null pending
        // intent.
        if (!isNFC_support) {finish(); return;}
        startNFC_Listener();
        //处理NFC信息
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()))
        {
            processIntent(getIntent());
            // Clearing the action means a later onResume with the same intent does not identify
            // the same tag a second time.
            setIntent(new Intent(getIntent()).setAction(null));
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (isNFC_support) { stopNFC_Listener(); }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Because the pending intent uses FLAG_ACTIVITY_SINGLE_TOP, tags scanned while this
        // activity is on top arrive here instead of starting a new instance.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()))
        {
            processIntent(intent);
        }
    }


    //绑定UI数据
    private void setupViews()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        scaningFragment =new ScaningFragment();
        // Called by the scanning fragment after identifyToy finishes. On success the returned
        // label goes to the success page; otherwise the error text goes to the fail page.
        scaningFragment.scaningCallback = new ScaningFragment.ScaningCallback()
        {
            @Override
            public void getIdentifyResult(Boolean isSuccess,Domain_NFCLabel nfcLabel,String errInfo)
            {
                if(isSuccess)
                {
                    showSuccessFragment(nfcLabel);
                }else
                {
                    showFailFragment(errInfo);
                }
            }
        };
        transaction.replace(R.id.toy_scan_main_layout, scaningFragment);
        transaction.commit();
    }

    //按钮点击回调
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.toy_scan_test_btn:
            finish();
            break;
        }
    }



    //初始化NFC数据
    private void initNFCData()
    {
        // Starts as true and is cleared by either failed check below, so init_NFC runs only when
        // an adapter exists and is enabled.
        isNFC_support = true;
        //设备是否支持NFC、是否打开
        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        String metaInfo;
        if (nfcAdapter == null)
        {
            metaInfo = "设备不支持NFC！";
            Toast.makeText(this, metaInfo, Toast.LENGTH_SHORT).show();
            isNFC_support = false;
        }
        else if (!nfcAdapter.isEnabled())
        {
            metaInfo = "请在系统设置中先启用NFC功能！";
            Toast.makeText(this, metaInfo, Toast.LENGTH_SHORT).show();
            isNFC_support = false;
        }
        if (isNFC_support) {init_NFC();}
        else {finish();}
    }
    private void init_NFC()
    {
        //设置处理优于所有其他NFC的处理
        pi = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        //设置intent-filter
        tagDetected = new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED
        );
        // This single filter is the one passed to enableForegroundDispatch, together with a null
        // tech list.
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
    }
    //启动NFC TAG监听
    private void startNFC_Listener()
    {
        nfcAdapter.enableForegroundDispatch(
                this,
                pi,
                new IntentFilter[] {tagDetected},
                null
        );
    }
    //停止NFC TAG监听
    private void stopNFC_Listener()
    {
        // Must be paired with the enable call in onResume; foreground dispatch may only be active
        // while the activity is resumed.
        nfcAdapter.disableForegroundDispatch(this);
    }



    //处理NFC tag数据
    public void processIntent(Intent intent)
    {
        String metaInfo;
        // Shows the fail page instead of reading the tag when NFC was found unavailable during
        // onCreate.
        if (!isNFC_support )
        {
            metaInfo = "设备不支持NFC";
            showFailFragment(metaInfo);
        }else
        {
            // The tag comes from the EXTRA_TAG extra that the foreground dispatch intent carries.
            tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            //获取兼容的TAG TYPE
            MifareClassic mfc = MifareClassic.get(tagFromIntent);
            //获取Tag信息
            metaInfo = "";
            metaInfo += "卡片ID：" + bytesToHexString(tagFromIntent.getId()) + '\n';
            // Tech entries are checked in the order the tag reports them. The first NfcA entry
            // triggers identification and returns at once, so identifyToy runs only once per call.
            String[] techList = tagFromIntent.getTechList();
            String CardType = "";
            //获取TAG中包含的技术
            for (String aTechList : techList)
            {
                if (aTechList.equals(IsoDep.class.getName()))
                {

                    // An IsoDep entry gives no card-type text and does not stop the loop.
                    IsoDep mfc2 = IsoDep.get(tagFromIntent);
                    mfc2.toString();
                } else if (aTechList.equals(NfcA.class.getName()))
                {

                    NfcA.get(tagFromIntent);
                    try
                    {
                        // CardType is filled only while it is still empty, so text from an earlier
                        // Ultralight entry is kept.
                        if ("".equals(CardType))
                        {
                            CardType += "MifareClassic卡片类型 " + '\n' + " 不支持NDEF消息 " + '\n';
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    metaInfo += CardType;
                    //识别玩具
                    scaningFragment.identifyToy(bytesToHexString(tagFromIntent.getId()));
                    return;
                } else if (aTechList.equals(MifareUltralight.class.getName()))
                {
                    MifareUltralight mifareUlTag = MifareUltralight.get(tagFromIntent);
                    String lightType = "";

                    // Any type other than the two Ultralight constants leaves lightType empty, so
                    // the text starts with just "卡片类型".
                    switch (mifareUlTag.getType())
                    {
                    case MifareUltralight.TYPE_ULTRALIGHT:
                        lightType = "Ultralight";
                        break;
                    case MifareUltralight.TYPE_ULTRALIGHT_C:
                        lightType = "Ultralight C";
                        break;
                    default:
                        break;
                    }
                    CardType = lightType + "卡片类型" + '\n';
                    Ndef ndef = Ndef.get(tagFromIntent);
                    CardType += "最大数据尺寸:" + ndef.getMaxSize() + '\n';
                }
            }
            metaInfo += CardType;
            //识别玩具
            scaningFragment.identifyToy(bytesToHexString(tagFromIntent.getId()));
        }

    }



    //显示失败页面
    private void showFailFragment(String errInfo)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fail fragment instance is reused across scans. When errInfo is null the arguments
        // are not replaced, so the fragment keeps whatever arguments an earlier call gave it.
        if(scanFailFragment==null){ scanFailFragment=new ScanFailFragment(); }
        transaction.replace(R.id.toy_scan_main_layout, scanFailFragment);
        if(errInfo!=null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("errInfo", errInfo);
            scanFailFragment.setArguments(bundle);
        }
        transaction.commit();
    }
    //显示成功页面
    private void showSuccessFragment(Domain_NFCLabel nfcLabel)
    {
        // Refreshed on every call so that ManageByToy can reach the activity without holding it
        // strongly.
        ref = new WeakReference<>(this);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fresh instance each time, so arguments and callback always belong to the label just
        // scanned; a null label leaves the fragment without arguments.
        scanSuccessFragment=new ScanSuccessFragment();
        transaction.replace(R.id.toy_scan_main_layout, scanSuccessFragment);
        if(nfcLabel!=null)
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable("Domain_NFCLabel", nfcLabel);
            scanSuccessFragment.setArguments(bundle);
        }
        scanSuccessFragment.callback=new ScanSuccessFragment.ScanSuccessCallback()
        {
            @Override
            public void RegisterByToy(String NFCID)
            {
                // Registration only shows this toast here; no request is sent.
                Toast.makeText(ToyScanActivity.this, "注册成功,今后可使用该玩具进行登录", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void BindByToy(String NFCID)
            {
                // Binding needs a logged-in account, because the request carries the account's
                // suber ID as a string.
                if (!Manager.accountInfo.isLogin()) { Toast.makeText(ToyScanActivity.this, "请先登录", Toast.LENGTH_SHORT).show(); }
                else
                {
                    ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
                    Request_BingdingNFCLabel request = new Request_BingdingNFCLabel();
                    request.setnFCID(NFCID);
                    request.setSuberId(String.valueOf(Manager.accountInfo.getSuberId()));
                    ALREVEL_Client.sendRequest(
                            request.getBaseRequest(),
                            null,
                            2,
                            new ALREVEL_Client.OkHttpCallBack()
                            {
                                // Created when this callback object is constructed, which happens
                                // before sendRequest is called, so the dialog is already showing
                                // while the request runs. onFinish dismisses it.
                                final ProgressDialog progressDialog = showProgress("正在添加玩具...", false);

                                @Override
                                public void onStart()
                                {
                                    // Every outcome is posted to uiHandler, so the toasts and
                                    // finish calls happen on the handler's thread, whatever thread
                                    // the client calls back on.
                                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_BINDING_START, 0, 0).sendToTarget();
                                }

                                @Override
                                public void onFinish()
                                {
                                    progressDialog.dismiss();
                                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_BINDING_FINISH, 0, 0).sendToTarget();
                                }

                                @Override
                                public void onFailure(Call call, IOException e)
                                {
                                    // A transport failure reports the app's network-error string;
                                    // the handler then shows it and closes the screen.
                                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_BINDING_FAILED, 0, 0, getResources().getString(R.string.netWork_Error)).sendToTarget();
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException
                                {

                                }

                                @Override
                                public void onSuccess(Call call, BaseResponse baseResponse)
                                {
                                    Response_BingdingNFCLabel response=new Response_BingdingNFCLabel();
                                    response.setBaseResponse(baseResponse);
                                    Domain_NFCLabel nfcLabel = response.getDomain_nfcLabel();
                                    // The server's reply counts as a successful binding only if
                                    // the label is bound to the current account. For example,
                                    // target 42 with suber ID 42 succeeds, while target 7 posts a
                                    // failure with "绑定失败".
                                    if(nfcLabel.getBindedTargetID()==Manager.accountInfo.getSuberId())
                                    { uiHandler.obtainMessage(UIHandler.MSG_WHAT_BINDING_SUCCEED, 0, 0).sendToTarget(); }
                                    else { uiHandler.obtainMessage(UIHandler.MSG_WHAT_BINDING_FAILED, 0, 0, "绑定失败").sendToTarget(); }
                                }

                                @Override
                                public void onError(Call call, BaseResponse baseResponse)
                                {
                                    // Server-side errors pass the response's own message on to the
                                    // failure toast.
                                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_BINDING_FAILED, 0, 0, baseResponse.getMessage()).sendToTarget();
                                }
                            }
                    );
                }
            }

            @Override
            public void ManageByToy()
            {
                ToyScanActivity toyScanActivity = ref.get();
                // The application context is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is
                // required for the startActivity call.
                Intent intent = new Intent(toyScanActivity.getApplicationContext(), MyToysActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        transaction.commit();
    }
    //显示Dialog
    private ProgressDialog showProgress(String msg, Boolean cancelable)
    {
        // Built with the activity rather than the application context because a dialog needs an
        // activity window; it is shown before being returned.
        final ProgressDialog progressDialog = new ProgressDialog(ToyScanActivity.this);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
        return progressDialog;
    }

    private static class UIHandler extends Handler
    {
        protected static final int MSG_WHAT_BINDING_START=1;
        protected static final int MSG_WHAT_BINDING_FAILED=2;
        protected static final int MSG_WHAT_BINDING_SUCCEED=3;
        protected static final int MSG_WHAT_BINDING_FINISH=4;
        /**
         * Weak so that pending messages do not keep a finished activity in memory.
         */
        private final WeakReference<ToyScanActivity> ref;

        public UIHandler(ToyScanActivity act)
        {
            ref=new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ToyScanActivity act = ref.get();
            // When the activity has been collected, the message goes to the default Handler
            // behaviour and no toast is shown.
            if (act == null){super.handleMessage(msg);}
            else
            {
                // START and FINISH fall through to default and do nothing. Only the FAILED and
                // SUCCEED outcomes show a toast and close the activity.
                switch (msg.what)
                {
                case MSG_WHAT_BINDING_FAILED:
                    // Uses msg.obj as the toast text, falling back to the generic retry message
                    // when obj is null.
                    Toast.makeText(act, (msg.obj==null|| String.valueOf(msg.obj)==null)  ?"绑定失败,请稍后再试":String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    act.finish();
                    break;
                case MSG_WHAT_BINDING_SUCCEED:
                    Toast.makeText(act, "绑定成功,可在我的玩具页面进行管理", Toast.LENGTH_SHORT).show();
                    act.finish();
                    break;
                default:
                    break;
                }

            }
        }
    }


    /*工具方法*/
    private String bytesToHexString(byte[] src) {
        // Always asks for the "0x" prefix, which gives the ID format that identifyToy receives.
        return bytesToHexString(src, true);
    }
    private String bytesToHexString(byte[] src, boolean isPrefix) {
        StringBuilder stringBuilder = new StringBuilder();
        if (isPrefix) {
            stringBuilder.append("0x");
        }
        // A null or empty array returns null even when a prefix was requested, so "0x" alone is
        // never returned.
        if (src == null || src.length <= 0) {
            return null;
        }

        char[] buffer = new char[2];
        for (byte aSrc : src) {
            // The unsigned shift and the mask take the high nibble, and forDigit gives a lowercase
            // digit that is then uppercased. For byte 0xA1 (-95) the high nibble is 10, giving
            // 'A', and the low nibble is 1, giving '1'.
            buffer[0] = Character.toUpperCase(Character.forDigit((aSrc >>> 4) & 0x0F, 16));
            buffer[1] = Character.toUpperCase(Character.forDigit(aSrc & 0x0F, 16));
            // Each two-character pair is also written to standard output as it is built.
            System.out.println(buffer);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }
}
