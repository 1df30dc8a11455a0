/**
 * Holds the cell matrix and the across and down word lists that readGrid fills. initialize must
 * run first: it sets the size, puts a blank Cell in every square and empties both lists. addWord
 * grows the list for the word's direction by copying it into an array one longer. getWord numbers
 * across words first and down words after them, so index acrossWords.length gives downWords[0].
 */
public class Grid
{
  public Grid()
  {
  }

  public Cell[][] cells;
  public int rows;
  public int cols;
  public Word[] acrossWords;
  public Word[] downWords;

  public void initialize(int rows, int cols)
  {
    this.rows = rows;
    this.cols = cols;
    acrossWords = new Word[0];
    downWords = new Word[0];
    cells = new Cell[rows][cols];
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < cols; j++) {
        cells[i][j] = new Cell(' ');
      }
    }
  }

  public void addWord(Word word)
  {
    appendWord(word.direction, word);
  }

  public void appendWord(byte direction, Word word)
  {
    Word[] words = getWords(direction);
    Word[] tmp = new Word[words.length + 1];
    System.arraycopy(words, 0, tmp, 0, words.length);
    tmp[tmp.length - 1] = word;
    storeWords(tmp);
  }

  private void storeWords(Word[] newArray)
  {
    if (newArray[0].direction == Word.ACROSS) {
      acrossWords = newArray;
    } else {
      downWords = newArray;
    }
  }

  private Word[] getWords(byte direction)
  {
    return direction == Word.ACROSS ? acrossWords : downWords;
  }

  public Word getWord(int i)
  {
    return i < acrossWords.length ? acrossWords[i]
      : downWords[i - acrossWords.length];
  }
}
