/*
 * Checks what the player sees first: the main menu with its three entries once the splash has
 * gone, twenty puzzles to choose from, and the Help and About alerts from the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
  @Test
  public void startShowsSplashThenMainMenu()
  {
    // Phone.start waits for the splash to hand over to the main menu
    Crossword app = Phone.start();
    assertTrue(app.initialized);
    assertEquals("Crossword", app.mainMenu.getTitle());
    assertEquals(3, app.mainMenu.size());
    assertEquals("New game", app.mainMenu.getString(0));
    assertEquals("Help", app.mainMenu.getString(1));
    assertEquals("About", app.mainMenu.getString(2));
    assertEquals(20, app.gameSelectList.size());
  }

  @Test
  public void helpAndAboutFromTheMainMenu()
  {
    Crossword app = Phone.start();
    Phone.select(app.mainMenu, 1);
    Phone.alert("Help");
    Phone.select(app.mainMenu, 2);
    String about = Phone.alert("About");
    assertTrue(about, about.startsWith("Crossword\nCopyright Example Games Ltd. 2002\n"));
    assertTrue(about, about.contains("\nversion "));
  }
}
