/*
 * Debug home screen for launching mini-games by scanning a code, toggling debug options and
 * logging out. onCreate builds the views through initViews, which restores each switch from
 * PrefsUtils or AppUtils and starts an update check whose answer shows or hides the update button;
 * it then asks for storage and phone-state permissions. Every switch change goes through
 * onCheckedChanged, which saves the new value and keeps the vConsole and Chrome debug switches
 * from both being on. A scan comes back in onActivityResult, which puts the app's own scheme in
 * front of the scanned address, extracts the game id and passes both to GameLauncher.
 */
package com.qx.wuji.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.activity.LoginWebActivity;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.prefs.PrefsUtils;
import com.qx.wuji.base.BaseActivity;
import com.qx.wuji.demo.test.R;
import com.qx.wuji.util.AppUtils;
import com.qx.wuji.games.launcher.GameCallback;
import com.qx.wuji.games.launcher.GameLauncher;
import com.qx.wuji.impl.game.WebUrl;
import com.qx.wuji.updatecheck.UpdateCheckActivity;
import com.qx.wuji.updatecheck.UpdateCheckListener;
import com.qx.wuji.updatecheck.UpdateChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

//测试的主页面，包含了登录、扫码和游戏的调试
public class DebugMainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Toolbar mToolbar;
    private Switch fpsSwitch, vConsoleSwitch, chromeSwitch;
    private Switch environmentSwitch;
    private Switch adEnvironmentSwitch;
    /**
     * Each flag mirrors one switch's checked state; initViews seeds it and onCheckedChanged keeps
     * it in step.
     */
    private boolean fpsEnabled;
    private boolean vConsoleEnabled;
    private boolean chromeEnabled;
    private boolean environmentEnabled;
    private boolean adEnvironmentEnabled;
    private TextView vConsoleText, chromeText;
    private TextView adEnvironmentText;
    private Button logoutButton;
    private Button updateCheckButton;
    private TextView versionText;

    /**
     * The same array is used for both startup requests and again whenever
     * onRequestPermissionsResult asks once more.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_debug);
        initViews();
        // Two requests, with codes 0 and 1, carry the same permissions, and
        // onRequestPermissionsResult applies the same retry rule to each code.
        requestPermission(this, 0, permissions);
        requestPermission(this, 1, permissions);
    }

    private void initViews() {
        mToolbar = findViewById(R.id.home_toolbar);
        setupToolbar(mToolbar, "晨光小游戏调试器");
        getSupportActionBar().setHomeButtonEnabled(false);

        findViewById(R.id.scanCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });

        fpsSwitch = (Switch) findViewById(R.id.fpsSwitch);
        //vConsole开关
        vConsoleSwitch = (Switch) findViewById(R.id.vConsoleSwitch);
        //debug网页
        chromeSwitch = (Switch) findViewById(R.id.chromeSwitch);
        environmentSwitch = (Switch) findViewById(R.id.environmentCh);
        adEnvironmentSwitch = (Switch) findViewById(R.id.ad_environmentCh);

        // Listeners are attached before the saved states are restored below, so any setChecked
        // that changes a switch also runs onCheckedChanged and writes the value back.
        fpsSwitch.setOnCheckedChangeListener(this);
        vConsoleSwitch.setOnCheckedChangeListener(this);
        chromeSwitch.setOnCheckedChangeListener(this);
        environmentSwitch.setOnCheckedChangeListener(this);
        adEnvironmentSwitch.setOnCheckedChangeListener(this);

        vConsoleText = (TextView) findViewById(R.id.vConsoleTv);
        chromeText = (TextView) findViewById(R.id.chromeTv);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        versionText = (TextView) findViewById(R.id.tv_versionname);
        adEnvironmentText = (TextView) findViewById(R.id.ad_environmentTv);

        logoutButton.setOnClickListener(this);
        versionText.setText(String.format(getString(R.string.wuji_versionname), AppUtils.getVersionName(this)));

        fpsEnabled = PrefsUtils.getFpsEnabled(DebugMainActivity.this);
        fpsSwitch.setChecked(fpsEnabled);
        // Restore order matters for the exclusive pair: if vConsole and Chrome were both saved as
        // on, checking Chrome second unchecks vConsole, so only Chrome stays on and vConsole is
        // saved as off.
        vConsoleEnabled = PrefsUtils.getVConsoleEnabled(DebugMainActivity.this);
        vConsoleSwitch.setChecked(vConsoleEnabled);
        chromeEnabled = PrefsUtils.getChromeEnabled(DebugMainActivity.this);
        chromeSwitch.setChecked(chromeEnabled);
        environmentEnabled = PrefsUtils.getEnvironmentEnabled(ApplicationHolder.getContext());
        environmentSwitch.setChecked(environmentEnabled);
        // The ad environment flag is read from AppUtils rather than PrefsUtils, and
        // onCheckedChanged writes it back there.
        adEnvironmentEnabled = AppUtils.isAdEnvironmentEnabled();
        adEnvironmentSwitch.setChecked(adEnvironmentEnabled);

        updateCheckButton = findViewById(R.id.update_check);
        // The checker's answer goes through showUpdateButton or hideUpdateButton, which post to
        // the UI thread, so the listener may be called from any thread.
        UpdateChecker.checkForUpdate(this, new UpdateCheckListener() {
            @Override
            public void onUpdateAvailable() {
                showUpdateButton();
            }

            @Override
            public void onUpdateUnavailable() {
                hideUpdateButton();
            }
        });

        updateCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchUpdateCheckPage();
            }
        });
    }

    private void launchUpdateCheckPage() {
        Intent intent = new Intent(this, UpdateCheckActivity.class);
        startActivity(intent);
    }

    private void startScan() {
        // The one-dimensional formats are copied into a new list so that three 2D formats can be
        // added without touching the library's collection. Request code 1 is the code
        // onActivityResult checks.
        List<String> codeTypes = new ArrayList<>(com.google.zxing.integration.android.IntentIntegrator.ONE_D_CODE_TYPES);
        codeTypes.add("QR_CODE");
        codeTypes.add("DATA_MATRIX");
        codeTypes.add("PDF_417");
        com.google.zxing.integration.android.IntentIntegrator builder = new com.google.zxing.integration.android.IntentIntegrator(DebugMainActivity.this);
        builder.setDesiredBarcodeFormats(codeTypes);
        startActivityForResult(builder.createScanIntent(), 1);
    }

    /**
     * Runtime permission requests exist only from API 23 on; on older devices this does nothing,
     * because permissions there are granted at install.
     */
    @TargetApi(23)
    public static void requestPermission(Activity activity, int requestCode, @NonNull String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // Asks again when the first permission is denied and may still be asked for. Only
            // grantResults[0] is checked, and an empty result ends the asking.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                requestPermission(this, requestCode, permissions);
            }
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                requestPermission(this, requestCode, permissions);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with code 1 and RESULT_OK is handled, so a cancelled scan is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(resultCode, data).getContents();
            // gameId is null when the text has no wujigame/ segment, and it is passed on as null.
            String gameId = extractGameId(scanResult);
            int colonIndex = scanResult.indexOf(":");
            if (colonIndex < 0) {
                return;
            }
            String urlPrefix = scanResult.substring(colonIndex);
            String url = AppPathManager.getInstance().getScheme() + urlPrefix;
            // WebUrl serves as the GameCallback handed to the launcher.
            launchGame(new WebUrl(url), gameId);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.fpsSwitch:
                fpsEnabled = fpsSwitch.isChecked();
                PrefsUtils.setFpsEnabled(DebugMainActivity.this, fpsEnabled);
                break;
            case R.id.vConsoleSwitch:
                vConsoleEnabled = vConsoleSwitch.isChecked();
                PrefsUtils.setVConsoleEnabled(DebugMainActivity.this, vConsoleEnabled);
                // Turning vConsole on unchecks Chrome, and that setChecked runs this method again
                // for the Chrome case, which saves Chrome as off. Labels use #333333 when active
                // and #999999 when inactive.
                if (vConsoleEnabled) {
                    vConsoleText.setTextColor(Color.parseColor("#333333"));
                    chromeSwitch.setChecked(false);
                    chromeText.setTextColor(Color.parseColor("#999999"));
                } else {
                    vConsoleText.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case R.id.chromeSwitch:
                chromeEnabled = chromeSwitch.isChecked();
                PrefsUtils.setChromeEnabled(DebugMainActivity.this, chromeEnabled);
                // Mirrors the vConsole case: enabling Chrome unchecks vConsole through a nested
                // call of this method.
                if (chromeEnabled) {
                    vConsoleText.setTextColor(Color.parseColor("#999999"));
                    vConsoleSwitch.setChecked(false);
                    chromeText.setTextColor(Color.parseColor("#333333"));
                } else {
                    chromeText.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case R.id.ad_environmentCh:
                adEnvironmentEnabled = adEnvironmentSwitch.isChecked();
                AppUtils.setAdEnvironmentEnabled(adEnvironmentEnabled);
                break;
            // This environment flag is stored with the application context, while the ad flag
            // above goes through AppUtils.
            case R.id.environmentCh:
                environmentEnabled = environmentSwitch.isChecked();
                PrefsUtils.setEnvironmentEnabled(ApplicationHolder.getContext(), environmentEnabled);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the logout button uses this listener; the scan and update buttons have their own
        // anonymous listeners.
        switch (view.getId()) {
            case R.id.btn_logout:
                // Game data, login info and web cache are cleared before the login page opens.
                logout();
                openLogin();
                break;
            default:
                break;
        }
    }

    private void logout() {
        AppUtils.clearGameData();
        PrefsUtils.clearLoginInfo(ApplicationHolder.getContext());
        AppUtils.clearWebCache();

    }

    private void openLogin() {
        Intent intent = new Intent(DebugMainActivity.this, LoginWebActivity.class);
        startActivity(intent);
        // finish removes this screen, so pressing Back on the login page does not come back here.
        finish();
    }

    private void launchGame(GameCallback gameCallback, String mGameID) {
        String appKey = AppUtils.getAppKey();
        new GameLauncher();
        // launch is called statically with the stored app key and the scanned game id.
        GameLauncher.launch(gameCallback, appKey, mGameID, 1);
    }

    /**
     * Returns the text between the first wujigame/ and any second one; for example,
     * host/wujigame/42 gives 42. Returns null when the marker is missing or nothing follows it,
     * because split drops trailing empty strings. The pattern has no regex metacharacters, so it
     * matches literally.
     */
    private String extractGameId(String scanURL) {
        String mGameID = null;
        try {
            String[] splitScanURL = scanURL.split("wujigame/");
            if (splitScanURL != null && splitScanURL.length >= 2) {
                mGameID = splitScanURL[1];
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return mGameID;
    }

    private void hideUpdateButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visibility is changed only when it differs, so repeated answers from the checker
                // leave the button alone.
                if (updateCheckButton.getVisibility() != View.GONE) {
                    updateCheckButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showUpdateButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same as hideUpdateButton, but the button is made visible.
                if (updateCheckButton.getVisibility() != View.VISIBLE) {
                    updateCheckButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
