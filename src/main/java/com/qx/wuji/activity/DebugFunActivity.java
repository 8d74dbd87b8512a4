/*
 * Shows a debug settings screen whose rows toggle flags and store inspector options in the app's
 * default shared preferences. onCreate inflates the layout and puts one DebugSettingsView in the
 * content container; that view builds a scrolling list of section headers, switches and text
 * fields in code. The authorization and debug-core switches pass their state straight to
 * ForceAuthSettings and WujiCoreSettings, while the inspector section commits each change under
 * fixed preference keys. A master inspector switch enables or disables the four inspector
 * controls, found by label in a shared map, so those controls must be registered before its state
 * is first applied.
 */
package com.qx.wuji.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.qx.wuji.apps.settings.auth.ForceAuthSettings;
import com.qx.wuji.apps.util.DisplayUtils;
import com.qx.wuji.apps.wujicore.WujiCoreSettings;
import com.qx.wuji.base.BaseActivity;
import com.qx.wuji.demo.test.R;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

public class DebugFunActivity extends BaseActivity {
    private FrameLayout contentContainer;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_debug_fun);
        initViews();
    }

    private void initViews() {
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.contentContainer = (FrameLayout) findViewById(R.id.content_container);
        setupToolbar(this.mToolbar, getString(R.string.activity_debug_fun));
        // The whole settings view is built in code and added as the container's only child.
        this.contentContainer.addView(new DebugSettingsView(this));
    }

    /**
     * An inner class, so it can read the activity's resources; each switch shows the value read
     * once at build time and is not refreshed if the setting changes elsewhere.
     */
    private class DebugSettingsView extends FrameLayout {
        private LinearLayout settingsLayout;
        private Context mContext;
        /**
         * Writes the new state on every toggle by the user, with no confirmation or undo.
         */
        private CompoundButton.OnCheckedChangeListener forceAuthListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ForceAuthSettings.setForceAuthEnabled(isChecked);
            }
        };
        private CompoundButton.OnCheckedChangeListener debugCoreListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                WujiCoreSettings.setDebugCoreEnabled(isChecked);
            }
        };

        /**
         * setupContainer must run first, since it creates settingsLayout, which every add method
         * appends to.
         */
        public DebugSettingsView(@NonNull Context context) {
            super(context);
            setupContainer(context);
            addSwitches();
        }

        private void setupContainer(Context context) {
            this.mContext = context;
            ScrollView scrollView = new ScrollView(this.mContext);
            this.settingsLayout = new LinearLayout(this.mContext);
            this.settingsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.settingsLayout.setOrientation(LinearLayout.VERTICAL);
            // Each row is a direct child of settingsLayout, so dividers fall between headers,
            // switches and the inspector block alike.
            this.settingsLayout.setDividerDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.divide_line));
            // Divider lines appear only between rows, not at the ends.
            this.settingsLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            scrollView.addView(this.settingsLayout);
            // Top padding of 2dp keeps the first header off the toolbar edge.
            scrollView.setPadding(0, DisplayUtils.dp2px(2.0f), 0, 0);
            addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        /**
         * Rows appear in the order of these calls; reordering them reorders the screen.
         */
        private void addSwitches() {
            addSectionHeader("授权");
            addSwitch("强制授权", this.forceAuthListener, ForceAuthSettings.isForceAuthEnabled());
            addSectionHeader("Debug Core");
            addSwitch("强制使用Debug WujiCore", this.debugCoreListener, WujiCoreSettings.isDebugCoreEnabled());
            addSectionHeader("真机调试");
            addInspectorSection();
        }

        /**
         * An empty or null title adds nothing; otherwise a 36dp-high blue header row with white
         * text.
         */
        private void addSectionHeader(String title) {
            if (!TextUtils.isEmpty(title)) {
                TextView textView = new TextView(this.mContext);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.wuji_demo_blue));
                textView.setTextSize(16.0f);
                textView.setTextColor(Color.WHITE);
                textView.setText(title);
                textView.setPadding(DisplayUtils.dp2px(16.0f), 0, DisplayUtils.dp2px(16.0f), 0);
                this.settingsLayout.addView(textView, LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(36.0f));
            }
        }

        /**
         * Adds a 48dp-high switch row that spans the width.
         */
        private void addSwitch(String text, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, boolean checked) {
            Switch switchView = new Switch(this.mContext);
            switchView.setText(text);
            switchView.setTextSize(14.0f);
            // The saved state is applied before the listener is attached, so restoring it does not
            // write the same value back to the settings.
            switchView.setChecked(checked);
            switchView.setTextColor(Color.BLACK);
            switchView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            switchView.setOnCheckedChangeListener(onCheckedChangeListener);
            switchView.setPadding(DisplayUtils.dp2px(16.0f), 0, DisplayUtils.dp2px(16.0f), 0);
            this.settingsLayout.addView(switchView, LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(48.0f));
        }

        /**
         * Builds the inspector block: a master switch, two text fields and two switches, each
         * persisted on change in the default preferences and read back by key at startup.
         */
        private void addInspectorSection() {
            // Raw density converts the fixed 350dp field width below to pixels, e.g. 1050 px at
            // density 3.0.
            float density = getResources().getDisplayMetrics().density;
            // Views of the inspector options, keyed by their label
            final HashMap viewsByLabel = new HashMap();
            LinearLayout linearLayout = new LinearLayout(this.mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.START);
            // Index -1 appends the block after all rows added so far.
            this.settingsLayout.addView(linearLayout, -1);
            // Uses the application-wide default preferences, so any code reading that file under
            // these keys sees the values set here.
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext.getApplicationContext());
            Switch inspectorSwitch = new Switch(this.mContext);
            inspectorSwitch.setText("启用如下 WujiInspector 的自定义：\n（设置后请点 “重启 APP”）");
            inspectorSwitch.setTextSize(14.0f);
            inspectorSwitch.setTextColor(Color.BLACK);
            inspectorSwitch.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            inspectorSwitch.setPadding(DisplayUtils.dp2px(16.0f), 0, DisplayUtils.dp2px(16.0f), 0);
            // The lookups below require all four labels to be in the map; the first call comes
            // from setChecked near the end of this method, after they are registered.
            inspectorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    edit.putBoolean("KEY_DEBUG_WUJI_INSPECTOR_ENABLED", isChecked);
                    // commit writes synchronously on the UI thread, so the value is on disk before
                    // the handler returns.
                    edit.commit();
                    ((TextView) viewsByLabel.get("Frontend Hostname：")).setEnabled(isChecked);
                    ((TextView) viewsByLabel.get("Frontend Port：")).setEnabled(isChecked);
                    ((TextView) viewsByLabel.get("禁用 Debugger")).setEnabled(isChecked);
                    ((TextView) viewsByLabel.get("在程序第一句话设置断点")).setEnabled(isChecked);
                }
            });
            linearLayout.addView(inspectorSwitch);
            // Each row: label, preference key, hint
            for (String[] fields : new String[][]{new String[]{"Frontend Hostname：", "fontendhostname", "xxx.xxx.xxx.xxx"}, new String[]{"Frontend Port：", "fontendport", "xxxx"}}) {
                TextView textView = new TextView(this.mContext);
                // Kept final so the text watcher created in this loop pass captures this row's
                // key.
                final String label = fields[0];
                final String prefKey = fields[1];
                String hint = fields[2];
                textView.setText(label);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(14.0f);
                textView.setPadding(DisplayUtils.dp2px(16.0f), 0, DisplayUtils.dp2px(16.0f), 0);
                EditText editText = new EditText(this.mContext);
                viewsByLabel.put(label, editText);
                editText.setTextColor(Color.BLACK);
                editText.setTextSize(14.0f);
                editText.setHint(hint);
                // A missing key shows an empty field with the hint text visible.
                editText.setText(defaultSharedPreferences.getString(prefKey, ""));
                editText.setWidth((int) (350.0f * density));
                LinearLayout rowLayout = new LinearLayout(this.mContext);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.START);
                rowLayout.addView(textView);
                rowLayout.addView(editText);
                linearLayout.addView(rowLayout);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                        edit.putString(prefKey, editable.toString().trim());
                        edit.commit();
                    }
                });
            }
            Switch disableDebuggerSwitch = new Switch(this.mContext);
            // Registered under its own display text so the master switch can find it by the same
            // label.
            viewsByLabel.put("禁用 Debugger", disableDebuggerSwitch);
            disableDebuggerSwitch.setText("禁用 Debugger");
            disableDebuggerSwitch.setTextSize(14.0f);
            disableDebuggerSwitch.setTextColor(Color.BLACK);
            disableDebuggerSwitch.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            disableDebuggerSwitch.setPadding(DisplayUtils.dp2px(16.0f), 0, DisplayUtils.dp2px(16.0f), 0);
            disableDebuggerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    // Saved true when the switch is on, i.e. when the debugger is to be disabled.
                    edit.putBoolean("KEY_DEBUG_WUJI_INSPECTOR_DEBUGGER_DISABLED", isChecked);
                    edit.commit();
                }
            });
            linearLayout.addView(disableDebuggerSwitch);
            Switch breakFirstSwitch = new Switch(this.mContext);
            // Registered under its display text, matching the master switch's lookup key.
            viewsByLabel.put("在程序第一句话设置断点", breakFirstSwitch);
            breakFirstSwitch.setText("在程序第一句话设置断点");
            breakFirstSwitch.setTextSize(14.0f);
            breakFirstSwitch.setTextColor(Color.BLACK);
            breakFirstSwitch.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            breakFirstSwitch.setPadding(DisplayUtils.dp2px(16.0f), 0, DisplayUtils.dp2px(16.0f), 0);
            breakFirstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    edit.putBoolean("KEY_DEBUG_WUJI_INSPECTOR_BREAK_FIRST_ENABLED", isChecked);
                    edit.commit();
                }
            });
            linearLayout.addView(breakFirstSwitch);
            // All three flags default to false, so on a fresh install the inspector options start
            // disabled and unchecked.
            boolean inspectorEnabled = defaultSharedPreferences.getBoolean("KEY_DEBUG_WUJI_INSPECTOR_ENABLED", false);
            boolean debuggerDisabled = defaultSharedPreferences.getBoolean("KEY_DEBUG_WUJI_INSPECTOR_DEBUGGER_DISABLED", false);
            boolean breakFirstEnabled = defaultSharedPreferences.getBoolean("KEY_DEBUG_WUJI_INSPECTOR_BREAK_FIRST_ENABLED", false);
            // The master listener is already attached, so a saved true fires it: it commits true
            // again and enables the four controls, which is why the map must be filled before this
            // line.
            inspectorSwitch.setChecked(inspectorEnabled);
            ((TextView) viewsByLabel.get("禁用 Debugger")).setEnabled(inspectorEnabled);
            ((TextView) viewsByLabel.get("Frontend Hostname：")).setEnabled(inspectorEnabled);
            ((TextView) viewsByLabel.get("Frontend Port：")).setEnabled(inspectorEnabled);
            ((TextView) viewsByLabel.get("在程序第一句话设置断点")).setEnabled(inspectorEnabled);
            ((Switch) viewsByLabel.get("禁用 Debugger")).setChecked(debuggerDisabled);
            ((Switch) viewsByLabel.get("在程序第一句话设置断点")).setChecked(breakFirstEnabled);
        }
    }
}
