/*
 * Shows the second, button-only confirmation step of account deletion. createDialog inflates a
 * landscape or portrait layout, wires the button tagged comfirm to the callback and sizes a
 * borderless, centred window with the same rules as Logoffacount_dialog. The callback is not a
 * constructor argument; it has to be supplied through setLintner before the button is pressed, as
 * Logoffacount_dialog does right after construction. The URL given to the two-argument constructor
 * is only logged and stored.
 */
package com.dalmeza.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalmeza.sdk.utils.Basedialogview;
import com.dalmeza.sdk.utils.ResourceUtil;
import com.dalmeza.sdk.viewbase.JfButton;
import com.dalmeza.sdk.viewbase.JfLinearLayout;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class Logoffacounttip_dialog extends Basedialogview {
    protected static final int SHOWCONTENT = 3;
    /**
     * Package-private and set only through setLintner; the confirm handler calls it without a null
     * check.
     */
    LogoffacountdialogCallback mLogoffacountdialogCallback;

    private LinearLayout ll_mPre;

    /**
     * Holds the URL passed to the two-argument constructor, or stays empty.
     */
    private String html = "";

    private JfButton jbt_confirm;
    private JfButton jbt_cancel;
    private Activity mActivity;
    private String imgurl = "";

    public Logoffacounttip_dialog(Activity activity) {
        super(activity);
        mActivity = activity;
        initlogic();
    }

    public Logoffacounttip_dialog(Activity activity, String url) {
        super(activity);
        mActivity = activity;
        Yayalog.loger("wo" + url);
        this.html = url;
        initlogic();
    }

    /**
     * Replaces any earlier callback; only logOffDetermine is ever called on it here.
     */
    public  void  setLintner(LogoffacountdialogCallback mLogoffacountdialogCallback){

        this.mLogoffacountdialogCallback = mLogoffacountdialogCallback;

    }


    /**
     * The layout must contain a view tagged "comfirm", spelled exactly this way, or the lookup
     * finds nothing.
     */
    @Override
    public void createDialog(Activity activity) {

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The returned orientation is discarded; the layout choice below uses isLandscape instead.
        DeviceUtil.getOrientation(mContext);

        JfLinearLayout ll_copy = null;

        if (DeviceUtil.isLandscape(activity)) {

            ll_copy = (JfLinearLayout) LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "jflogoffacounttip_lan"), null);

        } else {

            ll_copy = (JfLinearLayout) LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "jflogoffacounttip"), null);

        }

        dialog.setContentView(ll_copy);
        ll_copy.setBackgroundColor(Color.TRANSPARENT);


        jbt_confirm = ll_copy.findViewWithTag("comfirm");


        // Confirm reports an empty string and then closes the dialog. No cancel button is wired,
        // so closing by touching outside gives no callback at all.
        jbt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mLogoffacountdialogCallback.logOffDetermine("");
                dialogDismiss();

            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        if (DeviceUtil.isLandscape(activity)) {

            int  x = dm.widthPixels;
            int y = dm.heightPixels;
            // In landscape the height is the shorter screen side, for example 1080 on a 2400 by
            // 1080 screen.
            lp.height = y > x?x:y;

        } else {

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        }

        Point outSize = new Point();
        DisplayMetrics screenDisplayMetrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11（API 30）
                display.getRealMetrics(screenDisplayMetrics);
            } else {
                display.getMetrics(screenDisplayMetrics);
            }

            outSize.x = screenDisplayMetrics.widthPixels;
            outSize.y = screenDisplayMetrics.heightPixels;
            // Four fifths of the display width, with integer division first: a width of 1080 gives
            // 216 * 4 = 864.
            lp.width = outSize.x / 5 * 4;
        }

        lp.alpha = 1.0f;
        lp.dimAmount = 0.0f;
        lp.y = 0;

        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        // An empty BitmapDrawable replaces the default window frame so only the transparent layout
        // shows.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Does nothing, so results forwarded here are dropped.
     */
    public static void onActivityResult(Activity
                                                activity, int requestCode, int resultCode, Intent data) {

    }


    private void initlogic() {


    }

    //使用intent action_view 作用是浏览器等
    public void oPenGameForum(Activity mActivity, String url) {
        try {

            Uri uri = Uri.parse(url);

            Intent intent = new Intent();

            intent.setAction("android.intent.action.VIEW");

            intent.setData(uri);

            //判断是否可以打开
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {


                mActivity.startActivity(intent);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //是否为交给外部应用处理的跳转链接
    public boolean parseScheme(final String mUrl) {
        Yayalog.loger("parseScheme的url：" + mUrl);
        if (mUrl.contains("platformapi/startApp") || mUrl.contains("platformapi/startapp") || mUrl.contains("ayclient")) {
            return true;
        }

        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && mUrl.contains("platformapi") && mUrl.contains("startapp");
    }


    /**
     * Saves imgurl into a Download folder under the app's files directory, named by the current
     * time in milliseconds, then requests a media scan and shows a toast.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            String path = "";
            try {
                path = mActivity.getFilesDir().toString();

                File file = new File(path + "/Download");
                if (!file.exists()) {
                    file.mkdirs();// 创建文件夹
                }

                int lastIndexOf = imgurl.lastIndexOf(".");

                imgurl.substring(lastIndexOf);

                File file2 = new File(path + "/Download/" + new Date().getTime() + ".jpg");

                URL url = new URL(imgurl);
                // 打开连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 此处的urlConnection对象实际上是根据URL的
                // 请求协议(此处是http)生成的URLConnection类
                // 的子类HttpURLConnection,故此处最好将其转化
                // 为HttpURLConnection类型的对象,以便用到
                // HttpURLConnection更多的API.如下:

                conn.setRequestMethod("GET");
                // 设置连接超时为20秒
                conn.setConnectTimeout(20000);
                InputStream inStream = null;
                // 得到输入流
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inStream = conn.getInputStream();

                }

                // 读取缓冲区
                byte[] buffer = new byte[4096];
                FileOutputStream fos = new FileOutputStream(file2);

                int count = 0;

                while ((count = inStream.read(buffer)) != -1) {

                    fos.write(buffer, 0, count);

                }

                // 关闭文件输出流
                fos.close();

                //保存到相册
                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file2)));

                path = "图片已保存至：" + file2.getAbsolutePath();
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mActivity, "图片已经保存到相册",Toast.LENGTH_SHORT).show();
                    }
                });

                Yayalog.loger(path);
                return path;

            } catch (Exception e) {
                // Any failure becomes a message with the failure text that is logged and returned
                // without a toast.
                path = "保存失败！" + e.getLocalizedMessage();

            }
            Yayalog.loger(path);
            return path;
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }


}
