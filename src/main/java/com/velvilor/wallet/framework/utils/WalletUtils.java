/*
 * Static helpers for the wallet UI: hiding the soft keyboard, regrouping EditText input with
 * spaces or a separator as the user types, reporting the connection type, building an
 * underscore-joined agent string, masking accounts and checking which activity is on top. Both
 * input watchers work the same way. beforeTextChanged records the old length and space count.
 * onTextChanged copies the new text into a private buffer and decides whether to format.
 * afterTextChanged rebuilds the text, writes it back and restores the caret. Writing the text back
 * re-enters the same watcher, and the toggling shouldFormat flag absorbs that nested pass.
 */
package com.velvilor.wallet.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velvilor.core.util.StringMasker;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.core.util.AppUtils;

import java.util.List;

public class WalletUtils {

    /**
     * The context must be a BaseActivity, because it is cast to one to reach its window. A null
     * context does nothing. When peekDecorView finds no decor view yet, the keyboard is left as it
     * is.
     */
    public static void hideKeyboard(Context context) {
        if (context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = ((BaseActivity) context).getWindow()
                    .peekDecorView();
            if (null != v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Groups card digits in fours: typing 12345 gives 1234 5, and 19 digits give 1234 5678 9012
     * 3456 789, which is 23 characters. Each call adds a new watcher with its own buffer and
     * flags, so calling it twice on one EditText installs two formatters.
     */
    public static void addBankCardSpaceWatcher(final EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {
            int previousLength = 0;
            int currentLength = 0;
            boolean shouldFormat = false;
            int cursor = 0;
            private char[] buffer;
            private StringBuffer text = new StringBuffer();
            int spaceCount = 0;


            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Counts the spaces in the text before the edit, so afterTextChanged can compare
                // it with the number of spaces it re-inserts.
                previousLength = s.length();

                // Emptied here so that onTextChanged leaves the buffer holding exactly the new
                // text.
                if (text.length() > 0) {
                    text.delete(0, text.length());
                }
                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        spaceCount++;
                    }
                }

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                currentLength = s.length();
                text.append(s.toString());
                // Formatting is only considered when the length changed and exceeds 3, since the
                // first space goes at index 4. The flag flips instead of being set. When
                // afterTextChanged calls setText, this method runs again while the flag is still
                // true and flips it to false, so the nested afterTextChanged does nothing.
                if (currentLength != previousLength && currentLength > 3) {
                    if (shouldFormat == false) { //not to repeat format action
                        shouldFormat = true;
                    } else {
                        shouldFormat = false;
                    }
                } else {
                    shouldFormat = false;
                }
            }

            public void afterTextChanged(Editable s) {


                if (shouldFormat) {

                    // Read before the text is rebuilt, so it holds where the user's edit left the
                    // caret.
                    cursor = editText.getSelectionEnd();
                    int i = 0;
                    // Removes every space. i advances only when nothing was deleted, because a
                    // deletion shifts the next character into index i.
                    while (i < text.length()) {
                        if (text.charAt(i) == ' ') {
                            text.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }
                    int addCount = 0;
                    // The indices refer to the growing string that already holds earlier spaces,
                    // so inserting at 4, 9, 14 and 19 leaves four digits between spaces. The loop
                    // bound is re-read after each insert.
                    for (int j = 0; j < text.length(); j++) {
                        if (j == 4 || j == 9 || j == 14 || j == 19) {
                            text.insert(j, ' ');
                            addCount++;
                        }
                    }
                    // The caret only moves forward, by the number of spaces gained. Going from
                    // 1234 to 12345 adds one space where there were none, so a caret at 5 becomes
                    // 6. When spaces are lost, the caret keeps its index.
                    if (addCount > spaceCount) {
                        cursor = cursor + (addCount - spaceCount);
                    }
                    buffer = new char[text.length()];
                    text.getChars(0, text.length(), buffer, 0);
                    String result = text.toString();
                    // Clamped to the range from 0 to the result length, because setSelection
                    // throws for an index outside the text.
                    if (cursor > result.length()) {
                        cursor = result.length();
                    } else if (cursor < 0) {
                        cursor = 0;
                    }
                    editText.setText(result);
                    Editable etable = editText.getText();
                    // The caret is only restored up to 23 characters, the length of 19 grouped
                    // digits. Longer text keeps whatever selection setText left.
                    if (etable.length() <= 23) {
                        Selection.setSelection(etable, cursor);
                    }
                    shouldFormat = false;

                }
            }
        });
    }

    /**
     * Add space format in EditText.
     *
     * @param editText
     */
    public static void addSpaceWatcher(final EditText editText) {
        addSeparatorWatcher(editText, " ");
    }

