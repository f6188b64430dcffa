/*
 * Declares the contract a platform SDK adapter fulfils, so game code can reach login, payment,
 * sharing, data reporting and exit through one type. It also carries the host activity's
 * lifecycle, key, permission and result callbacks for the adapter to act on. Several calls pass
 * their payload as a single data string.
 */
package com.zalrilin.qile.sdkbase;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zalrilin.qile.listener.InitListener;

public interface IPlatfomSDK {

	void login(boolean isNetWorkOpen);//登录
	void init(InitListener callBack);//初始化SDK
	void onCreat();
	void gameStartFinish();//游戏加载启动完成
	void updateLevel(int level);//设置玩家等级
	void exitGame();//退出游戏
	boolean isNetworkAvailablei();//网络是否可用
	String getOpenid();//获取openid
	String getToken();//获取token
	void saveLoginInfo(String openId,String token,String timeStamp);//保存登陆信息
	void loginServer(String data);
	void recharge(String data);//支付请求
	void shareGame(String videoUrl, String imageUrl, String title, String description,String qrcode); //请求游戏分享
	String getTimeStamp();  //获取时间戳
	void sendUserData(int typeId, String data);  //用户数据打点
	void returnLogin();  //返回登陆
	void isOpenSDKFacebook(int code);
	void openSDKFacebook();
	void isOpenSDKOperat(int code);
	void openSDKOperat();
	boolean userSDK();
	boolean userCenter();
	void exitGameSuccess();
	void changeAccount();
	void updateNickName(int platformId,String nickName);
	
	/**
	 * Payment outcome as a success flag plus error text.
	 */
	void rechargeResult(boolean isSuccess,String errorInfo);
	
	void paySuccess();
	
	 /**
	  * 用户同意游戏协议
	  */
	void gameUserAgreement(int type);
	void reloadConfig();
	void showPlatformExitView();
	/**
	 * Unlike showPlatformExitView, it returns a boolean.
	 */
	boolean showPlatformExit();
	void playVideoCallback();
	void shareGameCallback();
	
	/**
	 * Overload that reports a numeric error code and charge value instead of a success flag.
	 */
	void rechargeResult(int errorCode,String errorInfo,int chargeValue);
	void clearPlatformLoginInfo();
	void uploadGameData(int typeId);
	
	
	
	
	
    /**
     * The methods from here down share names with Activity callbacks, so a host activity can
     * forward each one.
     */
    void onStart();

    void onPause();

    void onStop();

    void onConfigurationChanged(Configuration newConfig);
    
    void onNewIntent(Intent intent);

    void onWindowAttributesChanged(WindowManager.LayoutParams params);

    void onRestart();

    void onWindowFocusChanged(boolean hasFocus);

	/**
	 * Takes the key code beside the event and returns a boolean, as Activity.dispatchKeyEvent
	 * does.
	 */
	boolean dispatchKeyEvent(int keyCode, KeyEvent event);

    void onBackPressed();
    void setDownloadResourcePath(String path);
    void setRunningVersion(int serverVersion);
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onSaveInstanceState(Bundle outState);

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();

    
}
