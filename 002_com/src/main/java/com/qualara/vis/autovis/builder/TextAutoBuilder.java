package com.qualara.vis.autovis.builder;

import com.qualara.vis.autovis.resource.ResourceManager;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tries to find statistically important themes in a text document. Shows them
 * as a network with node size by frequency and edges by co-location.
 */
public class TextAutoBuilder extends AutoBuilder {
	private final Set stopWords = new HashSet();
	private final File file;
	private final int WINDOW = 7; // colocation window size in # of words
	private Map counts = new HashMap();
	private Map similarities = new HashMap();
	private Collection words;
	private Collection pairs;

	public TextAutoBuilder(File file) throws IOException {
		this.file = file;
		// The stop list is an instance field, so each new builder reads it again.
		if (stopWords.isEmpty()) readStopList();
	}

	@Override
	public VisualizationSpecification buildSpecification() throws Exception {
		// count words
		processFileCounts(file);
		words = new TreeSet();
		Iterator iter = counts.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String word = (String) entry.getKey();
			int count = ((ModifiableInt) entry.getValue()).value;
			words.add(new WordCount(word, count));
		}

		// keep only the top 300 words
		if (words.size() > 300) {
			// The counts are rebuilt from the top 300 words, so pair counting later skips any word
			// outside that set.
			counts = new HashMap(300);
			words = new ArrayList(words);
			// The TreeSet holds words in order of falling count, then by word, so the first 300
			// are the most frequent.
			words = new TreeSet(((ArrayList) words).subList(0, 300));
			iter = words.iterator();
			while (iter.hasNext()) {
				WordCount wc = (WordCount) iter.next();
				counts.put(wc.word, new ModifiableInt(wc.count));
			}
		}

		processFileSimilarities(file);

