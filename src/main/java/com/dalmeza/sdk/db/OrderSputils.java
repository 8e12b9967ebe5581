/*
 * Keeps the last order as a single "=="-joined string in shared settings and queries the
 * order-status endpoint for a cp order id. saveOrders overwrites that record; getOrderToEscalation
 * reads it back and, when its flag field is 0, calls getOrderStatus. That call posts the logged-in
 * user's uid, token and app id together with the order id. Only a reply with status 2 reaches the
 * caller, through CheckCallBack.onPaySuccess.
 */
package com.dalmeza.sdk.db;

import android.app.Activity;
import android.text.TextUtils;

import com.lidroid.jxutils.HttpUtils;
import com.lidroid.jxutils.exception.HttpException;
import com.lidroid.jxutils.http.RequestParams;
import com.lidroid.jxutils.http.ResponseInfo;
import com.lidroid.jxutils.http.callback.RequestCallBack;
import com.lidroid.jxutils.http.client.HttpRequest;
import com.dalmeza.main.YYWMain;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.ViewConstants;
import com.dalmeza.utils.Yayalog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用需要调用方法： <p>
 * saveOrders(Activity activity, String qianqiorderid, String cpordeid, String money, int isEscalation) 对订单进行保存<p>
 * getOrderToEscalation(Activity activity, CheckCallBack mCheckCallBack) 查询未上报订单的状态<p>
 */
public class OrderSputils {

    /**
     * Key of the single stored record, so each save replaces the previous order.
     */
    public static String orderkey = "qianqiorder";

    public static void saveOrders(Activity activity, String qianqiorderid, String cpordeid, String money, int isEscalation) {

        //订单号,cp订单号,
        String value = qianqiorderid + "==" + cpordeid + "==" + money + "==" + isEscalation;//0为未提交成功，1为成功
        Sputils.putSPstring(orderkey, value, activity);

    }

    public static void getOrderToEscalation(Activity activity, CheckCallBack mCheckCallBack) {


        String ordercontext = Sputils.getSPstring(orderkey, "", activity);
        if (TextUtils.isEmpty(ordercontext)) {
            return;

        } else {
            String[] split = ordercontext.split("==");
            // Expects the four-field layout from saveOrders: index 1 is the cp order id, index 2
            // the money, index 3 the flag.
            if (split[3].endsWith("0")) {

                getOrderStatus(activity, split[1], split[2], mCheckCallBack);
            }

        }

    }

    public static void getOrderStatus(Activity activity, String cporderid, String money, CheckCallBack mCheckCallBack) {

        Yayalog.loger("OrderSputils 获取当前订单的状态");

        // Without a uid no request is sent, and the callback never fires.
        if (TextUtils.isEmpty(YYWMain.mUser.uid)) {

            Yayalog.loger("OrderSputils 获取当前订单的状态,玩家uid为空，退出查询");


            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", YYWMain.mUser.uid);
        params.addBodyParameter("token", YYWMain.mUser.token);
        params.addBodyParameter("app_id", DeviceUtil.getAppid(activity));
        params.addBodyParameter("orderid", cporderid);

        Yayalog.loger("url:" + ViewConstants.baseurl + "data/order_status");
        // Only whether a token is present is logged; its value is masked.
        Yayalog.loger("YYWMain.mUser.token" + (TextUtils.isEmpty(YYWMain.mUser.token) ? "" : "***"));
        Yayalog.loger("uid" + YYWMain.mUser.uid);
        Yayalog.loger("app_id" + DeviceUtil.getAppid(activity));
        Yayalog.loger("查询cp订单状态OrderSputils:" + cporderid);


        httpUtils.send(HttpRequest.HttpMethod.POST, ViewConstants.baseurl + "data/order_status", params, new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures are only logged, with no retry and no callback.
                Yayalog.loger("OrderSputils getOrderToEscalation查询到的订单状态" + msg.toString());

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Yayalog.loger("OrderSputils getOrderToEscalation 查询到的订单状态" + responseInfo.result);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int statusint = jsonObject.getInt("status");
                    // Status 1 only logs; values other than 1 and 2 are ignored without a
                    // callback.
                    if (statusint == 1) {

                        Yayalog.loger("如果支付的类型为支付之前，则继续查询");

                    }

                    if (statusint == 2) {

                        // The callback receives the id and money passed to this method, not values
                        // from the reply.
                        mCheckCallBack.onPaySuccess(cporderid, money);


                    }


                } catch (JSONException e) {
                    // A reply that is not JSON or lacks an integer status ends here without
                    // calling back.
                    e.printStackTrace();
                }

            }
        });

    }

}
