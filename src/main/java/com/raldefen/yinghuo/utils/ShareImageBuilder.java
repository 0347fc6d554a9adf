/*
 * Turns views into bitmaps and writes them as JPEG files for sharing. Capture takes four forms:
 * drawing a view onto a fresh canvas, copying its drawing cache, cropping a sized region of the
 * cache, and drawing a ScrollView at the height of all its content. The save methods either build
 * a timestamped name in an Image folder under the StorageManager root, or write to a path the
 * caller gives. saveBitmap, saveBitmapToPath and captureScreen recycle the bitmap they write, so
 * callers must not use it afterwards. The Activity from the constructor supplies the display
 * density and, for captureScreen, the window to capture.
 */
package com.raldefen.yinghuo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ScrollView;

import com.raldefen.yinghuo.info.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageBuilder
{

	private Activity activity;
	private static final String TAG = "ScreenShot";
	/**
	 * Holds the stream of the latest save by saveBitmap, saveBitmapToPath or saveMergedImage;
	 * captureScreen uses its own local stream instead.
	 */
	public FileOutputStream outputStream = null;

	
	public  ShareImageBuilder(Activity mContext)
	{
		this.activity=mContext;
	}
	
	
	//截取scrollview的屏幕
	 public static Bitmap captureScrollView(ScrollView scrollView) {
        Bitmap bitmap = null;
        // Summing the heights of all children makes the bitmap cover the whole scrollable content,
        // not just the visible part. ARGB_4444 uses two bytes a pixel, half of ARGB_8888.
        int h = 0;

        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }

        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);

        return bitmap;
    }
	
	private Bitmap getDrawingCacheBitmap(View viewToSave) {
		 Bitmap bitmap = Bitmap.createBitmap(viewToSave.getWidth(), viewToSave.getHeight(), Bitmap.Config.ARGB_8888);
		 viewToSave.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		 viewToSave.setDrawingCacheEnabled(true);
		 viewToSave.buildDrawingCache();
		 Bitmap cacheBitmap = viewToSave.getDrawingCache();
		 // The cache is copied before it is disabled, since disabling releases the cache bitmap
		 // and the result must outlive it.
		 Bitmap bitmap2 = Bitmap.createBitmap(cacheBitmap);
		 viewToSave.setDrawingCacheEnabled(false);
		 return bitmap2;
	}
	
	
	//截取指定大小的图片
	public static Bitmap captureViewSized(View vv,int width,int height){
		Bitmap bm = null;
		try {
			vv.setDrawingCacheEnabled(true);
			// Crops from the top-left corner of the cache at the given size with an identity
			// matrix. A width or height larger than the cache, or a missing cache, throws inside
			// the try, and the method returns null.
			bm=Bitmap.createBitmap(vv.getDrawingCache(),0,0,width, height,new Matrix(),true);
			vv.destroyDrawingCache();
		} catch (Exception e) {
			return null;
		}
		return bm;
	}
	
	 
	public static Bitmap captureViewBitmap(View viewToSave) {
		 // Draws the view at its laid-out size; a view not yet measured has zero width or height,
		 // which createBitmap rejects.
		 Bitmap bitmap = Bitmap.createBitmap(viewToSave.getWidth(), viewToSave.getHeight(), Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(bitmap);
		 viewToSave.draw(canvas);
		 return bitmap;
	}
	
	
    public Bitmap mergeBitmaps(Bitmap conBitmap, Bitmap backBitmap, Bitmap frontBitmap) {
        if (conBitmap == null) {
            return null;
        }
        // The output takes conBitmap's size, so the overlays are clipped to it.
        int width = conBitmap.getWidth();
        int height = conBitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(conBitmap, 0, 0, null);
        // Both overlays start 48dp below the top, with front drawn over back; at density 2.0 the
        // offset is 96 pixels.
        canvas.drawBitmap(backBitmap, 0, dpToPx(48), null);
        canvas.drawBitmap(frontBitmap, 0, dpToPx(48), null);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

	public int dpToPx(float dp) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.75 is 17.5,
		// plus 0.5 gives 18.0, so the result is 18.
		return (int) (dp * scale + 0.5f);
	}


	/**
	 * 保存bitmap到sdcard
	 *
	 * @return 返回一个路径
	 */
	public String saveBitmap(Bitmap b) {
		//检测外置存储器
		if(!StorageManager.getInstance().isStorageMounted()) return "";

		// An unmounted store or a failed write returns the empty string; otherwise the full path
		// is returned. The Image folder is created on demand.
		String path = StorageManager.getInstance().getRootPath() + "/Image";
		String filename = "";

		try {
			File folder = new File(path);
			filename = path + File.separator + DateUtils.getTimeFileName() + ".jpg";
			File jpegFile = new File(filename);
			if (!folder.exists()) {//如果指定文件夹不存在，则创建改文件夹
				folder.mkdirs();
			}
			if (jpegFile.exists()) {//如果filename文件存在则删除，保证传入的filename未被占用
				jpegFile.delete();
			}
			if (!jpegFile.exists()) {
				jpegFile.createNewFile();
			}
			// The stream goes into the shared field, which the finally block flushes and closes.
			outputStream = new FileOutputStream(new File(filename));
			b.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
		} catch (Exception e) {
			e.printStackTrace();
			filename = "";
		} finally {
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
				if (b != null) {
					// The bitmap is recycled whether or not the write succeeded, so it belongs to
					// this method once passed in.
					b.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return filename;
	}

    /**
     * 保存bitmap到sdcard
     *
     * @return 返回一个路径
     */
    public String saveBitmapToPath(Bitmap b, String path) {
        // Unlike saveBitmap, no parent folders are created: a missing folder makes createNewFile
        // throw, the error is printed, and the empty string is returned. Quality here is 80 rather
        // than 90.
        String filename = path;

        try {
            File jpegFile = new File(filename);
            if (!jpegFile.exists()) {
                jpegFile.createNewFile();
            }
            outputStream = new FileOutputStream(new File(filename));
            b.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            filename = "";
        } finally {
            try {
                if(outputStream!=null){
                    outputStream.flush();
                    outputStream.close();
                }
                if (b != null) {
                    b.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return filename;
    }
	
	
	/**
	 * 截取屏幕
	 * 
	 * @return 返回一个路径
	 */
	public String captureScreen() {
		Bitmap Bmp = null;
		View view = activity.getWindow().getDecorView();
		// Destroying the old cache first makes the next getDrawingCache render the window as it
		// looks now.
		view.destroyDrawingCache();  
        view.setDrawingCacheEnabled(true);
    	Bmp =view.getDrawingCache();
    	//检测外置存储器
		if(!StorageManager.getInstance().isStorageMounted()) return "";

    	String path = StorageManager.getInstance().getRootPath() + "/Image";
		String jpegName = "";
		// A local stream, so this method leaves the shared field untouched.
		FileOutputStream outputStream = null;

		try {   
			File folder = new File(path);
			jpegName = path + File.separator + DateUtils.getTimeFileName() + ".jpg";
			File jpegFile = new File(jpegName);
			if (!folder.exists()) {//如果指定文件夹不存在，则创建改文件夹
				folder.mkdirs();
			}
			if (jpegFile.exists()) {//如果filename文件存在则删除，保证传入的filename未被占用   
				jpegFile.delete();  
			}  
			if (!jpegFile.exists()) {  
				jpegFile.createNewFile();  
			}  
			outputStream = new FileOutputStream(new File(jpegName));  
			Bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			jpegName = "";
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The bitmap written is the decor view's own drawing cache, and it is recycled once
			// writing ends.
			if(Bmp != null && !Bmp.isRecycled()){
				Bmp.recycle();
			}
		}
		return jpegName;
	}
	
	
	public String saveMergedImage(Bitmap b,View frontTopView,View backBottomView) {
		
		// Both views are captured before the storage check, so the copies are made even when
		// nothing is saved. backBottomView becomes the base canvas and frontTopView the top
		// overlay.
		Bitmap backTop=getDrawingCacheBitmap(backBottomView);
		Bitmap frontBottom=getDrawingCacheBitmap(frontTopView);
		//检测外置存储器
		if(!StorageManager.getInstance().isStorageMounted()) return "";

		String path = StorageManager.getInstance().getRootPath() + "/Image";
		String filename = "";
		
		try {
			File folder = new File(path);
			filename = path + File.separator + DateUtils.getTimeFileName() + ".jpg";
			File jpegFile = new File(filename);
			if (!folder.exists()) {//如果指定文件夹不存在，则创建改文件夹
				folder.mkdirs();
			}
			if (jpegFile.exists()) {//如果filename文件存在则删除，保证传入的filename未被占用   
				jpegFile.delete();  
			}  
			if (!jpegFile.exists()) {  
				jpegFile.createNewFile();  
			}  
			outputStream = new FileOutputStream(new File(filename));
			// b is drawn between the two captures, and neither b nor the merged bitmap is recycled
			// here. If mergeBitmaps returns null, the compress call throws; the error is printed
			// and the empty string is returned.
			Bitmap merged= mergeBitmaps(backTop,b, frontBottom);
			merged.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
		} catch (Exception e) {
			e.printStackTrace();
			filename = "";
		} finally {
			try {  
				if (outputStream != null) {
					outputStream.flush();  
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
		
		return filename;
	}

	public String saveView(View v){
		Bitmap b=getDrawingCacheBitmap(v);
		return saveBitmap(b);
	}


	public String saveViewSized(View v,int width,int height){
		Bitmap b=captureViewSized(v,width,height);
		// A failed sized capture gives null, while an unmounted store gives the empty string from
		// saveBitmap, so callers can tell the two cases apart.
		if(b==null) return null;
		return saveBitmap(b);
	}


    public String saveViewToPath(View v, String path){
        // Draws the view directly rather than going through the drawing cache.
        Bitmap b = captureViewBitmap(v);
        return saveBitmapToPath(b, path);
    }

    public String saveScrollViewToPath(ScrollView v, String path){
        // Captures the full content height of the ScrollView, then writes it to the given path at
        // quality 80.
        Bitmap b=captureScrollView(v);
        return saveBitmapToPath(b, path);
    }
}
