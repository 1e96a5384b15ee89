/*
 * Downloads a page with Jsoup and returns its title, or null on any failure, including a failed
 * redirect fetch.
 */
package com.lorrovio.biblebookmarkfree.hymns;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageTitleFetcher {

	public static String fetchPageTitle(String pageUrl) {
		String pageTitle = null;
		try {
			Document doc = Jsoup.connect(pageUrl).get();

			Elements refresh= doc.select("html head meta[http-equiv~=(?i)refresh]");
			if (refresh != null) {
				String httpEquiv = refresh.attr("http-equiv");
				if ((httpEquiv != null) && httpEquiv.toLowerCase(Locale.US).contains("refresh")) {
					String redirect = refresh.attr("content");
					if (redirect != null) {
						// Splitting at the first equals sign only, so a content value of "5;URL=X"
						// gives X and any later equals signs stay in the target. The target is
						// then fetched once.
						String[] redirectData = redirect.split("=", 2);
						if (redirectData.length > 1) {
							doc = Jsoup.connect(redirectData[1]).get();
						}
					}
				}
			}
			
			pageTitle = doc.title();
			
		} catch (Throwable e) {
			// Any failure leaves the title null.
		}
		return pageTitle;
	}
}
