/** Stand-in for the multiple_images_selector gallery picker: it closes at once and returns no selection (cancelled). */
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.os.Bundle;

public class ImagesSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
