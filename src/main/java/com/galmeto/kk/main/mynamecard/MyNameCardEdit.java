/*
 * Activity screen that edits the signed-in user's profile card: nickname, description, gender,
 * city and avatar. Gender and city edits collect in nameCard, which starts as a copy of
 * AppSettings, and are sent as one AccountUpdateRequest only when the user leaves through back or
 * the title-bar button. Nickname and description are sent as soon as their dialogs are saved. A
 * new avatar goes camera, then crop, or a gallery pick with crop, then upload, and each step
 * returns through onActivityResult by request code. Network replies come into onResult, the
 * callback this activity registers with RequestDispatcher in onCreate and unregisters in
 * onDestroy; they update AppSettings, the views and nameCard.
 */
package com.galmeto.kk.main.mynamecard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.download.ApiResponseData;
import com.galmeto.kkcommon.sns.download.DownloadItem;
import com.galmeto.kkcommon.sns.download.ThirdPartyAuth;
import com.galmeto.kkcommon.sns.download.UploadManager;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.permission.PermissionBuilder;
import com.galmeto.kkcommon.util.permission.PermissionListener;
import com.galmeto.kkcommon.util.permission.PermissionText;
import com.galmeto.kkcommon.widget.ActionSheet;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.req.AccountUpdateRequest;
import com.galmeto.upload.UploadTaskHandler;

import sensitive.word.filter.SensitiveWordFilter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.galmeto.kkcommon.KKCommonApplication;

/**
 * Implements ResultCallback so that the instance passed to RequestDispatcher.register receives
 * parsed replies in onResult.
 */
public class MyNameCardEdit extends BaseActivity implements ResultCallback<ResponseParser> {

    private final String logTag = "MyNameCardEdit";

    /**
     * 已经保存的昵称和性别信息
     */
    private TextView nickNameText;
    private TextView sexText;
    /**
     * Shows the cached avatar file or a gender-based default drawable; it is null after onDestroy,
     * and refreshAvatar checks for that.
     */
    private ImageView avatarImage;
    // 修改后的性别和昵称
    private UserBean nameCard;

    // 返回城市
    private final int REQUEST_CITY = 1;
    //返回摄像头拍照
    private final int REQUEST_CAMERA = 2;
    //返回裁剪裁剪完成
    private final int REQUEST_CROP = 4;

    // 用于拍照的文件夹
    private File cameraDir;
    // 拍照的头像
    private File captureFile;
    // 存放剪切后头像的路径
    private File tempAvatarFile;
    /**
     * File URI form of tempAvatarFile. Both crop intents get it as EXTRA_OUTPUT so the cropped
     * image is written to that fixed path.
     */
    private Uri tempAvatarUri;
    /**
     * Token returned by register; onDestroy needs it to unregister and then sets it to null so
     * this runs once.
     */
    private String requestTag;

    private final String BRAND_XIAOMI = "Xiaomi";
    /**
     * Compared with Build.BRAND in pickGalleryAvatar; for this brand the "crop" extra is left off
     * the gallery intent.
     */
    private final String BRAND_MEIZU = "Meizu";

    /**
     * One alternation regex built by initSensitiveWords. It is used with find(), so a listed word
     * anywhere inside a nickname counts as a hit.
     */
    private Pattern sensitiveWordPattern;
    // 昵称修改Dialog
    private Dialog editDialog;
    // 性别选择Dialog中已选的性别
    private int selectedSex;

    /**
     * A new dialog is made for each crop result. It is dismissed by the handler message or by the
     * upload reply in onResult, and cancelling it cancels the upload task.
     */
    private ProgressDialog uploadDialog;
    /**
     * Created lazily by showNicknameProgress. It is set to null after each profile reply, so the
     * next nickname save builds a fresh one.
     */
    private ProgressDialog nicknameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the callback is registered before any request can be queued, and
        // nameCard is seeded before initViews and initData read settings and before selectedSex
        // copies its gender.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_mynamecard_edit);

        // Keep the tag so onDestroy can unregister; without this, replies could reach an activity
        // that no longer exists.
        requestTag = RequestDispatcher.getInstance().register(this);

