/*
 * Opens the image preview and image chooser screens. Previewing passes the URL list and start
 * index to ImgPreviewActivity as extras. Choosing registers a result consumer with the host's
 * ResultDispatcher, then starts ChooseImageActivity through that dispatcher so the picked paths
 * come back to the callback.
 */
package com.qx.wuji.impl.media.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qx.wuji.apps.runtime.interfaces.ImageService;
import com.qx.wuji.apps.scheme.actions.ChooseImageAction;
import com.qx.wuji.impl.media.image.ui.ChooseImageActivity;
import com.qx.wuji.impl.media.image.ui.ImgPreviewActivity;
import com.qx.wuji.process.ipc.activity.result.ResultConsumer;
import com.qx.wuji.process.ipc.activity.result.ResultDispatcher;
import com.qx.wuji.process.ipc.activity.result.ResultDispatcherHolder;

import java.util.ArrayList;
import java.util.Arrays;

public class ImagePickerImpl implements ImageService {

    @Override
    public void previewImage(Context context, String[] imageList, int curIndex) {
        Intent intent = new Intent(context, ImgPreviewActivity.class);
        // The keys key_img_list and key_cur_index must match what ImgPreviewActivity reads. The
        // array is copied into an ArrayList because putStringArrayListExtra takes an ArrayList.
        intent.putStringArrayListExtra("key_img_list", new ArrayList<>(Arrays.asList(imageList)));
        intent.putExtra("key_cur_index", curIndex);
        context.startActivity(intent);
    }

    @Override
    public void chooseImage(Context context, int maxCount, final ChooseImageAction.Callback callback) {
        if (context == null || callback == null)
            return;
        // The context must implement ResultDispatcherHolder, otherwise this cast throws
        // ClassCastException. A null dispatcher ends the call without any callback.
        ResultDispatcher host = ((ResultDispatcherHolder) context).getResultDispatcher();
        if (host == null)
            return;
        Intent intent = new Intent(context, ChooseImageActivity.class);
        intent.putExtra("max_count", maxCount);
        // The consumer is added before the activity starts so the result already has a listener. A
        // cancelled pick, or an OK result with no data, reports failure with a fixed message.
        host.addConsumer(new ResultConsumer() {
            @Override
            public boolean consume(ResultDispatcher host, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null){
                    callback.onSuccess(data.getStringArrayListExtra("extra_result_selection_path"));
                } else
                    callback.onFail("选择图片失败");
                return true;
            }
        });
        host.startActivityForResult(intent);
    }
}
