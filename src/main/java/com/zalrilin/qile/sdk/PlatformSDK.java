/*
 * Connects the game's platform layer to the Tencent YSDK. It starts the SDK once the player
 * accepts the agreement, runs QQ/WX login, passes activity lifecycle events to the SDK and reacts
 * to anti-addiction notices. loginSuccess copies the session (openid, tokens, pf, pfKey,
 * loginSign) into fields that tencentPay and payCheck later read, so a recharge needs a completed
 * login first. After the SDK's pay callback, a Handler message starts payCheck, which posts the
 * order to the game server on a pool thread. A failed order is saved in SharedPreferences under
 * openid plus server id, and readSavePayText replays it when a server is entered.
 */
package com.zalrilin.qile.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.zalrilin.qile.JniHelper;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.dialog.LoadingDialog;
import com.zalrilin.qile.dialog.ShowWebViewDialog;
import com.zalrilin.qile.dialog.TipsDefaultDialog;
import com.zalrilin.qile.http.HttpManager;
import com.zalrilin.qile.http.HttpURL;
import com.zalrilin.qile.listener.InitListener;
import com.zalrilin.qile.listener.ShowWebViewListener;
import com.zalrilin.qile.listener.TipsDefaultDialogListener;
import com.zalrilin.qile.permission.PermissionListener;
import com.zalrilin.qile.permission.PermissionsControl;
import com.zalrilin.qile.sdkbase.AbsPlatformSDK;
import com.zalrilin.qile.util.DateTime;
import com.zalrilin.qile.util.GetResource;
import com.zalrilin.qile.util.IsEmtry;
import com.zalrilin.qile.util.LogUtil;
import com.zalrilin.qile.util.MakeText;
import com.zalrilin.qile.util.ThreadPoolUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform adapter whose inherited fields (sdkOpenid, sdkToken, m_storePrice, m_serverId and
 * others) are read and written alongside its own YSDK session fields.
 */
public class PlatformSDK extends AbsPlatformSDK {
    private static String TAG = "PlatformSDK";
    /**
     * Endpoint that payCheck posts the order JSON to; it is built from HttpURL.BASE_URL when the
     * class loads.
     */
    public  static String payLink = HttpURL.BASE_URL+"/service/pay/qqysdk";

    /**
     * Set only as the last step of sdkInit. The lifecycle overrides and login's lazy start check
     * it before calling into the SDK.
     */
    private boolean initSDKSuccess;
    /**
     * Static, so one callback instance, and the PlatformSDK it was created from, serves every
     * caller of getYSDKCallbackInstance.
     */
    private static YSDKCallback ysdkCallback;

    /**
     * Session values copied by loginSuccess from the SDK login record. For WX, m_payToken holds
     * the access token.
     */
    private int m_platform;
    private String m_openid;
    private String m_accessToken;
    private String m_payToken;
    private String m_refreshToken;
    private String m_pf;
    private String m_pfKey;

    /**
     * "QQ" or "wx" once loginSuccess has run. tencentPay calls equals on it, so it must be set
     * before any recharge.
     */
    private String loginSign;
    /**
     * recordLogin becomes true after the first loginSuccess. isNetworkAvailablei is set by the
     * isNetworkAvailablei() override and cleared again by loginSuccess. Together they decide
     * whether login reuses the stored SDK record.
     */
    private boolean recordLogin;
    private boolean isNetworkAvailablei;
    /**
     * retryTimes counts server resend attempts and currentTimes is the highest attempt already
     * started. retryPay compares the two so that overlapping chains do not repeat an attempt.
     */
    private int retryTimes =0;
    private int currentTimes = 0;
    /**
     * Defaults that getYsdkconf may overwrite. sign_evn ends up in the order metadata and in the
     * sdkTimeStamp tag.
     */
    private String YSDK_URL = "https://ysdk.qq.com";
    private String sign_evn = "release";
    private String appId = "";

    /**
     * Session id/type labels chosen in tencentPay from loginSign. They are sent by payCheck and
     * saved with failed orders.
     */
    private String m_sessionId = "";
    private String m_sessionType = "";
    /**
     * -1 means no decision reported yet, 0 means declined and 1 means accepted. login reads it to
     * refuse, lazily start or proceed.
     */
    private int userAgreement = -1;
    @Override
    public void gameUserAgreement(int userAgreement) {
        super.gameUserAgreement(userAgreement);
        this.userAgreement = userAgreement;
        // Only acceptance starts the SDK here. With 0 the SDK stays uninitialised and login
        // refuses.
        if(userAgreement==1){
            sdkInit();
        }
    }
    @Override
    public void init(InitListener initListener) {
        super.init(initListener);
        // Reports success at once without touching YSDK. The real SDK start waits for agreement or
        // for login.
        initListener.initSuccess(); //初始化回调
    }

