/**
 * Holds one grid square: its solution letter, the player's entry, its clue number (-1 when
 * unnumbered, which hasNumber tests) and the words passing through it, kept in a four-slot array.
 * addWord skips a word that equals one already present. findWord looks for a word starting at the
 * given row and column: an exact direction match is returned at once, otherwise the last
 * same-start word of another direction, otherwise null.
 */
public class Cell
{
  public char solution = ' ';
  public char entry = ' ';
  public Word[] words;
  public int wordCount = 0;
  public int number = -1;
  public boolean selected = false;
  public boolean visible = false;

  public Cell(char solution)
  {
    this.solution = solution;
    this.words = new Word[4];
  }

  public void addWord(Word word)
  {
    if (!containsWord(word)) {
      words[wordCount++] = word;
    }
  }

  public Word findWord(int row, int column, byte direction)
  {
    Word otherWord = null;
    for (int i = 0; i < words.length; i++) {
      if (words[i] != null
            && words[i].row == row
            && words[i].column == column) {
              if (words[i].direction == direction) {
                return words[i]; //exact word
              } else {
                otherWord = words[i]; //same start point but other direction
              }
            }
    }
    return otherWord;
  }

  public boolean containsWord(Word word)
  {
    for (int i = 0; i < words.length; i++) {
      if (word.equals(words[i])) {
        return true;
      }
    }
    return false;
  }

  public boolean hasNumber()
  {
    return number != -1;
  }
}
