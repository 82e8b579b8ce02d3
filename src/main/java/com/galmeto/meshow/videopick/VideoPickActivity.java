/*
 * Handles the file-picker result for request 123. A picked file must resolve to a path ending in
 * ".mp4", and that path is then sent to the "PublishDialog" key with code -65520. A non-OK result
 * sends the same code with an empty array, so the receiver always hears back.
 */
package com.galmeto.meshow.videopick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * 文件选择返回接口处理类
 */
public class VideoPickActivity extends BaseActivityCallback {

    public VideoPickActivity(Activity activity) {
        super(activity);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String path = CommonUtil.getFilePath(activity, uri);
                    if (path == null) {
                        CommonUtil.showToast(R.string.kk_error_file_not_found);
                        return;
                    }
                    // The check is case-sensitive and uses the last dot anywhere in the path, so
                    // "clip.MP4" and "clip" both fail.
                    int dotIndex = path.lastIndexOf(".");
                    String ext = dotIndex < 0 ? "" : path.substring(dotIndex, path.length());
                    if (!ext.equals(".mp4")) {
                        CommonUtil.showToast(R.string.kk_error_file_not_mp4);
                        return;
                    }
                    RequestDispatcher.getInstance().sendToKey("PublishDialog", -65520, new String[]{path});
                } else {
                    RequestDispatcher.getInstance().sendToKey("PublishDialog", -65520, new Object[0]);
                }
                break;

        }
    }
}
