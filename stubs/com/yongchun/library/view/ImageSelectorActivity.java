// Stand-in for the yongchun image selector library: a plain image picker. It lists the image
// files the device's media store knows (newest first) and returns the chosen file paths as an
// ArrayList<String> under "outputList" with RESULT_OK. In single mode a tap returns that image;
// in multiple mode up to MaxSelectNum images are ticked and "完成" returns them. Camera,
// preview and crop (ShowCamera, EnablePreview, EnableCrop) are not part of the stand-in.
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Each row shows an image's file path as plain text, where the library shows a grid of thumbnails
 * with a picker for image folders.
 */
public class ImageSelectorActivity extends Activity {
    public static final int REQUEST_IMAGE = 66;
    public static final String REQUEST_OUTPUT = "outputList";

    public static final String EXTRA_MAX_SELECT_NUM = "MaxSelectNum";
    public static final String EXTRA_SELECT_MODE = "SelectMode";
    public static final String EXTRA_SHOW_CAMERA = "ShowCamera";
    public static final String EXTRA_ENABLE_PREVIEW = "EnablePreview";
    public static final String EXTRA_ENABLE_CROP = "EnableCrop";

    public static final int MODE_MULTIPLE = 1;
    public static final int MODE_SINGLE = 2;

    private final ArrayList<String> images = new ArrayList<String>();
    private ListView listView;
    private Button doneBtn;
    private int maxSelectNum;

    public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow,
                             boolean enablePreview, boolean enableCrop) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        intent.putExtra(EXTRA_SHOW_CAMERA, isShow);
        intent.putExtra(EXTRA_ENABLE_PREVIEW, enablePreview);
        intent.putExtra(EXTRA_ENABLE_CROP, enableCrop);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxSelectNum = getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        int mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTIPLE);
        setTitle("选择图片");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText("没有图片");
        root.addView(emptyView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setEmptyView(emptyView);

        loadImages();

        if (mode == MODE_SINGLE) {
            listView.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, images));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> chosen = new ArrayList<String>();
                    chosen.add(images.get(position));
                    finishWith(chosen);
                }
            });
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_multiple_choice, images));
            doneBtn = new Button(this);
            root.addView(doneBtn, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            updateDoneButton();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxSelectNum) {
                        listView.setItemChecked(position, false);
                        Toast.makeText(ImageSelectorActivity.this,
                                "最多选择" + maxSelectNum + "张图片", Toast.LENGTH_SHORT).show();
                    }
                    updateDoneButton();
                }
            });
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> chosen = new ArrayList<String>();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < images.size(); i++) {
                        if (checked.get(i)) {
                            chosen.add(images.get(i));
                        }
                    }
                    finishWith(chosen);
                }
            });
        }
        setContentView(root);
    }

    /** Reads the paths of the images in the media store, newest first. */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    private void updateDoneButton() {
        doneBtn.setText("完成(" + listView.getCheckedItemCount() + "/" + maxSelectNum + ")");
        doneBtn.setEnabled(listView.getCheckedItemCount() > 0);
    }

    private void finishWith(ArrayList<String> chosen) {
        Intent data = new Intent();
        data.putStringArrayListExtra(REQUEST_OUTPUT, chosen);
        setResult(RESULT_OK, data);
        finish();
    }
}
