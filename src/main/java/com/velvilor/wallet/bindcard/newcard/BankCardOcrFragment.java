/*
 * Runs a camera screen that photographs a bank card, cuts a fixed band out of the photo, and sends
 * it as a base64 JPEG to a card-recognition request. When the reply has a card number, it moves to
 * the check page. Otherwise the preview restarts and a toast shows the message. Every resume and
 * un-hide goes through checkCameraPermission, which rebuilds the views and then starts the preview
 * when the camera permission is granted. Photo decoding, cropping and compression run on a pool
 * thread, and preview and UI work is posted back to the main thread. The previewing flag, shared
 * by lifecycle callbacks, failure paths and resumePreview, decides whether startPreview is issued
 * again.
 */
package com.velvilor.wallet.bindcard.newcard;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.AppUtils;
import com.velvilor.core.util.Base64Util;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.core.util.ResourceUtils;
import com.velvilor.core.util.ScreenUtils;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.bindcard.request.RecognizeBankCardRequest;
import com.velvilor.wallet.bindcard.respone.SPRecognizeBankCardResp;
import com.velvilor.wallet.bindcard.utils.BindCardUtils;
import com.velvilor.wallet.bindcard.utils.SPCameraPreview;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPImageView;
import com.velvilor.wallet.framework.widget.TipsDialog;
import com.velvilor.wallet.home.manager.NetworkChangeReceiver;
import com.velvilor.wallet.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Serves as the click listener for the preview surface, the shutter button and the card-owner
 * note, and as the listener for connectivity changes from NetworkChangeReceiver.
 */
public class BankCardOcrFragment extends BaseFragment implements View.OnClickListener, NetworkChangeReceiver.NetworkChangeListener {

    private SPCameraPreview cameraPreview;
    private ImageView cameraCrop;

    private TextView trueNameView;

