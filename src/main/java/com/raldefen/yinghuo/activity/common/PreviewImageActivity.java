package com.raldefen.yinghuo.activity.common;

import android.view.View;
import android.widget.ImageView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.helper.ImageHelper;
import com.raldefen.yinghuo.utils.StringUtils;

/**
 * 查看大图：显示 "path"（网络地址或本地路径）的图片，点击图片关闭；"anim" 为 true 时以渐变动画进出
 */
public class PreviewImageActivity extends BaseActivity {

    private ImageView imageView;
    private boolean anim;

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview_image;
    }

    @Override
    public void initParams() {
        anim = getIntent().getBooleanExtra("anim", false);
        if (anim) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void initViews() {
        imageView = (ImageView) findViewById(R.id.img_preview);
    }

    @Override
    public void initData() {
        String path = getIntent().getStringExtra("path");
        if (StringUtils.isEmpty(path)) {
            return;
        }
        if (!path.contains("://")) {
            path = "file://" + path;
        }
        ImageHelper.displayImage(path, imageView);
    }

    @Override
    public void initListeners() {
        imageView.setOnClickListener(this);
    }

    @Override
    public void handleClick(View view) {
        if (view.getId() == R.id.img_preview) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (anim) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void releaseResources() {
    }
}
