/*
 * Checks that every puzzle in the game list survives a round trip: the resource is read whole,
 * parsed by readGrid and written back by toBytes, which must reproduce the text exactly.
 */
import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Scanner;

import org.junit.Test;

public class PuzzleFilesTest
{
  @Test
  public void everyListedPuzzleReadsAndWritesBackTheSame() throws Exception
  {
    Crossword app = Phone.start();
    for (int i = 0; i < app.gameSelectList.size(); i++) {
      String name = Crossword.replaceAll(app.gameSelectList.getString(i), " ", "_");
      String text = new Scanner(Crossword.class.getResourceAsStream("/" + name), "UTF-8")
        .useDelimiter("\\A").next();
      Grid grid = new Grid();
      Crossword.readGrid(new PuzzleReader(new StringReader(text)), grid);
      assertEquals(name, text, new String(Crossword.toBytes(grid, false)));
    }
  }
}
