/**
 * Ties a clue to its run of cells in the shared Grid. For each letter index i, place walks row + i
 * for ACROSS or column + i for DOWN, creating any missing cell. A letter is written only into a
 * blank solution, so a crossing word keeps the letter already set. place also numbers the first
 * cell, copies the given entry letters and links each cell back to the word; an exception ends
 * placement without being reported. getAnswer and getEntry read back along the same path, and
 * getEntry drops trailing blanks, so "AB  " reads "AB". setEntry uppercases the text and writes at
 * most length characters, turning newline and '$' into blanks so they cannot split the save
 * record.
 */
public class Word
{
  public byte direction;
  public int length;
  public int row;
  public int column;
  public String clue;
  private String givens;
  private Grid grid;

  public Word(Grid grid, byte direction, String clue, String givens)
  {
    this.direction = direction;
    this.clue = clue;
    this.givens = givens;
    this.grid = grid;
  }

  public void place(int number, int row, int column, String answer)
  {
    this.row = row;
    this.column = column;
    try {
      length = answer.length();
      answer = answer.toUpperCase();
      for (int i = 0; i < length; i++) {
        Cell cell = null;
        if (direction == ACROSS) {
          if (grid.cells[row + i][column] == null) {
            grid.cells[row + i][column] = new Cell(' ');
          }
          if (grid.cells[row + i][column].solution == ' ') {
            grid.cells[row + i][column].solution = answer.charAt(i);
          }
          cell = grid.cells[row + i][column];
        } else if (direction == DOWN) {
          if (grid.cells[row][column + i] == null) {
            grid.cells[row][column + i] = new Cell(' ');
          }
          if (grid.cells[row][column + i].solution == ' ') {
            grid.cells[row][column + i].solution = answer.charAt(i);
          }
          cell = grid.cells[row][column + i];
        }
        if (i == 0) {
          cell.number = number;
        }
        if (givens.length() > i) {
          cell.entry = givens.charAt(i);
        }
        cell.addWord(this);
      }
    } catch (Exception e) { }
  }

  public static final byte ACROSS = 1;
  public static final byte DOWN = 2;

  public int getNumber()
  {
    return grid.cells[row][column] != null ? grid.cells[row][column].number : -1;
  }

  public String getAnswer()
  {
    StringBuffer buffer = new StringBuffer(8);
    for (int i = 0; i < length; i++) {
      buffer.append(direction == ACROSS ?
        grid.cells[row + i][column].solution :
        grid.cells[row][column + i].solution);
    }
    return buffer.toString().trim();
  }

  public void setEntry(String entry)
  {
    entry = entry.toUpperCase();
    for (int i = 0; i < length && i < entry.length(); i++) {
      char c = isValidChar(entry.charAt(i)) ? entry.charAt(i) : ' ';
      grid.cells[direction == ACROSS ? row + i : row]
        [direction == DOWN ? column + i : column].entry = c;
    }
  }

  private boolean isValidChar(char c)
  {
    return (c != '\n' && c != '$'); // '$' is the save-record separator
  }

  public String getEntry()
  {
    StringBuffer buffer = new StringBuffer(8);
    for (int i = length - 1; i >= 0; i--) {
      char entry = direction == ACROSS ? grid.cells[row + i][column].entry :
        grid.cells[row][column + i].entry;
      if (entry != ' ' || buffer.length() != 0) {
        buffer.insert(0, entry);
      }
    }
    return buffer.toString();
  }

  public String getDirection()
  {
    return direction == ACROSS ? "A" : "D";
  }

  public String getLengthLabel()
  {
    return new StringBuffer().append("(").append(length).append(")").toString();
  }
}
