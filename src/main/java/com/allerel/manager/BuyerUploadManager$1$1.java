package com.allerel.manager;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.allerel.obj.QiNiuConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the result of uploading one file with the fetched config.
 */
class BuyerUploadManager$1$1 implements UpCompletionHandler
{
    final BuyerUploadManager$1 this$1;
    final QiNiuConfig val$finalQiNiuConfig;

    BuyerUploadManager$1$1(BuyerUploadManager$1 outer, QiNiuConfig config) {
        this$1 = outer;
        val$finalQiNiuConfig = config;
    }

    @Override
    public void complete(final String string, final ResponseInfo responseInfo, final JSONObject jsonObject) {
        // With no listener the result is dropped. jsonObject must be non-null.
        if (this.this$1.val$upLoadListener != null) {
            String s = null;
            try {
                if (jsonObject.has("error")) {
                    s = jsonObject.getString("error");
                }
                // With no "error" key the upload succeeded. The public address is config url plus
                // key, so "u/" and "k.jpg" give "u/k.jpg".
                if (s == null) {
                    final String string2 = this.val$finalQiNiuConfig.getUrl() + this.val$finalQiNiuConfig.getKey();
                    this.this$1.val$upLoadListener.onUploadCompleted(this.this$1.val$index, string2);
                    return;
                }
            }
            catch (JSONException ex) {
                // On a parse failure the stack is printed and neither listener method fires.
                ex.printStackTrace();
                return;
            }
            this.this$1.val$upLoadListener.onUploadFailed(this.this$1.val$index, s);
        }
    }
}