		// similarities contains simple match table, adjust it for counts
		pairs = new TreeSet();
		iter = similarities.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Key key = (Key) entry.getKey();
			// The raw co-occurrence score is divided by the geometric mean of both counts plus 5.
			// For example, score 12 with counts 15 and 45 gives 12/sqrt(20*50) ≈ 0.38. The +5
			// keeps rare words from scoring too high.
			double count = (double) ((ModifiableInt) entry.getValue()).value
				/ Math.sqrt((5 + ((ModifiableInt) counts.get(key.smaller)).value)
				* (5 + ((ModifiableInt) counts.get(key.larger)).value));
			pairs.add(new KeyCount(key, count));
		}
		similarities = null;

		// don't show all the pairs
		int pairKeepCount = Math.min(150, words.size() * 3 / 2);
		if (pairs.size() > pairKeepCount) {
			pairs = new ArrayList(pairs);
			pairs = new TreeSet(((ArrayList) pairs).subList(0, pairKeepCount));
		}

		// eliminate any words that are in no pairs
		Set pairedWords = new HashSet();
		iter = pairs.iterator();
		while (iter.hasNext()) {
			KeyCount kc = (KeyCount) iter.next();
			pairedWords.add(kc.key.smaller);
			pairedWords.add(kc.key.larger);
		}
		// Only words found in a kept pair become nodes, so no node is left without an edge.
		words = new TreeSet();
		iter = counts.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String word = (String) entry.getKey();
			if (pairedWords.contains(word)) {
				words.add(new WordCount(word, ((ModifiableInt) entry.getValue()).value));
			}
		}
		counts = null;

		// create the specification
		final VisualizationSpecification rawSpec = ResourceManager.getVisualization("textGraph");
		rawSpec.remove(rawSpec.getDataSpecifications()[0]); // remove the data for drawing the anchor points
		rawSpec.remove(rawSpec.getDataSpecifications()[0]); // remove the data for drawing the anchor lines

		// add new data points for nodes
		addCounts(rawSpec);

		// add new data points for edges
		addSimilarities(rawSpec);

		words = null; // free map memory
		pairs = null; // free map memory
		return rawSpec;
	}

	private void addCounts(VisualizationSpecification spec) {
		int l = words.size();
		String[] word = new String[l];
		int[] count = new int[l];

		int index = 0;
		Iterator iter = words.iterator();
		while (iter.hasNext()) {
			WordCount wc = (WordCount) iter.next();
			word[index] = wc.word;
			count[index] = wc.count;
			index++;
		}

		EmbeddedSourceSpecification nodeSpec = new EmbeddedSourceSpecification(
			new String[] {"id", "size"},
			new Object[] {word, count}
		);
		SpecificationConverter.setId(nodeSpec, "nodeSource");
		spec.addData(nodeSpec);
	}

	private void addSimilarities(VisualizationSpecification spec) {
		int l = pairs.size();
		String[] from = new String[l];
		String[] to = new String[l];
		double[] count = new double[l];

		int index = 0;
		Iterator iter = pairs.iterator();
		while (iter.hasNext()) {
			KeyCount kc = (KeyCount) iter.next();
			from[index] = kc.key.smaller;
			to[index] = kc.key.larger;
			count[index] = kc.count;
			index++;
		}

		EmbeddedSourceSpecification edgeSpec = new EmbeddedSourceSpecification(
			new String[] {"from", "to", "weight"},
			new Object[] {from, to, count}
		);
		spec.addData(edgeSpec);

		SpecificationConverter.setId(edgeSpec, "edgeSource");
	}

	private StreamTokenizer makeTokenizer(BufferedReader in) {
		// The file is read twice, once to count words and once to count pairs, each time through a
		// reader that the caller opens and closes.
		StreamTokenizer st = new StreamTokenizer(in);
		// resetSyntax with only letters as word chars means digits and punctuation split words and
		// are not returned as words.
		st.resetSyntax();
		st.wordChars('a', 'z');
		st.wordChars('A', 'Z');
		return st;
	}

	private void processFileCounts(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file), 100 * 1024);
		StreamTokenizer st = makeTokenizer(in);

		try {
			int token;
			while ((token = st.nextToken()) != StreamTokenizer.TT_EOF) {
				String word = null;
				if (token == StreamTokenizer.TT_WORD) {
					word = simplify(st); // lowercase and trim the word
					processWord(word);
				}
			}
		} finally {
			in.close();
		}
	}

	private String simplify(StreamTokenizer st) {
		String word = st.sval.toLowerCase(Locale.US);
		// Words shorter than 3 become empty, and processWord then drops them.
		if (word.length() < 3) return ""; // deal with OCR junk: A, aa, lj, etc.
		// Strips at most one non-letter from each end. The tokenizer yields only letters, so this
		// does not apply to tokens read here.
		if (!Character.isLetter(word.charAt(0))) word = word.substring(1);
		if (!Character.isLetter(word.charAt(word.length() - 1))) word = word.substring(0, word.length() - 1);
		return word;
	}

	private void processWord(String word) {
		if (word.length() < 3 || word.length() > 25) return; // too short or too long
		if (stopWords.contains(word)) return;
		ModifiableInt val = (ModifiableInt) counts.get(word);
		if (val == null) {
			val = new ModifiableInt(1);
			counts.put(word, val);
		} else {
			val.value++;
		}
	}

	private void processFileSimilarities(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file), 100 * 1024);
		StreamTokenizer st = makeTokenizer(in);

		// read the file again
		int token;

		// this fills up with the most recent words we have seen
		LinkedList window = new LinkedList();

		// this helps us figure out when the window is full
		int windowFillCount = 0;

		try {
			while ((token = st.nextToken()) != StreamTokenizer.TT_EOF) {
				// get a word (and only a word) from the stream
				String word = null;
				if (token == StreamTokenizer.TT_WORD) {
					word = simplify(st);
				}

				// process the word, if in the topWords set
				if (word == null) continue;
				if (word == null || word.length() < 2 || stopWords.contains(word)) continue;  // null, too short, or stopword

				// Non-top words still take a slot in the window, so distances count every word, but
				// they never form pairs.
				if (counts.get(word) != null) {
					updateStructures(word, window);
					window.addFirst(word);
				} else {
					window.addFirst(null); // not a topWord, null keeps its place
				}
				windowFillCount++;

				// The window holds at most WINDOW-1 = 6 earlier words once it is full.
				if (windowFillCount >= WINDOW) window.removeLast();
			}
		} finally {
			in.close();
		}
	}

	private void readStopList() throws IOException {
		// read in stop words
		InputStream in2 = ResourceManager.class.getResourceAsStream("stoplist.txt");
		StreamTokenizer st2 = new StreamTokenizer(new InputStreamReader(in2));
		st2.resetSyntax();
		st2.wordChars('a', 'z');
		// In the stop list everything outside a..z is whitespace, including capitals, so entries
		// are expected in lowercase.
		st2.whitespaceChars(0, 'a' - 1);
		st2.whitespaceChars('z' + 1, 9999);
		while (st2.nextToken() != StreamTokenizer.TT_EOF) {
			stopWords.add(simplify(st2));
		}
	}

	private void updateStructures(String word, LinkedList window) {
		// put "word" in with all the others
		int distance = WINDOW; // words can be at most 6 away from each other
		Iterator iter = window.iterator();
		while (iter.hasNext()) {
			String compareWord = (String) iter.next();
			--distance;
			// This holds only because the window never has more than 6 entries.
			assert distance > 0;
			if (compareWord == null) continue; // skip placeholders for non-top words

			// word and compareWord are 1 .. 6 words apart
			Key key2 = new Key(word, compareWord);
			ModifiableInt similarity = (ModifiableInt) similarities.get(key2);
			if (similarity == null) {
				similarity = new ModifiableInt(distance);
				similarities.put(key2, similarity);
			} else {
				similarity.value += distance;
			}
		}
	}

	private class ModifiableInt {
		int value;

		ModifiableInt(int i) {
			value = i;
		}
	}

	private final class KeyCount implements Comparable {
		private final Key key;
		private final double count;

		KeyCount(Key key, double count) {
			this.key = key;
			this.count = count;
		}

		public int compareTo(Object o) {
			KeyCount other = (KeyCount) o;
			// Sorts by falling count, then by key, so that distinct pairs with the same score are
			// both kept.
			int c = Double.compare(other.count, count);
			if (c == 0) {
				return key.compareTo(other.key);
			}
			return c;
		}
	}

	private final class WordCount implements Comparable {
		final String word;
		final int count;

		WordCount(String word, int count) {
			this.word = word;
			this.count = count;
		}

		public int compareTo(Object o) {
			WordCount other = (WordCount) o;
			// Ties in count are broken by word, so a TreeSet keeps equal counts rather than
			// merging them as duplicates.
			return other.count == count
				? word.compareTo(other.word) // need to sort by word to prevent duplicates from being erased
				: other.count - count;
		}
	}

	private static final class Key {
		String smaller;
		String larger;

		/**
		 * The pair is stored in order, so (a,b) and (b,a) are the same key.
		 */
		Key(String a, String b) {
			if (a.compareTo(b) > 0) {
				smaller = b;
				larger = a;
			} else {
				smaller = a;
				larger = b;
			}
		}

		public int compareTo(Key o) {
			int c = smaller.compareTo(o.smaller);
			return c != 0 ? c : larger.compareTo(o.larger);
		}

		public boolean equals(Object o) {
			if (o instanceof Key) {
				Key k2 = (Key) o;
				return smaller.equals(k2.smaller) && larger.equals(k2.larger);
			} else {
				return false;
			}
		}

		public int hashCode() {
			return smaller.hashCode() + 13 * larger.hashCode();
		}

		public String toString() {
			return smaller + "-" + larger;
		}
	}
}
