/*
 * Extends the AppCompat image view with plain fields that carry an inserted image's metadata:
 * absolutePath, urlPath, tmpId and the displayed Bitmap. RichTextEditor fills these when it
 * inserts an image and reads them back when exporting content. The class overrides no drawing, so
 * the fields do not affect what is shown.
 */
package com.raldefen.yinghuo.widget.richedittextview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RichTextImageView extends AppCompatImageView {
    private String absolutePath;
    private String urlPath;
    private String tmpId;
    /**
     * Kept alongside setImageBitmap so the bitmap can be read back through getBitmap.
     */
    private Bitmap bitmap;

    public RichTextImageView(Context context) {
        this(context, null);
    }

    public RichTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getAbsolutePath() {return absolutePath;}

    public Bitmap getBitmap() {return bitmap;}

    public String getTmpId() {
        return tmpId;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setAbsolutePath(String absolutePath) {this.absolutePath = absolutePath;}

    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

    public void setTmpId(String tmpId) {
        this.tmpId = tmpId;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
