/*
 * Shows the bookmark tree as an expandable list and lets the user open, pick, create, rename,
 * delete and move tag groups. The BookmarkOperation intent extra picks a BookmarkMode, and that
 * mode decides what taps and long presses do. onResume rebuilds the shared BookmarkList from the
 * two repository roots, and the adapter draws it. A successful edit changes the TagGroup tree,
 * saves it through BibleRepository and reloads the list. A move opens a second instance of this
 * activity in MoveBookmark mode, which checks a destination and returns its path; the first
 * instance then does the move in onActivityResult.
 */
package com.lorrovio.biblebookmarkfree.bookmark;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseActivity;
import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.MainActivity;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;

public class BookmarkActivity extends BaseActivity {

	private ListView listView;
	private BookmarkAdapter adapter;
	private BookmarkList bookmarkList;
	/**
	 * Static so the scroll position outlives this instance: onPause stores the first visible row
	 * and onResume scrolls back to it.
	 */
	private static int savedScrollPosition;
	private BookmarkMode mode = BookmarkMode.SelectBookmark;
	/**
	 * Static because two instances share it: startMoveBookmark sets it before opening the
	 * destination picker, the picker reads it to reject bad destinations, and the caller moves it
	 * in onActivityResult.
	 */
	private static TagGroup movingBookmark;

