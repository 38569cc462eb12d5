/*
 * Adapts AppsFlyer to the SdkBase channel interface. Login, logout, order check, user centre and
 * user-info upload do nothing, and init reports success at once. The only real work is in
 * extendFunc: the game sends a JSON request, the method checks its channel and methodId,
 * configures an AppsFlyer invite link generator from the request fields, and starts link
 * generation. The asynchronous callback writes the result into the same request object and returns
 * it to the game through extendFuncCall.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * <li>入口步骤</li>
 * <li>--1.init 初始化</li>
 * </ul>
 */
public class SdkAppsflyerAd extends SdkBase {
	private static final String TAG = "SdkAppsflyerAd";
	/**
	 * Returned by getChannel and also used by extendFunc to reject requests addressed to another
	 * channel.
	 */
	private static final String CHANNEL = "appsflyer";
	private static final String VER = "6.2.0";

	//unisdk当前版本号　UNI_VER＝SDK版本 (n)
	private static final String UNI_VER = "6.2.0(2)";
	public SdkAppsflyerAd(Context ctx) {
		super(ctx);
		// These three feature flags are set on SdkBase in the constructor, before init is called
		// on this instance.
		setFeature("INNER_MODE_SECOND_CHANNEL", true);
		setFeature("INNER_MODE_NO_PAY", true);
		setFeature("INNER_MODE_ADVERTISING_CHANNEL", true);
	}

	//SDK初始化
	@Override
	public void init(OnFinishInitListener onFinishInitListener) {
		// Reports code 0 synchronously without doing any setup, and no AppsFlyer setup happens
		// here.
		onFinishInitListener.finishInit(0);
	}

	//登录
	@Override
	public void login() {
	}

	//登出
	@Override
	public void logout() {
	}

	//查单
	@Override
	public void checkOrder(OrderInfo order) {
	}

	//获取渠道登陆状态码(可选) 对齐网易的Uid提供
	@Override
	public String getLoginUid() {
		// Null because this adapter keeps no login state, and getLoginSession does the same.
		return null;
	}

	//获取渠道登陆状态码(可选) 对齐网易的Session提供
	@Override
	public String getLoginSession() {
		return null;
	}

	//用户中心(必选)，部分渠道商店上架需要用户中心入口，不对外提供则在此接口里面留空
	@Override
	public void openManager() {
	}

	//上传游戏的数据(推荐)
	@Override
	public void upLoadUserInfo() {
	}

	//获取运行渠道
	@Override
	public String getChannel() {
		return CHANNEL;
	}
	
	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	protected String getUniSDKVersion() {
		return UNI_VER;
	}

	@Override
	public void extendFunc(final String param) {
	    UniSdkUtils.i(TAG, "extendFunc: " + param);
		// Any exception, including malformed JSON, is logged and ends the call with no callback
		// to the game.
		try {
            final JSONObject jsonObject = new JSONObject(param);
            String method = jsonObject.optString("methodId");
            String reqChannel = jsonObject.optString("channel");
            // An absent or empty channel passes. Only a non-empty different value stops the call,
            // e.g. "channel":"other" logs a warning and returns without a callback.
            if(!TextUtils.isEmpty(reqChannel) && !CHANNEL.equals(reqChannel)) {
                UniSdkUtils.w(TAG, "invalid channel");
                return;
            }

            // Any other methodId, including an empty one, falls through without action or
            // callback.
            if ("generateOneLink".equals(method)) {
                String templateId = jsonObject.optString("onelinkTemplateId");
                if (TextUtils.isEmpty(templateId)) {
                    UniSdkUtils.e(TAG, "onelinkTemplateId is empty");
                    return;
                }

                // The template id goes onto the AppsFlyer singleton before the generator is
                // created, so it is global and the last id set stays in effect for later links.
                AppsFlyerLib.getInstance().setAppInviteOneLink(templateId);
                LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(myCtx.getApplicationContext());

                //添加link参数
                JSONObject linkParamsJson = jsonObject.optJSONObject("linkParams");
                if (linkParamsJson != null) {
                    Iterator<String> iterator = linkParamsJson.keys();
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns non-string values into text, e.g. 5 becomes "5".
                        String value = linkParamsJson.optString(key);
                        linkGenerator.addParameter(key, value);
                    }
                }

                //设置推广活动信息
                String linkCampaign = jsonObject.optString("linkCampaign");
                if (!TextUtils.isEmpty(linkCampaign))  {
                    linkGenerator.setCampaign(linkCampaign);
                }

                //设置分享渠道
                String channel = jsonObject.optString("linkChannel");
                if (!TextUtils.isEmpty(channel)) {
                    linkGenerator.setChannel(channel);
                }

                UniSdkUtils.d(TAG, "Link params:" + linkGenerator.getParameters().toString());

                // Both callbacks add fields to the original request object, so the reply echoes
                // every request field. respCode is 0 in both cases, and only onelinkCbCode tells
                // them apart: 200 with "onelink" on success, 199 with "onelinkErrMsg" on error.
                CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {
                    @Override
                    public void onResponse(String s) {
                        UniSdkUtils.d(TAG, "Share invite link: " + s);
                        try {
                            jsonObject.putOpt("respCode", 0);
                            jsonObject.putOpt("respMsg", "succ");
                            jsonObject.putOpt("onelinkCbCode", 200);
                            jsonObject.putOpt("onelink", s);
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponseError(String s) {
                        UniSdkUtils.d(TAG, "onResponseError called");
                        try {
                            jsonObject.putOpt("respCode", 0);
                            jsonObject.putOpt("respMsg", "succ");
                            jsonObject.putOpt("onelinkCbCode", 199);
                            jsonObject.putOpt("onelinkErrMsg", s);
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Link generation is asynchronous, so extendFunc returns before either callback
                // runs, and the outer catch does not cover the callbacks.
                linkGenerator.generateLink(myCtx.getApplicationContext(), listener);
            }
        }
        catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc failed: " + e);
        }
    }
}
