/*
 * Creates a uniquely named JPEG file in the public Pictures directory and later checks what was
 * written there. createImageFile records the absolute path in currentPhotoPath, which
 * getValidPhotoPath reads, so the file must be created first. Validation uses the Activity passed
 * to the constructor to broadcast a media scan.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCapture {
    public static final int REQUEST_IMAGE_CAPTURE = 123;
    private Activity activity;
    private String currentPhotoPath;

    public PhotoCapture() {
    }

    public PhotoCapture(Activity activity){
        this.activity = activity;
    }

    public File createImageFile() throws IOException {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyyMMdd_HHmmss");
        String captureTime = sdf.format(new Date());
        // createTempFile below inserts random digits between this prefix and ".jpg", giving names
        // like JPEG_<time>_<digits>.jpg, so two captures in the same second do not collide.
        String timeStamp = "JPEG_" + captureTime;
        // 获取要保存图片的目录
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if(!f.exists()){
            f.mkdirs();
        }
        // 文件前缀
        String imageFileName = timeStamp + "_";
        // 命名文件名称
        File image = File.createTempFile(imageFileName, ".jpg", f);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public String getValidPhotoPath()
    {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File photo = new File(currentPhotoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, options);
        int imageW = options.outWidth;
        int imageH = options.outHeight;
        // Only the header is decoded. A missing or undecodable file reports -1 for both sizes and
        // is deleted here, as is a 5x5 image. A 5x400 image is kept, because both sides must be
        // under 10.
        if(imageW < 10 && imageH < 10){
            photo.delete();
            return "";
        }else{
            Uri contentUri = Uri.fromFile(photo);
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);
            return contentUri.toString();
        }
    }
}
