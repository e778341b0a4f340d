package com.allerel.manager;

import com.base.common.qiniu.QiniuUploader;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.callback.SessionCallback;
import com.allerel.obj.QiNiuConfig;

import java.io.File;
import java.util.List;

/**
 * Fetches the upload config, then uploads the file at val$index in val$fileList with it.
 */
class BuyerUploadManager$1 extends SessionCallback
{
    final BuyerUploadManager this$0;
    final BuyerUploadManager.UpLoadListener val$upLoadListener;
    final List val$fileList;
    final int val$index;

    BuyerUploadManager$1(BuyerUploadManager manager, BuyerUploadManager.UpLoadListener listener, List list, int index) {
        super();
        this$0 = manager;
        val$upLoadListener = listener;
        val$fileList = list;
        val$index = index;
    }

    @Override
    protected Class getClassT() {
        return QiNiuConfig.class;
    }

    @Override
    public void onFailure(final HttpException ex, final String s) {
        // A config request failure is reported as an upload failure of that file index.
        this.val$upLoadListener.onUploadFailed(this.val$index, s);
    }

    @Override
    protected void onSuccess(final ObjectContainer objectContainer) {
        QiNiuConfig config;
        // Only the first config is used. An empty result counts as a config error and no upload
        // starts.
        if (objectContainer.getValues().size() > 0) {
            config = (QiNiuConfig)objectContainer.getValues().get(0);
        }
        else {
            config = null;
        }
        if (config == null) {
            this.val$upLoadListener.onGetConfigError();
            return;
        }
        // The list element at val$index must be a File. The config is handed on to build the
        // public URL once the upload completes.
        QiniuUploader.getInstance().upload(config.getUpToken(), config.getKey(), (File) this.val$fileList.get(this.val$index), new BuyerUploadManager$1$1(this, config));
    }
}
