import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Crossword MIDlet once in this JVM, in MicroEmulator's headless
 * mode with RecordStores in memory, and works it as a player would: through
 * its lists, soft key commands and keys.
 */
public class Phone
{
  private static Crossword app;

  public static synchronized Crossword start()
  {
    // Only the first start launches the emulator; later tests share the same MIDlet and its
    // in-memory RecordStores.
    if (app == null) {
      Headless.main(new String[] {"--usesystemclassloader", "Crossword"});
      waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Crossword);
      app = (Crossword) MIDletBridge.getCurrentMIDlet();
      waitUntil(() -> app.initialized);
      // the splash hands over to the main menu after 2.5 s
      shows(app.mainMenu);
    }
    return app;
  }

  public static void waitUntil(BooleanSupplier condition)
  {
    // Ten seconds at most, polled every 20 ms; the error names the screen showing, which tells
    // where a flow stopped.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting; showing " + current());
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

  public static void shows(Displayable d)
  {
    waitUntil(() -> current() == d);
  }

  /** Waits for an alert with this title and gives its text. */
  public static String alert(String title)
  {
    waitUntil(() -> current() instanceof Alert && title.equals(current().getTitle()));
    return ((Alert) current()).getString();
  }

  private static Object call(Displayable d, String name)
  {
    try {
      // getDeclaredMethod also finds non-public methods and setAccessible lets them be called; any
      // failure fails the test.
      Method m = Displayable.class.getDeclaredMethod(name);
      m.setAccessible(true);
      return m.invoke(d);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** The command with this label that the displayable offers, or null. */
  public static Command command(Displayable d, String label)
  {
    Vector commands = (Vector) call(d, "getCommands");
    for (int i = 0; i < commands.size(); i++) {
      Command c = (Command) commands.elementAt(i);
      if (c.getLabel().equals(label)) {
        return c;
      }
    }
    return null;
  }

  /**
   * Runs the handler on the phone's event thread, as the phone calls it, and
   * waits until the display has handled all that was asked of it.
   */
  public static void onEventThread(Runnable handler)
  {
    final boolean[] done = new boolean[1];
    app.display.callSerially(handler);
    // callSerially runs its calls in order, so the flag is set only after the handler and what it
    // queued before it have run.
    app.display.callSerially(() -> done[0] = true);
    waitUntil(() -> done[0]);
  }

  /** Presses the soft key that carries this command. */
  public static void press(Displayable d, String label)
  {
    Command c = command(d, label);
    if (c == null) {
      throw new AssertionError(label + " is not offered");
    }
    onEventThread(() -> ((CommandListener) call(d, "getCommandListener")).commandAction(c, d));
  }

  /** Dismisses the alert that is showing. */
  public static void dismiss()
  {
    press(current(), Alert.DISMISS_COMMAND.getLabel());
  }

  /** Presses a key of the phone on the game screen. */
  public static void key(int keyCode)
  {
    onEventThread(() -> app.gameScreen.keyPressed(keyCode));
  }

  public static void select(List list, int index)
  {
    list.setSelectedIndex(index, true);
    // Every list goes to the game screen's listener, whichever list is passed.
    onEventThread(() -> app.gameScreen.commandAction(List.SELECT_COMMAND, list));
  }

  /** From the main menu, New game and the puzzle; waits for its grid. */
  public static CrosswordScreen open(String puzzle)
  {
    select(app.mainMenu, 0);
    shows(app.gameSelectList);
    // The screen is taken before loading, so the game screen object must stay the same through the
    // load.
    CrosswordScreen screen = app.gameScreen;
    for (int i = 0; i < app.gameSelectList.size(); i++) {
      if (app.gameSelectList.getString(i).equals(puzzle)) {
        app.gameSelectList.setSelectedIndex(i, true);
        // MicroEmulator updates the commands of a screen unguarded: keep its
        // event thread still while the loading thread adds them
        onEventThread(() -> {
          app.gameScreen.commandAction(List.SELECT_COMMAND, app.gameSelectList);
          // Either command shows that the loading thread has added the commands.
          waitUntil(() -> screen.state == CrosswordScreen.STATE_SOLVING
            && (command(screen, "Save") != null || command(screen, "Delete") != null));
        });
      }
    }
    return screen;
  }

  /** Questions, the clue, the answer typed in the answer box, OK. */
  public static void answer(int clue, String text)
  {
    CrosswordScreen screen = app.gameScreen;
    press(screen, "Questions");
    select(screen.questionList, clue);
    screen.answerBox.setString(text);
    press(screen.answerBox, "OK");
  }
}