    /**
     * Order matters: the config is read before YSDKApi.init, the SDK is created and given the
     * launching intent, then the capturer, share, permission, anti-addiction, user and Bugly hooks
     * are registered. Only then is initSDKSuccess set, so lifecycle forwarding begins after
     * everything is in place.
     */
    private void sdkInit() {
        //读取ysdkconf.ini配置
        getYsdkconf();
        YSDKApi.init();
        YSDKApi.onCreate(GameActivity.gameActivity);
        // Gives the SDK the intent that launched the activity; onNewIntent does the same for later
        // intents.
        YSDKApi.handleIntent(GameActivity.gameActivity.getIntent());
        //截屏接口，截取状态栏以下的游戏画面
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {
                // Copies the decor view's drawing cache and crops off the status bar. Example: a
                // 1080x1920 display with rect.top 60 yields a 1080x1860 bitmap starting at y=60.
                View view = GameActivity.gameActivity.getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = rect.top;
                WindowManager wm = GameActivity.gameActivity.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int windowsWidth = outMetrics.widthPixels;
                int windowsHeight = outMetrics.heightPixels;
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, windowsWidth, windowsHeight - statusBarHeight);
                // The cache is released and disabled once the crop has been copied, so it is not
                // held between captures.
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
                return bitmap;
            }
        });

        // Share results are only logged; no game state changes on success, failure or cancel.
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet shareRet) {
                //分享成功
                LogUtil.i("Share","分享成功！  分享路径：" + shareRet.shareType.name() + " 透传信息：" + shareRet.extInfo);
            }
            @Override
            public void onError(ShareRet shareRet) {
                //分享错误
                LogUtil.i("Share","分享失败  分享路径：" + shareRet.shareType.name() + " 错误码：" + shareRet.retCode + " 错误信息：" + shareRet.retMsg + " 透传信息：" + shareRet.extInfo);
            }
            @Override
            public void onCancel(ShareRet shareRet) {
                //分享取消
                LogUtil.i("Share","分享用户取消！  分享路径：" + shareRet.shareType.name() + " 透传信息：" + shareRet.extInfo);
            }
        });

        //权限处理
        PermissionsControl.TipInfo tipInfo = new PermissionsControl.TipInfo("帮助",
                "为了更好的体验游戏，请允许访问存储权限，点击前往设置: \"设置\"-\"权限\"",
                "取消", "设置");
        // Asks for external storage write access, using tipInfo for the settings prompt. Both
        // outcomes are only logged, so the game continues whether access is granted or denied.
        PermissionsControl.requestPermission(GameActivity.gameActivity, new PermissionListener() {
            @Override
            public void permissionGranted(String[] permissions) {
                LogUtil.i(TAG,"permissions用户允许访问存储权限");
            }

            @Override
            public void permissionDenied(String[] permissions) {
                LogUtil.i(TAG,"permissions用户拒绝访问存储权限");
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, tipInfo);

        // Login-limit and time-limit notices both go through checkLimit, which branches on the
        // notice type.
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
                //防沉迷登录限制通知
                LogUtil.i(TAG,"执行了onLoginLimitNotify");
                checkLimit(antiAddictRet);
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
                //防沉迷时长限制通知
                LogUtil.i(TAG,"执行了onTimeLimitNotify");
                checkLimit(antiAddictRet);
            }
        });

        // The same shared callback receives user and Bugly events; pay results instead go to a
        // fresh instance made in tencentPay.
        YSDKApi.setUserListener(getYSDKCallbackInstance());
        YSDKApi.setBuglyListener(getYSDKCallbackInstance());
        // Set last so that a failure earlier in sdkInit leaves lifecycle forwarding switched off.
        initSDKSuccess = true;
    }

    /**
     * Type 1 shows a notice and reports execution on acknowledge. Type 2 reports and then ends the
     * process. Type 3 shows the notice URL and, if modal is 1, also returns to login. Any other
     * type is ignored because the switch has no default.
     */
    private void checkLimit(final AntiAddictRet antiAddictRet){
        LogUtil.i(TAG,"执行了checkLimit，antiAddictRet = "+antiAddictRet.toString());
        switch (antiAddictRet.type){
            case 1:
                //弹窗提示，确认后上报执行结果
                TipsDefaultDialog.showDialog(GameActivity.gameActivity, antiAddictRet.title, antiAddictRet.content, "知道了", new TipsDefaultDialogListener () {
                    @Override
                    public void click() {
                        YSDKApi.reportAntiAddictExecute(antiAddictRet,DateTime.currentTimeMillis());
                    }
                });
                break;
            case 2:
                //弹窗告知用户防沉迷限制，并要求用户停止游戏
                TipsDefaultDialog.showDialog(GameActivity.gameActivity, antiAddictRet.title, antiAddictRet.content, "知道了", new TipsDefaultDialogListener() {
                    @Override
                    public void click() {
                        //上报后直接退出游戏
                        YSDKApi.reportAntiAddictExecute(antiAddictRet,DateTime.currentTimeMillis());
                        // finish alone would leave the process running; System.exit(0) ends it
                        // right after the activity closes.
                        GameActivity.gameActivity.finish();
                        System.exit(0);
                    }
                });
                break;
            case 3:
                //打开网页展示防沉迷信息
                ShowWebViewDialog.showDialog(GameActivity.gameActivity, antiAddictRet.url, new ShowWebViewListener() {
                    @Override
                    public void click() {
                        YSDKApi.reportAntiAddictExecute(antiAddictRet, DateTime.currentTimeMillis());
                        if(antiAddictRet.modal == 1){
                            // Only a modal web notice forces the player back to the login screen
                            // after the report.
                            returnLogin();
                        }
                    }
                });
                break;
        }
    }
    @Override
    public boolean userSDK() {
        return super.userSDK();
    }

    @Override
    public void gameStartFinish() {
        super.gameStartFinish();
    }

    /**
     * Loads assets/ysdkconf.ini as Properties. If the file cannot be opened, the fields keep their
     * defaults and only a log is written. sign_evn becomes "test" only when YSDK_URL exactly
     * equals the test host string; a missing key falls back to the release host and so yields
     * "release".
     */
    public void getYsdkconf(){
        try (BufferedInputStream is=new BufferedInputStream(GameActivity.gameActivity.getAssets().open("ysdkconf.ini"))) {
            //实例化一个Properties
            Properties p=new Properties();
            p.load(is);
            YSDK_URL = p.getProperty("YSDK_URL","https://ysdk.qq.com");
            appId = p.getProperty("QQ_APP_ID","");
            if(YSDK_URL.equals("https://ysdktest.qq.com")){
                sign_evn = "test";
            }else{
                sign_evn = "release";
            }
            LogUtil.i(TAG,"读取腾讯配置文件ysdkconf.ini数据YSDK_URL = "+YSDK_URL+" ,appId = "+appId+" ,sign_evn = "+sign_evn);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.i(TAG,"读取腾讯配置文件ysdkconf.ini数据异常");
        }
    }

    @Override
    public void login(boolean isChangeUser) {
        super.login(isChangeUser);
        returnLogin();
        if (userAgreement==0) {
            MakeText.toast(GameActivity.gameActivity, "同意隐私协议才能登录游戏");
            JniHelper.returnLogin();
            return;
        }else if (userAgreement==-1&&!initSDKSuccess) {
            sdkInit();
        }
        // The first login of a run (!recordLogin) reuses the stored record. Later calls reuse it
        // only if isNetworkAvailablei() was called since the last loginSuccess; otherwise, with
        // recordLogin true and the flag false, the chooser dialog is shown.
        if (!recordLogin || isNetworkAvailablei) {
            UserLoginRet ret = new UserLoginRet();//本地记录获取记录
            YSDKApi.getLoginRecord(ret);
            LogUtil.i(TAG,"执行了login flag: "+ret.flag);
            LogUtil.i(TAG,"执行了login platform: "+ret.platform);//登录方式
            LogUtil.i(TAG,"执行了login ret: "+ret.ret+" ,BaseRet.RET_SUCC = 0");//返回码
            // 0 is the SDK success code, as the log line above notes. The record's platform then
            // decides the QQ or WX branch in loginSuccess.
            if (ret.ret == 0) {
                loginSuccess(ret);
                return;
            }
        }
        // setLoginView logs the SDK out before showing the chooser, so a stale session is dropped.
        setLoginView();
        LogUtil.i(TAG,"调起qq和微信登陆界面");
    }

    @Override
    public boolean isNetworkAvailablei() {
        LogUtil.i(TAG,"执行了isNetworkAvailablei");
        // Marks that the network was checked so the next login may reuse the stored record, then
        // defers to the base result.
        isNetworkAvailablei = true;
        return super.isNetworkAvailablei();
    }

    /**
     * Reads the stored SDK login record. It maps the record's platform only when flag is 0 and
     * returns ePlatform.None otherwise.
     */
    public ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0) {
            return ePlatform.getEnum(ret.platform);
        }
        return ePlatform.None;
    }

    @Override
    public void recharge(String orderNo) {
        super.recharge(orderNo);
        // Message 4 runs tencentPay on the handler's thread rather than on the caller's.
        handler.sendEmptyMessage(4);
    }
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * PlatformSDK. payCheck's pool thread posts codes 1 and 2 here so the toasts run on that
     * looper. Codes: 0 starts the server check, 1 reports a failed query, 2 reports a pending
     * grant, 4 starts payment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A new purchase gets a fresh retry budget. readSavePayText skips this reset
                    // and sets retryTimes itself.
                    retryTimes =0;
                    currentTimes=0;
                    LoadingDialog.showLoadingDialog(GameActivity.gameActivity);
                    payCheck();
                    break;
                case 1:
                    MakeText.toast(GameActivity.gameActivity, "查询充值订单失败");
                    break;
                case 2:
                    MakeText.toast(GameActivity.gameActivity, "如果元宝发放失败,5分钟后重新登入游戏~");
                    break;
                case 4:
                    LogUtil.i(TAG,"调用tencent充值");
                    tencentPay();
                    break;
            }
        }
    };
    /**
     * Sends the SDK recharge request using the pay_yuanbao drawable as PNG bytes for the pay UI.
     * The QQ or WX session labels come from loginSign and the zone is fixed at "1". Its callback
     * is a new YSDKCallback whose OnPayNotify then starts the server check.
     */
    private void tencentPay() {
        LogUtil.i(TAG,"YSDKApi.getPf() = " + YSDKApi.getPf());
        LogUtil.i(TAG,"YSDKApi.getPfKey() = " + YSDKApi.getPfKey());
        //从drawable获取图片
        int yuanbao_id = GetResource.getResourceDrawableID(GameActivity.gameActivity,"pay_yuanbao");
        Bitmap bmp = BitmapFactory.decodeResource(GameActivity.gameActivity.getResources(), yuanbao_id);
        //实例化输出流
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        //将位图信息压缩到流中
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] appResData = stream.toByteArray();
        // If loginSign is neither value, m_sessionId and m_sessionType keep whatever they held
        // before.
        if(loginSign.equals("QQ")){
            m_sessionId = "openid";
            m_sessionType = "kp_actoken";
        }else if(loginSign.equals("wx")){
            m_sessionId = "hy_gameid";
            m_sessionType = "wc_actoken";
        }
        // The save value is the price string with "0" appended, for example "6" becomes "60".
        String saveValue = this.m_storePrice+"0";
        String zoneId = "1"; // 游戏自定义大区
        boolean isCanChange = false; // 是否可以修改购买的数量

        LogUtil.i(TAG,"userId = "+m_openid+" ,sessionId = "+m_sessionId+" ,sessionType = "+m_sessionType+" ,zoneId = "+zoneId+" ,pf = "+m_pf+" ,pfKey = "+m_pfKey+" ,saveValue = "+saveValue +" ,isCanChange = "+isCanChange+" ,appResData = "+appResData);
        YSDKApi.recharge(zoneId, saveValue, isCanChange, appResData ,"ysdkExt",new YSDKCallback());
    }

    /**
     * Runs on a cached pool thread. It posts the order JSON to payLink, where payitem is price+"0"
     * and amt is price+"00" (price "6" gives "60" and "600"). An empty reply or a JSON error posts
     * code 1. "SUCCESS" stores order_id, clears the saved failure and calls paySuccess. Any other
     * msg goes to retryPay on the same pool thread.
     */
    public void payCheck() {
        ThreadPoolUtil.threadCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("openid", sdkOpenid);
                    jsonobject.put("openkey", sdkToken);
                    jsonobject.put("pay_token", m_payToken);
                    jsonobject.put("appId", appId);
                    jsonobject.put("payitem", m_storePrice+"0");
                    jsonobject.put("goodsmeta", m_storeName);
                    jsonobject.put("pf", m_pf);
                    jsonobject.put("zoneid", "1");
                    jsonobject.put("pfkey", m_pfKey);
                    jsonobject.put("amt", m_storePrice+"00");
                    jsonobject.put("max_num", "1");
                    // Example: server "3", channel "c" and release config give
                    // "serverid-3_channel-c_evn-release".
                    jsonobject.put("app_metadata", "serverid-" + m_serverId + "_channel-" + m_channel+"_evn-"+sign_evn);
                    jsonobject.put("session_id", m_sessionId);
                    jsonobject.put("session_type", m_sessionType);
                    String jsonData = jsonobject.toString();
                    HttpManager httpManager = new HttpManager(GameActivity.gameActivity);
                    String result = httpManager.httpPost(payLink, jsonData, "json");
                    LogUtil.i(TAG,"支付结果result = " + result);
                    // The loading dialog is stopped before the reply is examined, so every
                    // outcome, retry included, closes it.
                    LoadingDialog.stopLoadingDialog();
                    if (IsEmtry.isEmtry(result)) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    JSONObject msgData = new JSONObject(result);
                    if (msgData.getString("msg").equals("SUCCESS")) {
                        m_order = msgData.getString("order_id");
                        movePayFailure();
                        LogUtil.i(TAG,"支付SUCCESS,发放元宝成功");
                        // 6 is above the retry cap of 5, so a retry chain still sleeping in
                        // times() finds retryTimes <= currentTimes when it wakes (for example 2 <=
                        // 6) and does not resend.
                        currentTimes=6;
                        paySuccess();
                    }else{
                        LogUtil.i(TAG,"支付重发FAILURE == msgData");
                        retryPay();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
    /*
   支付重发机制
    */
    private void retryPay(){
        if(retryTimes == 0){
            savePayFailure();
        }
        retryTimes = times(retryTimes);
        LogUtil.i(TAG,"支付重发机制times(retryTimes) = " + retryTimes);
        if(retryTimes<5){
            // A chain whose new count is not above the highest attempt already started stops here,
            // so two failing checks cannot both start the same resend.
            if(retryTimes<=currentTimes){
                LogUtil.i(TAG,"支付重发机制启动全局次数小于记录次数,不重发currentTimes = " + currentTimes);
                return;
            }else{
                currentTimes = retryTimes;
                LogUtil.i(TAG,"支付重发机制启动全局次数大于记录次数,重发currentTimes = " + currentTimes);
            }
            LogUtil.i(TAG,"支付重发机制启动次数retryTimes = " + retryTimes + "间隔时间times = "+(15000*(retryTimes+1)));
            payCheck();
        }else{
            LogUtil.i(TAG,"支付重发机制重置retryTimes = " + retryTimes + ",重发了一定次数不再重发");
        }
    }
    /*
    支付次数时间递增,线程锁控制重复
     */
    public synchronized int times(int retryTimes){
        retryTimes ++;
        try {
            // Example: count 3 sleeps 45000 ms.
            Thread.sleep(15000*retryTimes);
        } catch (InterruptedException e) {
            LogUtil.i(TAG,"支付重发机制异常retryTimes = " + (retryTimes-1));
            e.printStackTrace();
        }
        LogUtil.i(TAG,"线程锁控制重发次数retryTimes = " + retryTimes);
        return retryTimes;
    }
    /*
    * 保存支付失败订单数据到手机上
    * */
    public void savePayFailure(){
        LogUtil.i(TAG,"执行了savePayFailure方法,");
        SharedPreferences shared_log = GameActivity.gameActivity.getSharedPreferences(sdkOpenid + m_serverId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_shared_name = shared_log.edit();
        editor_shared_name.putBoolean("failureOrder", true);
        editor_shared_name.putString("open_id", sdkOpenid);
        editor_shared_name.putString("money", m_storePrice);
        editor_shared_name.putString("storeName", m_storeName);
        editor_shared_name.putString("serverID", m_serverId);
        editor_shared_name.putString("channel", m_channel);
        editor_shared_name.putString("session_id", m_sessionId);
        editor_shared_name.putString("sessionType", m_sessionType);
        editor_shared_name.commit();

        LogUtil.i(TAG,"发放元宝失败保存订单数据到文件failureOrder====true , sdkOpen_id====== " + sdkOpenid + " ,money = " + m_storePrice+ " ,storeName = " + m_storeName+ " ,serverID = " + m_serverId
                + " ,channel = " + m_channel + " ,session_id = " + m_sessionId + " ,sessionType = " + m_sessionType);
        handler.sendEmptyMessage(2);

    }
    /*
    *移出保存的支付失败订单数据
    * */
    public void movePayFailure(){
        LogUtil.i(TAG,"执行了movePayFailure方法,");
        SharedPreferences shared_log = GameActivity.gameActivity.getSharedPreferences(sdkOpenid + m_serverId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_shared_name = shared_log.edit();
        editor_shared_name.putBoolean("failureOrder", false);
        editor_shared_name.commit();
        LogUtil.i(TAG,"订单发放成功,移除保存在手机上失败的单");
    }
    /*
    * 读取上次要发放的订单信息
    * */
    @Override
    public void loginServer(String m_serverId) {
        super.loginServer(m_serverId);
        // Runs after the base loginServer so any pending failed order for this account and server
        // is replayed on entry.
        readSavePayText();
    }
    /**
     * When the flag is set and the stored open_id matches, it overwrites the inherited order
     * fields with the saved ones and starts one server check. If the saved value is missing, each
     * getString falls back to the field's current value.
     */
    public void readSavePayText(){
        SharedPreferences shared_log = GameActivity.gameActivity.getSharedPreferences(sdkOpenid+m_serverId, Context.MODE_PRIVATE);
        boolean failureOrder = shared_log.getBoolean("failureOrder", false);
        LogUtil.i(TAG,"执行了readSavePayText方法,failureOrder = "+failureOrder );
        if(failureOrder){
            String open_id = shared_log.getString("open_id", "");
            // The stored open_id must equal the current sdkOpenid; otherwise the saved order is
            // left untouched and only logged.
            if(open_id.equals(sdkOpenid)){
                LogUtil.i(TAG,"账号"+sdkOpenid +"存在发放元宝失败订单");
                m_storeName = shared_log.getString("storeName", m_storeName);
                m_storePrice = shared_log.getString("money", m_storePrice);
                m_serverId = shared_log.getString("serverID", m_serverId);
                m_channel = shared_log.getString("channel", m_channel);
                m_sessionId = shared_log.getString("session_id", m_sessionId);
                m_sessionType = shared_log.getString("sessionType", m_sessionType);
                LogUtil.i(TAG,"读取到失败订单文件failureOrder====true , sdkOpen_id====== " + sdkOpenid + " ,money = " + m_storePrice+ " ,storeName = " + m_storeName+ " ,serverID = " + m_serverId
                        + " ,channel = " + m_channel + " ,session_id = " + m_sessionId + " ,sessionType = " + m_sessionType);
                // With retryTimes 4 no new save happens on failure. times raises the count to 5
                // after a 75 s wait, so a replay gets exactly one check and no further resend.
                retryTimes =4;
                payCheck();
            }else{
                LogUtil.i(TAG,"账号"+sdkOpenid +"不存在发放元宝失败订单");
            }
        }else{
            LogUtil.i(TAG,"不存在发放元宝失败订单");
        }
    }

    /**
     * returnLogin runs only when an openid had been set, so logging out before any login just
     * clears the SDK session.
     */
    public void letUserLogout(){
        LogUtil.i(TAG,"执行了letUserLogout");
        YSDKApi.logout();
        if(!IsEmtry.isEmtry(sdkOpenid)){
            returnLogin();
        }
    }
    /**
     * Rechecks the stored SDK record. On success (ret 0) it saves the inherited login info and
     * starts anti-addiction timing; otherwise it logs the user out. loginSuccess and
     * OnWakeupNotify both lead here.
     */
    public void letUserLogin(){
        LogUtil.i(TAG,"执行了letUserLogin");
        UserLoginRet ret = new UserLoginRet();//本地记录获取记录
        YSDKApi.getLoginRecord(ret);
        LogUtil.i(TAG,"flag: "+ret.flag);
        LogUtil.i(TAG,"platform: "+ret.platform);//登录方式
        if(ret.ret == 0){
            saveLoginInfo(sdkOpenid , sdkToken, sdkTimeStamp);
            YSDKApi.setAntiAddictGameStart();
        }else{
            LogUtil.i(TAG,"UserLogin error!!!");
            letUserLogout();
        }
    }

    /**
     * Runs on the UI thread. switchUser(false) keeps the local account and switchUser(true) takes
     * the launched one. If either returns false, the user is logged out.
     */
    public void showDiffLogin(){
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.gameActivity);
                builder.setTitle("异账号提示");
                builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登录：");
                builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MakeText.toast(GameActivity.gameActivity, "选择使用本地账号");
                        if(!YSDKApi.switchUser(false)){ //切换失败则登出
                            letUserLogout();
                        }
                    }
                });
                builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MakeText.toast(GameActivity.gameActivity, "选择使用拉起账号");
                        if(!YSDKApi.switchUser(true)){ //切换失败则登出
                            letUserLogout();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public boolean showPlatformExit(){
        return true;
    }
    @Override
    public void showPlatformExitView() {
        super.showPlatformExitView();
        GameActivity.gameActivity.finish();
        System.exit(0);
    }

    //下载微信/QQ
    public void downloadQQ_WX(final String url,String message) {
        new AlertDialog.Builder(GameActivity.gameActivity)
                .setMessage(message)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setData(Uri.parse(url));
                                GameActivity.gameActivity.startActivity(intent);
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                })
                .create().show();
    }

    /**
     * Reassigned each time setLoginView builds a new dialog.
     */
    Button button_qq;
    Button button_weixin;
    /**
     * The dialog cannot be cancelled by back or by an outside touch, so only a button closes it.
     * Style, layout and view ids are looked up by name through GetResource. Each button dismisses
     * the dialog and starts the SDK login, whose result arrives in OnLoginNotify.
     */
    private void setLoginView(){
        YSDKApi.logout();
        final Dialog dialog = new Dialog(GameActivity.gameActivity, GetResource.getResourceStyleID(GameActivity.gameActivity,"twzwDialog"));
        dialog.setContentView(GetResource.getResourceLayoutID(GameActivity.gameActivity,"qile_ysdk_login"));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        button_qq = dialog.findViewById(GetResource.getResourceID(GameActivity.gameActivity,"button_qq"));
        button_weixin = dialog.findViewById(GetResource.getResourceID(GameActivity.gameActivity,"button_weixin"));

        button_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i(TAG,"执行qq登陆");
                dialog.dismiss();
                YSDKApi.login(ePlatform.QQ);
            }
        });
        button_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i(TAG,"执行微信登陆");
                dialog.dismiss();
                YSDKApi.login(ePlatform.WX);
            }
        });
    }

    @Override
    public void uploadGameData(int dataType) {
        super.uploadGameData(dataType);
        // Types 11, 22 and 33 all send the same role report; any other type goes only to the base
        // class.
        switch (dataType) {
            case 11:
                sdkUpload(); //腾讯ysdk上报
                break;
            case 22:
                sdkUpload(); //腾讯ysdk上报
                break;
            case 33:
                sdkUpload(); //腾讯ysdk上报
                break;
        }
    }
    private void sdkUpload(){
        // m_roleCreateTime and m_roleLevel must be decimal integer strings, or parseLong throws
        // NumberFormatException.
        YSDKApi.reportGameRoleInfo(m_serverId, m_serverName, m_roleId, m_roleName, Long.parseLong(m_roleCreateTime), Long.parseLong(m_roleLevel), -1L, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after sdkInit has finished; before that the SDK never sees
        // them.
        if (initSDKSuccess) {
            YSDKApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Anti-addiction timing ends on stop only for a logged-in user (non-empty sdkOpenid);
        // onResume restarts it under the same check.
        if (initSDKSuccess) {
            YSDKApi.onStop(GameActivity.gameActivity);
            if ( !IsEmtry.isEmtry(sdkOpenid) ){
                //防沉迷退出游戏
                YSDKApi.setAntiAddictGameEnd();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (initSDKSuccess) {
            YSDKApi.onPause(GameActivity.gameActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (initSDKSuccess) {
            YSDKApi.onResume(GameActivity.gameActivity);
            if ( !IsEmtry.isEmtry(sdkOpenid) ){
                //防沉迷进入游戏
                YSDKApi.setAntiAddictGameStart();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (initSDKSuccess) {
            YSDKApi.onDestroy(GameActivity.gameActivity);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (initSDKSuccess) {
            YSDKApi.onRestart(GameActivity.gameActivity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (initSDKSuccess) {
            // Later intents reach the SDK here, which is how wakeup results such as OnWakeupNotify
            // are produced after launch.
            YSDKApi.handleIntent(intent);
        }
    }

    /**
     * An inner class, so it reads and writes the enclosing PlatformSDK's fields and handler.
     */
    private class YSDKCallback implements UserListener, BuglyListener ,PayListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            LogUtil.i(TAG, "执行了OnLoginNotify");
            LogUtil.i(TAG,"执行了OnLoginNotify，ret.flag"+ret.flag);
            LogUtil.i(TAG,"执行了OnLoginNotify，登录OnLoginNotify回调信息,ret.platform=="+ret.platform+" , ret.flag=="+ret.flag);
            LogUtil.i(TAG,"执行了OnLoginNotify，登录ePlatform.PLATFORM_ID_QQ = 1 , ePlatform.PLATFORM_ID_WX = 2");
            // Flag 0 completes the login. Per the messages below, 1003, 1004 and 2002 offer a QQ
            // download and 2000 a WX download. 1002, 1005, 2001, 3101 and 3103 only log or toast.
            // 2004, 3100, 3104 and any unlisted flag log the user out.
            switch (ret.flag) {
                case 0:
                    loginSuccess(ret);
                    break;
                case 1002:
                    //qq登陆失败处理
                    System.out.println("qq登录失败处理");
                    break;
                case 1003:
                case 1004:
                case 2002:
                    System.out.println("qq登陆信息回调:没有安装或者版本太低");
                    downloadQQ_WX("http://im.qq.com/", "请安装QQ...");
                    break;
                case 1005:
                    System.out.println("qq登陆信息回调:没有安装或者版本太低, 引导用户下载新版手Q");
                    MakeText.toast(GameActivity.gameActivity,"请安装QQ...");
                    break;
                case 2000:
                    System.out.println("weixin登陆信息回调:没有安装或者版本太低");
                    downloadQQ_WX("http://weixin.qq.com/", "请安装微信...");
                    break;
                case 2001:
                    System.out.println("weixin登陆信息回调:没有安装或者版本太低");
                    break;
                case 2004:
                    //微信登录失败处理
                    System.out.println("微信登录失败处理");
                    letUserLogout();
                    break;
                case 3100:
                    System.out.println("登录token失效");
                    LogUtil.i(TAG,"login error : ret="+ret.flag+" msg="+ret.msg);
                    letUserLogout();
                    break;
                case 3101:
                    System.out.println("用户未实名，登录失败");
                    MakeText.toast(GameActivity.gameActivity,"您的账号没有进行实名验证，请实名认证后重试");
                    break;
                case 3103:
                    MakeText.toast(GameActivity.gameActivity,"请实名认证");
                    break;
                case 3104:
                    MakeText.toast(GameActivity.gameActivity,"免登录校验失败，请重启重试");
                    letUserLogout();
                    break;
                default:  //登录失败
                    letUserLogout();
                    break;
            }
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            LogUtil.i(TAG,"执行了OnWakeupNotify");
            LogUtil.i(TAG,"执行了OnWakeupNotify，called");
            LogUtil.i(TAG,"执行了OnWakeupNotify，flag:"+ ret.flag);
            LogUtil.i(TAG,"执行了OnWakeupNotify，msg:"+ ret.msg);
            LogUtil.i(TAG,"执行了OnWakeupNotify，platform:"+ ret.platform);
            // The platform is recorded before branching, whatever the flag is.
            m_platform = ret.platform;
            // Flag 0 or 3303 goes to letUserLogin, which checks the stored record. 3301 is left
            // alone, and any other flag is only logged.
            if (ret.flag == 0 || 3303 == ret.flag) {
                LogUtil.i(TAG,"执行了OnWakeupNotify，login success flag:"+ ret.flag);
                letUserLogin();
            } else if (3301 == ret.flag) {
                //3301 不做处理
            } else if (ret.flag == 3303) {
                LogUtil.i(TAG,"执行了OnWakeupNotify，diff account");
                showDiffLogin();
            } else if (ret.flag == 3301) {
                LogUtil.i(TAG,"执行了OnWakeupNotify，need login");
                letUserLogout();
            } else {
                LogUtil.i(TAG,"执行了OnWakeupNotify，logout");
            }
        }

        @Override
        public void OnRelationNotify(UserRelationRet relation) {
            LogUtil.i(TAG,"执行了OnRelationNotify");
        }

        @Override
        public String OnCrashExtMessageNotify() {
            LogUtil.i(TAG,"执行了OnCrashExtMessageNotify");
            LogUtil.i(TAG,"OnCrashExtMessageNotify called");
            // Extra text attached to Bugly crash reports. The hh pattern gives a 12-hour time
            // without an AM/PM marker.
            return "new Upload extra crashing message for bugly on " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        }

        @Override
        public byte[] OnCrashExtDataNotify() {
            // No extra binary data is attached to crash reports.
            return null;
        }

        //用户支付回调
        @Override
        public void OnPayNotify(PayRet payRet) {
            LogUtil.i(TAG,"执行了OnPayNotify");
            LogUtil.i(TAG,"用户支付回调 : " + payRet.toString()+" ,ret.ret = "+payRet.ret);
            // 支付结果回调
            if (payRet.ret == 0) {
                switch (payRet.payState) {
                    case 1: //用户取消支付
                        LogUtil.i(TAG,"用户取消支付：" + payRet.toString());
                        break;
                    case 0: //支付成功
                        LogUtil.i(TAG,"用户支付成功，支付金额"+payRet.realSaveNum+";使用渠道："+payRet.payChannel +";发货状态："+payRet.provideState+";业务类型："+payRet.extendInfo+";建议查询余额："+ payRet.toString());
                        break;
                    case 2: //支付异常
                        LogUtil.i(TAG,"支付异常" + payRet.toString());
                        break;
                    case -1: //支付结果未知，建议查询余额
                        LogUtil.i(TAG,"用户支付结果未知，建议查询余额：" + payRet.toString());
                        break;

                    default:
                        break;
                }
            } else {
                switch (payRet.flag) {
                    case 3100: //登陆态过期，请重新登陆
                        LogUtil.i(TAG,"登陆态过期，请重新登陆：" + payRet.toString());
                        letUserLogout();
                        break;
                    case 4001:
                        LogUtil.i(TAG,"用户取消支付：" + payRet.toString());
                        break;
                    case 4002:
                        LogUtil.i(TAG,"支付失败，参数错误" + payRet.toString());
                        break;
                    default:
                        LogUtil.i(TAG,"支付异常" + payRet.toString());
                        break;
                }
            }

            // 向服务器查询订单并发放
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created on first use; later calls return the same static instance.
     */
    public YSDKCallback getYSDKCallbackInstance() {
        if (ysdkCallback == null) {
            ysdkCallback = new YSDKCallback();
        }
        return ysdkCallback;
    }

    /**
     * Marks the login as recorded and clears the network flag, then copies the session for a QQ or
     * WX platform and continues in letUserLogin. Any other platform only updates the two flags. QQ
     * takes its pay token from getPayToken; WX uses the access token and also keeps the refresh
     * token.
     */
    public void loginSuccess(UserLoginRet ret) {
        recordLogin = true;
        isNetworkAvailablei= false;
        if(ret.platform == ePlatform.PLATFORM_ID_QQ){
            loginSign = "QQ";
            System.out.println("登录信息回调:QQ登录回调数据成功");
            m_openid = ret.open_id;
            m_pf = ret.pf;
            m_pfKey = ret.pf_key;
            m_platform = ret.platform;
            m_payToken = ret.getPayToken();
            m_accessToken = ret.getAccessToken();
            System.out.println("登录成功m_platform===========" + m_platform);
            System.out.println("登录成功qq_openId===========" + m_openid);
            System.out.println("登录成功qq_pf===========" + m_pf);
            System.out.println("登录成功qq_pfKey===========" + m_pfKey);
            sdkOpenid = m_openid ;
            sdkToken = m_accessToken;
            // For example, a test config with a QQ login stores "qq_test" in sdkTimeStamp, and a
            // release config stores "qq_release".
            sdkTimeStamp = sign_evn.equals("test")?"qq_test":"qq_release";
            letUserLogin();
            MakeText.toast(GameActivity.gameActivity,"QQ登录成功");
        }else if(ret.platform == ePlatform.PLATFORM_ID_WX){
            loginSign = "wx";
            m_openid = ret.open_id;
            m_pf = ret.pf;
            m_pfKey = ret.pf_key;
            m_platform = ret.platform;
            m_payToken = ret.getAccessToken();
            m_accessToken = ret.getAccessToken();
            m_refreshToken = ret.getRefreshToken();
            System.out.println("登录成功m_platform===========" + m_platform);
            System.out.println("登录成功weixin_openId===========" + m_openid);
            System.out.println("登录成功weixin_pf===========" + m_pf);
            System.out.println("登录成功weixin_pfKey===========" + m_pfKey);
            sdkOpenid = m_openid;
            sdkToken = m_accessToken;
            sdkTimeStamp = sign_evn.equals("test")?"wx_test":"wx_release";
            letUserLogin();
            MakeText.toast(GameActivity.gameActivity,"微信登录成功");
        }
    }
}