        //过滤敏感词
        initSensitiveWords();

        // nameCard starts equal to the stored settings, so saveChanges finds no change until the
        // user edits gender or city.
        nameCard = new UserBean();
        nameCard.setGender(AppSettings.getInstance().getGender());
        nameCard.setAccount(AppSettings.getInstance().getNickname());
        nameCard.setCityId(AppSettings.getInstance().getCityId());

        // selectedSex holds only the choice inside the gender dialog; it is reset to nameCard's
        // gender each time that dialog closes.
        selectedSex = nameCard.getGender();
        // Camera photos go under the external storage DCIM/Camera folder. mkdirs returns false
        // when the folder already exists, which is fine.
        cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        cameraDir.mkdirs();
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page visit with fixed report ids on every resume, including the return from
        // camera, crop or city screens.
        RemarkReporter.insertNormalPage(this, "116", "99");
    }

    /**
     * Builds "(w1|w2|...|wn)" from the comma-separated word list. For a two-word list "a,b" the
     * builder holds "(a|b|" after the loop, and the last "|" is then replaced by ")" to give
     * "(a|b)".
     */
    private //过滤敏感词
    void initSensitiveWords() {
        StringBuilder sb = new StringBuilder();
        String[] sensitiveWords = "KK\u935e\u535e\u6437,\u7039\u6a3b\u67df,\u6769\u612f\u60c0,\u6d60\uff47\u608a,\u7039\u3221\u6e47,\u7eeb\u5d07\ue745,\u704f\u5fd5\u80cc,\u5bb8\uff04\ue178,\u7ee0\uff04\u608a,kktv,kktv1,kktv2,kktv3,kktv4,kktv5,kktv6,kktv7,kktv8,kktv9,kk\u935e\u535e\u6437"
                .split(",");
        sb.append("(");
        for (String s : sensitiveWords) {
            sb.append(s + "|");
        }
        // Replaces the trailing separator left by the loop, which is why the list must have at
        // least one word.
        sb.replace(sb.length() - 1, sb.length(), ")");
        sensitiveWordPattern = Pattern.compile(sb.toString());
    }

    @Override
    protected void onDestroy() {
        Logger.info(logTag, "onDestroy");

        // After super.onDestroy, further replies are stopped, pending handler work is dropped, and
        // view and card references are released.
        super.onDestroy();

        if (requestTag != null) {
            RequestDispatcher.getInstance().unregister(requestTag);
            requestTag = null;
        }
        if (handler != null) {
            // Passing null removes every pending message and runnable, including the delayed
            // avatar refresh posted after a successful upload.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        nickNameText = null;
        avatarImage = null;
        nameCard = null;
    }

    private void initViews() {
        //标题栏
        ((TextView) findViewById(R.id.kk_title_text))
                .setText(R.string.kk_namecard_edit_title);
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(v -> {
            // Same path as onBackPressed: pending gender and city edits are sent before finishing,
            // but under a different report id.
            saveChanges();
            finish();
            RemarkReporter.insertNormalPage(MyNameCardEdit.this, "116", "98");
        });
        // INVISIBLE, not GONE, keeps the button's space so the title bar layout does not shift.
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

        nickNameText = (TextView) findViewById(R.id.nick_name);
        avatarImage = (ImageView) findViewById(R.id.avatar);
        sexText = (TextView) findViewById(R.id.sex_text);

        // One fixed file name is used, so each new crop overwrites the previous temporary avatar.
        String avatarFilePath = AppEnvironment.avatarCacheDir + "tempAvatar.jpg";
        tempAvatarUri = Uri.parse("file:///" + avatarFilePath);
        tempAvatarFile = new File(avatarFilePath);

        // The crop tool writes to this path, so its parent folder has to exist before any crop
        // intent is started.
        if (!tempAvatarFile.getParentFile().exists()) {
            tempAvatarFile.getParentFile().mkdirs();
        }

    }

    /**
     * Fills the views from AppSettings, not from nameCard. It also runs again when onResult
     * receives state -65501, which refreshes the screen from stored values.
     */
    private void initData() {
        nickNameText.setText(AppSettings.getInstance().getNickname());
        refreshAvatar(false);
        // A gender of 1 shows the male label; any other value shows the female label.
        int sexResId = AppSettings.getInstance().getGender() == 1 ? R.string.kk_sex_man : R.string.kk_sex_woman;
        sexText.setText(sexResId);

        AppSettings.getInstance().getCityId();
    }

    /**
     * isUseNamecard chooses which gender picks the default drawable. It is true after the gender
     * dialog, so the placeholder follows the pending choice before it is saved. The avatar URL
     * always comes from AppSettings.
     */
    private void refreshAvatar(boolean isUseNamecard) {
        if (null == avatarImage) {
            return;
        }
        //加载头像
        String url = AppSettings.getInstance().getAvatarUrl();
        int defaultResId;

        int sex = isUseNamecard ? nameCard.getGender() : AppSettings.getInstance().getGender();
        if (sex == 1) {
            defaultResId = R.drawable.kk_head_avatar_men;
        } else {
            defaultResId = R.drawable.kk_head_avatar_women;
        }

        if (url == null || "".equals(url) || !url.startsWith("http://") || !CommonUtil.isSdCardMounted()) {
            avatarImage.setImageResource(defaultResId);
            return;
        }

        // The cache file name is the URL's String.hashCode in decimal, possibly negative (for
        // example "-12345"), so the same URL always maps to the same file.
        String saveFile = AppEnvironment.avatarCacheDir + url.hashCode();
        if (new File(saveFile).exists()) {
            avatarImage.setImageURI(Uri.parse(saveFile));
            return;
        }

        // When the file is not cached yet, a download is queued and the default shows for now. The
        // TASK_DOWNLOAD branch of onResult then loads the file once it exists.
        ApiResponseData data = new ApiResponseData(url, saveFile);
        ThirdPartyAuth.getInstance().addTask(data);
        avatarImage.setImageResource(defaultResId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, crop, gallery or city screen leaves
        // everything as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CITY:
                    if (data != null) {
                        // The picker returns a RankedItem under the "cityId" key, and its rank
                        // field is used as the city id. It is only stored in nameCard and is sent
                        // when the screen is left.
                        RankedItem city = (RankedItem)
                                data.getSerializableExtra("cityId");
                        int id;
                        if (city != null) {
                            id = city.rank;
                            nameCard.setCityId(id);
                        }
                    }
                    break;
                case REQUEST_CAMERA:
                    // The camera writes into captureFile, created by startCameraCapture; if no
                    // file is there, nothing can be cropped.
                    if (captureFile != null && captureFile.exists()) {
                        try {
                            // Starts the system crop action on the photo: square 4:4 aspect,
                            // scaled, with the output written to tempAvatarUri instead of returned
                            // in the intent (return-data false). Read and write grants let the
                            // crop app open the URI from getFileUri.
                            Intent cIntent = new Intent("com.android.camera.action.CROP");
                            cIntent.setDataAndType(CommonUtil.getFileUri(this, captureFile), "image/*");
                            cIntent.putExtra("crop", "true");
                            cIntent.putExtra("aspectX", 4);
                            cIntent.putExtra("aspectY", 4);
                            cIntent.putExtra("scale", true);
                            cIntent.putExtra("return-data", false);
                            cIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            cIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            cIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempAvatarUri);
                            cIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                            cIntent.putExtra("noFaceDetection", true);
                            startActivityForResult(cIntent, REQUEST_CROP);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtil.showToast(this, R.string.kk_upload_failed);
                        }
                        break;
                    } else {
                        CommonUtil.showToast(this, R.string.kk_error_file_not_found);
                    }
                    break;
                // Reached both after the camera crop and straight from the gallery picker, since
                // both start with REQUEST_CROP.
                case REQUEST_CROP:
                    uploadDialog = new ProgressDialog(this);
                    uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    uploadDialog.setCanceledOnTouchOutside(false);
                    uploadDialog.setCancelable(true);

                    String filePath = null;
                    // Below API 19 the cropped image is always in tempAvatarFile. From 19 on, a
                    // returned data URI is turned into a file path, and tempAvatarFile is used
                    // only when no URI comes back.
                    if (Build.VERSION.SDK_INT < 19) {
                        filePath = tempAvatarFile.getAbsolutePath();
                    } else {
                        Uri uri = null;
                        if (data != null) {
                            uri = data.getData();
                        }
                        if (uri != null) {
                            filePath = CommonUtil.getPathFromUri(this, uri);
                        } else {
                            filePath = tempAvatarFile.getAbsolutePath();
                        }
                    }

                    // The upload item keeps the dialog as its tag. The cancel listener is
                    // effectively final so it can cancel this exact item.
                    final DownloadItem uploadItem = new DownloadItem(filePath, 0);
                    uploadDialog.setMessage(getResources().getString(R.string.kk_uploading));
                    uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Logger.info(logTag, " ==>ProgressDialog onCancel");
                            UploadManager.getInstance().cancelTask(uploadItem);
                        }
                    });
                    uploadItem.setContext(this);
                    uploadItem.setTag(uploadDialog);
                    // The upload starts before the dialog is shown; it ends in the handler or in
                    // the 206 branch of onResult.
                    UploadTaskHandler.create().startTask(uploadItem);
                    uploadDialog.show();
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // saveChanges runs before super.onBackPressed finishes the activity, so the request is
        // queued while nameCard still holds the edits.
        saveChanges();

        super.onBackPressed();
        RemarkReporter.insertNormalPage(this, "116", "97");

    }

    /**
     * 当名片信息发生变化，提交修改
     */
    private void saveChanges() {
        //如果有资料发生变化，则进行网络请求
        boolean isChanged = false;
        if (nameCard.getGender() != AppSettings.getInstance().getGender()) {
            isChanged = true;
        }
        if (nameCard.getAccount() != null && !nameCard.getAccount().equals(AppSettings.getInstance().getNickname())) {
            isChanged = true;
        }
        if (nameCard.getCityId() != 0 && nameCard.getCityId() != AppSettings.getInstance().getCityId()) {
            isChanged = true;
        }

        if (isChanged) {
            if (AppSettings.getInstance().getToken() == null) {
                CommonUtil.showToast(this, R.string.kk_login_not_yet);
                return;
            }
            if (CommonUtil.getNetworkType(this) == 0) {
                CommonUtil.showToast(this, R.string.kk_error_no_network);
                return;
            }
            TaskQueue.getInstance().add(new AccountUpdateRequest(nameCard));
        }
    }

    /**
     * Gated by phone binding, and ignored while another edit dialog is showing. The text starts as
     * the profile's nobleName and is limited to 40 characters.
     */
    public void onDesClick(View v) {
        //需要绑定手机
        if (CommonUtil.needsPhoneBinding()) {
            CommonUtil.showNeedBindPhoneDialog(this, R.string.kk_chat_check_phone_profile);
            return;
        }

        if (null != editDialog && editDialog.isShowing()) {
            return;
        }
        editDialog = new Dialog(this, R.style.Theme_KKDialog);
        editDialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View editView = inflater.inflate(R.layout.kk_meshow_name_card_dialog, null);
        TextView title = (TextView) editView.findViewById(R.id.title);
        title.setText(R.string.kk_edit_des);
        EditInputLayout layout = (EditInputLayout) editView.findViewById(R.id.name_card_old);
        final EditText nick = (EditText) layout.findViewById(R.id.edt_input);
        nick.setText(AppSettings.getInstance().getUserProfile().getNobleName());
        nick.setSelectAllOnFocus(true);
        nick.setHint(R.string.kk_edit_des_hint);
        nick.setHeight(CommonUtil.dpToPx(this, 90));
        nick.setLines(3);
        layout.setMaxLength(40).apply();
        TextView positive = (TextView) editView.findViewById(R.id.positive_button);
        positive.setText(R.string.kk_save);
        // No checks here: any text, even empty, is sent. The dialog stays open until the profile
        // reply in onResult closes it.
        positive.setOnClickListener(view -> {
            String newSignature = nick.getText().toString();

            // The card is rebuilt from stored settings, not from nameCard, so pending gender or
            // city edits are not sent with it; they still go when the screen is left.
            UserBean st = buildNameCardFromUser();
            st.setNobleName(newSignature);
            TaskQueue.getInstance().add(new AccountUpdateRequest(st));
            RemarkReporter.insertNormalPage(this, "116", "11605");
        });
        editDialog.setContentView(editView);
        editDialog.show();
        nick.requestFocus();
        RemarkReporter.insertNormalPage(this, "116", "11609");
    }

    /**
     * Same gating and single-dialog guard as onDesClick. The field is one line of up to 10
     * characters.
     */
    @SuppressLint("InflateParams")
    public void onNameClick(View v) {
        //需要绑定手机
        if (CommonUtil.needsPhoneBinding()) {
            CommonUtil.showNeedBindPhoneDialog(this, R.string.kk_chat_check_phone_profile);
            return;
        }

        if (null != editDialog && editDialog.isShowing()) {
            return;
        }

        editDialog = new Dialog(this, R.style.Theme_KKDialog);
        editDialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View editView = inflater.inflate(R.layout.kk_meshow_name_card_dialog, null);
        TextView title = (TextView) editView.findViewById(R.id.title);
        title.setText(R.string.kk_edit_name);
        EditInputLayout layout = (EditInputLayout) editView.findViewById(R.id.name_card_old);
        final EditText nick = (EditText) layout.findViewById(R.id.edt_input);
        nick.setText(AppSettings.getInstance().getNickname());
        nick.setSelectAllOnFocus(true);
        nick.setHint(R.string.kk_edit_name_hint);
        nick.setSingleLine(true);
        nick.setLines(1);
        nick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.setMaxLength(10);
        TextView positive = (TextView) editView.findViewById(R.id.positive_button);
        positive.setText(R.string.kk_save);
        positive.setOnClickListener(view -> {
            String newNickname = nick.getText().toString();
            Logger.info(logTag, "change to ->" + newNickname);
            //昵称为空时不能更改
            if (newNickname == null || "".equals(newNickname.trim())) {
                CommonUtil.showToast(R.string.kk_name_cant_null);
                return;
            }
            if (newNickname.trim().length() < 3) {
                CommonUtil.showToast(ResourceUtil
                        .getFormattedString(R.string.kk_nick_name_length_min_tip, 3));
                return;
            }
            // The dictionary filter loads lazily from assets the first time. An IOException is
            // only logged, and the match below still runs.
            if (!SensitiveWordFilter.isInitialized()) {
                try {
                    SensitiveWordFilter.init(getAssets().open(
                            "kktv/words.dict"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String filterString = SensitiveWordFilter.match(newNickname, '*').getMatchedWord();
            // Runs on the untrimmed text. The name is rejected when the regex finds a listed word
            // or when the dictionary match returns a non-empty word.
            Matcher m = sensitiveWordPattern.matcher(newNickname);
            if (m.find() || (filterString != null && filterString.length() > 0)) {
                CommonUtil.showToast(R.string.kk_user_register_account_has_sensitive_sre);
            } else if (CommonUtil.containsManyDigits(newNickname)) {
                CommonUtil.showToast(getString(R.string.kk_name_series_number));
            } else if (newNickname.trim().equals(AppSettings.getInstance().getNickname())) {
                if (null != editDialog && editDialog.isShowing()) {
                    editDialog.dismiss();
                    editDialog = null;
                }
            } else {
                showNicknameProgress();
                UserBean st = buildNameCardFromUser();
                // The trimmed name is sent, and the progress dialog stays up until the profile
                // reply arrives.
                st.setAccount(newNickname.trim());
                TaskQueue.getInstance().add(new AccountUpdateRequest(st));
                RemarkReporter.insertNormalPage(this, "116", "11605");
            }
        });
        editDialog.setContentView(editView);
        editDialog.show();
        nick.requestFocus();
        RemarkReporter.insertNormalPage(this, "116", "11604");
    }

    /**
     * Returns a new card filled only from AppSettings and the stored profile, so a single-field
     * update keeps the other server values.
     */
    private UserBean buildNameCardFromUser() {
        UserBean st = new UserBean();
        st.setAccount(AppSettings.getInstance().getNickname());
        st.setGender(AppSettings.getInstance().getGender());
        st.setCityId(AppSettings.getInstance().getCityId());
        st.setNobleName(AppSettings.getInstance().getUserProfile().getNobleName());

        return st;
    }

    /**
     * Builds a new dialog on each call. Its markers are set after show() from selectedSex.
     * Confirming copies the choice into nameCard, updates the label and refreshes the avatar with
     * the pending gender; no request is sent until the screen is left.
     */
    @SuppressLint("InflateParams")
    public void onSexClick(View v) {
        Logger.info(logTag, "onSexClick");
        final Dialog dialog = new Dialog(this, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View sexView = inflater.inflate(R.layout.kk_meshow_sex_select_window,
                null);
        TextView next = (TextView) sexView.findViewById(R.id.next_btn);
        final ImageView manChoice = (ImageView) sexView
                .findViewById(R.id.man_choice);
        final ImageView womanChoice = (ImageView) sexView
                .findViewById(R.id.woman_choice);
        final View manSelected = sexView.findViewById(R.id.man_s);
        final View womanSelected = sexView.findViewById(R.id.woman_s);
        dialog.setContentView(sexView);
        dialog.show();
        if (selectedSex == 1) {
            selectMan(manChoice, womanChoice, manSelected, womanSelected);
        } else {
            selectWoman(manChoice, womanChoice, manSelected, womanSelected);
        }
        manChoice.setOnClickListener(view -> selectMan(manChoice, womanChoice, manSelected, womanSelected));
        womanChoice.setOnClickListener(view -> selectWoman(manChoice, womanChoice, manSelected, womanSelected));
        next.setOnClickListener(view -> {
            Logger.info(logTag, "change sex to ->" + selectedSex);
            nameCard.setGender(selectedSex);
            //界面显示
            int textId = selectedSex == 1 ? R.string.kk_sex_man : R.string.kk_sex_woman;
            sexText.setText(textId);
            //头像调整
            refreshAvatar(true);
            dialog.dismiss();
            RemarkReporter.insertNormalPage(MyNameCardEdit.this, "116", "11607");
        });
        // Runs on every dismiss, confirm or cancel. After confirm nameCard already holds the new
        // gender, so this only resets an unconfirmed choice.
        dialog.setOnDismissListener(dialogInterface ->
                selectedSex = nameCard.getGender());
        RemarkReporter.insertNormalPage(this, "116", "11606");
    }

    /**
     * Highlights the female option, hides the male marker and records 0 in selectedSex.
     */
    private void selectWoman(ImageView manChoice, ImageView womanChoice, View manSelected, View womanSelected) {
        //选女
        womanChoice
                .setImageResource(R.drawable.kk_select_sex_woman_pressed);
        manChoice.setImageResource(R.drawable.kk_select_sex_man_normal);
        manSelected.setVisibility(View.GONE);
        womanSelected.setVisibility(View.VISIBLE);
        selectedSex = 0;
    }

    /**
     * Highlights the male option, hides the female marker and records 1 in selectedSex.
     */
    private void selectMan(ImageView manChoice, ImageView womanChoice, View manSelected, View womanSelected) {
        //选男
        manChoice
                .setImageResource(R.drawable.kk_select_sex_man_pressed);
        womanChoice.setImageResource(R.drawable.kk_select_sex_woman_normal);
        manSelected.setVisibility(View.VISIBLE);
        womanSelected.setVisibility(View.GONE);
        selectedSex = 1;
    }

    /**
     * The chosen city comes back as REQUEST_CITY in onActivityResult.
     */
    public void onCityClick(View v) {
        Logger.info(logTag, "onCityClick");
        Intent cityPickIntent = new Intent(this, CitySetter.class);
        startActivityForResult(cityPickIntent, REQUEST_CITY);

        RemarkReporter.insertNormalPage(this, "116", "11608");
    }

    /**
     * Gated by phone binding like the other edit entries. The page event is logged even when the
     * picker then refuses.
     */
    public void onAvatarClick(View v) {
        Logger.info(logTag, "onAvatarClick");
        //需要绑定手机
        if (CommonUtil.needsPhoneBinding()) {
            CommonUtil.showNeedBindPhoneDialog(this, R.string.kk_chat_check_phone_profile);
            return;
        }
        showAvatarPicker();

        RemarkReporter.insertNormalPage(this, "116", "11602");


    }

    /**
     * Checks the SD card, then the login token, then the network, with a toast for the first that
     * fails. Each sheet item starts its flow and then closes the sheet.
     */
    private void showAvatarPicker() {
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToast(this, R.string.kk_no_sdcard);
            return;
        }
        if (AppSettings.getInstance().getToken() == null) {
            CommonUtil.showToast(this, R.string.kk_login_not_yet);
            return;
        }

        if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showToast(this, R.string.kk_error_no_network);
            return;
        }
        ActionSheet sheet = new ActionSheet(this);
        sheet.addItem(R.string.kk_take_photo_camera, R.color.kk_standard_pink, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickCameraAvatar();
                        sheet.dismiss();
                    }
                }, R.id.group_take_photo)
                .addItem(R.string.kk_take_photo_grallery, R.color.kk_standard_pink, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickGalleryAvatar();
                        sheet.dismiss();
                    }
                }, R.id.group_photos)
                .show();
    }

    /**
     * Asks for the camera permission group. On grant the capture starts; on denial nothing
     * happens.
     */
    private void pickCameraAvatar() {
        Logger.info(logTag, "pickCameraAvatar");

        PermissionBuilder.with(MyNameCardEdit.this)
                .setOptions(true, false)
                .addPermission(PermissionText.Group.CAMERA).
                request(new PermissionListener() {
                    @Override
                    public void onGranted(List<String> permission, boolean isAllGranted) {
                        startCameraCapture();
                    }

                    @Override
                    public void onDenied(List<String> permission, boolean isForever) {
                    }
                });

    }

    /**
     * Each capture gets a new timestamped file, which REQUEST_CAMERA later checks exists. With no
     * camera app, the exception is only logged.
     */
    private void startCameraCapture() {
        try {
            captureFile = new File(cameraDir, createImageFileName());
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtil.getFileUri(this, captureFile));
            captureIntent.putExtra("return-data", true);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(captureIntent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String createImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Gives names such as "IMG_yyyy_MM_dd_HH_mm_ss.jpg" in the default locale, so two captures
        // in the same second share one file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        return "IMG_" + dateFormat.format(date) + ".jpg";
    }

    /**
     * Below API 19 uses ACTION_GET_CONTENT, otherwise ACTION_PICK on external images. Crop extras
     * ask for a 4:4 JPEG written to tempAvatarUri, and the result always returns as REQUEST_CROP.
     */
    private void pickGalleryAvatar() {
        Logger.info(logTag, "pickGalleryAvatar");
        try {
            Intent intent;

            String brand = Build.BRAND;
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }


            intent.setType("image/*");
            if (!BRAND_MEIZU.equals(brand)) {
                intent.putExtra("crop", "true");
            }


            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 4);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempAvatarUri);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNicknameProgress() {
        // No dialog is shown once the activity is finishing; otherwise the same dialog is reused.
        if (isFinishing()) {
            return;
        }

        if (null == nicknameDialog) {
            nicknameDialog = new ProgressDialog(this);
            nicknameDialog.setMessage(getString(R.string.kk_modifying_nickname));
            nicknameDialog.setCanceledOnTouchOutside(false);
            nicknameDialog.setCancelable(true);
        }
        nicknameDialog.show();
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }

            PhotoInfo photo = (PhotoInfo) msg.obj;
            AppSettings.getInstance().setAvatarUrl(photo.photoUrl);
            //加载头像
            refreshAvatar(false);
        }

    };

    @Override
    public void onResult(ResponseParser result) throws Exception {
        // Branches on the reply state; states not listed are ignored.
        switch (result.getState()) {
            // Finishes the download that refreshAvatar queued: it shows the cached file if it now
            // exists, else the default for the stored gender.
            case ThirdPartyAuth.TASK_DOWNLOAD:
                if (result.isSuccess()) {
                    ApiResponseData data = (ApiResponseData) ((ParseResultHolder) result).getExtra();
                    if (data == null) {
                        break;
                    }
                    String fileUrl = data.getUrl();
                    if (fileUrl == null) {
                        break;
                    }
                    int defaultResId;
                    int sex = AppSettings.getInstance().getGender();
                    if (sex == 1) {
                        defaultResId = R.drawable.kk_head_avatar_men;
                    } else {
                        defaultResId = R.drawable.kk_head_avatar_women;
                    }
                    String saveFile = AppEnvironment.avatarCacheDir + fileUrl.hashCode();
                    if (new File(saveFile).exists()) {
                        avatarImage.setImageURI(Uri.parse(saveFile));
                        break;
                    }
                    avatarImage.setImageResource(defaultResId);
                }
                break;
            // Avatar upload reply. The progress dialog closes first in every case. On success, a
            // PhotoInfo extra and status 0 are both needed to store the new URL; otherwise the
            // server text is shown as a toast.
            case 206:
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
                //返回头像上传
                ParseResultHolder uploadholder = (ParseResultHolder) result;
                if (result.isSuccess()) {
                    Logger.info(logTag, "upload success-");
                    PhotoInfo photo = (PhotoInfo) uploadholder.getExtra();
                    if (photo == null) {
                        Logger.error(logTag, "no uploadtask data");
                        CommonUtil.showToast(this, R.string.kk_upload_failed);
                        break;
                    }
                    Logger.info(logTag, "uploadtask.getUploadType()=" + uploadholder.getStatus());
                    if (uploadholder.getStatus() == 0) {
                        Logger.verbose(logTag, "upload avatar success");
                        AppSettings.getInstance().setAvatarUrl(photo.photoUrl);
                        //加载头像
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshAvatar(false);
                            }
                        }, 200);
                    }
                } else {
                    CommonUtil.showToast(this, uploadholder.getText());
                }
                break;
            // Reloads the views from stored settings.
            case -65501:
                initData();
                break;
            // The progress dialog is always dismissed and set to null, whatever the result code.
            case 10005002:
                //返回资料修改
                if (nicknameDialog != null && nicknameDialog.isShowing()) {
                    nicknameDialog.dismiss();
                }
                nicknameDialog = null;
                long resultCode = result.getCode();
                // Codes 0 and 30001047 both count as success for the caller's result. Only 0
                // applies the server's nickname to the label and the settings; 30001047 keeps the
                // stored nickname.
                if (resultCode == 0 || resultCode == 30001047) {
                    setResult(0x0F);
                    // Only the nickname and description are taken from the server's profile, so
                    // pending gender and city edits in nameCard are kept. If the profile is null,
                    // the edit dialog stays open.
                    UserBean profile = (UserBean) result.getExtra("profile");
                    if (profile != null) {
                        nameCard.setNobleName(profile.getNobleName());
                        AppSettings.getInstance().getUserProfile().setNobleName(profile.getNobleName());

                        if (resultCode == 0) {
                            nickNameText.setText(profile.getAccount());
                            AppSettings.getInstance().setNickname(profile.getAccount());
                            nameCard.setAccount(profile.getAccount());
                        } else if (resultCode == 30001047) {
                            nameCard.setAccount(AppSettings.getInstance().getNickname());
                        }
                        if (null != editDialog && editDialog.isShowing()) {
                            editDialog.dismiss();
                            editDialog = null;
                        }
                    }
                } else {//资料修改失败
                    // On failure the card's account goes back to the stored nickname, so a later
                    // saveChanges does not resend the rejected name.
                    setResult(0x10);
                    nameCard.setAccount(AppSettings.getInstance().getNickname());
                }
                break;
            case 40000021:
                ParseResultHolder holder = (ParseResultHolder) result;
                // The forced-login flow starts only when this activity is on top; the extra must
                // be an AbnormalLoginParam.
                if (result.getCode() == 402101) {//被迫登出
                    if (KKCommonApplication.getInstance().isTopActivity(this)) {
                        RoomUtils.startSafeLogin(this, (AbnormalLoginParam) holder.getExtra());
                    }
                }
                break;
        }
    }
}
