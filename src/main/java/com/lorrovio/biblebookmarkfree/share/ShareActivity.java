/*
 * Shows a fixed list of share and contact actions and runs the one tapped. ShareAdapter builds the
 * items once, in the on-screen order of buildItems. Each item's ShareType selects a branch in
 * onListItemClick, which either starts an intent or calls a ShareUtils helper. Some actions try
 * one app first and fall back: WhatsApp falls back to the share chooser, and the YouTube app to
 * the web page. Twitter and email show a toast when no app can handle them.
 */
package com.lorrovio.biblebookmarkfree.share;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.util.LocaleContextWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends ListActivity{
    	
    public enum ShareType
    {
    	ShareNote,
    	Whatsapp,
    	ToAnyApps,
    	Playstore,
    	Facebook,
    	Twitter,
    	GooglePlus,
    	Youtube,
    	Mail,
    	WhatsNew
    }
    
    /**
     * One list row: the action type, an icon resource and the two texts shown. It is an inner
     * class, so instances need an enclosing ShareActivity.
     */
    public class ShareItem
    {
    	ShareType type; 
    	int iconResId;
    	String title;
    	String summary;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If init fails, an error dialog is shown and no list adapter is set.
		try {
	        super.onCreate(savedInstanceState);
	        BibleRepository.init(this);
	        FirebaseAnalytics.getInstance(this);
		} catch (Exception e) {
			AppUtils.createErrorDialog(this, e).show();
			return;
		}

        setContentView(R.layout.share_activity);
        
        // The adapter's item list is built while the adapter is constructed, using this activity's
        // resources.
        adapter = new ShareAdapter();
        setListAdapter(adapter);
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context with the saved locale so string resources come out in the chosen
		// language.
		super.attachBaseContext(LocaleContextWrapper.wrapWithSavedLocale(newBase));
	}
	
	    
	public class ShareAdapter extends BaseAdapter{

		/**
		 * Built once; the list does not change for the adapter's lifetime.
		 */
		List<ShareItem> items = buildItems();
		
		public ShareItem getShareItem(int i)
		{
			return items.get(i);
		}
		
		public List<ShareItem> buildItems()
		{
			List<ShareItem> result = new ArrayList<ShareItem>();
			
			ShareItem shareNoteItem = new ShareItem();
			shareNoteItem.type = ShareType.ShareNote; 
			shareNoteItem.iconResId = R.drawable.ic_share_black_36dp;
			shareNoteItem.title = getResources().getString(R.string.share_note);
			shareNoteItem.summary = "";
			result.add(shareNoteItem);

			ShareItem playstoreItem = new ShareItem();
			playstoreItem.type =  ShareType.Playstore;
			playstoreItem.iconResId = R.drawable.google_play;
			// Brand titles are fixed strings; only the summaries come from resources.
			playstoreItem.title = "Play Store";
			playstoreItem.summary = getResources().getString(R.string.about_app_name); 				 
			result.add(playstoreItem);

			ShareItem facebookItem = new ShareItem();
			facebookItem.type = ShareType.Facebook;
			facebookItem.iconResId = R.drawable.facebook_icon;
			facebookItem.title = "Facebook";
			facebookItem.summary = getResources().getString(R.string.facebook_user); 				 
			result.add(facebookItem);

            ShareItem whatsappItem = new ShareItem();
			whatsappItem.type = ShareType.Whatsapp;
            whatsappItem.iconResId = R.drawable.whatsapp_icon_green;
            whatsappItem.title = getResources().getString(R.string.send_to);
            whatsappItem.summary = ShareActivity.this.getResources().getString(R.string.send_to_whatsapp);
			result.add(whatsappItem);


			ShareItem youtubeItem = new ShareItem();
			youtubeItem.type = ShareType.Youtube;
			youtubeItem.iconResId = R.drawable.youtube_icon_red;
			youtubeItem.title = "Youtube";
			youtubeItem.summary = getResources().getString(R.string.see_video); 				 
			result.add(youtubeItem);

			ShareItem anyappsItem = new ShareItem();
			anyappsItem.type =  ShareType.ToAnyApps;
			anyappsItem.iconResId = R.drawable.icon_send;
			anyappsItem.title = getResources().getString(R.string.send_to);
			anyappsItem.summary = getResources().getString(R.string.send_to_any_application); 				 
			result.add(anyappsItem);

			ShareItem twitterItem = new ShareItem();
			twitterItem.type = ShareType.Twitter;
			twitterItem.iconResId = R.drawable.twitter_icon;
			twitterItem.title = "Twitter";
			twitterItem.summary = getResources().getString(R.string.share_with_hash_tag);
			result.add(twitterItem);

			ShareItem mailItem = new ShareItem();
			mailItem.type = ShareType.Mail;
			mailItem.iconResId = R.drawable.mail_icon_blue;
			mailItem.title = "Mail";
			mailItem.summary = getResources().getString(R.string.send_post);
			result.add(mailItem);

			ShareItem whatsNewItem = new ShareItem();
			whatsNewItem.type =  ShareType.WhatsNew;
			whatsNewItem.iconResId = R.drawable.ic_share_black_36dp;
			whatsNewItem.title = getResources().getString(R.string.whats_new);
			whatsNewItem.summary = "";
			result.add(whatsNewItem);
			
			return result;
		}
		
		@Override
		public ShareItem getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is simply the position.
			return i;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View result = view;
			// Reuses a recycled row when one is given. All three fields are set again below, so no
			// stale text or icon remains.
			if (result==null) {
		        LayoutInflater inflater = (LayoutInflater)ShareActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        result = inflater.inflate(R.layout.share_row, parent, false);
			}
			
			ImageView iconImage = (ImageView) result.findViewById(R.id.icon);
			TextView nameText = (TextView) result.findViewById(R.id.name);
			TextView summaryText = (TextView) result.findViewById(R.id.summary);
			
			ShareItem item = items.get(position);
			
			iconImage.setImageResource(item.iconResId);
			nameText.setText(item.title);
			summaryText.setText(item.summary);
			return result;
		}
	}
	
	ShareAdapter adapter;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position indexes the items directly, matching buildItems order.
		ShareItem item = adapter.getShareItem(position);
		switch (item.type) {
		case Facebook:
			ShareUtils.openFacebook(this);
			break;
		case GooglePlus:
			doNothing();
			break;
		case Playstore:
			ShareUtils.openPlayStore(this, 2);
			break;
		case ShareNote:
			ShareUtils.shareNote(this);
			break;
		case Twitter:
			shareTwitter();
			break;
		case ToAnyApps:
			shareText();
			break;
		case Whatsapp:
            shareWhatsApp();
            break;
		case Youtube:
			openYoutube();
			break;
		case Mail:
			sendEmail();
			break;
		case WhatsNew:
			showWhatsNew();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void doNothing()
	{
	}

	private void shareText() {
		// The message is the localized invitation, then a line separator, then the store link.
		String body = getResources().getString(R.string.share_with_this_app ) 
								+ AppUtils.lineSeparator +"https://play.google.com/store/apps/details?id=com.lorrovio.biblebookmarkfree"; 
			
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			// The chooser makes the user pick the target app each time.
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to_friends)));
	}

	private void shareTwitter() {
		String body = getResources().getString(R.string.share_with_this_app ) 
				+ URLEncoder.encode(AppUtils.lineSeparator) +"https://play.google.com/store/apps/details?id=com.lorrovio.biblebookmarkfree"; 
		try {
			String tweetUrl = "http://www.twitter.com/intent/tweet?text="+body;
			Intent tweetIntent = new Intent(Intent.ACTION_VIEW);
			tweetIntent.setData(Uri.parse(tweetUrl));
			startActivity(tweetIntent);
		} catch (Exception e) {
			// Reached when starting the view intent throws, such as when no app handles the URL.
			Toast.makeText(this, "There are no twitter clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * If the version lookup fails, the subject still goes out, e.g. "Bible Bookmark Suggestion:
	 * com.lorrovio.biblebookmarkfree (Unknown)".
	 */
	private void sendEmail()
	{
		String versionName="Unknown";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			//this shouldn't happen
		}
		try {
			// The subject includes the package name and the version found above.
			String title = String.format("Bible Bookmark Suggestion: %s (%s)",getApplicationContext().getPackageName(),versionName);
			// ACTION_SENDTO with a mailto URI limits the targets to email apps.
			Intent sendmail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto","feedback@app.example", null));
			sendmail.putExtra(Intent.EXTRA_SUBJECT, title);
			String chooserTitle = "Send email ...";
			Intent mailer = Intent.createChooser(sendmail, chooserTitle);
			startActivity(mailer);
		} catch (Exception e) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

    private void showWhatsNew()
    {
        AppUtils.showPromptDialog(this, true);
    }


    private void shareWhatsApp()
    {
        String body = getResources().getString(R.string.share_with_this_app )
                + AppUtils.lineSeparator +"https://play.google.com/store/apps/details?id=com.lorrovio.biblebookmarkfree";
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Restricting the package sends the text only to WhatsApp; startActivity throws if it is
        // not installed.
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			startActivity(sendIntent);
		}catch (Exception e){
			// WhatsApp is not installed: fall back to any app that can share text
			Intent chooserIntent = new Intent(Intent.ACTION_SEND);
			chooserIntent.setType("text/plain");
			chooserIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(chooserIntent, getString(R.string.share_to_friends)));
		}
    }
    
	private void openYoutube()
	{
		try {
			// The vnd.youtube scheme targets the YouTube app. If that throws, the same video opens
			// as a web URL, and that second attempt is not caught.
			Intent my_video_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "s2hoQnFpn1w"));
			startActivity(my_video_intent);
		} catch (Exception e) {
			Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+ "s2hoQnFpn1w"));
			startActivity(intent);

		}
	}

}