    /**
     * Same watcher pattern as the card formatter, but the separator is inserted at indices 3 and
     * 8. With a one-character separator, 13812345678 becomes 138 1234 5678. Plain spaces are
     * always stripped along with the separator, and the result is trimmed.
     */
    public static void addSeparatorWatcher(final EditText editText, final String separator) {

        editText.addTextChangedListener(new TextWatcher() {
            int previousLength = 0;
            int currentLength = 0;
            boolean shouldFormat = false;
            int cursor = 0;
            private char[] buffer;
            private StringBuffer text = new StringBuffer();
            int spaceCount = 0;


            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                previousLength = s.length();

                if (text.length() > 0) {
                    text.delete(0, text.length());
                }
                // Only plain spaces are counted, and the caret shift below compares the inserted
                // separators against this count.
                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        spaceCount++;
                    }
                }

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                currentLength = s.length();
                text.append(s.toString());
                if (currentLength != previousLength && currentLength > 3) {
                    if (shouldFormat == false) { //not to repeat format action
                        shouldFormat = true;
                    } else {
                        shouldFormat = false;
                    }
                } else {
                    shouldFormat = false;
                }
            }

            public void afterTextChanged(Editable s) {
                // Any exception while rebuilding or selecting is printed and swallowed. If it
                // happens before setText, the field keeps the text as typed.
                try {
                    if (shouldFormat) {
                        cursor = editText.getSelectionEnd();
                        int i = 0;
                        while (i < text.length()) {
                            if (text.charAt(i) == ' ') {
                                text.deleteCharAt(i);
                            } else if (separator.length() > 0 && text.toString().startsWith(separator, i)) {
                                text.delete(i, i + separator.length());
                            } else {
                                i++;
                            }
                        }
                        int addCount = 0;
                        for (int j = 0; j < text.length(); j++) {
                            if (j == 3 || j == 8) {
                                text.insert(j, separator);
                                addCount++;
                            }
                        }
                        // With a one-character separator, going from 1381 to 138 1 adds one
                        // separator where there were no spaces, so a caret at 4 moves to 5.
                        if (addCount > spaceCount) {
                            cursor = cursor + (addCount - spaceCount);
                        }
                        buffer = new char[text.length()];
                        text.getChars(0, text.length(), buffer, 0);
                        // Trimming drops leading and trailing spaces, so the clamp below is
                        // measured against the trimmed length.
                        String result = text.toString().trim();
                        if (cursor > result.length()) {
                            cursor = result.length();
                        } else if (cursor < 0) {
                            cursor = 0;
                        }
                        editText.setText(result);
                        Editable etable = editText.getText();
                        Selection.setSelection(etable, cursor);
                        shouldFormat = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Get network connect type.
     *
     * @param context
     * @return 0:wifi; 1:2G/3G/4G; -1:no connection or other type
     */
    public static int getNetworkType(Context context) {
        int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 0;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = 1;
            }
        } else {
            netType = -1;
        }
        return netType;
    }

    public static String buildAgentInfo(String netType) {
        StringBuilder sb = new StringBuilder();
        // Joins five parts with underscores in a fixed order: the given network type, the app id,
        // the app version name, the literal 5.0.3 and the channel id. A null netType is appended
        // as the text null.
        sb.append(netType).append("_").append(AppInfo.getAppId()).append("_").append(AppUtils.getAppVersionName()).append("_").append("5.0.3").append("_").append(DeviceInfo2.getInstance().getChannelId());
        return sb.toString();
    }

    public static String maskAccount(String account) {
        if (!TextUtils.isEmpty(account) && account.contains("@")) {
            return StringMasker.mask(account.split("@")[0], 3, 4) + "@mail.example";
        } else {
            return StringMasker.mask(account, 3, 4);
        }
    }

    /**
     * Takes the top activity of the first task returned by getRunningTasks. Returns true when its
     * class name contains activityName as a substring, or contains the system permission dialog's
     * class name. No tasks gives false.
     */
    public static boolean isActivityOnTop(Context context, String activityName) {
        boolean isUnwanted = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String cn = null;
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (runningTasks.size() > 0) {
            cn = runningTasks.get(0).topActivity.getClassName();
        }
        if (cn == null) {
            return isUnwanted;
        }
        if (cn.indexOf(activityName) != -1) {
            isUnwanted = true;
        } else {
            if (cn.indexOf("com.android.packageinstaller.permission.ui.GrantPermissionsActivity") != -1) {
                isUnwanted = true;
            }
        }
        return isUnwanted;
    }

    /**
     * Keeps only the last character, placed after at most three asterisks, so the result is never
     * longer than four characters. For example, 12345 gives ***5 and ab gives *b. A single
     * character is returned unchanged, and null or empty gives an empty string.
     */
    public static String maskAllButLast(String str) {
        if (!TextUtils.isEmpty(str) && str.length() > 0) {
            StringBuilder new_str = new StringBuilder();
            for (int i = 0; i < str.length() - 1; i++) {
                if (i == 3) {
                    break;
                } else {
                    new_str.append("*");
                }
            }
            new_str.append(str.substring(str.length() - 1, str.length()));
            str = new_str.toString();
        }
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
