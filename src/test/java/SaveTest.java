/*
 * Covers saving, resuming and deleting games, kept in record stores named after each puzzle, plus
 * quitting with unsaved changes, a corrupt save and a missing puzzle. The stores live in memory
 * for the whole JVM, so each test deletes any store it leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTest
{
  Crossword app;

  @Before
  public void start()
  {
    app = Phone.start();
  }

  static boolean saved(String puzzle) throws Exception
  {
    // listRecordStores gives null when no store exists at all.
    String[] stores = RecordStore.listRecordStores();
    return stores != null && java.util.Arrays.asList(stores).contains(puzzle);
  }

  @Test
  public void saveResumeAndDelete() throws Exception
  {
    CrosswordScreen screen = Phone.open("Tennis");
    Phone.answer(0, "SERVE");
    Phone.press(screen, "Save");
    assertEquals("The game was saved.", Phone.alert("Saved"));
    assertTrue(saved("Tennis"));
    // Once the game is saved, Save is withdrawn, and Quit goes straight to the main menu with no
    // question.
    assertNull(Phone.command(screen, "Save"));
    Phone.press(screen, "Quit");
    Phone.shows(app.mainMenu);

    screen = Phone.open("Tennis");
    assertEquals("SERVE", screen.puzzle.getWord(0).getEntry());
    Phone.press(screen, "Delete");
    Phone.alert("Deleted");
    assertFalse(saved("Tennis"));
    Phone.dismiss();
    Phone.shows(app.gameSelectList);
    Phone.press(app.gameSelectList, "Back");
    Phone.shows(app.mainMenu);
  }

  static long cursorTimers()
  {
    // java.util.Timer threads are named Timer-n by default, so this counts the running timers, the
    // game's cursor timer among them.
    return Thread.getAllStackTraces().keySet().stream()
      .filter(t -> t.getName().startsWith("Timer-")).count();
  }

  @Test
  public void quitWithChangesAsksToSave() throws Exception
  {
    CrosswordScreen screen = Phone.open("Poets");
    // Taken while the first game runs, so it includes that game's cursor timer; it is the target
    // once the game is reopened.
    long timers = cursorTimers();
    Phone.answer(0, "BLAKE");
    Phone.press(screen, "Quit");
    Phone.shows(app.saveConfirmList);
    Phone.press(app.saveConfirmList, "No");
    Phone.shows(app.mainMenu);
    assertFalse(saved("Poets"));

    screen = Phone.open("Poets");
    // the cursor timer of the first start stops
    Phone.waitUntil(() -> cursorTimers() == timers);
    assertEquals("", screen.puzzle.getWord(0).getEntry());
    Phone.answer(0, "BLAKE");
    Phone.press(screen, "Quit");
    Phone.press(app.saveConfirmList, "Yes");
    Phone.alert("Saved");
    assertTrue(saved("Poets"));
    Phone.dismiss();
    Phone.shows(app.mainMenu);
    RecordStore.deleteRecordStore("Poets");
  }

  @Test
  public void aBadSaveFallsBackToThePuzzleAsShipped() throws Exception
  {
    // A record that is not a puzzle makes loading fail; the shipped puzzle opens instead and the
    // bad store is still there for Delete to remove.
    RecordStore rs = RecordStore.openRecordStore("Weather", true);
    rs.addRecord("not a puzzle".getBytes(), 0, 12);
    rs.closeRecordStore();
    CrosswordScreen screen = Phone.open("Weather");
    assertEquals("The puzzle could not be loaded. Opening the puzzle as shipped.",
      Phone.alert("Error"));
    assertEquals("STORM", screen.puzzle.getWord(0).getAnswer());
    assertNotNull(Phone.command(screen, "Delete"));
    Phone.press(screen, "Delete");
    Phone.press(app.gameSelectList, "Back");
    Phone.shows(app.mainMenu);
  }

  @Test
  public void aPuzzleThatCannotBeReadGoesBackToTheList()
  {
    // Called straight from the test thread with a name that has no puzzle resource.
    app.startGame("No_such_puzzle");
    assertEquals("The puzzle could not be loaded. Back to the list.", Phone.alert("Error"));
    Phone.shows(app.gameSelectList);
    Phone.press(app.gameSelectList, "Back");
    Phone.shows(app.mainMenu);
  }
}
