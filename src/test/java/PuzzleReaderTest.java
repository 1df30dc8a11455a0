/*
 * Checks that readLine splits at CRLF and LF alike, gives "" for an empty line, returns a final
 * line without its end and then null on every call, and that readAll gives the rest and then "".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

public class PuzzleReaderTest
{
  @Test
  public void readLineSplitsAtLineEndsAndEndsWithNull() throws Exception
  {
    PuzzleReader in = new PuzzleReader(new StringReader("a=1\r\nb=2\n\nlast"));
    assertEquals("a=1", in.readLine());
    assertEquals("b=2", in.readLine());
    assertEquals("", in.readLine());
    assertEquals("last", in.readLine());
    assertNull(in.readLine());
    assertNull(in.readLine());
  }

  @Test
  public void readAllGivesTheRestOfTheText() throws Exception
  {
    PuzzleReader in = new PuzzleReader(new StringReader("first\n3$3$-$\n|$"));
    assertEquals("first", in.readLine());
    assertEquals("3$3$-$\n|$", in.readAll());
    assertEquals("", in.readAll());
  }
}
