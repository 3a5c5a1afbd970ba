/*
 * Builds form-encoded POST calls from a BaseRequest, runs them asynchronously with OkHttp and
 * turns the JSON reply into callbacks. sendRequest joins the static base URL with the request's
 * method and, if the request asks for it, copies a SearchCondition in. It posts every queryParams
 * entry plus identity fields read from Manager and tags the call with an int. A private wrapper
 * callback first hands the caller the raw response, then unwraps the "res" object and routes to
 * onSuccess, onError or onFailure, each followed by onFinish. config must be called before any
 * request.
 */
package com.alrevel.client;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qm.common.Manager;
import com.qm.park.bean.SearchCondition;
import com.alrevel.client.request.BaseRequest;
import com.alrevel.client.response.BaseResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ALREVEL_Client {
    private static String baseURL;

    public static String getBaseURL() {
        return baseURL;
    }

    public static void setBaseURL(String baseURLStr) {
        baseURL = baseURLStr;
    }

    public static void config(String baseURLStr) {
        setBaseURL(baseURLStr);

    }

    /**
     * Builds a new OkHttpClient for each call and enqueues it, so this returns at once and the
     * callback runs later on an OkHttp worker thread, not on the caller's thread.
     */
    private static Call request(Request request, Callback callback) {
        Call call = null;
        OkHttpClient client = new OkHttpClient();
        call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * 设置client 端使用的Request
     */
    public static void sendRequest(BaseRequest baseRequest, SearchCondition searchCondition, final int tag, final OkHttpCallBack okHttpCallBack) {
        // No separator is inserted. getMethod reads queryParams, so with no method entry the URL
        // is baseURL alone, and an unset baseURL shows up as the text null at the start.
        String url = baseURL + baseRequest.getMethod();//设定URL
        FormBody.Builder formBodyBuilder = new FormBody.Builder();//设定RequestBody 参数
        if (baseRequest.isNeedSearchCondition())//默认是不需要的
            setGlobalSearchParams(baseRequest, searchCondition);
        // Replaces any suberId the caller stored with the current account's id on every send, so
        // this field is always in the form.
        baseRequest.setSuberId(String.valueOf(Manager.accountInfo.getSuberId()));
        // Every queryParams entry becomes a form field; a null value throws here because toString
        // is called on it.
        for (Object key : baseRequest.getQueryParams().keySet()) {
            Object value = baseRequest.getQueryParams().get(key);
            formBodyBuilder.add(key.toString(), value.toString());
        }
        // FormBody.Builder appends rather than replaces, so these fields come after the request's
        // own entries and a same-named entry such as key from setKey is sent alongside them.
        formBodyBuilder.add("uid", String.valueOf(Manager.getIdentify().getUid()));
        formBodyBuilder.add("pid", String.valueOf(Manager.getIdentify().getVersion().getPid()));
        formBodyBuilder.add("ver", String.valueOf(Manager.getIdentify().getVersion().getVer()));
        formBodyBuilder.add("mid", String.valueOf(Manager.getIdentify().getMid()));
        formBodyBuilder.add("did", String.valueOf(Manager.getIdentify().getDid()));
        formBodyBuilder.add("sid", String.valueOf(Manager.getIdentify().getSid()));
        formBodyBuilder.add("key", String.valueOf(Manager.getIdentify().getKey()));

        // The int tag is boxed onto the Request; onResponse reads it back through toString and
        // parseInt, e.g. 7 becomes "7" and then 7 again.
        Request okHttpRequest = new Request.Builder()
                .url(url)
                .post(formBodyBuilder.build())
                .tag(tag)
                .build();
        // Wrapper handed to OkHttp; every forward is null-checked, and onFailure, onSuccess and
        // onError each end by calling onFinish.
        request(okHttpRequest, new OkHttpCallBack() {
            @Override
            public void onStart() {
                if (okHttpCallBack != null)
                    okHttpCallBack.onStart();
            }

            @Override
            public void onFinish() {
                if (okHttpCallBack != null)
                    okHttpCallBack.onFinish();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (okHttpCallBack != null)
                    okHttpCallBack.onFailure(call, e);
                onFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 504) {
                }
                if (okHttpCallBack != null) {
                    // The caller sees the raw response first and may still get onSuccess, onError
                    // or onFailure afterwards for the same reply.
                    okHttpCallBack.onResponse(call, response);
                    if (response.isSuccessful()) {
                        JSONObject jsonObject;
                        try {
                            // Expects a body shaped like
                            // {"res":{"result":int,"message":...,"data":{...}}}; anything else
                            // ends in onFailure.
                            jsonObject = JSONObject.parseObject(response.body().string());
                            String resStr = "res";
                            JSONObject resObject = jsonObject != null ? jsonObject.getJSONObject(resStr) : null;
                            if (resObject != null) {
                                BaseResponse baseResponse = new BaseResponse();
                                baseResponse.setRequestTag(Integer.parseInt(call.request().tag().toString()));
                                baseResponse.setResJsonObj(resObject);
                                // getIntValue yields 0 when result is absent, so a res object
                                // without a result field is treated as success.
                                int resultCode = resObject.getIntValue("result");
                                baseResponse.setResult(resultCode);
                                if (resultCode == 0) {//请求成功,开始对Data 进行解析
                                    JSONObject dataObject = resObject.getJSONObject("data");
                                    baseResponse.setDataJsonObj(dataObject);
                                    //回调onSuccess();
                                    onSuccess(call, baseResponse);
                                } else {//resultCode域不为0，则回调onError,子类需重写该函数来处理各类异常情况
                                    // The server's message is kept when present; otherwise a fixed
                                    // fallback text is stored, so onError handlers always get a
                                    // non-null message.
                                    if (resObject.getString("message") != null) {
                                        baseResponse.setMessage(resObject.getString("message"));
                                    } else {
                                        baseResponse.setMessage("出错啦,请稍后再试");
                                    }
                                    onError(call, baseResponse);
                                }
                            } else {
                                // A 2xx reply whose JSON lacks res, or whose body parses to null,
                                // is reported as a failure with an empty IOException.
                                onFailure(call, new IOException());
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace(System.err);
                            onFailure(call, new IOException(e1));
                        }
                    } else {
                        onFailure(call, new IOException());
                    }
                }
                response.body().close();
            }

            @Override
            public void onSuccess(Call call, BaseResponse baseResponse) {
                if (okHttpCallBack != null)
                    okHttpCallBack.onSuccess(call, baseResponse);
                onFinish();
            }

            @Override
            public void onError(Call call, final BaseResponse baseResponse) {
                if (okHttpCallBack != null)
                    okHttpCallBack.onError(call, baseResponse);
                onFinish();
            }
        });
    }

    /**
     * Copies the search values onto the request: key only when non-null, then type, start, limit
     * and total into t, s, n and o as strings, e.g. start 20 and limit 10 post s=20 and n=10.
     */
    private static void setGlobalSearchParams(BaseRequest baseRequest, SearchCondition searchCondition) {
        if (searchCondition.getKey() != null)
            baseRequest.setKey(String.valueOf(searchCondition.getKey()));
        baseRequest.setT(String.valueOf(searchCondition.getType()));
        baseRequest.setS(String.valueOf(searchCondition.getStart()));
        baseRequest.setN(String.valueOf(searchCondition.getLimit()));
        baseRequest.setO(String.valueOf(searchCondition.getTotal()));
    }

    /**
     * Caller callbacks must implement onFailure and onResponse; onStart, onFinish, onSuccess and
     * onError default to doing nothing, so callers override only what they need.
     */
    public static abstract class OkHttpCallBack implements Callback {
        public void onStart() {

        }

        public void onFinish() {

        }

        public void onSuccess(Call call, BaseResponse baseResponse) {
        }

        public void onError(Call call, BaseResponse baseResponse) {
        }

        @Override
        public abstract void onFailure(Call call, IOException e);

        @Override
        public abstract void onResponse(Call call, Response response) throws IOException;
    }
}
