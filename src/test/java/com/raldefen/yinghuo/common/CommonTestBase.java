package com.raldefen.yinghuo.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.raldefen.yinghuo.AppTestBase;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.info.StorageManager;
import com.raldefen.yinghuo.utils.FileUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A signed-in user on the main screen; the phone's media store as a small provider (pictures to pick, images saved). */
public abstract class CommonTestBase extends AppTestBase {
    static final String PWD = "secret9";
    private static int phones;

    Application app;

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStandIn.picked = null;
        MediaStandIn.saved.clear();
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        keepTheAppsStorage();
    }

    /**
     * The app keeps its storage root in statics for the process (FileUtils, ImageHelper, BaseActivity.shotImgPath), which
     * outlive Robolectric's per-test directories: the phone's storage of this test is put where the process found it,
     * and the FileProvider forgets the roots an earlier test gave it.
     */
    private void keepTheAppsStorage() throws Exception {
        String kept = FileUtils.externalFilesPath;
        File ext = Environment.getExternalStorageDirectory();
        Path files = ext.toPath().relativize(app.getExternalFilesDir(null).toPath());
        if (kept != null && !new File(kept).equals(app.getExternalFilesDir(null))) {
            Path root = Paths.get(kept);
            for (int i = 0; i < files.getNameCount(); i++)
                root = root.getParent();
            ShadowEnvironment.setExternalStorageDirectory(root);
        }
        // a phone's storage is mounted (Robolectric's is not): the folders App makes at its start are there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageManager.getInstance().createAppDirectories();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static String newPhone() {
        return "1350000" + String.format("%04d", ++phones);
    }

    /** Signs in a student with this nickname and returns the main screen; the phone is in {@code phone[0]} if given. */
    MainActivity signedIn(String nick, String... phone) throws Exception {
        String p = phone.length > 0 ? phone[0] : newPhone();
        server.createAccount(p, PWD, 1, nick);
        return (MainActivity) signIn(p, PWD);
    }

    static void myTab(MainActivity main) {
        main.findViewById(R.id.button_state5).performClick();
        idle();
    }

    /** The screen the activity (or its fragment) started last, for a result or not. */
    static Activity opened(Activity from) throws Exception {
        idle();
        Intent i = started(from);
        return i == null ? null : launch(i);
    }

    static Intent started(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        return i;
    }

    /** Forgets the screens started so far (the record of started screens is shared by all activities). */
    static void forgetStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // drop
        }
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drop
        }
    }

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The visible view showing exactly this text. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** The texts of each row an adapter view would show. */
    static List<List<String>> rows(AdapterView<?> list) {
        List<List<String>> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            out.add(texts(a.getView(i, null, list)));
        return out;
    }

    /** A small picture file, as a camera would leave it. */
    static File picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File galleryPicture(String name) throws Exception {
        return picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name), Color.BLUE);
    }

    /** The phone's media store: one picture in the gallery ({@link #picked}); images saved into it are kept in {@link #saved}. */
    public static class MediaStandIn extends ContentProvider {
        static String picked;
        static final List<ContentValues> saved = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            if (picked != null)
                c.addRow(new Object[]{picked, "Camera"});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            saved.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(saved.size()));
        }

        /** No streams (Robolectric cannot close a provider's file descriptors on this JDK): as a picture that cannot be read. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }
    }
}
