package utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the Megvii demo helper: shows a message; confirming closes the activity.
 */
public class DialogUtil {
    private final Activity activity;
    private AlertDialog dialog;

    public DialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(String message) {
        dialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> activity.finish()).show();
    }

    public void onDestory() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
