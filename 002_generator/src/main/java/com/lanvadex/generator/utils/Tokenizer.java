package com.lanvadex.generator.utils;

/**
 * Simple class for tokenizing a string. 
 * Example:
 *
 *	String testStr = "this,is\\,a test to\\\\, see if delimiters work,";
 *	Tokenizer tok = new Tokenizer(testStr);
 *	while (!tok.EOS()) {
 *		// Should print out:
 *		//
 *		// 	<this> 
 *		// 	<is,a test to\> 
 *		// 	<see if delimiters work>
 *		
 *		System.out.println("<" + tok.nextToken() + ">");
 *	}
 *
 */
public class Tokenizer {

	/**
	 * The source string
	 */
	private String text;

	/**
	 * The current position
	 */
	private int position;

	/**
	 * The length of the source string
	 */
	private int length;

	/**
	 * The delimiter character. 
	 */
	private char delimiter;

	/**
	 * The escape character. 
	 */
	private char escape;

	/**
	 * Should we cull empty tokens
	 */
	private boolean cullEmpty = false;

	/**
	 * Create a Tokenizer for the input text. 
	 *
	 * @param text
	 *     The text to tokenize.
	 */
	public Tokenizer(String text) {
		this.text = text;
		// A null text leaves length at 0, so EOS() is true at once and nextToken() returns null.
		if (text != null) {
			this.length = text.length();
		}
		this.position = 0;
		this.delimiter = ',';
		this.escape = '\\';
		this.cullEmpty = false;
	}
	
	/**
	 * Set the delimiter character. 
	 *
	 * @param delimiter
	 *     The new delimiter character.
	 */
	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Set the escape character. 
	 *
	 * @param escape
	 *     The new escape character.
	 */
	public void setEscape(char escape) {
		this.escape = escape;
	}
	
	/**
	 * Reset to the start of the string. 
	 */
	public void reset() {
		position = 0;
	}
	
	/**
	 * Should the tokenizer cull empty tokens
	 */
	public void cullEmptyTokens(boolean cull) {
		this.cullEmpty = cull;
	}
	
	/**
	 * Read the next token.
	 *
	 * @return The next token between delimiters. 
	 * Use the escape char to preserve the
	 * delimiter as part of the text. 
	 *
	 */
	public String nextToken() {
		// Tokens keep escaped characters without the escape, and each token is trimmed. A trailing
		// delimiter produces no empty final token, because the cursor passes the end.
		String token = "";

		if (EOS()) {
			return null;
		}
		if (cullEmpty) {
			// Skips consecutive unescaped delimiters so empty fields are not returned. Without
			// culling, ",," yields "".
			while (!EOS() && atDelimiter()) {
				this.advance();
			}
		}
		while (!EOS() && !atDelimiter()) {
			char nextChar = this.readChar();
			token = token + nextChar;
			this.advance();
		}
		// Steps over the delimiter that ended the token. If it stopped at the end instead,
		// position just goes beyond length, which EOS() still treats as finished.
		this.advance();
		return token.trim();
	}
	
	/**
	 * Is the tokenizer at the end of the string?
	 * 
	 * @return Returns <code>true</code> if the tokenizer is at the end
	 * of the string. 
	 */
	public boolean EOS() {
		return position >= length;
	}

	/**
	 * Get the character at the specified position, or return
	 * a newline character if position is outside the
	 * string.
	 *
	 * @param position
	 *     The position to look at.
	 */
	private char charAtSafe(int position) {
		if (position < 0 || position >= length) {
			return (char)'\n';
		}
		return text.charAt(position);
	}

	/**
	 * Are we currently at a delimiter character.
	 * A delimiter character preceded by an odd number
	 * of escape characters is escaped and does not count. 
	 */
	private boolean atDelimiter() {
		boolean atDelim = false;
		if (text.charAt(position) == delimiter) {
			int delimPos = position-1;
			int escapes = 0;
			// Counts the run of escapes right before the delimiter. charAtSafe returns '\n' at the
			// start of the text, which ends the count unless the escape is itself '\n'.
			while (this.charAtSafe(delimPos) == escape) {
				escapes++;
				delimPos--;
			}
			if (escapes % 2 == 0) {
				// If there's an even number of escapes immediately
				//  preceeding the delimiter then it isn't escaped.
				atDelim = true;
			}
		}
		return atDelim;
	}

	/**
	 * Advance the cursor. Could involve removing an
	 * escape character and incrementing by two. 
	 */
	private void advance() {
		if (this.charAtSafe(position) == escape) {
			// An escape and the character it protects are consumed together, matching readChar.
			position += 2;
		} else {
			position++;
		}
	}

	/**
	 * Read the current char. Could involve
	 * reading the next char if the current character is 
	 * an escape character. */
	private char readChar() {
		char nextChar = text.charAt(position);
		if (nextChar == escape) {
			if (position < length-1) {
				nextChar = text.charAt(position+1);
			} else {
				// An escape as the last character reads as a space, which trim() then drops at the
				// token's end.
				nextChar = ' ';
			}
		}
		return nextChar;
	}

}