    private View view;
    private SPBindCardParam bindCardParam;
    private String bindCardType;
    /**
     * True once resumePreview has started the preview. Each failure path, onPause, onStop and
     * gotoCardNumberPage clear it, so the next resumePreview really restarts the camera.
     */
    private boolean previewing = false;
    private String bindCardSource;
    private String certNo;
    private String trueName;
    /**
     * Written on the worker thread during capture and recycled on the UI thread in the capture's
     * finally block, together with cropBitmap.
     */
    private Bitmap photoBitmap;
    private Bitmap cropBitmap;
    private TextView netStateTips;
    private NetworkChangeReceiver netStateReceiver;
    private SPImageView cardOwnNote;
    /**
     * Set only when the fragment arguments carry a non-empty "callback". fromExt and h5CallBack
     * are then read from the host activity's intent and all three are forwarded to the check page.
     */
    private boolean isFromH5;
    private String fromExt;
    private String h5CallBack;
    /**
     * Holds the last image sent for recognition. It outlives the bitmaps, which are recycled as
     * soon as the request is enqueued.
     */
    private String cardImageBase64;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // This also rebuilds the views and re-reads the arguments, because checkCameraPermission
        // calls initViews before checking.
        checkCameraPermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; the view lookups happen later in initViews. The view field must
        // therefore be set before any resume or un-hide reaches initViews.
        view = inflateLayout(R.layout.wifipay_activity_take_bankcard);
        String title = getBaseActivity().getString(com.velvilor.wallet.R.string.wifipay_scanner_bankcard);
        getBaseActivity().setTitleName(title);
        getBaseActivity().setTitleSettingVisibility(0);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The permission check and the view setup are repeated only when the fragment becomes
        // visible again, not when it is hidden.
        if (!hidden) {
            Logger2.debug("DEPOSIT_TAG", "hidden" + hidden);
            checkCameraPermission();
        }
        Logger2.debug("DEPOSIT_TAG", "hidden" + hidden);
    }

    private void initViews() {
        getBaseActivity().setTitleSettingIcon(R.drawable.wifipay_light_off);
        getBaseActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        registerNetReceiver();
        // getArguments() must be non-null here, otherwise these reads throw. Missing keys just
        // leave the fields null.
        bindCardParam = (SPBindCardParam) getArguments().getSerializable("bindcardParams");
        bindCardType = getArguments().getString("bindCardType");
        bindCardSource = getArguments().getString("mBindCardSource");
        certNo = getArguments().getString("certNo");
        trueName = getArguments().getString("trueName");
        String callback = getArguments().getString("callback");
        // A non-empty callback argument marks entry from a web page. The extra values are then
        // taken from the activity intent rather than from the arguments.
        if (!TextUtils.isEmpty(callback)) {
            isFromH5 = true;
            readCallbackIntent(getActivity().getIntent());
        }
        cameraPreview = (SPCameraPreview) view.findViewById(R.id.camera_surface);
        cameraCrop = (ImageView) view.findViewById(R.id.camera_crop);
        trueNameView = view.findViewById(R.id.tv_true_name);
        netStateTips = view.findViewById(R.id.tv_net_state_tips);
        cardOwnNote = (SPImageView) view.findViewById(R.id.wifipay_card_own_note);
        // The shorter screen side is used as the width, so the preview gets the same size in both
        // orientations, and the height follows a 9:16 ratio. For example, 1080x1920 gives a
        // 1080x1920 preview, and 720x1280 gives 720x1280.
        float jstScreenWidth = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) jstScreenWidth, (int) (jstScreenWidth / 9f * 16f));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        cameraPreview.setLayoutParams(params);
        // Puts the camera surface above the window contents, so the crop overlay and labels in the
        // layout do not cover it.
        cameraPreview.setZOrderOnTop(true);
        cameraPreview.setZOrderMediaOverlay(true);
        cameraCrop.setImageResource(R.drawable.wifipay_scanner_bankcard);
        cameraPreview.setOnClickListener(this);
        view.findViewById(R.id.camera_take).setOnClickListener(this);//拍照按钮
        if (!TextUtils.isEmpty(trueName)) {
            trueNameView.setText("持卡人：" + trueName);
            cardOwnNote.setVisibility(View.VISIBLE);
        }
        // The surface is shown only after a 500 ms delay, posted to a Handler on the current
        // (main) thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraPreview.setVisibility(View.VISIBLE);
            }
        }, 500);
        // This sets only the starting offline tip; later changes arrive through onNetworkChanged.
        if (!NetworkUtil.isNetworkAvailable()) {
            //无网络
            netStateTips.setVisibility(View.VISIBLE);
            netStateTips.setText(com.velvilor.wallet.R.string.wiifpay_net_state_tips);
        }
        cardOwnNote.setOnClickListener(this);
        hideKeyboard(cameraPreview);
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        int id = v.getId();
        // Tapping the preview only refocuses; capture happens only through the shutter button.
        if (id == R.id.camera_surface) {
            cameraPreview.autoFocus();
        } else if (id == R.id.camera_take) {
            AnalyticsReporter.reportTargetButton(getActivity(), "ocr_page_button_click", "takephoto and upload");
            takePhoto();
        } else if (id == R.id.wifipay_card_own_note) {
            LayoutInflater factory = getActivity().getLayoutInflater();
            View dialogView = factory.inflate(R.layout.wifipay_dialog_bindcard_tips, null);
            // The dialog is sized from the screen. For example, 1080x1920 gives 1080/1.3 = 830
            // wide and 1920/2.2 = 872 tall after int truncation.
            int width = (int) (ScreenUtils.getScreenWidth() / 1.3);
            int height = (int) (ScreenUtils.getScreenHeight() / 2.2);
            final Dialog dialog = new TipsDialog(getActivity(), width, height, dialogView, R.style.DialogTheme, false);
            dialog.setCancelable(true);
            dialog.show();
            dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackHelper.trackViewClick(v);
                    dialog.dismiss();
                }
            });
        }
    }

    private void gotoCheckBankCard(String imgSource, String bankCardNum) {
        // Starts from a copy of the incoming arguments, so keys not set below still reach the
        // check page. The keys that are set overwrite the copied ones.
        Bundle bundle = new Bundle(getArguments());
        bundle.putSerializable("bindcardParams", bindCardParam);
        bundle.putString("bindCardType", bindCardType);
        bundle.putString("mBindCardSource", bindCardSource);
        bundle.putString("certNo", certNo);
        bundle.putString("trueName", trueName);
        bundle.putString("imgSource", imgSource);
        bundle.putString("bankCardNum", bankCardNum);
        bundle.putBoolean("isFromH5", isFromH5);
        bundle.putString("fromExt", fromExt);
        bundle.putString("h5CallBack", h5CallBack);
        // The preview is stopped after the navigation request. The previewing flag is left as it
        // is, because handleRecognizeResult has already cleared it.
        dispatchResult(R.id.wifipay_fragment_check_bankcard, bundle);
        if (cameraPreview != null) {
            cameraPreview.onStop();
        }
    }

    private void takePhoto() {
        // Disabling the surface blocks taps while a capture is in flight. It is re-enabled in the
        // finally block below on every outcome.
        cameraPreview.setEnabled(false);
        cameraPreview.takePhoto(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // Freezes the preview on the captured frame. A restart later needs previewing to
                // be false before resumePreview is called.
                camera.stopPreview();
                // The heavy bitmap work runs on a pool thread so the main thread is not blocked.
                // Any exception is turned into a toast on the UI thread.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // decodeByteArray returns null for undecodable data. The getWidth call
                            // below then throws, which ends in the catch path.
                            photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            WindowManager wm = getActivity().getWindowManager();
                            int width = 0;
                            int height = 0;
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(outMetrics);
                            width = photoBitmap.getWidth();
                            height = photoBitmap.getHeight();
                            // A landscape frame is turned 90 degrees into portrait to match the
                            // 9:16 preview. For example, a 1920x1080 frame becomes 1080x1920.
                            if (width > height) {
                                Matrix m = new Matrix();
                                m.postRotate(90);
                                photoBitmap = photoBitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), m, true);
                                width = photoBitmap.getWidth();
                                height = photoBitmap.getHeight();
                            }
                            // The crop band starts at 7% of the width and 27% of the height, is
                            // width minus 1.8 times that left offset wide, and is 30% of the
                            // height tall. For example, 1080x1920 gives x=75, y=518, w=945, h=576,
                            // which leaves 60 px on the right.
                            int x = (int) (width * 0.07);
                            int y = (int) (height * 0.27);
                            int w = (int) (width - 1.8 * x);
                            int h = (int) (height * 0.3);
                            cropBitmap = Bitmap.createBitmap(photoBitmap, x, y, w, h);
                            byte[] bankImgBytes = compressBitmap(cropBitmap);
                            cardImageBase64 = Base64Util.encode(bankImgBytes);
                            // This is called from the worker thread. The request is only enqueued
                            // here and its result arrives through the callback in
                            // recognizeBankCard.
                            recognizeBankCard(cardImageBase64);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        previewing = false;
                                        resumePreview();
                                        Toast.makeText(getBaseActivity(), "识别失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } finally {
                            // The finally block also runs after a successful enqueue. By then the
                            // image bytes live in cardImageBase64, so both bitmaps can be recycled
                            // and the surface re-enabled.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cameraPreview.setEnabled(true);
                                        if (photoBitmap != null) {
                                            photoBitmap.recycle();
                                        }
                                        if (cropBitmap != null) {
                                            cropBitmap.recycle();
                                        }

                                    }
                                });

                            }

                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes the next resume restart the preview. Nulling the receiver lets
        // registerNetReceiver register a fresh one on return.
        if (cameraPreview != null) {
            previewing = false;
        }
        Logger2.debug("DEPOSIT_TAG", "====onPause onSwitch====");
        if (netStateReceiver != null) {
            getActivity().unregisterReceiver(netStateReceiver);
            netStateReceiver = null;
        }
    }

    private void recognizeBankCard(String imgBase64) {
        if (getBaseActivity() != null) {
            // The progress message shown here is removed by clearDialogs in handleRecognizeResult
            // on both the success and the error route.
            getBaseActivity().showMessage("识别中");
        }

        RecognizeBankCardRequest request = new RecognizeBankCardRequest();
        request.addParam("bankCardImg", imgBase64);
        request.buildNetCall().enqueue(new GenericNetCallback<SPRecognizeBankCardResp>() {

            @Override
            public void onSuccess(@NonNull SPRecognizeBankCardResp result, Object extra) {
                handleRecognizeResult(result);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object extra) {
                // For login-expired codes nothing is done here and false is returned. Every other
                // error goes through handleRecognizeResult and is reported as handled by returning
                // true.
                if (NetResponseCodes.getLoginExpiredCodes()
                        .contains(errorInfo.getCode())) {
                    return false;
                }
                handleRecognizeResult(errorInfo);
                return true;
            }
        });


    }

    /**
     * The argument is either the success response or an ErrorInfo. Any other object, or null, only
     * clears the dialogs.
     */
    private void handleRecognizeResult(Object object) {

        if (getBaseActivity() != null) {
            getBaseActivity().clearDialogs();
        }
        if (object != null) {
            if (object instanceof SPRecognizeBankCardResp) {
                SPRecognizeBankCardResp cardResp = (SPRecognizeBankCardResp) object;
                if (cardResp.getResultObject() != null) {
                    previewing = false;
                    String bankCardNum = cardResp.getResultObject().getCardNo();
                    // A non-empty card number leads to the check page, which stops the preview
                    // there. An empty number restarts the preview with the server's resultMessage,
                    // and so does a null result object.
                    if (cardResp.getResultObject() != null && !TextUtils.isEmpty(bankCardNum)) {
                        gotoCheckBankCard(cardResp.getResultObject().getCardNoImg(), bankCardNum);
                    } else {
                        resumePreview();
                        Toast mToast = Toast.makeText(getBaseActivity(), cardResp.resultMessage, Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                    }
                } else {
                    previewing = false;
                    resumePreview();
                    Toast mToast = Toast.makeText(getBaseActivity(), cardResp.resultMessage, Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
            } else if (object instanceof ErrorInfo) {
                ErrorInfo errorInfo = (ErrorInfo) object;
                if (getBaseActivity() != null) {
                    previewing = false;
                    resumePreview();
                    Toast mToast = Toast.makeText(getBaseActivity(), errorInfo.getMessage(), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }

            }
        }
    }

    /**
     * Encodes at quality 100 first, then re-encodes while the size, in whole KB by integer
     * division, is above 100. Output up to 103423 bytes is therefore accepted. The first pass of
     * the loop repeats quality 100, and later passes use 90, 80 and so on.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        int options = 100;
        while (bos.toByteArray().length / 1024 > 100) {
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
            options -= 10;
        }
        return bos.toByteArray();
    }

    /**
     * The previewing guard keeps startPreview from being issued twice while the preview is already
     * running. Callers clear the flag first when they need a real restart.
     */
    private void resumePreview() {
        if (!previewing) {
            cameraPreview.setEnabled(true);
            cameraPreview.startPreview();
            previewing = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (cameraPreview != null) {
            // The same reset as in onPause, so returning from a stopped state restarts the camera.
            previewing = false;
        }
    }

    @Override
    public void onNetworkChanged(int netState) {
        // The states are -1 for none, 0 for Wi-Fi and 1 for mobile, as the reported labels show.
        // Any other value is ignored and leaves the tip as it was.
        switch (netState) {
            case -1:
                AnalyticsReporter.reportTargetButton(getActivity(), "ocr_net_state", "NETWORK_NONE");
                netStateTips.setVisibility(View.VISIBLE);
                netStateTips.setText(com.velvilor.wallet.R.string.wiifpay_net_state_tips);
                break;
            case 0:
                netStateTips.setVisibility(View.INVISIBLE);
                AnalyticsReporter.reportTargetButton(getActivity(), "ocr_net_state", "NETWORK_WIFI");
                break;
            case 1:
                AnalyticsReporter.reportTargetButton(getActivity(), "ocr_net_state", "NETWORK_MOBILE");
                netStateTips.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void registerNetReceiver() {
        // The guard keeps one receiver per visible period. onPause unregisters and nulls it, so
        // the next initViews registers again.
        if (netStateReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        //wifi开启与关闭
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        //wifi设备断开，连接上一个设备
        filter.addAction("android.net.wifi.STATE_CHANGE");
        netStateReceiver = new NetworkChangeReceiver();
        netStateReceiver.setListener(this);
        getActivity().registerReceiver(netStateReceiver, filter);
    }

    /**
     * Reads the "ext" and "callback" extras. A non-empty ext is parsed as JSON and the parsed
     * object is discarded; a parse failure is only printed, and fromExt is kept unchanged.
     */
    private void readCallbackIntent(Intent intent) {
        if (intent != null) {
            fromExt = intent.getStringExtra("ext");
            Logger2.debug("NEW_PAY_TYPE", "fromExt=" + fromExt);
            h5CallBack = intent.getStringExtra("callback");
            Logger2.debug("NEW_PAY_TYPE", "callback=" + h5CallBack);
            if (!TextUtils.isEmpty(fromExt)) {
                try {
                    new JSONObject(fromExt);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method manager reports that it is active.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * When permission is missing, a dialog appears. Its negative button, labelled with the
     * acknowledge text, opens the permission settings, and its positive button, labelled cancel,
     * only reports the click. When permission is granted, the preview starts.
     */
    private void checkCameraPermission() {
        // initViews runs on every resume and every un-hide, so arguments are re-read each time.
        // The network receiver is registered once until onPause unregisters it.
        initViews();
        int checkResult = PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            Logger2.debug("DEPOSIT_TAG", "没有摄像机权限");
            String title = "";
            String content = "请在‘设置>权限管理" + AppUtils.getAppName() + ">相机’中将权限设置为允许";
            getBaseActivity().showCancelableDialog(title, content, ResourceUtils.getString(com.velvilor.wallet.R.string.wifipay_alert_btn_i_know), new AlertDialog2.NegativeListener() {
                @Override
                public void onNegative() {
                    AnalyticsReporter.reportTargetButton(getActivity(), "ocr_camer_permission_confirm", "ocr_camer_permission_confirm");
                    new BindCardUtils().openPermissionSettings(getActivity());
                }
            }, ResourceUtils.getString(com.velvilor.wallet.R.string.wifipay_cancel), new AlertDialog2.PositiveListener() {
                @Override
                public void onPositive() {
                    AnalyticsReporter.reportTargetButton(getActivity(), "ocr_camer_permission_cancel", "ocr_camer_permission_cancel");
                }
            }, false);
        } else {
            Logger2.debug("DEPOSIT_TAG", "有摄像机权限");
            resumePreview();
        }
    }

    /**
     * Lets the host reach the preview surface. The value is null until the first initViews has
     * run.
     */
    public SPCameraPreview getCameraPreview() {
        return cameraPreview;
    }

    /**
     * Stops the preview and clears the flag so a later return restarts it, then navigates to the
     * manual card-number page with no bundle.
     */
    public void gotoCardNumberPage() {
        if (cameraPreview != null) {
            cameraPreview.onStop();
        }
        previewing = false;
        dispatchResult(R.id.wifipay_fragment_card_number, null);
        WalletUtils.hideKeyboard(getBaseActivity());
    }
}
