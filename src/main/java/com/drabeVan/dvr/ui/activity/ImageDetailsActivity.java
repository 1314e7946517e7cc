/*
 * Shows photos in a swipeable pager with a "n/total" title, and shares or deletes the photo on
 * screen. initData fixes the list and the start index, then initView builds the pager and keeps
 * the title in step. The list, the current index and the optional folder are shared by the page
 * listener, the adapter, share and delete; delete removes an entry, rebuilds the pages and closes
 * the screen once none are left.
 */
package com.drabeVan.dvr.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drabeVan.dvr.BaseActivity;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.utils.FileUtils;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.bean.MediaItem;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.manager.LocalFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo pager with share and delete. Opened with a file list and the folder the photos were saved
 * to ("localMediaFileList", "dir"), or with "image_position" alone, in which case it pages the
 * local photo folders in the order MediaSelectActivity lists them.
 */
public class ImageDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mutable list that is shrunk by deletes; getCount and the title both read its current size.
     */
    private List<FileBrowser> fileList;
    /**
     * Index into fileList, kept current by the page listener and clamped after a delete.
     */
    private int currentPosition;
    /**
     * Null when the intent has no "dir"; localPath switches on this.
     */
    private String dir;
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_image_details);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Null when the extra is missing, and that triggers the fallback below.
        fileList = (List<FileBrowser>) intent.getSerializableExtra("localMediaFileList");
        // Defaults to 0; it is not checked against the list size.
        currentPosition = intent.getIntExtra("image_position", 0);
        dir = intent.getStringExtra("dir");
        // Fallback: the front photo folder is loaded first and the rear one after it, keeping only
        // FileBrowser entries.
        if (fileList == null) {
            ArrayList<MediaItem> items = new ArrayList<>();
            LocalFileManager.getInstance().loadMediaFiles(AppConfig.PHOTO_DIR, 1, items);
            LocalFileManager.getInstance().loadMediaFiles(AppConfig.PHOTO_DIR_REAR, 1, items);
            fileList = new ArrayList<>();
            for (MediaItem item : items) {
                if (item instanceof FileBrowser) {
                    fileList.add((FileBrowser) item);
                }
            }
        }
    }

    @Override
    protected void initView() {
        initTitle(true, "");
        viewPager = (ViewPager) findViewById(R.id.vp_image);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Called before the listener is added, so the first selection does not reach
        // onPageSelected; the explicit updateTitle below covers it.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTitle();
            }
        });
        updateTitle();
        findViewById(R.id.ib_share).setOnClickListener(this);
        findViewById(R.id.ib_delete).setOnClickListener(this);
    }

    private void updateTitle() {
        // Addition runs left to right, so index 2 in a list of 5 gives 3 first and then "3/5".
        setTitleText(currentPosition + 1 + "/" + fileList.size());
    }

    /**
     * With a "dir", the photo is the file of the same name in that folder; otherwise filePath is
     * the local file itself.
     */
    private String localPath(FileBrowser file) {
        // For example, dir "/a/b" and a filePath whose name is "x.jpg" give "/a/b/x.jpg".
        return dir == null ? file.filePath : dir + File.separator + FileUtils.getFileName(file.filePath);
    }

    @Override
    public void onClick(View v) {
        // Both actions index fileList at currentPosition, which would throw on an empty list.
        if (fileList.isEmpty()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ib_share:
                shareImage();
                break;
            case R.id.ib_delete:
                showDeleteDialog();
                break;
        }
    }

    private void shareImage() {
        File file = new File(localPath(fileList.get(currentPosition)));
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.drabeVan.dvr.fileprovider", file));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
        } catch (Exception e) {
            Log.i("ImageDetailsActivity", "initShareImageIntent: exception---" + e.getMessage());
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.sure_delete_photo));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The entry is removed first, and the path of the removed entry is the one
                // deleted.
                FileUtils.deleteFile(localPath(fileList.remove(currentPosition)));
                showToast(getString(R.string.photo_deleted));
                if (fileList.isEmpty()) {
                    finish();
                    return;
                }
                // With 3 photos, deleting index 2 leaves 2 and min(2, 1) moves to the new last
                // photo; deleting index 0 stays at 0, which now shows the next photo.
                currentPosition = Math.min(currentPosition, fileList.size() - 1);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentPosition, false);
                updateTitle();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for each page, and Glide loads it from the resolved local path.
            ImageView imageView = new ImageView(ImageDetailsActivity.this);
            Glide.with(ImageDetailsActivity.this)
                    .load(localPath(fileList.get(position)))
                    .placeholder(R.drawable.empty_photo)
                    .fitCenter()
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page; without it, pages after
            // a delete would keep showing the old images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
