/*
 * Runs a single runtime-permission request through a headless fragment. If the permission is
 * already granted, requestPermission answers at once. Otherwise it attaches a fresh fragment,
 * commits it synchronously, and lets the fragment call requestPermissions. A first denial shows a
 * non-cancelable dialog that can ask once more, while a second denial or the cancel button ends
 * with a toast and a false result. Every outcome reports to the listener, and the fragment then
 * removes itself.
 */
package com.wellevia.permission.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Asks for one runtime permission. texts: [0] dialog title, [1] why it is asked again, [2] shown
 * after the final denial.
 */
public class OnePermissionUtil {

    private static final String FRAGMENT_TAG = "OnePermissionFragment";

    public static void requestPermission(Activity activity, String permission, String[] texts,
                                         OnePermissionListener listener) {
        // Activity.checkSelfPermission exists from API 23, and a granted permission skips the
        // fragment entirely.
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionResult(permission, true);
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        OnePermissionFragment fragment = new OnePermissionFragment();
        fragment.permission = permission;
        fragment.texts = texts;
        fragment.listener = listener;
        // commitNow attaches the fragment before ask runs, because requestPermissions needs an
        // attached fragment. Allowing state loss lets the commit go through even after the
        // activity's state has been saved.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        manager.executePendingTransactions();
        fragment.ask();
    }

    /**
     * Headless fragment that receives the system's answer.
     */
    public static class OnePermissionFragment extends Fragment {

        private static final int REQUEST_CODE = 10086;

        private String permission;
        private String[] texts;
        private OnePermissionListener listener;
        /**
         * Allows at most one explanation dialog per fragment, so a second denial ends the flow.
         */
        private boolean askedAgain = false;

        private void ask() {
            requestPermissions(new String[]{permission}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // A result carrying any other request code is not for this request and is ignored.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty grantResults array, which Android delivers when a request is interrupted,
            // counts as a denial.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                finish(true);
            } else if (!askedAgain) {
                askedAgain = true;
                new AlertDialog.Builder(getActivity())
                        .setTitle(texts[0])
                        .setMessage(texts[1])
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // askedAgain is already true when this runs, so a denial of this
                                // second request goes straight to finish(false).
                                ask();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish(false);
                            }
                        })
                        .show();
            } else {
                finish(false);
            }
        }

        private void finish(boolean granted) {
            if (!granted) {
                // texts needs at least three entries: index 2 is read only on denial, and indexes
                // 0 and 1 only for the dialog.
                Toast.makeText(getActivity(), texts[2], Toast.LENGTH_SHORT).show();
            }
            listener.onPermissionResult(permission, granted);
            // Removing the fragment means the next request adds a fresh one with askedAgain reset
            // to false.
            getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        }
    }
}
