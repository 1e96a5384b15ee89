/*
 * Shows photos full screen in a swipeable pager, one page per path. The photos are either a
 * verse's chapter photos or, in maps-pack mode, a book's map list with captions. onCreate picks
 * the source from intent extras and hands the list to PhotoPagerAdapter. The adapter builds each
 * page with a zoomable PhotoView, an optional caption, a toggle for the text of a sibling .txt
 * file, and share and delete buttons that call back into the activity. Delete removes the entry
 * from the shared photoPaths list, then has the adapter rebuild its pages.
 */
package com.lorrovio.biblebookmarkfree.photo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseActivity;
import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.HackyViewPager;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.share.ShareUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerViewActivity extends BaseActivity {

    /**
     * Stays null in maps-pack mode, and is parsed from the VerseKey extra otherwise.
     */
    VerseRef verse = null;
    /**
     * The adapter holds this same list object, so a removal in showDeleteDialog shows up at once
     * in its getCount.
     */
    ArrayList<String> photoPaths = null;
    /**
     * Filled only in maps-pack mode. When it is null, the adapter hides the caption.
     */
    ArrayList<String> captions = null;

    ViewPager pager;
    PhotoPagerAdapter adapter;

    /**
     * Taken from the UseMapsPack extra. When it is true, the delete button stays hidden.
     */
    boolean useMapsPack = false;

    /**
     * Each page is built in full in instantiateItem and torn down in destroyItem. The
     * Picasso.Listener callback only prints the exception.
     */
    static class PhotoPagerAdapter extends PagerAdapter implements Picasso.Listener {

        private PhotoPagerViewActivity activity;
        private ArrayList<String> photoPaths;
        private ArrayList<String> captions;

        public PhotoPagerAdapter(PhotoPagerViewActivity activity, ArrayList<String> photoPaths, ArrayList<String> captions) {
            this.activity = activity;
            this.photoPaths = photoPaths;
            this.captions = captions;
        }


        /**
         * Returns {width, height} of the default display in pixels. instantiateItem uses them to
         * bound the size of decoded bitmaps.
         */
        public static int[] getDisplaySize(Context context) {

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            return new int[]{screenWidth, screenHeight};
        }

        public class ResizeTransformation implements Transformation {

            int width;
            int height;

            public ResizeTransformation(int width, int height) {
                this.width = width;
                this.height = height;
            }

            @Override
            public Bitmap transform(Bitmap source) {
                // Scales the bitmap so that a landscape source gets the target width and any other
                // source gets the target height, keeping the aspect ratio. For example, 1872x1404
                // with a target of 1080x1920 is landscape, so it becomes 1080 wide and
                // 1080*1404/1872 = 810 tall.
                int newWidth;
                int newHeight;

                // first check if we need to scale width
                if (source.getWidth() > source.getHeight()) {
                    //scale width to fit view
                    newWidth = width;

                    //calculate the scaled height of the image. We do this to maintain the aspect ratio of the image.
                    newHeight = (int) (newWidth * ((double) source.getHeight() / (double) source.getWidth()));
                } else {
                    //scale height to fit view
                    newHeight = height;

                    // Square sources end up here because the width test above is strict. A
                    // 1000x1000 source with a target height of 1920 becomes 1920x1920.
                    newWidth = (int) (newHeight * ((double) source.getWidth() / (double) source.getHeight()));
                }

                // scale and recycle the old image
                Bitmap resized = Bitmap.createScaledBitmap(source, newWidth, newHeight, false);
                // createScaledBitmap may return the source itself when the size does not change.
                // The identity check keeps the returned bitmap from being recycled.
                if (resized != source)
                    source.recycle();

                return resized;
            }

            @Override
            public String key() {
                // Picasso uses this key to tell transformations apart, so two instances with the
                // same width and height count as equal.
                return width + "x" + height;
            }
        }


        @Override
        public int getCount() {
            // Read live from the shared list, so the count drops by one right after a delete.
            return photoPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        /**
         * Stored as the page view's tag so destroyItem() can reach the attacher when the page is removed.
         */
        static class PageHolder {
            PhotoViewAttacher attacher;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // The tag is the PageHolder set in instantiateItem. Cleaning up its attacher before
            // removing the view releases it along with the page.
            PageHolder holder = (PageHolder) view.getTag();

            holder.attacher.cleanup();

            container.removeView(view);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            PageHolder holder = new PageHolder();

            String photoPath = photoPaths.get(position);

            // The page's text sits beside the image, with the last extension replaced by .txt: for
            // example, pics/boat.jpg gives pics/boat.txt. Whether that file exists decides if the
            // text button shows.
            String photoTextPath = org.apache.commons.io.FilenameUtils.removeExtension(photoPath) + ".txt";
            final File textFile = new File(photoTextPath);
            boolean extraExists = textFile.exists();

            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.photo_pager_page, null);


            final PhotoView photoView = (PhotoView) view.findViewById(R.id.pager_ImageView);


            final String path = photoPaths.get(position);

            // The attacher is made at once and stored in the tag, so destroyItem always finds one,
            // even if the image load never finishes.
            holder.attacher = new PhotoViewAttacher(photoView);
            view.setTag(holder);

            // On onSuccess() an existing attacher gets update(), and a missing one is recreated. Any exception
            // there is ignored.
            final Callback loadListener =
                    new Callback() {
                        @Override
                        public void onError() {
                            // A failed load only prints a line. The user sees the error drawable
                            // set on the request.
                            System.out.println("Error");
                        }

                        @Override
                        public void onSuccess() {
                            try {
                                if (holder.attacher != null) {
                                    // Once the drawable has arrived, update() makes the attacher
                                    // recompute its zoom state for the new image size.
                                    holder.attacher.update();
                                } else {
                                    holder.attacher = new PhotoViewAttacher(photoView);
                                }
                            } catch (Exception error) {
                            }
                        }
                    };

            final TextView textView = ((TextView) view.findViewById(R.id.textView));
            final TextView captionView = ((TextView) view.findViewById(R.id.captionView));
            final ImageView textButton = ((ImageView) view.findViewById(R.id.BtnText));
            final ImageView shareButton = ((ImageView) view.findViewById(R.id.BtnShare));
            final ImageView deleteButton = ((ImageView) view.findViewById(R.id.BtnDelete));
            final ScrollView textScroll = (ScrollView) view.findViewById(R.id.textScroll);


            if (captions != null) {
                // captions is read at the same position as photoPaths, so the two lists must have
                // matching lengths.
                captionView.setText(captions.get(position));
            } else {
                captionView.setVisibility(View.GONE);
            }

            // Both buttons start hidden and stay hidden for asset paths. Delete also stays hidden
            // in maps-pack mode.
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            if (!path.startsWith("file:///android_asset/")) {
                shareButton.setVisibility(View.VISIBLE);

                if (!activity.useMapsPack) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.sharePhoto();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showDeleteDialog();
                }
            });


            if (extraExists) {

                textButton.setVisibility(View.VISIBLE);
                // The text panel starts closed. Each time it opens, the file is read again, so
                // edits to the text show on the next open.
                textScroll.setVisibility(View.GONE);

                textButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the three buttons to the front of their parent's drawing order, so
                        // the panel being opened does not draw over them.
                        shareButton.bringToFront();
                        deleteButton.bringToFront();
                        textButton.bringToFront();

                        // Only VISIBLE and GONE are handled, so an INVISIBLE panel is left as it
                        // is.
                        int visibility = textScroll.getVisibility();
                        if (visibility == View.VISIBLE) {
                            textScroll.setVisibility(View.GONE);
                        } else if (visibility == View.GONE) {

                            shareButton.bringToFront();
                            deleteButton.bringToFront();
                            textButton.bringToFront();

                            textScroll.setVisibility(View.VISIBLE);

                            StringBuffer strBuffer = new StringBuffer();

                            try {
                                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(textFile)));
                                try {
                                    String line;
                                    while ((line = in.readLine()) != null) {
                                        strBuffer.append(line);
                                        // Every line, including the last, is followed by
                                        // AppUtils.lineSeparator. The reader decodes the file with
                                        // the platform's default charset.
                                        strBuffer.append(AppUtils.lineSeparator);
                                    }
                                } finally {
                                    in.close();
                                }
                            } catch (Exception readError) {
                                // Lines read before the failure are kept, and the error message is
                                // appended after them.
                                strBuffer.append("Read photo text error: " + photoTextPath);
                            }

                            textView.setText(strBuffer.toString());
                        }
                    }
                });

            } else {
                textButton.setVisibility(View.GONE);
                textScroll.setVisibility(View.GONE);
            }

            // Screen size is read through the application context rather than the activity.
            int[] size = getDisplaySize(BibleBookmarkApplication.getAppContext());

            // Side of the square decode bound: the ceiling of the square root of the screen area,
            // times 1.3. For 1080x1920 the area is 2073600, its root is 1440, and 1440*1.3 gives
            // 1872.
            int newSize = (int) (Math.ceil(Math.sqrt(size[0] * size[1])) * 1.3);

            // Asset URIs are loaded by string with no resize or transform. Other paths are loaded
            // as a File.
            if (path.startsWith("file:///android_asset/")) {

                RequestCreator creator =
                        Picasso.with(BibleBookmarkApplication.getAppContext())
                                .load(path);

                creator.noFade();
                // Skipping the memory cache keeps full-screen bitmaps out of Picasso's cache, so a
                // page that is shown again decodes again.
                creator.skipMemoryCache();

                creator.error(R.drawable.blue_picture);
                creator.into(photoView, loadListener);
            } else {
                RequestCreator creator =
                        Picasso.with(BibleBookmarkApplication.getAppContext())
                                .load(new File(path));


                // Picasso applies resize and centerInside during decoding and custom
                // transformations after that. A 4000x3000 photo on a 1080x1920 screen therefore
                // decodes to 1872x1404, and the transformation then makes it 1080x810.
                creator.transform(new PhotoPagerAdapter.ResizeTransformation(size[0], size[1]));
                creator.skipMemoryCache();
                creator.resize(newSize, newSize);
                creator.centerInside();
                creator.noFade();

                creator.error(R.drawable.blue_picture);
                creator.into(photoView, loadListener);
            }


            ((ViewPager) container).addView(view, 0);

            // The page view was added to the container just above and is returned as the page's
            // key object.
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so after a
            // delete the pages past the removed one rebind to the shifted paths.
            return POSITION_NONE;
        }

        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * Asks for confirmation, then deletes the file behind the page the pager is showing.
     */
    public void showDeleteDialog() {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, R.style.AppBaseTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
        builder.setIcon(R.drawable.blue_picture);
        builder.setTitle(R.string.Warning);
        builder.setCancelable(true);
        builder.setMessage(R.string.photo_delete);
        builder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position is read when the user confirms, so the page shown at that moment is
                // the one deleted.
                int position = pager.getCurrentItem();
                String path = photoPaths.get(position);
                File file = new File(path);
                // If delete returns false, nothing changes: there is no toast, and the list and
                // pages stay as they were.
                boolean deleted = file.delete();

                if (deleted) {
                    Toast.makeText(getApplicationContext(), R.string.photo_delete_description, Toast.LENGTH_LONG).show();

                    // The path is removed before adapter.notifyDataSetChanged() so the new count already excludes it.
                    photoPaths.remove(position);

                    // When the last photo is gone, the verse is dropped from imageVerses and the
                    // pager closes. verse is only set outside maps-pack mode, where delete is
                    // never shown.
                    if (photoPaths.size() == 0) {
                        BibleRepository.imageVerses.remove(verse);
                        finish();
                    }

                    // Rebuilds the pages against the shortened list. This runs even after finish()
                    // has been called for the last photo.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    public void sharePhoto() {
        // Shares the file of the page on screen through the system chooser.
        int position = pager.getCurrentItem();
        startActivity(Intent.createChooser(
                ShareUtils.createShareIntent(photoPaths.get(position)),
                getString(R.string.share_photo)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            BibleRepository.init(this);
        } catch (Exception error) {
            dialog = AppUtils.createErrorDialog(this, error);
            dialog.show();
            return;
        }

        setContentView(R.layout.photo_pager);

        pager = (HackyViewPager) findViewById(R.id.pager);
        setContentView(pager);


        // StartPosition defaults to 0. In maps-pack mode it indexes the list after the first entry
        // has been dropped.
        int startPos = getIntent().getIntExtra("StartPosition", 0);
        useMapsPack = getIntent().getBooleanExtra("UseMapsPack", false);

        if (useMapsPack) {

            String bookKey = getIntent().getStringExtra("BookKey");

            ArrayList<String> allCaptions = new ArrayList<String>();
            ArrayList<String> allPaths = new ArrayList<String>();

            BibleRepository.fillMapList(bookKey, allCaptions, allPaths);

            photoPaths = new ArrayList<String>();
            captions = new ArrayList<String>();

            // the first entry is skipped
            for (int i = 1; i < allPaths.size(); ++i) {
                // Using the same index for both lists keeps caption i paired with path i.
                // allCaptions must be at least as long as allPaths.
                captions.add(allCaptions.get(i));
                photoPaths.add(allPaths.get(i));
            }
        } else {
            // Outside maps-pack mode the verse comes from the VerseKey extra and the paths from
            // the chapter lookup, and captions stays null.
            verse = VerseRef.parse(getIntent().getStringExtra("VerseKey"));
            photoPaths = BibleRepository.findChapterFiles(verse);
        }

        adapter = new PhotoPagerAdapter(this, photoPaths, captions);
        pager.setAdapter(adapter);
        // ViewPager clamps an out-of-range start position to the nearest valid page.
        pager.setCurrentItem(startPos, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key is consumed here, so it does nothing on this screen. Every other
                // key goes to the base class.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
