package com.raldefen.yinghuo.bean.common;

import android.graphics.Bitmap;

public class ShareDocItem {
	
	public Bitmap picBmp;
	public String picPath;
	public String picName;
	public String doc;
}
