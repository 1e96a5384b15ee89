/*
 * Shows an edit dialog for one hymn link, prefilled from the position, URL and title passed to
 * newInstance. The three buttons hand the edited text or the position to the host activity through
 * HymnsItemAction. A text watcher disables all three buttons while either field is blank after
 * trimming. Tapping the preview image starts a TitleFetchTask for the URL, which reports back
 * through onTitleUpdate, filling the title field, or through onWarning, which shows a toast.
 */
package com.lorrovio.biblebookmarkfree.hymns;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.R;

public class HymnLinkDialogFragment extends DialogFragment implements
		HymnDialogCallback {
	/**
	 * Set in onAttach from the host activity, and called by every button handler, so the host must
	 * implement HymnsItemAction.
	 */
	protected HymnsItemAction callback;
	private EditText urlField;
	private EditText titleField;
	private ImageView previewButtonImage;

	/**
	 * Toggles all three buttons together, Remove included. The buttons come from the shown
	 * AlertDialog, and this runs only from the text watcher, after the user or a fetched title
	 * changes a field.
	 */
	private void setButtonsEnabled(boolean isenabled) {
		AlertDialog dialog = (AlertDialog) getDialog();

		Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button newButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		posButton.setEnabled(isenabled);
		newButton.setEnabled(isenabled);
		negButton.setEnabled(isenabled);
	}

	/**
	 * Keeps the values in the arguments bundle, which the framework restores with the fragment,
	 * rather than in fields.
	 */
	public static HymnLinkDialogFragment newInstance(int pos, String url, String title) {

		HymnLinkDialogFragment frag = new HymnLinkDialogFragment();
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putString("url", url);
		args.putString("title", title);

		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Skips an empty URL field, but an untrimmed blank URL still starts a fetch. The task gets
	 * position 0, which onTitleUpdate ignores, and the activity as the context for its progress
	 * dialog.
	 */
	public void fetchTitle()
	{
		String url = urlField.getText().toString();
		if ((url != null) && !url.equals("")) {
			TitleFetchTask fetchTitle = new TitleFetchTask(0, this.getActivity(), this);
			fetchTitle.execute(url);
		}	
		
	}

	@Override
	public void onWarning(int position)
	{
		Toast.makeText(BibleBookmarkApplication.getAppContext(), R.string.cannot_fetch_title, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The cast failure is rethrown with a message naming the host that lacks the
			// interface.
			callback = (HymnsItemAction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement HymnsItemAction");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		super.onCreate(savedInstanceState);

		final int position = getArguments().getInt("pos");
		String url = getArguments().getString("url");
		String title = getArguments().getString("title");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View layout = inflater.inflate(
				R.layout.edit_hymn_links, null);

		urlField = (EditText) layout.findViewById(R.id.editUrl);
		titleField = (EditText) layout.findViewById(R.id.editTitle);
		
		previewButtonImage = (ImageView) layout.findViewById(R.id.previewButtonImage);		
		previewButtonImage.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			fetchTitle();		
		}});
		
		// The fields are filled before the watcher is attached, so setButtonsEnabled is not called
		// before the dialog and its buttons exist. As a result, the buttons start enabled until
		// the first edit.
		urlField.setText(url);
		titleField.setText(title);

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String url = urlField.getText().toString().trim();
				String title = titleField.getText().toString().trim();
				// For example, a title of three spaces trims to empty and disables every button.
				if (url.equals("") || title.equals("")) {
					setButtonsEnabled(false);
				} else {
					setButtonsEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		};
		urlField.addTextChangedListener(watcher);
		titleField.addTextChangedListener(watcher);

		builder.setView(layout);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.edit_link);

		builder.setPositiveButton(R.string.save,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The saved values are the untrimmed field text, and position comes from
						// the arguments.
						String url = urlField.getText().toString();
						String title = titleField.getText().toString();
						callback.onSaveEdit(position, url, title);
						getDialog().cancel();
					}
				})
				.setNegativeButton(R.string.remove,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								callback.onRemove(position);
								getDialog().cancel();
							}
						})
				.setNeutralButton(R.string.save_as_new,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String url = urlField.getText().toString();
								String title = titleField.getText().toString();
								callback.onSaveAsNew(position, url, title);
								getDialog().cancel();
							}
						});

		// Create the AlertDialog object and return it
		AlertDialog dialog = builder.create();
		return dialog;
	}

	@Override
	public void onTitleUpdate(int position, String title) {
		// A null title is ignored. Setting the text fires the watcher, which enables the buttons
		// again when the URL is not blank.
		if (title != null) {
			titleField.setText(title);
		}		
	}
}
