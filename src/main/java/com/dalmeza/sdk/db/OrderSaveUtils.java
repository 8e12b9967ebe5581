/*
 * Keeps a short list of pending orders as a JSON array string in private SharedPreferences, and
 * asks the server whether the newest one has been paid. Orders live in a TreeSet ordered newest
 * first by OrderUtilsOrder.compareTo. Saving by order id loads the set, adds a fresh unreported
 * entry, trims the set and writes it back. getFirstOrderToSetOrderStatus passes the newest entry
 * to OrderSputils.getOrderStatus while its isEscalation flag is 0. A paid reply reloads the set,
 * sets the flag to 1 for that id and saves it again.
 */
package com.dalmeza.sdk.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用需要调用方法：
 * saveOrderTreeSet(Context context, TreeSet<OrderUtilsOrder> orders) 对订单进行保存
 * loadOrderTreeSet(Context context)  获取存储的订单信息
 * */
public class OrderSaveUtils {

    private static final String PREF_NAME = "OrderSaveUtils";
    private static final String KEY_TREESET = "OrderSaveUtilsorders";

    /**
     * Replaces the whole stored list with the given set on every call; the write is queued with
     * apply rather than committed synchronously.
     */
    public static void saveOrderTreeSet(Context context, TreeSet<OrderUtilsOrder> orders) {


        JSONArray jsonArray = new JSONArray();
        for (OrderUtilsOrder order : orders) {
            // The inner loop walks the set from its start and stops at this very instance, so an
            // order is skipped only when an earlier, newer entry has the same cp order id. For
            // example, A(t=200) and A(t=100) keep only t=200. The set alone cannot catch this,
            // because entries with different times compare as distinct.
            boolean orderExists = false;
            // 只与排在前面的订单比较，跳过重复的cp订单号
            for (OrderUtilsOrder existingOrder : orders) {
                if (existingOrder == order) {
                    break;
                }
                if (TextUtils.equals(existingOrder.getCpordeid(), order.getCpordeid())) {
                    orderExists = true;
                    break;
                }
            }
            if (!orderExists) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cpordeid", order.getCpordeid());
                    jsonObject.put("qianqiorderid", order.getQianqiorderid());
                    jsonObject.put("money", order.getMoney());
                    jsonObject.put("time", order.getTime());
                    jsonObject.put("isEscalation", order.getIsEscalation());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    // A failed put drops only that one order; the rest are still written.
                    e.printStackTrace();
                }
            }
        }

        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TREESET, jsonArray.toString());
        editor.apply();
    }

    public static void saveOrderTreeSet(Context context, String cpOrderId) {
        // Load returns null when nothing is stored, so a new set is started in that case.
        TreeSet<OrderUtilsOrder> orders = loadOrderTreeSet(context);
        if (orders == null) {
            orders = new TreeSet<>();
        }
        // New entries carry an empty qianqi id and money, with isEscalation left at 0, meaning not
        // reported.
        orders.add(new OrderUtilsOrder(cpOrderId, "", "", System.currentTimeMillis()));
        // Trimming runs once per add, so a set already holding five grows to six here and is cut
        // back to five.
        removelastorder(orders);
        saveOrderTreeSet(context, orders);
    }

    /**
     * 获取存储的订单信息
     */
    public static TreeSet<OrderUtilsOrder> loadOrderTreeSet(Context context) {
        TreeSet<OrderUtilsOrder> orders = new TreeSet<>();
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String jsonString = sp.getString(KEY_TREESET, "");
        // Null, rather than an empty set, tells callers that nothing has ever been stored.
        if (TextUtils.isEmpty(jsonString)) {
            // Nothing stored yet.
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String cpordeid = jsonObject.getString("cpordeid");
                String qianqiorderid = jsonObject.getString("qianqiorderid");
                String money = jsonObject.getString("money");
                long time = jsonObject.getLong("time");
                OrderUtilsOrder order = new OrderUtilsOrder(cpordeid, qianqiorderid, money, time);
                // optInt yields 0 when the key is absent, so such entries read as not reported.
                order.setIsEscalation(jsonObject.optInt("isEscalation"));
                orders.add(order);
            }
        } catch (JSONException e) {
            // On malformed JSON, the orders parsed before the bad entry are still returned.
            e.printStackTrace();
        }
        return orders;
    }

    /**
     * Since the set is newest first, last() is the oldest order; at most one entry goes per call,
     * so six orders become five and four stay four.
     */
    public static void removelastorder(TreeSet<OrderUtilsOrder> orders) {


        if(orders.size()>4){
            // Remove the last order
            orders.remove(orders.last());
            System.out.println("Successfully removed the last order.");
        }else {
            System.out.println("Order count is not more than 4, no need to remove the last order.");
        }
    }


    /**
     * 获取最新的一条订单数据，未上报时查询它的状态
     */

    public static void getFirstOrderToSetOrderStatus(Context context) {

        TreeSet<OrderUtilsOrder> orders = loadOrderTreeSet(context);

        if (orders != null && !orders.isEmpty()) {

            // first() is the newest order by time; older unreported entries are never checked
            // here.
            OrderUtilsOrder firstorder = orders.first();
            if (firstorder.getIsEscalation() == 0) {
                checkOrderStausFromNet(context, firstorder);
            }

        }

    }

    /**
     * The context must be an Activity, because it is cast before the request. The callback reloads
     * the stored set instead of reusing this order, so it keeps changes saved while the request
     * ran, and it matches entries by cp order id.
     */
    public static void checkOrderStausFromNet(Context activity, OrderUtilsOrder order) {
        OrderSputils.getOrderStatus((Activity) activity, order.getCpordeid(), order.getMoney(), new CheckCallBack() {
            @Override
            public void onPaySuccess(String cporderid, String money) {
                // 已支付：标记为已上报
                TreeSet<OrderUtilsOrder> orders = loadOrderTreeSet(activity);
                if (orders == null) {
                    return;
                }
                for (OrderUtilsOrder saved : orders) {
                    if (TextUtils.equals(saved.getCpordeid(), cporderid)) {
                        // Every stored entry with this id is marked, though saving normally leaves
                        // only one.
                        saved.setIsEscalation(1);
                    }
                }
                saveOrderTreeSet(activity, orders);
            }
        });
    }


}
