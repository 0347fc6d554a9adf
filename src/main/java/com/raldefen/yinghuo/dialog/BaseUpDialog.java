/*
 * Builds a dialog with the given theme. Its whole content is the layout resource passed in, which
 * is inflated and set as the content view when onCreate runs.
 */
package com.raldefen.yinghuo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class BaseUpDialog extends Dialog {

    private Context context;

    private int layoutId;

    public BaseUpDialog(Context context, int themeId, int layoutId) {
        super(context, themeId);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Inflating with a null parent means the root element's layout params are not resolved against
     * any container before the view becomes the dialog content.
     */
    public void inflateContent() {
        setContentView(this.getLayoutInflater().inflate(layoutId, null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent();
    }
}
