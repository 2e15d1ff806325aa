package com.lanvadex.generator.utils;

/**
 * Splits a ';'-separated list of sources. A string starting with "#" is returned whole as one
 * literal source.
 */
public class DataSourceTokenizer {

	private boolean			 literal		= false;
	private String			 source			= null;
	private Tokenizer		 tokenizer		= null;

	/**
	 * Constructs a data source tokenizer instance.
	 *
	 * @param source A string containing one or more
	 *		  data sources separated by ';' characters.
	 */
	public DataSourceTokenizer(String source) {
		// A null source throws NullPointerException here.
		this.literal = source.startsWith("#");
		if (!this.literal) {
			this.source = null;
			String normalized = normalizeSeparators(source);
			this.tokenizer = new Tokenizer(normalized);
			this.tokenizer.setDelimiter(';');
			// With the escape set to 0 and empty tokens removed, ";;" never produces an empty
			// source.
			this.tokenizer.setEscape((char)0);
			this.tokenizer.cullEmptyTokens(true);
		} else {
			this.source = source;
			this.tokenizer = null;
		}
	}

	/**
	 * Returns the next data source in the string passed to the constructor.
	 *
	 * @return The data source as a string or null if there are no more data
	 *		   sources.
	 */
	public String nextDataSource() {
		String name = null;
		if (literal) {
			name = source;
			source = null;
		} else {
			name = tokenizer.nextToken();
		}
		return name;
	}

	/**
	 * Normalizes a source list by replacing each "/n/r" with a ';' separator.
	 *
	 * @param source The source list to normalize.
	 *
	 * @return the normalized source list.
	 */
	private String normalizeSeparators(String source) {
		// Each occurrence of the literal four characters "/n/r" (slashes, not escapes) becomes
		// ';'; for example "a/n/rb" becomes "a;b".
		String value = "";
		int i = 0;
		int length = source.length();
		for (i=0;i<length;i++) {
			String encodedString = "/n/r";
			if (source.startsWith(encodedString, i)) {
				value = value + ';';
				// Skips the rest of the marker; the loop's i++ accounts for the final character.
				i += encodedString.length() - 1;
			} else {
				value += source.charAt(i);
			}
		}
			return value;
	}
};
