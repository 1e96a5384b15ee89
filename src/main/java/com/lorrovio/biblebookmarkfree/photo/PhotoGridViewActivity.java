/*
 * Shows in a grid every photo file found for a verse's chapter, and closes when there are none.
 * onCreate reads the verse key from the intent, asks BibleRepository for the paths and attaches
 * the adapter. When the pager that a cell opened returns, onActivityResult reloads the list and
 * closes the screen if the list is now empty.
 */
package com.lorrovio.biblebookmarkfree.photo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseActivity;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import java.util.ArrayList;

public class PhotoGridViewActivity extends BaseActivity {

    VerseRef verse;
    ArrayList<String> photoPaths;
    private GridView gridView;
    private PhotoGridAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the code the adapter's click listener uses to start the pager.
        // resultCode is not checked, so every return from the pager reloads the list.
        if (requestCode == 1) {
            photoPaths = BibleRepository.findChapterFiles(verse);

            if (photoPaths.size() > 0) {
                adapter.setPhotoPaths(photoPaths);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            BibleRepository.init(this);
        } catch (Exception error) {
            dialog = AppUtils.createErrorDialog(this, error);
            dialog.show();
            // After this early return no layout is set and verse stays unassigned, so only the
            // error dialog shows.
            return;
        }

        setContentView(R.layout.activity_photo_grid);

        verse = VerseRef.parse(getIntent().getStringExtra("VerseKey"));
        photoPaths = BibleRepository.findChapterFiles(verse);

        if (photoPaths.size() > 0) {
            gridView = (GridView) findViewById(R.id.gridView);
            adapter = new PhotoGridAdapter(this, verse, photoPaths);
            gridView.setAdapter(adapter);
        } else {
            finish();
        }
    }
}
