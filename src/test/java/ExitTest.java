import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest
{
  @Test
  public void exitEndsTheMidlet()
  {
    Crossword app = Phone.start();
    // the event thread ends with the MIDlet: nothing to wait for on it
    app.display.callSerially(() -> app.gameScreen.commandAction(
      Phone.command(app.mainMenu, "Exit"), app.mainMenu));
    // Once the MIDlet has ended its context is cleared and the MicroEmulator launcher is current
    // again.
    Phone.waitUntil(() -> MIDletBridge.getMIDletContext(app) == null);
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
  }
}
