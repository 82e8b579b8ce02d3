/*
 * Lets the user supply front and back photos of an ID card, from a camera screen or the gallery,
 * and submit them for verification. A tap on a side shows a one-time sample dialog, then a source
 * menu that starts an activity for a result. onActivityResult posts the chosen path to the
 * handler, which refreshes the preview and enables submit once both files exist. Submitting merges
 * both pictures into one stacked image, uploads the front, back and merged files one at a time,
 * and sends the three returned URLs in a credential request. The uploadStep counter drives the
 * uploads, and picking a new picture resets it and mergeDone so all work is redone.
 */
package com.galmeto.kk.payee.verifyIdCard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.CredentialReq;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.helper.ImageUtils;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.kkcommon.widget.MenuDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.upload.UploadCallback;
import com.galmeto.upload.UploadManager;
import com.galmeto.upload.UploadRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * Description: 上传身份证图片
 */
public class VerifyIdCardActivity extends BaseActivity {
    private final String tag = VerifyIdCardActivity.class.getSimpleName();

    private String frontImagePath;
    private String frontImageUrl;  // 上传到oss之后的连接
    private ImageView frontImageView;
    private TextView frontTipView;
    private View frontAddView;
    private String backImagePath;
    private String backImageUrl; // 上传到oss之后的连接
    private ImageView backImageView;
    private View backAddView;
    private TextView backTipView;
    /**
     * A fixed merge.jpg path inside the app cache directory, set on the first pick by
     * createTempFiles and overwritten by each merge.
     */
    private String mergedImagePath;
    private String mergedImageUrl;// 上传到oss之后的连接

    private Button submitButton;
    private SampleDialog.SampleDialogBuilder sampleDialog;
    public Handler handler;
    private LoadingProgressDialog progressDialog;
    private UploadCallback uploadListener;
    /**
     * Index of the next file to upload: 0 is front, 1 is back, 2 is merged, and 3 means all URLs
     * are known. A failed upload leaves it unchanged, so a retry resumes at the failed file.
     */
    private int uploadStep;
    /**
     * True once the merged image has been saved for the current pair of pictures, so a retry skips
     * merging again.
     */
    private boolean mergeDone;
    private String certName;//证件人名字
    /**
     * Request codes in use: 5/6 are camera front/back and 7/8 are gallery front/back. 11/12 are
     * passed to the camera screen as its orientation extra, and 2 is handled as a front gallery
     * pick.
     */
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeFive = 5;
    private final int codeSix = 6;
    private final int codeSeven = 7;
    private final int codeEight = 8;

