/*
 * Asks YouTube's oEmbed endpoint for JSON describing the given video URL, sent as a UTF-8 encoded
 * query parameter, and returns its title field. A null URL or any failure returns null.
 */
package com.lorrovio.biblebookmarkfree.hymns;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class YoutubeTitleFetcher {

	public static String fetchYoutubeTitle(String url) {
		if (url != null) {
			try {
				String jsonObjGet = org.apache.commons.io.IOUtils.toString(
						new URL("http://www.youtube.com/oembed?url="
								+ URLEncoder.encode(url, "UTF-8") + "&format=json"));

				JSONObject jobj = new JSONObject(jsonObjGet);
				String title = jobj.getString("title");
				return title;

			} catch (Exception e) {
				// Any failure yields no title.
			}
		}
		
		return null;
	}
}
