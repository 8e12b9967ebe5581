/*
 * Builds and shows a modal alert that asks the user to read the service agreement and the privacy
 * policy. The message is one SpannableStringBuilder in which two bracketed titles get
 * ClickableSpans. Each click reads a URL from the game config and opens it with an ACTION_VIEW
 * intent. Both buttons have empty listeners, so either one only closes the dialog, and nothing in
 * this code records which one was pressed.
 */
package com.dalmeza.sdk.privacyutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dalmeza.utils.DeviceUtil;

public class ServiceAgreement {
    //服务协议和隐私政策的url从游戏的配置(gameinfo.properties的ServiceAgreementUrl、PrivacyPolicyUrl)读取。
    public void showPrivacyPolicyDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("服务协议和隐私政策");
        /*这里显示文本，重点是标记出“服务协议”和“隐私政策”这6个字，给他们增加一个点击事件。*/
        SpannableStringBuilder span1 = new SpannableStringBuilder();
        span1.append("请你务必审慎阅读、充分理解“服务协议\"和“隐私政策\"各条款,包括但不限于:为了更好的向你提供服务,我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。你可阅读");
        span1.append("《服务协议》");
        span1.append("和");
        span1.append("《隐私政策》");
        span1.append("了解详细信息。如果你同意,请点击下面按钮开始接受我们的服务。");

        // The URL is read when the link is clicked, not when the dialog is built, so each click
        // reads the game config again.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(DeviceUtil.getGameInfoNeed(activity, "ServiceAgreementUrl"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(DeviceUtil.getGameInfoNeed(activity, "PrivacyPolicyUrl"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        };
        // Each span starts at the first index of its bracketed title and covers 6 characters: the
        // opening bracket, four characters of title and the closing bracket. Searching for the
        // bracketed form skips the unbracketed names in the first sentence.
        span1.setSpan(clickableSpan, span1.toString().indexOf("《服务协议》"), span1.toString().indexOf("《服务协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(clickableSpan2, span1.toString().indexOf("《隐私政策》"), span1.toString().indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = new TextView(activity);
        textView.setText(span1);
        // Without LinkMovementMethod the TextView would draw the spans but would not pass clicks
        // to them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(textView);
        // 点击按钮后对话框自动关闭
        builder.setPositiveButton("我知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setNegativeButton("暂时不同意",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
