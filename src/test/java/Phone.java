import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Crossword MIDlet once in this JVM, in MicroEmulator's headless
 * mode with RecordStores in memory, and waits for its main menu.
 */
public class Phone
{
  private static Crossword app;

  public static synchronized Crossword start()
  {
    if (app == null) {
      Headless.main(new String[] {"--usesystemclassloader", "Crossword"});
      waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Crossword);
      app = (Crossword) MIDletBridge.getCurrentMIDlet();
      waitUntil(() -> app.initialized);
      // the splash hands over to the main menu after 2.5 s
      waitUntil(() -> app.display.getCurrent() == app.mainMenu);
    }
    return app;
  }

  public static void waitUntil(BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  public static Displayable current()
  {
    return app.display.getCurrent();
  }
}
