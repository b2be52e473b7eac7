package org.cocos2dx.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Masks the words of the word list that ships with the app (filter_words.txt, one word a line)
 * with one '*' a character; the rest of the text stays as it is.
 */
public class TexasWordsFilter {

	private static List<String> words = null;

	private static synchronized List<String> getWords() {
		if (words == null) {
			words = new ArrayList<String>();
			InputStream in = TexasWordsFilter.class.getResourceAsStream("filter_words.txt");
			if (in != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.trim().length() > 0) {
							words.add(line.trim());
						}
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return words;
	}

	public static String getFilterString(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		String ret = str;
		for (String word : getWords()) {
			if (ret.contains(word)) {
				ret = ret.replace(word, new String(new char[word.length()]).replace('\0', '*'));
			}
		}
		return ret;
	}
}
