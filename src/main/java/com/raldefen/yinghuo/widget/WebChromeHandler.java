/*
 * Connects a WebView's file-upload requests to the Android content picker and drives an optional
 * progress bar from page-load progress. Each chooser entry point stores the page's callback in a
 * field, then launches an ACTION_GET_CONTENT intent limited to images. Single-Uri requests use one
 * request code and multi-Uri requests use another. The hosting activity receives the picker
 * result, and the getters expose the pending callbacks so the chosen Uri can be delivered.
 * onShowFileChooser keeps at most one pending Uri[] callback.
 */
package com.raldefen.yinghuo.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

public class WebChromeHandler extends WebChromeClient {
    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }
    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    private Activity activity;
    private ProgressBar progressBar;
    /**
     * Set by the three single-Uri chooser methods and by setUploadMessage; each call replaces the
     * previous value without notifying the earlier callback.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser; it is non-null while a picker started
     * with REQUEST_CODE_LOLLIPOP_CHOOSER awaits its result.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * The result handler tells the two request codes apart to decide whether to answer
     * uploadMessage or filePathCallback.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 2;
    public static final int REQUEST_CODE_LOLLIPOP_CHOOSER = 3;

    public WebChromeHandler(Activity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    /**
     * All three single-Uri entry points behave the same way: they replace uploadMessage and open
     * an image-only picker wrapped in a chooser dialog, under REQUEST_CODE_FILE_CHOOSER.
     */
    public void openImageChooser(ValueCallback<Uri> uploadMsg) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_CODE_FILE_CHOOSER);
    }

    public void openFileBrowser(ValueCallback uploadMsg, String acceptType) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_CODE_FILE_CHOOSER);
    }

    public void openMediaChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_CODE_FILE_CHOOSER);
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Does nothing when the handler was built without a progress bar.
        if (progressBar == null) { return; }
        progressBar.setProgress(newProgress);
        // The bar is hidden at 100, and nothing here makes it visible again on a later load.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Answering the older callback with null releases it before the new one replaces it, so
        // WebView is never left waiting on an abandoned request.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
        this.filePathCallback = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // If no app can handle the intent, the stored callback is dropped and false is returned,
        // telling WebView that this client will not invoke the callback.
        try {
            activity.startActivityForResult(i, REQUEST_CODE_LOLLIPOP_CHOOSER);
        } catch (ActivityNotFoundException e) {
            this.filePathCallback = null;
            Toast.makeText(activity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
