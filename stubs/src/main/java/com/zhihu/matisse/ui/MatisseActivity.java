package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.c;
import com.zhihu.matisse.internal.ui.widget.CheckView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Matisse album picker library (not served by any registry): lists the images in
 * the device's DCIM and Pictures folders (newest first) with their thumbnails; a tap picks or drops
 * an image, up to the number allowed, and "Apply" returns RESULT_OK with the picked files' paths
 * in extra_result_selection_path. Back returns RESULT_CANCELED.
 */
public class MatisseActivity extends AppCompatActivity {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final ArrayList<String> picked = new ArrayList<>();
    private final List<CheckView> checks = new ArrayList<>();
    private final List<File> images = new ArrayList<>();
    private c spec;
    private Button apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = c.getInstance();
        if (spec.bJb != 0) {
            setTheme(spec.bJb);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        int thumbnail = (int) (64 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Matisse reads images from MediaStore through loaders; this stub instead walks the public
        // DCIM and Pictures folders and their subfolders on the main thread, before the view is
        // shown.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        images.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (final File image : images) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView thumb = new ImageView(this);
            row.addView(thumb, new LinearLayout.LayoutParams(thumbnail, thumbnail));
            spec.bJl.loadThumbnail(this, thumbnail, thumb, image);
            TextView name = new TextView(this);
            name.setText(image.getName());
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            final CheckView check = new CheckView(this);
            check.setCountable(spec.bJc);
            row.addView(check);
            checks.add(check);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(image.getAbsolutePath());
                }
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        apply = new Button(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matisse also returns the picks as content Uris under extra_result_selection;
                // this stub returns only the path list.
                setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, picked));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(apply);
        setContentView(root);
        update();
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else {
                for (MimeType type : spec.bIY) {
                    if (type.matches(file.getName())) {
                        images.add(file);
                        break;
                    }
                }
            }
        }
    }

    private void toggle(String path) {
        if (!picked.remove(path)) {
            if (picked.size() >= spec.bJd) {
                return;
            }
            picked.add(path);
        }
        update();
    }

    private void update() {
        for (int i = 0; i < images.size(); i++) {
            checks.get(i).setCheckedNum(picked.indexOf(images.get(i).getAbsolutePath()) + 1);
        }
        apply.setText("Apply (" + picked.size() + "/" + spec.bJd + ")");
        apply.setEnabled(!picked.isEmpty());
    }
}
