/*
 * Turns each TagGroup in the shared BookmarkList into a row that has an expander icon and a title.
 * The icon is indented by the node's depth and shows whether the node is open. Titles that name a
 * highlight colour appear as a blank swatch filled with that colour.
 */
package com.lorrovio.biblebookmarkfree.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;

public class BookmarkAdapter extends BaseAdapter{

	private Context context;
	private BookmarkList bookmarks;

	public BookmarkAdapter(final Context context, final BookmarkList bookmarks) {
		this.context = context;
		this.bookmarks = bookmarks;
	}

	@Override
	public TagGroup getItem(final int position) {
		return bookmarks.get(position);
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}
	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids follow row order and change when rows shift.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final TagGroup tagGroup = bookmarks.get(position);
		final LinearLayout linearLayout;
		// Rows are reused when the list view passes one back, so every view property set below
		// must be set on each branch.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			linearLayout = (LinearLayout) inflater.inflate(
					R.layout.activity_bookmark_item, null, false);
		} else {
			linearLayout = (LinearLayout) convertView;
		}

        final ImageView imageView = (ImageView) linearLayout.findViewById( R.id.bookmarkImageView );
 		
        // INVISIBLE rather than GONE keeps the icon's space, so leaf titles stay aligned with
        // their siblings.
        if(tagGroup.getChildCount() == 0){
        	imageView.setVisibility(View.INVISIBLE);
        } else {
        	imageView.setVisibility(View.VISIBLE);
        }

		imageView.setFocusable(false);
		imageView.setFocusableInTouchMode(false);
		
 		// Indent the image.
 		imageView.setPadding(tagGroup.getSortOrder() * 30, 0, 0, 0);

        if(tagGroup.isExpanded()){
        	imageView.setImageResource(R.drawable.expander_open);
        } else {
        	imageView.setImageResource(R.drawable.expander_closed);
        }

		final TextView textView = (TextView) linearLayout.findViewById( R.id.bookmarkTextView);
		String title = bookmarks.getTitleAt(position);
		if(title == null){
			System.out.println("Warning");
			title = "";
		}
		// The seven colour names show a blank strip with a highlight colour, from BLUE as colour 1
		// to POWDERBLUE as colour 7.
		if(title.equals("BLUE")){
             textView.setText("               ");  
             textView.setBackgroundColor(BibleRepository.highlightColor1);
		} else if(title.equals("GREEN")){
            textView.setText("               ");
            textView.setBackgroundColor(BibleRepository.highlightColor2);
	     } else if(title.equals("ORANGE")){
            textView.setText("               ");
            textView.setBackgroundColor(BibleRepository.highlightColor3);
	     } else if(title.equals("PURPLE")){
            textView.setText("               ");
            textView.setBackgroundColor(BibleRepository.highlightColor4);
		} else if(title.equals("RED")){
			textView.setText("               ");
            textView.setBackgroundColor(BibleRepository.highlightColor5);
		} else if(title.equals("LIGHTPINK")){
			textView.setText("               ");
            textView.setBackgroundColor(BibleRepository.highlightColor6);
		} else if(title.equals("POWDERBLUE")){
			textView.setText("               ");
            textView.setBackgroundColor(BibleRepository.highlightColor7);
		} else {
			textView.setText(title);
            // Resets the background to 0 so that a reused row that once showed a colour swatch
            // does not keep that colour.
            textView.setBackgroundColor(0);
		}
		return linearLayout;
	}
}
