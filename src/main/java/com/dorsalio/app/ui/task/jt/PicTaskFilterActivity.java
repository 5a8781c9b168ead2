/*
 * Lists candidate screenshots for a task and returns the chosen one to the caller. loadData checks
 * the device flag, resolves the folder, keeps recent image files, sorts them and binds them to a
 * grid through ShotAdapter, which reads the same list. A tap reads the file's EXIF orientation and
 * finishes with the result. Back, or an unsupported device, finishes with RESULT_CANCELED.
 */
package com.dorsalio.app.ui.task.jt;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.utils.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.common.core.image.BitmapDecoder;
import lib.common.core.util.DensityUtils;

/**
 * Screenshot picker: the pictures in AppConfig.screenshotsDir (under external storage unless
 * absolute) taken within the last AppConfig.timeLimit minutes, newest first. The one tapped goes
 * back as RESULT_OK with "path" and "rotate" (degrees to turn it upright). A device outside the
 * task's list (AppConfig.deviceSupported) may not pick.
 */
public class PicTaskFilterActivity extends BaseActivity {
    /**
     * Filled once in loadData and read by the adapter and the click handler; grid positions are
     * indices into this list.
     */
    private final List<File> shots = new ArrayList<>();
    private GridView gridView;
    private TextView emptyView;

    @Override
    public void onBackClick() {
        // The result is set before finishing, so the caller receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        exitApp();
    }

    @Override
    public void exitApp() {
        ActivityUtils.finishActivity(this);
    }

    @Override
    protected boolean checkInit() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pic_filter);
        ((ViewTitle) findViewById(R.id.title)).setup(this, "", "选择截图");
        gridView = findViewById(R.id.shotGrid);
        emptyView = findViewById(R.id.shotEmpty);
    }

    @Override
    protected void loadData() {
        if (!AppConfig.deviceSupported) {
            ToastHelper.getInstance().showToast("当前设备暂不支持该任务", Toast.LENGTH_SHORT);
            // Goes through onBackClick, so the caller gets RESULT_CANCELED and the screen finishes
            // before any list is built.
            onBackClick();
            return;
        }
        // A null folder becomes the empty path, which is relative and so resolves to the external
        // storage root itself. Pictures/Screenshots would become that root plus
        // Pictures/Screenshots.
        File dir = new File(AppConfig.screenshotsDir == null ? "" : AppConfig.screenshotsDir);
        if (!dir.isAbsolute()) {
            dir = new File(Environment.getExternalStorageDirectory(), dir.getPath());
        }
        // The cut-off in milliseconds: a timeLimit of 30 gives 30*60*1000 = 1,800,000 ms before
        // now. A limit of 0 keeps only files stamped now or later.
        long since = System.currentTimeMillis() - AppConfig.timeLimit * 60 * 1000L;
        // listFiles returns null for a missing or unreadable folder; the list then stays empty and
        // the empty view shows.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Lower-casing the name makes the extension check ignore case, so .JPG passes too.
                String name = file.getName().toLowerCase();
                if (file.isFile() && file.lastModified() >= since
                        && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                    shots.add(file);
                }
            }
        }
        // Newest first by modification time; the sort is stable, so files with equal times keep
        // their listing order.
        Collections.sort(shots, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        emptyView.setVisibility(shots.isEmpty() ? View.VISIBLE : View.GONE);
        gridView.setAdapter(new ShotAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = shots.get(position).getAbsolutePath();
                Intent data = new Intent();
                data.putExtra("path", path);
                // The rotation goes back with the absolute path, so the caller can turn the
                // picture upright.
                data.putExtra("rotate", readRotation(path));
                setResult(RESULT_OK, data);
                exitApp();
            }
        });
    }

    private static int readRotation(String path) {
        try {
            // A missing tag reads as 0 and falls to default. Mirrored orientations also give 0,
            // and any error while opening the file returns 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private class ShotAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shots.size();
        }

        @Override
        public Object getItem(int position) {
            return shots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when there is one; a new cell is full width, 160 dp high
            // and cropped to fill.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(PicTaskFilterActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(160)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Every bind decodes the file again; no bitmap is kept between calls.
            imageView.setImageBitmap(BitmapDecoder.decodeSampled(shots.get(position).getAbsolutePath(), 8));
            return imageView;
        }
    }
}
