/*
 * An Activity that shrinks its window to a single pixel in the top-left corner and registers
 * itself with OnePixelManager on creation. Its other callbacks only call the superclass and log.
 * KeepAliveManager asks OnePixelManager to finish it when the foreground service closes.
 */
package com.wellevia.keepalive;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.wellevia.component.notification.log.NotificationLogger;

public class OnePixelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window mWindow = getWindow();
        // Gravity LEFT|TOP with x and y at 0 pins the window to the corner, and a height and width
        // of 1 make it one pixel in each direction.
        mWindow.setGravity(Gravity.LEFT | Gravity.TOP);

        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.x = 0;
        params.y = 0;

        params.height = 1;
        params.width = 1;
        mWindow.setAttributes(params);

        // Registering here gives OnePixelManager this instance, which KeepAliveManager's close
        // path later asks it to finish.
        OnePixelManager.getInstance().attach(this);

        NotificationLogger.log("onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationLogger.log("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationLogger.log("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationLogger.log("onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        NotificationLogger.log("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotificationLogger.log("onStop");
    }

}
