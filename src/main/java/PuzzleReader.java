import java.io.IOException;
import java.io.Reader;

/**
 * Reads puzzles and string bundles line by line or whole, as CLDC has no
 * BufferedReader.
 */
public class PuzzleReader
{
  private Reader in;

  public PuzzleReader(Reader in)
  {
    this.in = in;
  }

  /**
   * @return the next line without its line end, or null at the end
   */
  public String readLine() throws IOException
  {
    StringBuffer buffer = new StringBuffer();
    int c;
    while ((c = in.read()) != -1 && c != '\n') {
      // Dropping every \r makes \r\n end a line like \n.
      if (c != '\r') {
        buffer.append((char) c);
      }
    }
    // A last line without a line end is still returned; null comes only when the end is reached
    // with nothing read, so a trailing newline adds no empty line.
    return c == -1 && buffer.length() == 0 ? null : buffer.toString();
  }

  /**
   * @return the rest of the text
   */
  public String readAll() throws IOException
  {
    StringBuffer buffer = new StringBuffer();
    char[] chars = new char[256];
    int n;
    while ((n = in.read(chars, 0, chars.length)) != -1) {
      buffer.append(chars, 0, n);
    }
    return buffer.toString();
  }

  public void close() throws IOException
  {
    in.close();
  }
}
