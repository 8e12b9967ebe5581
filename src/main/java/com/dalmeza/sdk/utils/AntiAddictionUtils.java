/*
 * Periodically reports that the logged-in player is still online and reacts to the server's reply.
 * StartUpMessage, unless the game config disables it, stores the activity and starts a Handler
 * loop. The first tick comes after one second, and each later tick calls upmsg and reschedules
 * itself after upmsgtime*interval_sec milliseconds while ISSTART stays true. A reply with err_code
 * 201 shows a dialog whose confirm button kills the process, while any other reply updates
 * interval_sec and mliveid for later ticks. StopAntiAddiction ends the loop, and upmsgone sends
 * one report outside it.
 */
package com.dalmeza.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.lidroid.jxutils.HttpUtils;
import com.lidroid.jxutils.exception.HttpException;
import com.lidroid.jxutils.http.RequestParams;
import com.lidroid.jxutils.http.ResponseInfo;
import com.lidroid.jxutils.http.callback.RequestCallBack;
import com.lidroid.jxutils.http.client.HttpRequest;
import com.dalmeza.main.YYWMain;
import com.dalmeza.sdk.main.AgentApp;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.ViewConstants;
import com.dalmeza.utils.Yayalog;

import org.json.JSONObject;

public class AntiAddictionUtils
{

	/**
	 * Keeps a second loop from starting. StartUpMessage sets it, StopAntiAddiction clears it, and
	 * the handler stops rescheduling once it is false.
	 */
	public static boolean ISSTART = false;

	/**
	 * Seconds between reports. It starts at 60, and each successful non-201 reply replaces it.
	 */
	public static int interval_sec = 60;

	// 服务器返回的liveid
	public static String mliveid = "";

    public static Activity mActivity = null;
    public static String closead = "";
    /**
     * Turns seconds into milliseconds: with the defaults the delay is 1000*60 = 60000 ms.
     */
    public static int upmsgtime=1000;

    // 开始上报消息 param
 	public static final int START_UP_MESSAGE = 110120119;
 	
 	/**
	 * 
	 * @param mActivity
	 */
	public static void StartUpMessage(Activity mActivity) {
        // The value is kept in closead, so StopAntiAddiction later checks the same switch.
        closead = DeviceUtil.getGameInfoNeed(mActivity, "CLOSE_ANTIADDICTION");
        if(closead.equals("yes")){
            Yayalog.loger("关闭了上报游戏时长信息 closead");
        }else{
			Yayalog.loger("正在上报游戏时长信息 StartUpMessage");
		    // The activity is stored even when a loop is already running, so later reports and
		    // dialogs use the newest one.
		    AntiAddictionUtils.mActivity=mActivity;
		    if(ISSTART) {
		    	return;
		    }
		    ISSTART = true;
		
		    timerHandler.sendEmptyMessageDelayed(START_UP_MESSAGE, 1000);
		}	
	}

	public static void StopAntiAddiction() {
        if(closead.equals("yes")){
            Yayalog.loger("关闭了上报游戏时长信息 closead");
        }else{
            // The pending tick is removed, so a later start runs a single loop. A last report is
            // sent right away.
            ISSTART = false;
            timerHandler.removeMessages(START_UP_MESSAGE);
            upmsg();
		}
	}
	