    private final int codeNine = 9;
    private final int codeTen = 10;
    private final int codeEleven = 11;
    private final int codeTwelve = 12;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.kk_activity_verify_id_card);
        // Created here and nulled in onDestroy; the image-result methods check it, so nothing is
        // posted after the activity is destroyed.
        handler = new Handler();
        certName = getIntent().getStringExtra("certName");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.left_bt).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_payee_upload_id_card);
        submitButton = (Button) findViewById(R.id.btn_apply);
        submitButton.setOnClickListener(clickListener);
        String name;
        // Masks the holder's name down to its last character, e.g. ABC becomes **C; a null or
        // empty name shows ***.
        if (TextUtils.isEmpty(certName)) {
            name = "***";
        } else {
            name = "**" + certName.substring(certName.length() - 1, certName.length());
        }
        ((TextView)findViewById(R.id.txt_top)).setText(Html.fromHtml(ResourceUtil.getFormattedString(R.string.kk_payee_verify_id_upload_top, name)));
        frontImageView = (ImageView) findViewById(R.id.kk_front_img);
        frontAddView = findViewById(R.id.kk_add_front);
        frontTipView = (TextView) findViewById(R.id.kk_tip_front);
        backImageView = (ImageView) findViewById(R.id.kk_back_img);
        backAddView = findViewById(R.id.kk_add_back);
        backTipView = (TextView) findViewById(R.id.kk_tip_back);

        frontTipView.setText(Html.fromHtml(ResourceUtil.getStringRes(R.string.kk_payee_verify_id_upload_front_tip)));
        backTipView.setText(Html.fromHtml(ResourceUtil.getStringRes(R.string.kk_payee_verify_id_upload_back_tip)));

        frontImageView.setOnClickListener(frontClickListener);
        backImageView.setOnClickListener(backClickListener);
        // Stays disabled until updateSubmitButtonState finds both picture files on disk.
        submitButton.setEnabled(false);
    }

    /**
     * Only the first call does any work, because mergedImagePath is non-null afterwards. It makes
     * sure the cache directory exists before the merged file is written there.
     */
    private void createTempFiles() {
        // 初始化合并图片路径及缓存目录
        if (mergedImagePath == null) {
            File applyCacheDirFile = new File(AppEnvironment.applyCacheDir);
            if (!applyCacheDirFile.exists()) {
                applyCacheDirFile.mkdirs();
            }
            mergedImagePath = AppEnvironment.applyCacheDir + "merge.jpg";
            // 创建相机照片目录
            new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera").mkdirs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes preview updates still queued from onActivityResult so they don't run against
            // a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        dismissProgressDialog();
    }
    private View.OnClickListener clickListener = v -> {
        if (v.getId() == R.id.left_bt) {   //back button pressed
            ((BaseActivityCallback) callback).loginPending.set(true);
            onBackPressed();
        } else if (v.getId() == R.id.btn_apply) {   //submit
            // With no network a toast is shown. On mobile data the user must confirm first, and
            // only that confirmation reaches submitIdCard.
            if (!CommonUtil.isNetworkConnected()) {
                CommonUtil.showToast(this, R.string.kk_home_error_no_network);
                return;
            }

            if (CommonUtil.isMobileNetwork()) {
                showNetworkWarning();
                return;
            }

            submitIdCard();
        }
    };

    /**
     * Storage must be mounted and a user logged in before the camera/gallery menu appears.
     * requestCodeCameraQ is not used as a request code; it is forwarded as the camera screen's
     * orientation extra.
     */
    private void showPickSourceDialog(final int requestCodeCamera, final int requestCodeGallery, final int requestCodeCameraQ) {
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToast(this, R.string.kk_no_sdcard);
            return;
        }

        if (AppSettings.getInstance().getLoginInfo() == null) {
            CommonUtil.showToast(this, R.string.kk_login_not_yet);
            return;
        }

        final MenuDialog dialogAddTopic = new MenuDialog(this);
        dialogAddTopic.addItem(R.string.kk_take_photo, R.color.kk_black_100, v -> {
                    startCameraCapture(requestCodeCamera, requestCodeCameraQ);
                    dialogAddTopic.closeMenu();
                })
                .addItem(R.string.kk_poster_album, R.color.kk_black_100, v -> {
                    startGalleryPick(requestCodeGallery);
                    dialogAddTopic.closeMenu();
                })
                .showMenu();
    }

    private void startCameraCapture(int requestCodeCamera, int requestCodeCameraQ) {
        Logger.info(tag, "pickCameraAvatar");
        createTempFiles();
        try {
            // The result comes back under requestCodeCamera, and onActivityResult then reads the
            // saved picture path from the img_path extra.
            Intent intent = new Intent(this, VerifyCameraActivity.class);
            intent.putExtra("orientation", requestCodeCameraQ);
            startActivityForResult(intent, requestCodeCamera);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startGalleryPick(int requestCodeGallery) {
        Logger.info(tag, "pickGalleryAvatar");
        createTempFiles();
        // Below API 19 this uses ACTION_GET_CONTENT, and from 19 on it picks directly from the
        // MediaStore image collection. Either way the result data carries a URI that
        // onActivityResult resolves to a file path.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setType("image/*");
            /* 使用Intent.ACTION_GET_CONTENT这个Action */
            intent.setAction(Intent.ACTION_GET_CONTENT);
            /* 取得相片后返回本画面 */
            startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCodeGallery);
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(galleryIntent, "选择图片"), requestCodeGallery);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored, so the previous picture and upload
        // state stay as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case codeSeven://相册正面
                if (data.getData() != null) {
                    onFrontImageResult(data, CommonUtil.getPathFromUri((Context) VerifyIdCardActivity.this, data.getData()), codeSeven);
                }
                break;
            case codeEight://相册背面
                if (data.getData() != null) {
                    onBackImageResult(data, CommonUtil.getPathFromUri((Context) VerifyIdCardActivity.this, data.getData()), codeEight);
                }
                break;
            case codeFive://拍照正面
                onFrontImageResult(data, null, codeFive);
                break;
            case codeSix://拍照背面
                onBackImageResult(data, null, codeSix);
                break;
            // Code 2 is handled as a front gallery pick; it is forwarded with codeSeven so
            // onFrontImageResult takes the path branch.
            case codeTwo:
                if (data.getData() != null) {
                    onFrontImageResult(data, CommonUtil.getPathFromUri((Context) VerifyIdCardActivity.this, data.getData()), codeSeven);
                }
                break;
            default:
                break;
        }
    }

    private void resetUploadState() { // 重置上传相关状态
        uploadStep = 0;
        mergeDone = false;
    }

    /**
     * Runs through the handler instead of inline. A camera result takes its path from the img_path
     * extra and a gallery result uses the resolved path. Both reset the upload state, since the
     * old merged image and URLs no longer match the new picture.
     */
    private void onBackImageResult(final Intent imageData, String path, final int requestCode) {
        if (handler != null && imageData != null) {
            handler.post(() -> {
                switch (requestCode) {
                    case codeSix:  // 拍身份证[反面]返回
                        backImagePath = imageData.getStringExtra("img_path");
                        resetUploadState();
                        break;
                    case codeEight:
                        Logger.debug("path", "path == "+path);
                        backImagePath = path;
                        resetUploadState();
                    default:
                        break;
                }
                updatePreview(false);
            });
        }
    }

    /**
     * Front-side counterpart of onBackImageResult. An unrecognised code leaves frontImagePath
     * unchanged but still refreshes the preview.
     */
    private void onFrontImageResult(final Intent imageData, String path, final int requestCode) {
        if (handler != null && imageData != null) {
            handler.post(() -> {
                switch (requestCode) {
                    case codeFive: // 拍身份证[正面]返回
                        frontImagePath = imageData.getStringExtra("img_path");
                        resetUploadState();
                        break;
                    case codeSeven://图库正面
                        frontImagePath = path;
                        resetUploadState();
                        break;
                    default:
                        break;
                }
                updatePreview(true);
            });
        }
    }

    private void updatePreview(boolean front) {
        if (front) {
            frontAddView.setVisibility(View.GONE);
            frontTipView.setVisibility(View.GONE);
            // A missing or deleted file shows the default picture; the add icon and tip are hidden
            // either way.
            if (TextUtils.isEmpty(frontImagePath) || !CommonUtil.fileExists(frontImagePath)) {
                frontImageView.setImageDrawable(ResourceUtil.getDrawableByName("kk_mobile_default_pic"));
            } else {
                frontImageView.setImageURI(Uri.parse(frontImagePath));
            }
        } else {
            backAddView.setVisibility(View.GONE);
            backTipView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(backImagePath) || !CommonUtil.fileExists(backImagePath)) {
                backImageView.setImageDrawable(ResourceUtil.getDrawableByName("kk_mobile_default_pic"));
            } else {
                backImageView.setImageURI(Uri.parse(backImagePath));
            }
        }
        updateSubmitButtonState();
    }

    /**
     * Entry point for both the submit button and the mobile-network confirmation. The merge
     * returns at once when mergeDone is set, and uploadStep decides between uploading the next
     * file and sending the credential request. Calling this again after a failure therefore
     * resumes where it stopped.
     */
    private void submitIdCard() {
        // 显示进度对话框
        showProgressDialog();
        // 压合照片
        if (!mergeIdCardImages()) {
            showErrorAndDismiss(R.string.kk_payee_verify_id_merge_fail);
            return;
        }

        // 上传图片文件
        if (uploadStep < 3) {
            // 上传图片文件
            uploadNextImage();
        } else {
            // 图片文件上传完成，提交认证请求
            submitVerifyRequest();
        }
    }

    /**
     * Picks the file for the current uploadStep. Its result arrives in onUploadResult, which
     * advances the step and calls back here until all three files are done.
     */
    private void uploadNextImage() {
        String echoPath = null;
        switch (uploadStep) {
            case 0:  // 正面图片上传
                echoPath = frontImagePath;
                break;
            case 1:  // 背面图片上传
                echoPath = backImagePath;
                break;
            case 2:  // 合并图片上传
                echoPath = mergedImagePath;
                break;
        }

        if (TextUtils.isEmpty(echoPath)) {
            // 图片为空，提示出错并关闭对话框
            showErrorAndDismiss(R.string.kk_payee_verify_id_merge_fail);
        } else {
            // 上传图片
            uploadImageFile(echoPath);
        }
    }

    /**
     * 上传图片文件
     *
     * @param echoPath 待上传文件的路径
     */
    private void uploadImageFile(String echoPath) {
        // Every request shares the one callback from createUploadListener, so the current
        // uploadStep, not the request, decides where the returned URL is stored.
        final UploadRequest uploadRequest = new UploadRequest(VerifyIdCardActivity.this, 11, echoPath, createUploadListener());
        UploadManager.getInstance().upload(uploadRequest);
    }

    /**
     * 压合两张图片为竖版A4纸大小
     */
    private boolean mergeIdCardImages() {
        // 若已经合并过了
        if (mergeDone) {
            return true;
        }

        // 若合并图片所需任一图片为空
        if (TextUtils.isEmpty(frontImagePath)
                || TextUtils.isEmpty(backImagePath)) {
            return false;
        }

        // 压合图片

        // 加载正面
        Bitmap frontImageBitmap = ImageUtils.loadScaledBitmap(frontImagePath, 392, 246);
        // Both sides are loaded scaled to 392 by 246 before merging; a null bitmap ends the merge
        // with failure.
        if (frontImageBitmap == null) {
            // pic is invalid,or not supported type
            return false;
        }

        // 加载背面
        Bitmap personBoardBitmap = ImageUtils.loadScaledBitmap(backImagePath,
                392, 246);
        if (personBoardBitmap == null) {
            // Frees the front bitmap that was already loaded before reporting failure.
            if (frontImageBitmap != null && !frontImageBitmap.isRecycled()) {
                frontImageBitmap.recycle();
            }
            return false;
        }

        // A4纸像素
        final int bitmapWidth = 794;
        final int bitmapHeight = 1123;

        // Combines the two bitmaps into a 794 by 1123 image saved at mergedImagePath. Both source
        // bitmaps are recycled afterwards, whatever the result.
        boolean result = ImageUtils.saveStackedImage(frontImageBitmap, personBoardBitmap, bitmapWidth, bitmapHeight, mergedImagePath);

        if (frontImageBitmap != null && !frontImageBitmap.isRecycled()) {
            frontImageBitmap.recycle();
        }
        if (personBoardBitmap != null && !personBoardBitmap.isRecycled()) {
            personBoardBitmap.recycle();
        }

        // Only a successful save is remembered, so a failed merge is tried again on the next
        // submit.
        mergeDone = result;
        return result;
    }

    /**
     * 提交认证请求到服务器
     */
    private void submitVerifyRequest() {
        // 请求的图片地址不能为空
        if (TextUtils.isEmpty(frontImageUrl) || TextUtils.isEmpty(backImageUrl) || TextUtils.isEmpty(mergedImageUrl)) {
            // 显示错误信息
            showErrorAndDismiss(R.string.kk_payee_verify_id_merge_fail);
            return;
        }

        // A zero code opens the result page with status 1 and closes this screen. Each of the
        // three listed nonzero codes gets its own message, and any other code falls back to the
        // generic failure text through showErrorAndDismiss(0).
        CredentialReq credentialReq = new CredentialReq(VerifyIdCardActivity.this, frontImageUrl, backImageUrl, mergedImageUrl, object -> {
            long lRet = object.getCode();

            if (lRet == 0) {// 提交成功
                // 跳转结果页并关闭对话框
                Intent intent = new Intent(VerifyIdCardActivity.this, VerifyIdCardResultActivity.class);
                intent.putExtra("status", 1);
                startActivity(intent);
                dismissProgressDialog();
                // 结束
                finish();
            } else {
                // 显示错误信息并关闭对话框,根据不同的错误状态显示不同的错误内容
                if (lRet == 30001038) {// 手机号变更
                    showErrorAndDismiss(R.string.kk_payee_verify_id_upload_fail_phone);
                } else if (lRet == 53010601) {// 姓名或身份证有误
                    showErrorAndDismiss(R.string.kk_payee_verify_id_upload_fail_cert);
                } else if (lRet == 53010605) {// 重复提交认证
                    showErrorAndDismiss(R.string.kk_payee_verify_id_upload_fail_duplicate);
                } else {// 其他原因失败
                    showErrorAndDismiss(0);
                }
            }
        });

        TaskQueue.getInstance().add(credentialReq);
    }

    private UploadCallback createUploadListener() {
        // Created once and reused, so every upload step reports to the same object.
        if (uploadListener != null) {
            return uploadListener;
        }
        uploadListener = new UploadCallback() {
            @Override
            public void onProgress(int position, int length, JSONObject object) {
                Logger.info(tag, "UploadListener onProgress position = " + position + " , length = " + length);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // Moves the result to the UI thread, because onUploadResult updates state and may
                // start the next upload or the credential request.
                runOnUiThread((Runnable) () -> onUploadResult(object));
            }

            @Override
            public void onFailure(Throwable t, JSONObject object) {
                // uploadStep is left as it is, so the next submit retries this same file.
                runOnUiThread(() -> showErrorAndDismiss(R.string.kk_payee_verify_id_aliyun_fail));
            }
        };

        return uploadListener;
    }

    private void onUploadResult(JSONObject object) {
        switch (uploadStep) {
            case 0: // 正面
                // optString gives an empty string when shortUrl is absent, and submitVerifyRequest
                // rejects that.
                frontImageUrl = object.optString("shortUrl");
                Logger.debug(tag, "Font == "+frontImageUrl);
                break;
            case 1: // 背面
                backImageUrl = object.optString("shortUrl");
                Logger.debug(tag, "Back == "+backImageUrl);
                break;
            case 2: // 合并的
                mergedImageUrl = object.optString("shortUrl");
                Logger.debug(tag, "Merge == "+mergedImageUrl);
                break;
        }

        // For example, after the merged file (step 2) succeeds, uploadStep becomes 3 and the
        // credential request is sent.
        ++uploadStep;
        if (uploadStep < 3) {
            uploadNextImage();
        } else {
            // 图片文件上传完成，提交认证请求
            submitVerifyRequest();
        }
    }

    private void showErrorAndDismiss(int resId) {
        dismissProgressDialog();

        // Zero means no specific message, so the generic upload-failure text is shown.
        if (resId == 0) {
            resId = R.string.kk_payee_verify_id_upload_fail;
        }
        CommonUtil.showToast(this, resId);
    }

    private void showProgressDialog() {
        // 创建对话框
        if (progressDialog == null) {
            progressDialog = new LoadingProgressDialog(this);
            // 设置对话框消息
            progressDialog.setMessage(getString(R.string.kk_payee_verify_id_uploading));

            // 设置参数
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        // 显示对话框
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // 关闭对话框
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void updateSubmitButtonState() {
        // 检查图片文件
        boolean flag = true;
        // Submit is enabled only when both paths are non-empty and both files exist.
        if (TextUtils.isEmpty(frontImagePath) || !CommonUtil.fileExists(frontImagePath)) {
            flag = false;
        }
        if (TextUtils.isEmpty(backImagePath) || !CommonUtil.fileExists(backImagePath)) {
            flag = false;
        }

        if (flag) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void showNetworkWarning() {
        // The continue button calls submitIdCard directly and skips the network checks in
        // clickListener.
        new CommonDialog.Builder(VerifyIdCardActivity.this).setMessage(getString(R.string.kk_in_mobile_network))
                .setPositiveButtonRes(R.string.kk_continue, dialog -> submitIdCard()).build().show();
    }

    View.OnClickListener frontClickListener = v -> {
        // The flag is stored in AppSettings and set before the sample is shown, so only the first
        // tap on either side shows it. Later taps go straight to the source menu.
        if (!AppSettings.getInstance().getIdPictureSampleVerified()) {
            AppSettings.getInstance().setIdPictureSampleVerified(true);
            showSampleDialog(true);
        } else {
            showPickSourceDialog(codeFive, codeSeven,  codeEleven);
        }
    };

    View.OnClickListener backClickListener = v -> {
        if (!AppSettings.getInstance().getIdPictureSampleVerified()) {
            AppSettings.getInstance().setIdPictureSampleVerified(true);
            showSampleDialog(false);
        } else {
            showPickSourceDialog(codeSix, codeEight, codeTwelve);
        }
    };

    private void showSampleDialog(boolean isFront) {
        // The builder and its dialog are created once and the same instance is shown on later
        // calls.
        if (sampleDialog == null) {
            sampleDialog = new SampleDialog.SampleDialogBuilder(this);
            sampleDialog.build();
            sampleDialog.setOkListener(view -> {
                if (isFront) {
                    showPickSourceDialog(codeFive, codeSeven,  codeEleven);
                } else {
                    showPickSourceDialog(codeSix, codeEight, codeTwelve);
                }
            });
        }
        sampleDialog.show();
    }
}
