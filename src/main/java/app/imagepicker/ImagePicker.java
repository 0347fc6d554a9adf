/*
 * Sets up the Universal Image Loader singleton and launches PhotoSelectorActivity for a result.
 * Both start methods first set up the loader if it has not been set up yet, so callers need not
 * call initImageLoader themselves. They then pass the maximum pick count under "key_max" and use
 * PickerConstants.REQUEST_PICK_IMAGE, so the caller's onActivityResult can match the reply.
 */
package app.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrelio.imagepicker.activities.PhotoSelectorActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import app.model.PickerConstants;

import java.util.ArrayList;

public class ImagePicker {

    public static void initImageLoader(Context context) {
        // Three loader threads and a 50 * 1024 * 1024 = 52,428,800-byte disk cache with MD5-hashed
        // file names. The memory cache holds weak references, and LIFO order loads the most
        // recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).memoryCache(new WeakMemoryCache()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        L.writeDebugLogs(false);
        L.writeLogs(false);
        ImageLoader.getInstance().init(config);
    }

    public static void startPicker(Activity aty, int maxCount) {
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(aty);
        }
        Intent intent = new Intent(aty, PhotoSelectorActivity.class);
        intent.putExtra("key_max", maxCount);
        intent.addFlags(65536);
        aty.startActivityForResult(intent, PickerConstants.REQUEST_PICK_IMAGE);
    }

    public static void startPickerWithSelection(Activity aty, ArrayList<String> images, int maxCount) {
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(aty);
        }
        Intent intent = new Intent(aty, PhotoSelectorActivity.class);
        intent.putExtra("key_max", maxCount);
        // Unlike startPicker, this also passes the already chosen paths under EXTRA_PICKED_IMAGES.
        intent.putStringArrayListExtra(PickerConstants.EXTRA_PICKED_IMAGES, images);
        intent.addFlags(65536);
        aty.startActivityForResult(intent, PickerConstants.REQUEST_PICK_IMAGE);
    }
}
