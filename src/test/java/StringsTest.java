/*
 * Checks that LocalizedStrings looks for a bundle for the full microedition.locale, then for its
 * language, then the base one: xx-ZZ has no bundle of its own, so the xx bundle answers.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class StringsTest
{
  @After
  public void clearLocale()
  {
    // Clearing the property keeps later tests in this JVM on the base strings.
    System.clearProperty("microedition.locale");
  }

  @Test
  public void bundleIsLookedUpByLocaleThenLanguageThenBase()
  {
    System.setProperty("microedition.locale", "xx-YY");
    assertEquals("Xword YY", LocalizedStrings.getBundle("CrosswordStrings", false).getString("title"));

    System.setProperty("microedition.locale", "xx-ZZ");
    LocalizedStrings language = LocalizedStrings.getBundle("CrosswordStrings", true);
    assertEquals("Xword", language.getString("title"));
    assertEquals("NEW PUZZLE", language.getString("menu.newGame"));

    System.clearProperty("microedition.locale");
    LocalizedStrings base = LocalizedStrings.getBundle("CrosswordStrings", false);
    assertEquals("Crossword", base.getString("title"));
    assertEquals("New game", base.getString("menu.newGame"));
  }
}
