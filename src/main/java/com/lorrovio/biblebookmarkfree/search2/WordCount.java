/*
 * Counts recurring words, CJK n-grams or markup tags across bookmark texts and returns them ranked
 * by frequency. countWordsWithStopWords builds a stop-word set for the language and hands off to
 * countWords. countWords tokenizes lowercased text, drops keys seen once, single-character keys
 * and stop words, removes CJK n-grams covered by longer ones, and can turn tags into bare
 * upper-case names. sortByValue then rebuilds the map as a LinkedHashMap ordered by compareTo:
 * highest count first, and the longer word first on ties.
 */
package com.lorrovio.biblebookmarkfree.search2;

import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordCount implements Comparable<WordCount>
{
	/**
	 * Holds the map key's text; in tag mode it is rewritten to the bare upper-case tag name after
	 * counting.
	 */
	public String word;
	/**
	 * Starts at 1 because an entry is created on its first match.
	 */
	public int count;

	public WordCount(String word)
	{
		super();
		this.word = word;
		this.count = 1;
	}

	private static Map<String, WordCount> countWords(
			String lang,
			ArrayList<Bookmark> bookmarks,
			Set<String> stopWords,
			boolean stripTags)
	{
		// Ignore case and all punctuation
		// For Chinese/Japanese/Korean break text up into 2-26 character n-grams
		Map<String, WordCount> wordCounts = new HashMap<>();
		// Every pattern in this list runs over each bookmark, so the CJK branch scans each text 25
		// times, once per n-gram length.
		List<Pattern> patterns = new ArrayList<Pattern>();

		if (stripTags)
		{
			// The lazy match ends each tag at its first '>': for "<b>x</b>" the keys are "<b>" and
			// "</b>", and plain words are not counted in this mode.
			patterns.add(Pattern.compile("<.*?>"));
		}
		else if (lang.startsWith("zh") || lang.startsWith("ja") || lang.startsWith("ko"))
		{
			// One ideograph followed by a lookahead of i more ideographs
			for (int i = 1; i <= 25; ++i)
				patterns.add(Pattern.compile(String.format(Locale.ENGLISH,"\\p{InCJK_UNIFIED_IDEOGRAPHS}(?=(\\p{InCJK_UNIFIED_IDEOGRAPHS}{%d}))", i)));
		}
		else
		{
			patterns.add(Pattern.compile("[\\w]+"));
		}

		// Count individual words and n-grams
		for (Bookmark b : bookmarks)
		{
			// Lowercasing before matching makes keys case-insensitive, so "Grace" and "grace"
			// share one entry.
			String bookmarkContent = b.getText().toLowerCase();

			for (Pattern patt : patterns)
			{
				Matcher m = patt.matcher(bookmarkContent);

				while (m.find())
				{
					// Only the CJK patterns have a capture group, which holds the lookahead
					// ideographs, so group 0 plus group 1 gives an n-gram of i+1 characters. The
					// lookahead consumes nothing, so for a run ABCD with i = 1 the keys are AB, BC
					// and CD.
					int extraBrackets = m.groupCount() > 0 ? 1 : 0;
					String key = m.group(0) + (extraBrackets > 0 ? m.group(1) : "");

					WordCount wc = wordCounts.get(key);

					if (wc == null)
					{
						wordCounts.put(key, new WordCount(key));
					}
					else
					{
						++wc.count;
					}
				}
			}
		}

		// Remove words with a count of 1
		for (Iterator<Map.Entry<String, WordCount>> it = wordCounts.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<String, WordCount> pair = it.next();

			// A key seen once still has its starting count of 1, so this drops every key that
			// occurred only once across all bookmarks.
			if (pair.getValue().count == 1)
			{
				it.remove();
			}
		}

		// Tested on the lang prefix alone, so with stripTags set and a CJK code the tag keys also
		// go through this pass.
		if (lang.startsWith("zh") || lang.startsWith("ja") || lang.startsWith("ko"))
		{
			// Find and remove n-grams that are substrings of other n-grams
			Set<String> substrings = new HashSet<>();

			// Both are the same values view of wordCounts, so the nested loop compares every pair
			// and its cost grows with the square of the number of keys.
			Collection<WordCount> longerCollection = wordCounts.values();
			Collection<WordCount> shorterCollection = wordCounts.values();

			for (WordCount wcLonger : longerCollection)
			{
				for (WordCount wcShorter : shorterCollection)
				{
					// A shorter key is marked when a longer key contains it and occurs at least as
					// often: AB with count 4 inside ABC with count 4 goes, but AB with count 6
					// stays. Marking here and removing afterwards avoids changing the map while it
					// is iterated.
					if (wcLonger.word.length() > wcShorter.word.length() && wcLonger.word.indexOf(wcShorter.word) >=0 && wcLonger.count >= wcShorter.count)
					{
						substrings.add(wcShorter.word);
					}
				}
			}

			// Remove substrings
			for (Iterator<Map.Entry<String, WordCount>> it = wordCounts.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry<String, WordCount> pair = it.next();
				String word = pair.getKey();

				if (substrings.contains(word))
				{
					it.remove();
				}
			}
		}


		// Remove stop words
		for (Iterator<Map.Entry<String, WordCount>> it = wordCounts.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<String, WordCount> pair = it.next();
			String word = pair.getKey();

			if (stopWords.contains(word) || word.length() == 1)
			{
				it.remove();
			}
		}

		Map<String, WordCount> sortedWordCounts = null;

		// For tags, strip the angle brackets and upper-case the tag names

		if (stripTags)
		{
			sortedWordCounts = new HashMap<>();

			for (Map.Entry<String, WordCount> entry : wordCounts.entrySet())
			{
				// Keys are lowercase tag text, so "<b>" becomes "B" and "</b>" becomes "/B"; keys
				// that collapse to one name overwrite each other, and the later entry wins.
				String entityLess = entry.getKey().replace("<", "").replace(">", "").toUpperCase();
				WordCount wc = entry.getValue();
				// The WordCount is changed in place so its word matches the new key.
				wc.word = wc.word.replace("<", "").replace(">", "").toUpperCase();
				sortedWordCounts.put(entityLess, wc);
			}
		}
		else
		{
			sortedWordCounts = wordCounts;
		}

		// Sort by count
		sortedWordCounts = sortByValue(sortedWordCounts);

		// Iterating this LinkedHashMap yields the ranking order.
		return sortedWordCounts;
	}

	public static Map<String, WordCount> countWordsWithStopWords(
			String lang,
			ArrayList<Bookmark> bookmarks,
			boolean stripTags)
	{
		String stopWordsCSV = "";

		// Only the exact codes en, es and fr get a stop list. Any other code, including one with a
		// region such as en-US, gets an empty set, whereas the CJK checks in countWords test only
		// a prefix.
		if (lang.equals("en"))
		{
			stopWordsCSV = "a,able,about,above,across,after,again,against,all,almost,also,am,among,an,and,any,are,aren't,as,at,be,because," +
					"been,before,being,below,between,both,but,by,can,can't,cannot,could,couldn't,dear,did,didn't,do,does,doesn't,doing," +
					"don't,down,during,each,either,else,ever,every,few,for,from,further,get,got,had,hadn't,has,hasn't,have,haven't," +
					"having,he,he'd,he'll,he's,her,here,here's,hers,herself,him,himself,his,how,how's,however,i,i'd,i'll,i'm,i've,if," +
					"in,into,is,isn't,it,it's,its,itself,just,least,let,let's,like,likely,may,me,might,more,most,must,mustn't,my,myself," +
					"neither,no,nor,not,of,off,often,on,once,only,or,other,ought,our,ours,ourselves,out,over,own,rather,said,same,say," +
					"says,shan't,she,she'd,she'll,she's,should,shouldn't,since,so,some,such,than,that,that's,the,their,theirs,them," +
					"themselves,then,there,there's,these,they,they'd,they'll,they're,they've,this,those,through,tis,to,too,twas,under," +
					"until,up,us,very,wants,was,wasn't,we,we'd,we'll,we're,we've,were,weren't,what,what's,when,when's,where,where's,which," +
					"while,who,who's,whom,why,why's,will,with,won't,would,wouldn't,yet,you,you'd,you'll,you're,you've,your,yours,yourself,yourselves";
		}
		else if (lang.equals("es"))
		{
			stopWordsCSV = "alguna,algunas,alguno,algunos,algún,ambos,ampleamos,ante,antes,aquel,aquellas,aquellos,aqui,arriba,atras,bajo,bastante," +
					"bien,cada,cierta,ciertas,cierto,ciertos,como,con,conseguimos,conseguir,consigo,consigue,consiguen,consigues,cual,cuando," +
					"dentro,desde,donde,dos,el,ellas,ellos,empleais,emplean,emplear,empleas,empleo,en,encima,entonces,entre,era,eramos,eran," +
					"eras,eres,es,esta,estaba,estado,estais,estamos,estan,estoy,fin,fue,fueron,fui,fuimos,gueno,ha,hace,haceis,hacemos,hacen," +
					"hacer,haces,hago,incluso,intenta,intentais,intentamos,intentan,intentar,intentas,intento,ir,la,largo,las,lo,los,mientras," +
					"mio,modo,muchos,muy,nos,nosotros,otro,para,pero,podeis,podemos,poder,podria,podriais,podriamos,podrian,podrias,por," +
					"por qué,porque,primero,puede,pueden,puedo,quien,sabe,sabeis,sabemos,saben,saber,sabes,ser,si,siendo,sin,sobre,sois,solamente," +
					"solo,somos,soy,su,sus,también,teneis,tenemos,tener,tengo,tiempo,tiene,tienen,todo,trabaja,trabajais,trabajamos,trabajan," +
					"trabajar,trabajas,trabajo,tras,tuyo,ultimo,un,una,unas,uno,unos,usa,usais,usamos,usan,usar,usas,uso,va,vais,valor,vamos," +
					"van,vaya,verdad,verdadera,verdadero,vosotras,vosotros,voy,yo";
		}
		else if (lang.equals("fr"))
		{
			stopWordsCSV = "alors,au,aucuns,aussi,autre,avant,avec,avoir,bon,car,ce,cela,ces,ceux,chaque,ci,comme,comment,dans,dedans,dehors," +
					"depuis,des,deux,devrait,doit,donc,dos,droite,du,début,elle,elles,en,encore,essai,est,et,eu,fait,faites,fois,font,force," +
					"haut,hors,ici,il,ils,je,juste,la,le,les,leur,là,ma,maintenant,mais,mes,mine,moins,mon,mot,même,ni,nommés,notre,nous," +
					"nouveaux,ou,où,par,parce,parole,pas,personnes,peu,peut,pièce,plupart,pour,pourquoi,quand,que,quel,quelle,quelles,quels," +
					"qui,sa,sans,ses,seulement,si,sien,son,sont,sous,soyez,sujet,sur,ta,tandis,tellement,tels,tes,ton,tous,tout,trop,très,tu," +
					"valeur,voie,voient,vont,votre,vous,vu,ça,étaient,état,étions,été,être";
		}

		Set<String> stopWords = new HashSet<>();

		// Blank pieces are skipped, so a language without a list ends up with no stop words.
		for (String word : stopWordsCSV.split(","))
		{
			String trimmed = word.trim();

			if (!trimmed.equals(""))
			{
				stopWords.add(trimmed);
			}
		}

		return countWords(lang, bookmarks, stopWords, stripTags);
	}

	/**
	 * Copies the entries to a list, sorts them by the values' natural order and reinserts them
	 * into a LinkedHashMap so iteration follows that order; the input map itself is not changed.
	 */
	private static <K, V extends Comparable<? super V>> Map<K, V> sortByValue( Map<K, V> map )
	{
		List<Map.Entry<K, V>> list = new ArrayList<Map.Entry<K, V>>( map.size() );
		list.addAll( map.entrySet() );

		Collections.sort( list, new Comparator<Map.Entry<K, V>>()
		{
			@Override
			public int compare( Map.Entry<K, V> o1, Map.Entry<K, V> o2 )
			{
				return o1.getValue().compareTo( o2.getValue() );
			}
		} );

		Map<K, V> result = new LinkedHashMap<>();

		for ( Map.Entry<K, V> entry : list )
		{
			result.put( entry.getKey(), entry.getValue() );
		}

		return result;
	}

	/**
	 * Sorts descending by a score of count times 1000 plus word length. Count 3 with length 5
	 * scores 3005 and comes before count 3 with length 2 at 3002, and any word with count 4 scores
	 * at least 4000 and comes before both.
	 */
	@Override
	public int compareTo(WordCount another)
	{
		int anotherValue = another.count * 1000 + another.word.length();
		int value = (this.count * 1000 + this.word.length());
		return anotherValue - value;
	}

	@Override
	public String toString()
	{
		return String.format("%s (%s)", word, count);
	}
}
