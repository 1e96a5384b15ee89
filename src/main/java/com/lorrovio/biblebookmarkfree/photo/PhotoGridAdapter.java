/*
 * Supplies a grid with square thumbnails for a list of photo file paths that belong to one verse.
 * getCount and getItem read the held path list. getView reuses or creates a SquareImageView, loads
 * the file into it through Picasso, and sets a click that opens PhotoPagerViewActivity at that
 * position. setPhotoPaths swaps in a new list and makes the grid rebind.
 */
package com.lorrovio.biblebookmarkfree.photo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private VerseRef verse;
    /**
     * Held by reference, so the activity that passed it in and this adapter see the same entries.
     */
    private ArrayList<String> photoPaths;

    /**
     * notifyDataSetChanged makes the grid read getCount again and rebind the cells that are
     * visible.
     */
    public void setPhotoPaths(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        notifyDataSetChanged();
    }

    public PhotoGridAdapter(Context context, VerseRef verse, ArrayList<String> paths) {
        this.context = context;
        this.verse = verse;
        photoPaths = paths;
    }

    @Override
    public String getItem(int position) {
        return photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a photo only while the list stays
        // unchanged.
        return position;
    }

    @Override
    public int getCount() {
        return photoPaths.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parents) {
        SquareImageView imageView;
        if (view == null) {
            imageView = new SquareImageView(context);
            // The scale type is set only when the view is created, and recycled views keep it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (SquareImageView) view;
        }

        // set on every bind so a recycled view opens its current position
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoPagerViewActivity.class);
                        intent.putExtra("VerseKey", PhotoGridAdapter.this.verse.toVerseKey());
                        // The pager gets the verse key and the tapped position, so it can rebuild
                        // the same list and open on that photo.
                        intent.putExtra("StartPosition", position);
                        ((PhotoGridViewActivity)context).startActivityForResult(intent, 1);
                    }
                });

        String name = getItem(position);

        RequestCreator creator =
                Picasso.with(context)
                        .load(new File(name));

        // fit() makes Picasso wait for the view's measured size and decode to match it, so a
        // cell's bitmap is no bigger than the cell.
        creator.fit();

        creator.into(imageView);

        return imageView;

    }

}
