import java.util.NoSuchElementException;

/**
 * Breaks a string into tokens separated by any of a set of delimiter
 * characters. If <code>returnDelims</code> is <code>true</code>, delimiter
 * characters are returned as tokens of their own; otherwise they only
 * separate tokens.
 */
public
class Tokenizer {

  /**
   * Stores the delimiter character with the highest value in
   * <code>maxDelimiter</code>. It is used to speed up the detection of
   * delimiter characters.
   */
  private void computeMaxDelimiter() {
    // With null delimiters maxDelimiter is 0, and skipDelimiters then throws NullPointerException.
    if (delimiters == null) {
      maxDelimiter = 0;
      return;
    }

    int m = 0;
    for (int i = 0; i < delimiters.length(); i++) {
      char c = delimiters.charAt(i);
      if (m < c) {
        m = c;
      }
    }
    // Any character above maxDelimiter cannot be a delimiter, so it is rejected without indexOf;
    // with "$" as the only delimiter, letters need a single comparison.
    maxDelimiter = (char)m;
  }

    /**
     * Constructs a string tokenizer for the specified string. The
     * characters in the <code>delim</code> argument are the delimiters
     * for separating tokens.
     * <p>
     *
     * @param   str     a string to be parsed.
     * @param   delim   the delimiters.
     * @param   returnDelims  flag indicating whether to return the delimiters
     *                        as tokens.
     */
    public Tokenizer(String str, String delim, boolean returnDelims) {
        // A null str throws NullPointerException here.
        position = 0;
        lookahead = -1;
        peeked = false;
        length = str.length();
        this.input = str;
        this.delimiters = delim;
        this.returnDelims = returnDelims;
        computeMaxDelimiter();
    }

    /**
     * Skips all leading delimiter characters and returns the index of
     * the first non-delimeter character or the length of <code>str</code>
     * if there are no non-delimeter characters to be found.
     *
     * @return  the index of the first non-delimeter character or the length
     *          of <code>str</code> if there are no non-delimeter characters
     *          to be found.
     */
    private int skipDelimiters(int startPos) {
        if (delimiters == null)
            throw new NullPointerException();

        int position = startPos;
        // With returnDelims true nothing is skipped, since delimiters are returned as tokens.
        while (!returnDelims && position < length) {
            char c = input.charAt(position);
	    if (c > maxDelimiter || delimiters.indexOf(c) < 0)
		break;
            position++;
        }
        return position;
    }

    /**
     * Skips over all non-delimiter characters starting at index
     * <code>startPos</code> and returns the index of the next delimiter
     * character or the length of <code>str</code> if none is found. Returns
     * <code>startPos</code> if the character at index <code>startPos</code>
     * in <code>str</code> is a delimiter and <code>returnDelims</code> is
     * false.
     *
     * @param	startPos	the position to start at.
     * @return	the position of the next delimiter character or the length
     *			of <code>str</code> if none is found.
     */
    private int scanToken(int startPos) {
        int position = startPos;
        while (position < length) {
            char c = input.charAt(position);
	    if (c <= maxDelimiter && delimiters.indexOf(c) >= 0)
                break;
            position++;
        }
        // When returnDelims is true and the scan stopped on a delimiter at once, that single
        // character becomes the token.
        if (returnDelims && (startPos == position)) {
            char c = input.charAt(position);
	    if (c <= maxDelimiter && delimiters.indexOf(c) >= 0)
                position++;
        }
        return position;
    }

    /**
     * Tests if there are more tokens available from this tokenizer&apos;s string.
     * If this method returns <tt>true</tt>, then a subsequent call to
     * <tt>nextToken</tt> will successfully return a token.
     *
     * @return  <code>true</code> if and only if there is at least one token
     *          in the string after the current position; <code>false</code>
     *          otherwise.
     */
    public boolean hasMoreTokens() {
        /*
         * Store the start of the next token so that the following
         * nextToken() call can reuse it.
         */
        lookahead = skipDelimiters(position);
        // Caches the start of the next token in lookahead for the following nextToken call.
        return (lookahead < length);
    }

    /**
     * Returns the next token from this string tokenizer.
     *
     * @return     the next token from this string tokenizer.
     * @exception  NoSuchElementException  if there are no more tokens in this
     *               tokenizer's string.
     */
    public String nextToken() {
        /*
         * If the next position was already computed in hasMoreTokens(),
         * use the computed value.
         */

        position = (lookahead >= 0 && !peeked) ? lookahead :
                                                 skipDelimiters(position);

        /* Reset these anyway */
        peeked = false;
        lookahead = -1;

        // Throws when only delimiters remain, so callers must check hasMoreTokens or know the
        // field count.
        if (position >= length) {
            throw new NoSuchElementException();
        }

        int start = position;
        position = scanToken(position);
        // The end index stops at the delimiter, so the token never includes it.
        return input.substring(start, position);
    }

  private int position = 0;

  private int lookahead = -1;

  private int length;

  private String input;

  private String delimiters = null;

  private boolean returnDelims;

  private boolean peeked = false;

  private char maxDelimiter;
}
