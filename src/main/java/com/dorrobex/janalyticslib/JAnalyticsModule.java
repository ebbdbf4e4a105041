/*
 * Exposes analytics calls to script pages by mapping each jsmethod_ method onto
 * JAnalyticsInterface. Each method reads named parameters from the UZModuleContext, builds the
 * matching event or Account object, and hands it to the interface. Event methods copy every key of
 * an optional "extra" object onto the event as string pairs and send no reply. init,
 * identifyAccount and detachAccount reply with a JSON object whose "status" flag reports success.
 * The account replies arrive later, through an AccountCallback.
 */
package com.dorrobex.janalyticslib;

import android.util.Log;

import cn.jiguang.analytics.android.api.Account;
import cn.jiguang.analytics.android.api.AccountCallback;
import cn.jiguang.analytics.android.api.BrowseEvent;
import cn.jiguang.analytics.android.api.CalculateEvent;
import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.Currency;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jiguang.analytics.android.api.LoginEvent;
import cn.jiguang.analytics.android.api.PurchaseEvent;
import cn.jiguang.analytics.android.api.RegisterEvent;
import cn.jiguang.api.utils.JCollectionAuth;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光开发者服务统计模块
 */
public class JAnalyticsModule extends UZModule {

	public JAnalyticsModule(UZWebView webView) {
		super(webView);
        // Debug mode is switched on whenever a module instance is constructed.
        JAnalyticsInterface.setDebugMode(true);
	}

    /**
     * 采集权限设置
     */
    public void jsmethod_setAuth(UZModuleContext uzContext){
        boolean auth = uzContext.optBoolean("auth");
        JCollectionAuth.setAuth(context().getApplicationContext(), auth);
    }

    /**
     * 初始化接口
     */
	public void jsmethod_init(UZModuleContext uzContext) {
        // Any Exception thrown by init is reported as status false; otherwise the reply is status
        // true.
        try {
            JAnalyticsInterface.init(context().getApplicationContext());
            callback(uzContext,true);
        }catch (Exception ex){
            callback(uzContext,false);
        }
    }

    /**
     * Replies with {"status": status}. If building the JSON fails, the exception is only printed
     * and no reply is sent.
     */
    public void callback(UZModuleContext uzContext,boolean status){
        JSONObject ret = new JSONObject();
        try {
            ret.put("status",status);
            uzContext.success(ret,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面
     */
    public void jsmethod_startLogPageView(UZModuleContext uzContext) {
        String pageName = uzContext.optString("pageName");
        // Start and end use the same "pageName" parameter and pass context() rather than the
        // application context.
        JAnalyticsInterface.onPageStart(context(),pageName);
    }

    public void jsmethod_stopLogPageView(UZModuleContext uzContext){
        String pageName = uzContext.optString("pageName");
        JAnalyticsInterface.onPageEnd(context(), pageName);
    }

    /**
     * crash日志采集开关
     */
    public void jsmethod_crashLogON(UZModuleContext uzContext){
        JAnalyticsInterface.initCrashHandler(context());
    }
    public void jsmethod_stopCrashLog(UZModuleContext uzContext){
        JAnalyticsInterface.stopCrashHandler(context());
    }

    /**
     * 注册事件
     */
    public void jsmethod_registerEvent(UZModuleContext uzContext){
       String method = uzContext.optString("method");
        // When "success" is absent, the event is recorded as successful through the explicit
        // default of true.
        boolean success = uzContext.optBoolean("success", true);
        JSONObject extraJson = uzContext.optJSONObject("extra");
        RegisterEvent event = new RegisterEvent(method, success);
        if (extraJson!=null){
            // Each value is converted with optString, so {"level": 3} is added as key "level" with
            // value "3".
            Iterator<String> iterator = extraJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                event.addKeyValue(key,extraJson.optString(key));
            }
        }
       JAnalyticsInterface.onEvent(context(),event);
    }

    /**
     * 登陆事件
     */
    public void jsmethod_loginEvent(UZModuleContext uzContext){
        String method = uzContext.optString("method");
        boolean success = uzContext.optBoolean("success", true);
        JSONObject extraJson = uzContext.optJSONObject("extra");
        LoginEvent loginEvent = new LoginEvent(method, success);
        if(extraJson != null){
            Iterator<String> iterator = extraJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                loginEvent.addKeyValue(key, extraJson.optString(key));
            }
        }
        JAnalyticsInterface.onEvent(context(), loginEvent);
        Log.i("debug", "onEvent execute ..");
    }

    /**
     * 浏览事件
     */
    public void jsmethod_browseEvent(UZModuleContext uzContext){
        String name = uzContext.optString("name");
        String contentId = uzContext.optString("contentID");
        String contentType = uzContext.optString("type");
        long seconds = uzContext.optLong("duration");
        JSONObject extraJson = uzContext.optJSONObject("extra");
        // The constructor takes contentId first and name second, the reverse of the order in which
        // they are read.
        BrowseEvent browseEvent = new BrowseEvent(contentId,name,contentType,seconds);
        if (extraJson != null){
            Iterator<String> iterator = extraJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                browseEvent.addKeyValue(key,extraJson.optString(key));
            }
        }
        JAnalyticsInterface.onEvent(context(), browseEvent);
    }

