/*
 * Lets the user supply photos of both sides of an identity card and uploads them in two chained
 * requests. Tapping a card slot records the side in type and opens a chooser. The camera path goes
 * through SPGetIDCardActivity and the album path through the system picker, each behind a runtime
 * permission. onActivityResult decodes the result into frontBitmap or backBitmap. Request code 0
 * means camera and 1 means album, for both permission requests and activity results. Confirm
 * proceeds only once both bitmaps exist, and the back upload starts only after the front upload
 * succeeds.
 */
package com.velvilor.wallet.user.activity.realname.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.AppUtils;
import com.velvilor.core.util.Base64Util;
import com.velvilor.core.util.ClickGuard;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.bindcard.utils.BindCardUtils;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPButton;
import com.velvilor.wallet.framework.widget.SPImageView;
import com.velvilor.wallet.R;
import com.velvilor.wallet.user.activity.realname.tracking.RealNameTracker;
import com.velvilor.wallet.user.net.AmlCertStep1Request;
import com.velvilor.wallet.user.net.AmlCertStep2Request;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 上传身份证
 */
public class SPUploadIDCardActivity extends BaseActivity implements View.OnClickListener {

    private SPImageView frontImageView; //上传的身份证正面
    private SPImageView backImageView;  //上传身份反面
    private SPButton confirmButton;     //确认按钮
    /**
     * Holds the image exactly as decoded or scaled; only the displayed copy is rotated, so this
     * unrotated bitmap is what gets uploaded.
     */
    private Bitmap frontBitmap;         //上传的身份证正面图片
    private Bitmap backBitmap;          //上传的身份证反面图片
    /**
     * Set to 0 for front or 1 for back when a slot is tapped, and read again when the result
     * returns, so each result lands in whichever slot was tapped last.
     */
    private int type;                   //身份证类型(正反)
    private TextView trueNameText;      //真实姓名显示TextView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_realname_upload_idcard);
        setTitleName(getString(R.string.wifipay_first_upload_idcard_button));
        // initViews30 must run first because the real-name callback writes into trueNameText.
        initViews30();
        loadTrueName();
    }

    private void initViews30() {
        frontImageView = (SPImageView) findViewById(R.id.add_idcard_front);
        trueNameText = (TextView) findViewById(R.id.tv_trueName);
        backImageView = (SPImageView) findViewById(R.id.add_idcard_behind);
        confirmButton = (SPButton) findViewById(R.id.wifipay_upload_btn_confirm);

        frontImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        // Clicks that ClickGuard flags as too quick are dropped entirely, including confirm, so a
        // double tap cannot start two upload chains.
        if (!ClickGuard.isFastClick()) {
            if (v.getId() == R.id.add_idcard_front) {
                type = 0;
                showPickDialog();

                RealNameTracker.trackFrontClick(this, this.getClass().getSimpleName());

            } else if (v.getId() == R.id.add_idcard_behind) {
                type = 1;
                showPickDialog();

                RealNameTracker.trackReverseUpload(this, this.getClass().getSimpleName());

            } else if (v.getId() == R.id.wifipay_upload_btn_confirm) {

                RealNameTracker.trackIdCardPic(this, this.getClass().getSimpleName());

                // Both sides are required; the front is checked first, so with neither chosen only
                // the front message appears.
                if (null == frontBitmap) {
                    showErrorMessage(getString(R.string.wifipay_no_select_front));
                } else if (null == backBitmap) {
                    showErrorMessage(getString(R.string.wifipay_no_select_bg));
                } else {

                    // Starts the chain: front upload, then back upload from its success callback,
                    // then finish.
                    uploadFrontImage();
                }
            }
        }
    }

    /**
     * 身份证选择弹窗
     */
    private void showPickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View pickView = LayoutInflater.from(this).inflate(R.layout.wifipay_view_alert, null);
        TextView fromTakePhoto = (TextView) pickView.findViewById(R.id.tv_take_picture);
        TextView fromPhotoAlbum = (TextView) pickView.findViewById(R.id.tv_from_photo_album);

        // The dialog is shown before its window content is set, so the custom view replaces the
        // layout the alert installs when shown.
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(pickView);

        fromTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                // Each option closes the chooser before starting its own permission check or
                // activity.
                dialog.dismiss();
                takePhoto();
            }
        });

        fromPhotoAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                dialog.dismiss();
                pickFromAlbum();
            }
        });
    }

    /**
     * 显示上传的身份证正面
     * @param bitmap 身份证图片Bitmap
     * @param isComeFromAlbum 是否来自相册
     */
    private void showFrontImage(Bitmap bitmap, boolean isComeFromAlbum) {
        if(bitmap != null){
            // Album images get a -90 degree rotation for display only; camera images are shown as
            // returned.
            if (isComeFromAlbum) {
                Matrix m = new Matrix();
                m.setRotate(-90);
                //照片旋转
                Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        m, true);
                frontImageView.setImageBitmap(adjustedBitmap);
            } else {
                frontImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 显示上传的身份证反面
     * @param bitmap 身份证图片Bitmap
     * @param isComeFromAlbum 是否来自相册
     */
    private void showBackImage(Bitmap bitmap, boolean isComeFromAlbum) {
        if(bitmap != null){
            if (isComeFromAlbum) {
                Matrix m = new Matrix();
                m.setRotate(-90);
                //照片旋转
                Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        m, true);
                backImageView.setImageBitmap(adjustedBitmap);
            } else {
                backImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 从本地相册选择照片上传身份证
     */
    private void pickFromAlbum() {
        // The flag is true when WRITE_EXTERNAL_STORAGE is not yet granted. That case asks for it
        // with code 1, and onRequestPermissionsResult opens the album once it is granted.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED);
        //不用判断用户是否勾选"不用再询问"的情况
        if (hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            openAlbumIntent();
        }
    }

    /**
     * 打开手机相册
     */
    private void openAlbumIntent() {
        // ACTION_PICK over external image media returns a content Uri in data.getData(), handled
        // under request code 1.
        final Intent intent = new Intent(
                android.content.Intent.ACTION_PICK, null);
        intent.setDataAndType(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/jpeg");
        startActivityForResult(intent, 1);
    }

    /**
     * 拍照上传身份证
     */
    private void takePhoto() {
        // As with the album, a true flag means CAMERA is not granted; the request uses code 0, the
        // same code as the camera activity result.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED);
        //不用判断用户是否勾选"不用再询问"的情况
        if (hasPermission) {
            // 请求获得权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    0);
        } else {
            // SPGetIDCardActivity is expected to return the saved picture's file path as the
            // "path" extra.
            startActivityForResult(new Intent(SPUploadIDCardActivity.this, SPGetIDCardActivity.class), 0);
        }

    }

    /**
     * 处理拍照和相册选择的返回
     * @param requestCode 请求code
     * @param resultCode 返回codoe
     * @param data 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any image picked earlier for that side stays
        // in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Camera results are decoded from the file at full size without scaling. If
                    // the file is missing, neither bitmap changes.
                    String imagePath = data.getStringExtra("path");
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        if (type == 0) {
                            frontBitmap = bitmap;
                            showFrontImage(frontBitmap, false);
                        } else {
                            backBitmap = bitmap;
                            showBackImage(backBitmap, false);}
                    }
                    break;

                case 1:
                    Uri uri = data.getData();

                    if (uri != null) {
                        try {
                            // 限制图片大小
                            Bitmap bitmap = scaleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri), 720, 1280);
                            if (type == 0) {
                                frontBitmap = bitmap;
                                showFrontImage(frontBitmap, true);
                            } else {
                                backBitmap = bitmap;
                                showBackImage(backBitmap, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the two stored bitmaps are recycled; the isRecycled checks make this harmless if
        // either was already released.
        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
        }
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
        }
    }

    /**
     * 上传身份证正面图片
     */
    private void uploadFrontImage() {
        AmlCertStep1Request amlCertStep1Request = new AmlCertStep1Request();
        // The front bitmap is compressed to JPEG, Base64-encoded and sent as picData1; the back
        // uses picData2 in the second request.
        amlCertStep1Request.addParam("picData1", Base64Util.encode(toJpegBytes(frontBitmap)));
        amlCertStep1Request.addParam("picSuffix", "jpeg");
        amlCertStep1Request.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {

            @Override
            public void onStart(Object taken) {
                super.onStart(taken);
                // Shows the uploading message when the front call starts; the back request shows
                // no message of its own.
                showMessage("上传中");
            }

            @Override
            public void onSuccess(@NonNull SPBaseNetResponse response, Object taken) {
                // The back upload is started only from here, so a failed front upload never sends
                // the back image.
                uploadBackImage();
                RealNameTracker.trackFrontResult(SPUploadIDCardActivity.this, SPUploadIDCardActivity.this.getClass().getSimpleName(), response.resultCode, response.resultMessage);
            }


            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object taken) {
                // Open dialogs are closed before the failure message, and the tracker records the
                // error code and message.
                dismissAllDialogs();
                showErrorMessage(getString(R.string.wifipay_upload_failer));

                RealNameTracker.trackFrontResult(SPUploadIDCardActivity.this, SPUploadIDCardActivity.this.getClass().getSimpleName(), error.getCode(), error.getMessage());
                return super.handleError(error, taken);
            }

            @Override
            public void onCancel(Object taken) {
                super.onCancel(taken);
            }
        });
    }

    /**
     * 上传身份证反面图片信息
     */
    private void uploadBackImage() {
        AmlCertStep2Request amlCertStep2Request = new AmlCertStep2Request();
        amlCertStep2Request.addParam("picData2", Base64Util.encode(toJpegBytes(backBitmap)));
        amlCertStep2Request.addParam("picSuffix", "jpeg");
        amlCertStep2Request.buildNetCall().execute(new GenericNetCallback<SPBaseNetResponse>() {

            @Override
            public void onStart(Object taken) {
                super.onStart(taken);
            }

            @Override
            public void onSuccess(@NonNull SPBaseNetResponse response, Object taken) {
                // The success text is shown through showErrorMessage, then the screen closes.
                showErrorMessage(getString(R.string.wifipay_upload_success));

                RealNameTracker.trackIdUploadResult(SPUploadIDCardActivity.this, SPUploadIDCardActivity.this.getClass().getSimpleName(), response.resultCode, response.resultMessage);
                finish();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object taken) {
                // On a back-side failure the screen stays open with both images kept, so confirm
                // can be pressed again to resend both sides.
                showErrorMessage(getString(R.string.wifipay_upload_failer));

                RealNameTracker.trackIdUploadResult(SPUploadIDCardActivity.this, SPUploadIDCardActivity.this.getClass().getSimpleName(), error.getCode(), error.getMessage());
                return super.handleError(error, taken);
            }

            @Override
            public void onCancel(Object taken) {
                super.onCancel(taken);
                // Cancelling the back request closes dialogs still open from the upload.
                dismissAllDialogs();
            }
        });
    }

    /**
     * 将图片转换为jpeg字节
     * @param bitmap 图片Bitmap
     * @return 返回转换后的字节数值
     */
    private byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 60 is used for both sides; the output size depends on the bitmap, and album
        // images are already bounded to 720x1280.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        return stream.toByteArray();
    }

    /**
     * 加载真实姓名
     */
    private void loadTrueName() {
        QueryInfosRequest queryInfosRequest = new QueryInfosRequest();
        // The query asks the server to leave out payment tool data; only trueName is read from the
        // response.
        queryInfosRequest.addParam("isNeedPaymentTool", "N");
        queryInfosRequest.buildNetCall().execute(new GenericNetCallback<SPHomeCztInfoResp>() {


            @Override
            public void onStart(Object taken) {
                super.onStart(taken);
                // The loading dialog is dismissed as soon as this lookup starts.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp response, Object taken) {
                // The name is shown only on a successful response with a resultObject. It is
                // passed through WalletUtils.maskAllButLast and formatted into a string resource
                // that Html.fromHtml then reads as HTML.
                if (response != null && response.isSuccessful()) {
                    if (response != null && response.resultObject != null) {
                        //显示真实姓名
                        trueNameText.setText(Html.fromHtml(String.format(getString(R.string.wifipay_upload_self_card), WalletUtils.maskAllButLast(response.resultObject.trueName))));
                    }
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object taken) {
                // Returns false without calling super; trueNameText is left as it is on error.
                return false;
            }

            @Override
            public void onCancel(Object taken) {
                super.onCancel(taken);
                clearDialogs();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults != null || grantResults.length > 0) {
            // Code 0 answers the camera request and opens SPGetIDCardActivity; code 1 answers the
            // storage request and opens the album. A denial in either case shows the same settings
            // prompt.
            if (requestCode == 0) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(SPUploadIDCardActivity.this, SPGetIDCardActivity.class), 0);
                } else {

                    showPermissionDeniedDialog();
                }
            } else if (requestCode == 1) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbumIntent();
                } else {

                    showPermissionDeniedDialog();
                }
            }
        }
    }

    /**
     * 提示用户手动到设置中打开相关权限
     */
    private void showPermissionDeniedDialog() {
        // The prompt is built around the app name, and nothing is shown if that name is empty.
        String appName = AppUtils.getAppName();

        if (!TextUtils.isEmpty(appName)) {
            showCancelableDialog("",
                    "请在‘设置>权限管理" + appName + ">相机’中将权限设置为允许",
                    getString(R.string.wifipay_alert_btn_i_know), new AlertDialog2.NegativeListener() {
                        @Override
                        public void onNegative() {
                            // This listener opens the system permission settings through
                            // BindCardUtils; the other button's listener does nothing.
                            new BindCardUtils().openPermissionSettings(SPUploadIDCardActivity.this);
                        }
                    }, getString(R.string.wifipay_cancel), new AlertDialog2.PositiveListener() {
                        @Override
                        public void onPositive() {
                        }
                    }, false);
        }
    }

    /**
     * Scales down to fit within maxWidth x maxHeight whenever either side is too large, keeping the
     * aspect ratio: 1080x1920 becomes 720x1280, and 2000x1000 becomes 720x360. Images within both
     * limits come back unchanged. The input bitmap is recycled when scaled, so callers must use
     * only the returned one.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // A null bitmap skips this branch and comes back as null, which MediaStore could not
        // supply anyway.
        if (bitmap != null && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            // The smaller ratio decides, so both sides fit, for example 800x600 gives min(0.9,
            // 2.13) = 0.9 and becomes 720x540.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            // Math.max(1, ...) keeps extreme shapes from rounding a side to 0, for example
            // 100000x1 gives scale 0.0072, height 0.0072 rounds to 0 and is raised to 1;
            // createScaledBitmap rejects a zero dimension.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // Recycling is safe here because the only caller passes the freshly loaded bitmap
            // straight in and keeps just the return value.
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
        return bitmap;
    }
}
