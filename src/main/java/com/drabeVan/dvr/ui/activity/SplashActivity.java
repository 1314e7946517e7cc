/*
 * Shows a fixed splash image for half a second, then starts MainActivity and closes itself.
 * onCreate first drops a repeat launch that is not the task root. It then sets the layout, reads
 * stored product info and sets the image before posting the delayed switch. Product info is a
 * colon-separated preference string split into named fields. A separate pair of methods either
 * loads a saved bitmap from the picture folder or downloads one at screen size and saves it.
 */
package com.drabeVan.dvr.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.drabeVan.dvr.MainActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.model.Advertisement;
import com.drabeVan.dvr.utils.BitmapUtils;
import com.drabeVan.dvr.utils.LogUtils;
import com.drabeVan.dvr.utils.ScreenUtils;

import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;

/**
 * 欢迎页
 */
public class SplashActivity extends Activity {

    private ImageView splashView;
    /**
     * Created along with the activity on the main thread, so posted runnables run there. onDestroy
     * drops whatever is still pending.
     */
    private final Handler handler = new Handler();

    private String productName = "";
    private String productModel = "";
    private String productVersion = "";
    private String productSerial = "";
    private String productRegion = "";
    private String productCode = "";
    private String productKey = "";
    private String productExtra = "";
    private String productTag = "";
    private boolean productInfoValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, other activities are already running in
        // that task, so it closes at once without starting MainActivity again.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        initLayout();
        loadProductInfo();
        initView();

        // The splash image shows for 500 ms, then MainActivity starts and this screen finishes so
        // Back does not return to it. Leaving earlier cancels it in onDestroy.
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the splash switch.
        handler.removeCallbacksAndMessages(null);
    }


    protected void initLayout() {
        setContentView(R.layout.activity_splash);
    }

    protected void loadProductInfo() {
        // A missing value defaults to empty, and surrounding whitespace is trimmed.
        String productInfo = PrefsStore.getString(this, "product_info", "").trim();

        try {
            if(!TextUtils.isEmpty(productInfo)) {
                String info[] = productInfo.split(":");
                // Exactly five fields are required: "a:b:c:d:e" fills name, version, serial,
                // region and code. String.split drops trailing empty parts, so "a:b:c:d:" gives
                // four fields and leaves all defaults in place with productInfoValid false.
                if (info.length == 5) {
                    productInfoValid = true;

                    productName = info[0];
                    productVersion = info[1];
                    productSerial = info[2];
                    productRegion = info[3];
                    productCode = info[4];
                }
            }
        } catch (Exception e) {

        }
    }

    protected void initView() {
        splashView = (ImageView) findViewById(R.id.iv_splash);
        splashView.setImageResource(R.mipmap.flash_page);
    }

    private void showCachedFlash(Advertisement flash) {
        String saveFileDir = Constant.PIC_SAVE_DIR;
        String saveFileName = "splash_" + "flash";
        String imageFile = saveFileDir + "/" + saveFileName;
        Bitmap bitmap = BitmapUtils.loadBitmap(imageFile);

        // Falls back to the bundled splash image when the file at PIC_SAVE_DIR/splash_flash cannot
        // be loaded.
        if(bitmap != null) {
            splashView.setImageBitmap(bitmap);
        } else {
            splashView.setImageResource(R.mipmap.flash_page);
        }
    }

    private void loadFlashImage(String urlString, final String saveFileName) {
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        LogUtils.info(width + "-" + height + "-" + saveFileName);
        // Requests the image at screen width and height, bypassing both Glide caches. Once it is
        // ready, the bitmap is passed to BitmapUtils.saveBitmap under saveFileName.
        Glide.with(this).load(urlString).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                saveBitmap(resource, glideAnimation);
            }

            public void saveBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                BitmapUtils.saveBitmap(bitmap, saveFileName);
            }

        });
    }
}