    /**
     * 购买事件
     */
    public void jsmethod_purchaseEvent(UZModuleContext uzContext){
        String goodsId = uzContext.optString("goodsID");
        String goodsName = uzContext.optString("goodsName");
        String category = uzContext.optString("goodsType");
        double price = uzContext.optDouble("price");
        boolean success = uzContext.optBoolean("success", true);
        // Defaults: quantity 1 and currency "CNY".
        int count = uzContext.optInt("quantity", 1);
        Currency currencyType = Currency.CNY;
        String currency = uzContext.optString("currency", "CNY");
        // Only "CNY" and "USD" are recognised; any other code, such as "EUR", keeps the initial
        // CNY value.
        switch (currency){
            case "CNY":
                currencyType = Currency.CNY;
                break;
            case "USD":
                currencyType = Currency.USD;
                break;
        }
        PurchaseEvent purchaseEvent = new PurchaseEvent(goodsId,goodsName,price,success,currencyType,category,count);
        JSONObject extraJson = uzContext.optJSONObject("extra");
        if (extraJson != null){
            Iterator<String> iterator = extraJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                purchaseEvent.addKeyValue(key,extraJson.optString(key));
            }
        }
        JAnalyticsInterface.onEvent(context(),purchaseEvent);
    }

    /**
     * 计数事件
     */
    public void jsmethod_countEvent(UZModuleContext uzContext){
        String eventID = uzContext.optString("eventID");
        // A count event carries only its ID and any extra pairs.
        CountEvent countEvent = new CountEvent(eventID);
        JSONObject extraJson = uzContext.optJSONObject("extra");
        if (extraJson != null){
            Iterator<String> iterator = extraJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                countEvent.addKeyValue(key, extraJson.optString(key));
            }
        }
        JAnalyticsInterface.onEvent(context(), countEvent);
    }

    /**
     * 度量事件
     */
    public void jsmethod_calculateEvent(UZModuleContext uzContext){
        String eventId = uzContext.optString("eventID");
        // The numeric "value" is the quantity recorded by the calculate event.
        double value = uzContext.optDouble("value");
        CalculateEvent calculateEvent = new CalculateEvent(eventId,value);
        JSONObject extraJson = uzContext.optJSONObject("extra");
        if (extraJson != null){
            Iterator<String> iterator = extraJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                calculateEvent.addKeyValue(key, extraJson.optString(key));
            }
        }
        JAnalyticsInterface.onEvent(context(), calculateEvent);
    }

    public void jsmethod_setLatitudeAndLongitude(UZModuleContext uzContext){

    }

    /**
     * 登录账号
     */
    public void jsmethod_identifyAccount(final UZModuleContext uzContext){
        // Every profile field is copied from the call's parameters; sex and paid are read as ints,
        // creationTime as a long.
        String accountId = uzContext.optString("accountID");
        Account account = new Account(accountId);
        account.setCreationTime(uzContext.optLong("creationTime"));
        account.setName(uzContext.optString("name"));
        account.setSex(uzContext.optInt("sex"));
        account.setPaid(uzContext.optInt("paid"));
        account.setBirthdate(uzContext.optString("birthdate"));
        account.setPhone(uzContext.optString("phone"));
        account.setEmail(uzContext.optString("email"));
        account.setWechatId(uzContext.optString("wechatID"));
        account.setQqId(uzContext.optString("qqID"));
        account.setWeiboId(uzContext.optString("weiboID"));
        // Registration uses the application context, while detachAccount passes context().
        JAnalyticsInterface.identifyAccount(context().getApplicationContext(), account, new AccountCallback() {
            @Override
            public void callback(int code, String message) {

                JSONObject ret = new JSONObject();
                try {
                    // Code 0 is success and replies {"status": true}. Any other code replies
                    // {"status": false} through error, with an error object holding "err" set to
                    // the code and "msg" set to the message.
                    if (code == 0){
                        ret.put("status",true);
                        uzContext.success(ret, true);
                    }else {
                        ret.put("status",false);
                        JSONObject err = new JSONObject();
                        err.put("err",code);
                        err.put("msg",message);
                        uzContext.error(ret,err,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登出账号
     */
    public void jsmethod_detachAccount(final UZModuleContext uzContext){
        // The reply has the same shape as in identifyAccount: status true on code 0, otherwise an
        // error object with the code and message.
        JAnalyticsInterface.detachAccount(context(), new AccountCallback() {
            @Override
            public void callback(int code, String message) {
                JSONObject ret = new JSONObject();
                try {
                    if (code == 0){
                        ret.put("status",true);
                        uzContext.success(ret, true);
                    }else {
                        ret.put("status",false);
                        JSONObject err = new JSONObject();
                        err.put("err",code);
                        err.put("msg",message);
                        uzContext.error(ret,err,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
