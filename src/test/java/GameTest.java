/*
 * Plays the Athletes puzzle through the Phone helper, which runs each key, tap and soft key on the
 * MIDlet's event thread. The MIDlet is started once per JVM and shared, so each test opens the
 * puzzle from the main menu and the teardown quits back to it; assertions then read the screen's
 * fields and grid cells directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Playing the Athletes puzzle: BOLT across from (0,0), LAP down from (2,0). */
public class GameTest
{
  Crossword app;
  CrosswordScreen screen;

  @Before
  public void openAthletes()
  {
    app = Phone.start();
    screen = Phone.open("Athletes");
  }

  @After
  public void quitWithoutSaving()
  {
    Phone.press(screen, "Quit");
    // Quit asks to save only after unsaved changes; answering No keeps this test's entries out of
    // the next one.
    if (Phone.current() == app.saveConfirmList) {
      Phone.press(app.saveConfirmList, "No");
    }
    Phone.shows(app.mainMenu);
  }

  @Test
  public void newGameShowsTheGridAndItsClues()
  {
    assertSame(screen, Phone.current());
    assertEquals(9, screen.puzzle.rows);
    assertEquals('B', screen.puzzle.cells[0][0].solution);
    // Clues list the across words first and then the down ones, so index 4 is D2; getWord uses the
    // same numbering.
    assertEquals(7, screen.questionList.size());
    assertEquals("A1: Jamaican sprinter, Usain (4)", screen.questionList.getString(0));
    assertEquals("D2: Once around the track (3)", screen.questionList.getString(4));
  }

  @Test
  public void keysMoveTheSelectionAndZoom()
  {
    // Cells are indexed [column][row]: a step right with 6 selects cells[1][0].
    Cell[][] cells = screen.puzzle.cells;
    Phone.key('6');
    assertTrue(cells[1][0].selected);
    assertFalse(cells[0][0].selected);
    Phone.key(screen.getKeyCode(Canvas.DOWN));
    assertTrue(cells[1][1].selected);
    Phone.key('4');
    Phone.key(screen.getKeyCode(Canvas.UP));
    assertTrue(cells[0][0].selected);

    // Two zoom-in steps make the nine columns overflow, so reaching the last column must scroll
    // the view; two zoom-out steps restore the width exactly.
    int width = screen.cellWidth();
    Phone.key('#');
    Phone.key('#');
    assertTrue(screen.cellWidth() > width);
    for (int i = 0; i < 8; i++) {
      Phone.key(screen.getKeyCode(Canvas.RIGHT));
    }
    assertTrue(cells[8][0].selected);
    assertTrue("the view scrolls", screen.scrollX > 0);
    Phone.key('*');
    Phone.key('*');
    assertEquals(width, screen.cellWidth());
  }

  @Test
  public void anAnswerFillsTheWordAndCancelLeavesIt()
  {
    Word bolt = screen.puzzle.getWord(0);
    // Lowercase input is stored in capitals, marks the game modified and brings up Save.
    Phone.answer(0, "bolt");
    assertEquals("BOLT", bolt.getEntry());
    assertTrue(screen.modified);
    assertNotNull(Phone.command(screen, "Save"));

    Phone.press(screen, "Questions");
    Phone.select(screen.questionList, 0);
    // Cancel discards the typed text and returns to the grid.
    screen.answerBox.setString("BOAT");
    Phone.press(screen.answerBox, "Cancel");
    assertSame(screen, Phone.current());
    assertEquals("BOLT", bolt.getEntry());
  }

  @Test
  public void fireAndTapOpenTheCluesOfTheCell()
  {
    Phone.key(screen.getKeyCode(Canvas.FIRE));
    assertSame(screen.answerBox, Phone.current());
    assertEquals("BOLT", screen.currentClue.getAnswer());
    Phone.press(screen.answerBox, "Cancel");

    // (2,0) starts LAP and lies in BOLT: the list of both clues
    Phone.key('6');
    Phone.key('6');
    Phone.key(screen.getKeyCode(Canvas.FIRE));
    List crossing = (List) Phone.current();
    assertEquals(2, crossing.size());
    Phone.select(crossing, 1);
    assertEquals("LAP", screen.currentClue.getAnswer());
    Phone.press(screen.answerBox, "Cancel");

    // a tap on the first cell
    int w = screen.cellWidth();
    int h = screen.cellHeight();
    // The grid is centred and shows nine cells or as many as fit: with a 176-pixel width and
    // 16-pixel cells, x = (176 - min(9, 11) * 16) / 2 = 16, and the tap lands in the middle of
    // cell (0,0).
    int x = (screen.getWidth() - Math.min(9, screen.getWidth() / w) * w) / 2;
    int y = (screen.getHeight() - Math.min(9, screen.getHeight() / h) * h) / 2;
    Phone.onEventThread(() -> screen.pointerReleased(x + w / 2, y + h / 2));
    assertSame(screen.answerBox, Phone.current());
    assertEquals("BOLT", screen.currentClue.getAnswer());
    Phone.press(screen.answerBox, "Cancel");
  }

  @Test
  public void cheatShowsOneWordSolveShowsAllThenUnsolve()
  {
    // Cheat on a clue reveals only that word and returns in solution mode; Solve then turns on
    // auto check and hides itself until Unsolve.
    Phone.press(screen, "Cheat");
    Phone.select(screen.questionList, 4);
    assertSame(screen, Phone.current());
    assertTrue(screen.solutionMode);
    assertEquals("LAP", screen.currentClue.getAnswer());

    Phone.press(screen, "Solve");
    assertTrue(screen.autoCheck);
    assertNull(Phone.command(screen, "Solve"));
    Phone.press(screen, "Unsolve");
    assertFalse(screen.autoCheck);
    assertNotNull(Phone.command(screen, "Solve"));
  }

  @Test
  public void checkCrossesOutWrongLettersAndTellsWhenSolved()
  {
    // A wrong entry leaves Check on the grid with no alert; only a fully correct grid brings the
    // Well done alert.
    Phone.answer(0, "BOLD");
    Phone.press(screen, "Check");
    assertTrue(screen.checkMode);
    assertSame(screen, Phone.current());
    Phone.press(screen, "Uncheck");
    assertFalse(screen.checkMode);

    Grid grid = screen.puzzle;
    for (int i = 0; i < grid.acrossWords.length + grid.downWords.length; i++) {
      Phone.answer(i, grid.getWord(i).getAnswer());
    }
    Phone.press(screen, "Check");
    assertEquals("The puzzle is solved!", Phone.alert("Well done"));
    Phone.press(screen, "Uncheck");
  }

  @Test
  public void helpAndAboutFromTheGameMenu()
  {
    Phone.press(screen, "Help");
    String help = Phone.alert("Help");
    assertTrue(help, help.contains("\n# zooms in, * zooms out.\n"));
    Phone.press(screen, "About");
    Phone.alert("About");
  }
}