	public void showNewBookmarkDialog(final TagGroup tagGroup) {
		final EditText input = new EditText(this);
		AlertDialog.Builder bldr = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyCustomTheme));
		bldr.setTitle(getResources().getString(R.string.enter_the_new_bookmark_name));
		bldr.setView(input);
		bldr.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog,final  int which) {
						// Slashes are removed because tag paths are split on "/", so a name must
						// not add a path level; for example " a/b " becomes "ab".
						String name = input.getText().toString().trim().replace("/", "");
						// Names starting with "_" are refused because this screen treats such
						// names as system tags that cannot be edited.
						if (name.startsWith("_") || name.equals("")) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.invalid_bookmark_name),
									Toast.LENGTH_LONG).show();
							return;
						}
						// A null result is taken to mean that a child with this name already
						// exists.
						TagGroup tg = tagGroup.createChild(name);
						if (tg == null) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.bookmarkname_already_exists, name), Toast.LENGTH_LONG).show();
						} else {
							// Save bookmarks.
							BibleRepository.getTagGroups().save();
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(R.string.bookmarkname_created,
											name), Toast.LENGTH_LONG)
									.show();
						}
						// Refresh adapter.
						bookmarkList.reload(
								BibleRepository.getTagGroups(),
								BibleRepository.getSystemTagGroups());
						adapter.notifyDataSetChanged();
					}
				});
		bldr.setNegativeButton(getResources().getString(R.string.cancel), null);
		dialog = bldr.create();
		dialog.show();
	}

	public void showDeleteDialog(final TagGroup tagGroup, final int position) {
		AlertDialog.Builder bldr = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyCustomTheme));
		bldr.setTitle(getResources().getString(R.string.are_you_sure_you_want_delete_this_tag, tagGroup.getName()));
		bldr.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						// A node with no parent is a root, so it is not deleted and the user only
						// gets a message.
						if(tagGroup.getParent() == null) {
							Toast.makeText(	getApplicationContext(), getResources().getString( R.string.cant_rename_system_tags),Toast.LENGTH_LONG).show();
							return;
						}
						tagGroup.removeFromParent();
						// If node is expanded, collapse this node. 
						if(tagGroup.isExpanded()){
							bookmarkList.collapseAt(position);
						}
						// Remove from list.
						bookmarkList.remove(position);
						adapter.notifyDataSetChanged();
						// Save bookmarks.
						BibleRepository.getTagGroups().save();
						
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.bookmarkname_deleted,tagGroup.getName()), Toast.LENGTH_LONG)
								.show();
						// After the tree and its saved copy change, the verse groups are rebuilt
						// and the whole list is reloaded, replacing the partial row edits made
						// above.
						TagGroup.rebuildVerseGroups();
						bookmarkList.reload(
            	  				BibleRepository.getTagGroups(),
            	  				BibleRepository.getSystemTagGroups());
						adapter.notifyDataSetChanged();
					}
				});

				bldr.setNegativeButton(getResources().getString(R.string.cancel),  null);
				dialog = bldr.show();
				dialog.show();
	}

	public void showEditDialog(final TagGroup tagGroup) {
		final EditText input = new EditText(this);
		input.setText(tagGroup.getName());
		AlertDialog.Builder bldr = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyCustomTheme));
		bldr.setTitle(getResources().getString(R.string.enter_the_new_bookmark_name));
		bldr.setView(input);
		bldr.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,final  int which) {
                    	String newName = input.getText().toString().trim().replace("/", "");
						// A name that differs only in case is not treated as a change, so the
						// dialog closes with no save and no message.
						if (tagGroup.getName().equalsIgnoreCase(newName)) {
							return;
						}
						if (newName.startsWith("_") || newName.equals("")) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.invalid_bookmark_name),
									Toast.LENGTH_LONG).show();
							return;
						}
						// As with createChild, null is treated as a name clash among siblings.
						TagGroup tg = tagGroup.rename(newName);
						if (tg == null) {
							Toast.makeText(getApplicationContext(),
									getResources().getString( R.string.bookmarkname_already_exists, newName), Toast.LENGTH_LONG)
									.show();
						} else {
							// Save bookmarks.
							BibleRepository.getTagGroups().save();
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.bookmarkname_created, newName), Toast.LENGTH_LONG)
									.show();
						}
						// Refresh adapter.
						bookmarkList.reload(
								BibleRepository.getTagGroups(),
								BibleRepository.getSystemTagGroups());
						adapter.notifyDataSetChanged();
					}
                });

				bldr.setNegativeButton(getResources().getString(R.string.cancel), null);

				dialog = bldr.show();
				dialog.show();
			}

	/**
	 * Request code 2 is the one handled in onActivityResult. The new instance gets its title and
	 * the MoveBookmark mode through extras, and it finds the node in the static field.
	 */
	public void startMoveBookmark(final TagGroup tagGroup, final int position) {
		BookmarkActivity.movingBookmark = tagGroup;
		Intent i = new Intent(getApplicationContext(), BookmarkActivity.class);
    	i.putExtra("Title", getResources().getString( R.string.move_bookmark_title,tagGroup.getName()));
    	i.putExtra("BookmarkOperation", BookmarkMode.MoveBookmark.ordinal());
    	this.startActivityForResult(i, 2);
	}

	public void selectBookmark(final TagGroup tagGroup) {
		// In SelectBookmark mode the bookmark opens in MainActivity, and this screen closes only
		// when leaveBookmarkPageUponOpen is 0. In the other modes the path is returned to the caller.
		if(mode == BookmarkMode.SelectBookmark){
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.putExtra("DisplayContext",
					MainActivity.DisplayContext.Bookmark.toString());
			i.putExtra("BookmarkPath", tagGroup.getPath());
			startActivity(i);
	        if(BibleRepository.leaveBookmarkPageUponOpen == 0){
	        	BookmarkActivity.this.finish();
	        }
		} else {
			Intent i = new Intent();
			i.putExtra("Ret_SelectedTagGroupPath", tagGroup.getPath());
			setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * The first five constants are in the same order as the long-press menu items, because a menu
	 * index is turned into a mode by its ordinal.
	 */
	public enum BookmarkMode { SelectBookmark, NewBookmark, EditBookmark, DeleteBookmark, MoveBookmark, ChooseToAddVerse}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 2:
				if(requestCode == 2){
			        if (resultCode == RESULT_OK) {
			        	// The picker returns a path, and it is turned back into a node here. If no
			        	// node has that path, this screen closes without moving anything.
			        	TagGroup targetGroup = TagGroup.findByPath(data.getStringExtra( "Ret_SelectedTagGroupPath"));
						if (targetGroup == null) {
							finish();
						} else if(targetGroup != BookmarkActivity.movingBookmark){
					    	BookmarkActivity.movingBookmark.removeFromParent();
					    	targetGroup.attachChild(BookmarkActivity.movingBookmark);
					    	BibleRepository.getTagGroups().save();
					    	Toast.makeText(getApplicationContext(), BookmarkActivity.movingBookmark.getName() + "->" + targetGroup.getName(), Toast.LENGTH_LONG).show();
					    } else {
					    	Toast.makeText(getApplicationContext(),getResources().getString(R.string.cant_move_into_itself), Toast.LENGTH_LONG).show();
					    }
					} else {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.canceled), Toast.LENGTH_LONG).show();
					}
					// Runs for the success, same-node and cancel results, so the rows are redrawn
					// in each case.
					adapter.notifyDataSetChanged();
					listView.invalidateViews();
				}
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// If setup of the repository fails, an error dialog is shown and onCreate returns before
		// the layout, so listView and the adapter stay null.
		try {
			super.onCreate(savedInstanceState);
			BibleRepository.init(this);
			BibleRepository.loadSystemTagGroups(this, false);
		} catch (final Exception e) {
			dialog = AppUtils.createErrorDialog(this, e);
			dialog.show();
			return;
		}

		// Android needs window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_bookmark);
		
    	final String title = getIntent().getStringExtra( "Title" );
		if( title != null && !title.equals("")){
        	final TextView tv = (TextView) findViewById( R.id.titleTextView );
        	tv.setText(title);
        }

		// A missing extra gives 0, which is SelectBookmark. The value is used as an index into the
		// enum constants.
		final int i = getIntent().getIntExtra( "BookmarkOperation", 0 );
		mode = BookmarkMode.values()[i];

		listView = (ListView) this.findViewById(R.id.bookmarkListView);
		listView.setItemsCanFocus(false);
		listView.setDivider(null);
	    listView.setDividerHeight(0);

		// The user root starts expanded, so its children show on the first reload.
		BibleRepository.getTagGroups().setExpanded(Boolean.TRUE);
		bookmarkList =  new BookmarkList();
		// The adapter holds this same list object, so reload and toggle calls on bookmarkList take
		// effect after notifyDataSetChanged. The list is first filled in onResume.
		adapter = new BookmarkAdapter(getApplicationContext(), bookmarkList);
		
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View v,
					final int position, final long id) {
				final TagGroup tagGroup = bookmarkList.get(position);
				// Expand or collapse. 
				if (tagGroup.getChildCount() > 0) {
					bookmarkList.toggleAt(position);
					adapter.notifyDataSetChanged();
				} else {
					if(mode == BookmarkMode.SelectBookmark){
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						i.putExtra("DisplayContext",	MainActivity.DisplayContext.Bookmark.toString());
						i.putExtra("BookmarkPath", tagGroup.getPath());
						startActivity(i);
				        if(BibleRepository.leaveBookmarkPageUponOpen == 0){
				        	BookmarkActivity.this.finish();
				        }
					} else if(mode == BookmarkMode.ChooseToAddVerse){
						// Make sure it's a current language bookmark.
						String[] splitStringArray = tagGroup.getPath().split("/");
		            	String name = splitStringArray[0];
		            	if(BibleRepository.getAppLanguageName(BibleBookmarkApplication.getAppContext()).equals(name)){
			            	Intent i = new Intent();
			    			i.putExtra("Ret_SelectedTagGroupPath", tagGroup.getPath());
			    			setResult(RESULT_OK, i);
			    			finish();
		            	} else {
		            		Toast.makeText(getApplicationContext(),getResources().getString(R.string.cant_rename_system_tags), Toast.LENGTH_LONG).show();
		            	}
					} 
				}
			}
		});
		// Long click - show context menu.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(final AdapterView<?> parentView, final View view,
					final int position, final long id) {
				final TagGroup tagGroup = bookmarkList.get(position);
            	
            	// Nodes outside the current language root ignore long presses, and returning true
            	// still consumes the event.
            	String[] splitStringArray = tagGroup.getPath().split("/");
            	String name = splitStringArray[0];
            	// Handle system tag click.
            	if(!BibleRepository.getAppLanguageName(BookmarkActivity.this).equals(name)) {
            		return true;
            	}
            	// A node whose own name or parent name starts with "_" is treated as a system tag
            	// and is blocked with a message.
            	if(tagGroup.getName().startsWith("_")){
            		Toast.makeText(getApplicationContext(), getResources().getString( R.string.cant_rename_system_tags),Toast.LENGTH_LONG).show();
					return true;
				}
            	TagGroup parent = tagGroup.getParent();
				if(parent != null && parent.getName().startsWith("_")){
            		Toast.makeText(getApplicationContext(), getResources().getString( R.string.cant_rename_system_tags),Toast.LENGTH_LONG).show();
					return true;
				}
				if(mode == BookmarkMode.SelectBookmark || mode == BookmarkMode.ChooseToAddVerse){
					CharSequence[] items = null;
					if(mode == BookmarkMode.SelectBookmark){
						// A root gets only Select and Add, so the menu indexes 0 and 1 still match
						// SelectBookmark and NewBookmark.
						if(tagGroup.getParent() == null){
							items = new CharSequence[] { getResources().getString( R.string.select),getResources().getString( R.string.add)};
						} else {
							items = new CharSequence[] { getResources().getString( R.string.select), getResources().getString( R.string.add), getResources().getString( R.string.rename), getResources().getString( R.string.delete), getResources().getString( R.string.move)};
							}
					} else if(mode == BookmarkMode.ChooseToAddVerse){
						// ChooseToAddVerse leaves out Move, so the indexes that remain map to the
						// first four modes.
						items = new CharSequence[] { getResources().getString( R.string.select), getResources().getString( R.string.add), getResources().getString( R.string.rename), getResources().getString( R.string.delete)};
					}

					AlertDialog.Builder bldr = new AlertDialog.Builder(new ContextThemeWrapper(BookmarkActivity.this, R.style.MyCustomTheme));
					bldr.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							// The index of the clicked item is used as a BookmarkMode ordinal, so
							// the item arrays above must keep this order.
							BookmarkMode modeItem = BookmarkMode.values()[which];
							switch(modeItem){
							case SelectBookmark:
								selectBookmark(tagGroup);
								break;
							case NewBookmark:
								showNewBookmarkDialog(tagGroup);
								break;
							case EditBookmark:
								showEditDialog(tagGroup);
								break;
							case DeleteBookmark:
								showDeleteDialog(tagGroup,position);
								break;
							case MoveBookmark:
								startMoveBookmark(tagGroup,position);
								break;
							default:
								break;
							}
						}
					});
					dialog = bldr.create();
					dialog.show();
				} else {
					// Handle selecting destination bookmark.
					if(mode == BookmarkMode.MoveBookmark){
						TagGroup destinationGroup = bookmarkList.get(position);
						if(BookmarkActivity.movingBookmark == destinationGroup){
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.cant_move_into_itself), Toast.LENGTH_LONG).show();
							return true;
						} else {
							// The loop walks up from the destination to the root. If the moving
							// node is found on the way, the destination lies inside the moving
							// node's own subtree and is refused. For example, moving A onto A/B/C
							// reaches B and then A.
							boolean isDescendant = false;
							TagGroup ancestor = destinationGroup.getParent();
							while(ancestor != null){
								if(BookmarkActivity.movingBookmark == ancestor){
									isDescendant = true;
									break;
								}
								ancestor = ancestor.getParent();
							}
							
							if(isDescendant){
								Toast.makeText(getApplicationContext(), getResources().getString( R.string.cant_move_into_own_descendant, BookmarkActivity.movingBookmark.getName()), Toast.LENGTH_LONG).show();
								return true;
							} else if(destinationGroup.getChildNamed(movingBookmark.getName()) != null){
								Toast.makeText(getApplicationContext(), getResources().getString( R.string.bookmarkname_already_exists, BookmarkActivity.movingBookmark.getName()), Toast.LENGTH_LONG).show();
								return true;
							} else {
				            	// This instance only returns the destination path; the caller does
				            	// the move in onActivityResult.
				            	Intent i = new Intent();
				    			i.putExtra("Ret_SelectedTagGroupPath", destinationGroup.getPath());
				    			setResult(RESULT_OK, i);
				    			finish();
							}
						}
					}
				}
				return true;
			}
		});

	}

	@Override
    protected void onPause(){
        super.onPause();
    	try{
        	// If onCreate returned early, listView is null and the exception here is swallowed.
        	savedScrollPosition = listView.getFirstVisiblePosition();
    	} catch (final Exception ex){
    		// Swallow.
    	}
    }

    @Override
    public void onResume(){
        super.onResume();
    	try{
    	   // Refresh list.
    	   bookmarkList.reload(
    	  				BibleRepository.getTagGroups(),
    	  				BibleRepository.getSystemTagGroups());
    	   listView.setSelectionFromTop(savedScrollPosition, 0);
    	   listView.invalidateViews();
    	   if(adapter != null){
    	   adapter.notifyDataSetChanged();}
    	} catch(final Exception ex) {
    		// Swallow.
    	}
   }
}