	/**
	 * 定时上报的handler
	 */
	private static Handler timerHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == START_UP_MESSAGE) {
				Yayalog.loger("正在上报信息");
				if(ISSTART)  {
					upmsg();	
					// The request above is asynchronous, so this delay normally uses the interval
					// from the previous reply. If that reply set interval_sec to 30, the delay
					// here is 1000*30 = 30000 ms.
					long yachitime = upmsgtime*interval_sec;
					Yayalog.loger("正在上报信息:yachitime:"+yachitime);
					timerHandler.sendEmptyMessageDelayed(START_UP_MESSAGE, yachitime);
				}
			}
		};
	};
	

	// 上报信息第一个
	public static void upmsg()
	{

		if(YYWMain.mUser==null)
		{
			return;
		}
		if(TextUtils.isEmpty(YYWMain.mUser.yywuid))
		{
			return;
		}
		
		// When ISKGAME is set and uid is not empty, uid and token overwrite yywuid and yywtoken on
		// the shared user object, so the change also holds for later calls.
		if(ViewConstants.ISKGAME){
			if(TextUtils.isEmpty(YYWMain.mUser.uid)==false)
			{
				YYWMain.mUser.yywuid=YYWMain.mUser.uid;
				YYWMain.mUser.yywtoken=YYWMain.mUser.token;
				
			}
			
		
			
		}
		
		if(TextUtils.isEmpty(YYWMain.mUser.yywuid))
		{
			Yayalog.loger("yayalog", "YYWMain.mUser.yywuid 为 null");
			
			return;
		}
		// 判断是否实名认证了
		if (TextUtils.isEmpty(AgentApp.mUser.birthday) && TextUtils.isEmpty(AgentApp.mUser.age))
		{
			Yayalog.loger("yayalog", "没有实名认证的用户"
					+ AgentApp.mUser.toString());
			return;
		}
		if (mActivity != null)
		{
			
			// Debug builds switch logging on globally before the request is sent.
			if (DeviceUtil.isDebug(mActivity))
			{
				Yayalog.canlog=true;
				
					
			}
			
			// 发送消息
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("app_id",
					DeviceUtil.getAppid(mActivity));
			requestParams.addBodyParameter("uid", YYWMain.mUser.yywuid);
			requestParams.addBodyParameter("token", YYWMain.mUser.yywtoken);
			requestParams.addBodyParameter("keeplive", "1");
			// The first report carries no liveid. Later reports send the liveid from the last
			// successful reply.
			if (!TextUtils.isEmpty(mliveid))
			{
				requestParams.addBodyParameter("liveid", mliveid);
				Yayalog.loger("liveid", mliveid);
			}
			Yayalog.loger("url",ViewConstants.online_v2);
			Yayalog.loger("app_id",DeviceUtil.getAppid(mActivity));
			Yayalog.loger("uid", YYWMain.mUser.yywuid);
			Yayalog.loger("token", "***");
			httpUtils.send(HttpRequest.HttpMethod.POST, ViewConstants.online_v2, requestParams,
					new RequestCallBack<String>()
					{
						@Override
						public void onFailure(HttpException error, String message)
						{
							Yayalog.loger("yayalog", "上报信息出错");
							

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							
							Yayalog.loger("yayalog", "上报信息成功" + responseInfo.result);
							try
							{
								JSONObject jsonObject = new JSONObject(responseInfo.result);

								// 退出游戏
								if (jsonObject.getInt("err_code") == 201)
								{
									String msg = jsonObject.getString("err_msg");
									if(mActivity!=null)
									{
										AlertDialog ad=new AlertDialog.Builder(mActivity).setTitle("退出游戏提示")
												.setMessage(msg)
												.setPositiveButton("确定",
														new DialogInterface.OnClickListener()
														{

															@Override
															public void onClick(DialogInterface dialog,int which)
															{
																Process.killProcess(Process.myPid());

															}
														})
										.create();
										// Touching outside the dialog does not dismiss it.
										ad.setCanceledOnTouchOutside(false);
										ad.show();
									}
									
								} else
								{									
									// A missing or non-numeric interval_sec throws into the empty
									// catch before mliveid is read, so both values stay as they
									// were.
									interval_sec = Integer.parseInt(jsonObject.getString("interval_sec"));//获取延迟时间
									mliveid = jsonObject.getString("liveid");//获取liveid
								}

							} catch (Exception e)
							{
							}
						}

					
					});

		}

	}

	/**
	 * Sends a single report with the given liveid and reads the app id from the activity argument.
	 * It runs only after StartUpMessage has set mActivity, and it does not run the login and
	 * verification checks that upmsg makes. Its reply is only logged, so interval_sec and mliveid
	 * stay unchanged.
	 */
	public static void upmsgone(Activity activity,String liveid)
	{
		Yayalog.loger("schedule task");
		if (mActivity != null)
		{
			// 发送消息
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("app_id",
					DeviceUtil.getAppid(activity));
			requestParams.addBodyParameter("uid", YYWMain.mUser.yywuid);
			requestParams.addBodyParameter("token", YYWMain.mUser.yywtoken);
			requestParams.addBodyParameter("keeplive", "1");
			if (!TextUtils.isEmpty(liveid))
			{

				requestParams.addBodyParameter("liveid",liveid);
				Yayalog.loger("liveid", liveid);
			}
			Yayalog.loger("url",ViewConstants.online_v2);
			Yayalog.loger("app_id",DeviceUtil.getAppid(activity));
			Yayalog.loger("uid", YYWMain.mUser.yywuid);
			Yayalog.loger("token", "***");
			httpUtils.send(HttpRequest.HttpMethod.POST, ViewConstants.online_v2, requestParams,
					new RequestCallBack<String>()
					{
						@Override
						public void onFailure(HttpException error, String message)
						{
							Yayalog.loger("联合渠道定时上报信息出错：");
							

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
						
							Yayalog.loger("停止定时上报信息："+responseInfo.result);
			
						}


					});

		}

	}

}
