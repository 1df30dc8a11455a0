import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
  @Test
  public void startShowsSplashThenMainMenu()
  {
    Crossword app = Phone.start();
    assertTrue(app.initialized);
    assertSame(app.mainMenu, Phone.current());
    assertEquals("Crossword", app.mainMenu.getTitle());
    assertEquals(3, app.mainMenu.size());
    assertEquals("New game", app.mainMenu.getString(0));
    assertEquals("Help", app.mainMenu.getString(1));
    assertEquals("About", app.mainMenu.getString(2));
    assertEquals(20, app.gameSelectList.size());
  }
}
