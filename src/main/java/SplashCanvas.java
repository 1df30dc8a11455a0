import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an image centred on a background colour, then moves to next after the delay or on a key or
 * pointer press.
 */
final public class SplashCanvas extends Canvas implements Runnable  {

  private Display display;
  private Displayable next;
  private Image image;
  private int delay = -1;
  private Crossword midlet;
  private int background;

  /**
   * A delay of zero or less starts no timer, so only a key or pointer press advances.
   */
  public SplashCanvas(Display display,
                      Displayable next,
                      Image image,
                      String[] text,
                      int delay,
                      int background,
                      Crossword midlet) {
    this.display = display;
    this.next = next;
    this.image = image;
    this.delay = delay;
    this.background = background;
    this.midlet = midlet;
  }

  protected void paint(Graphics g) {
    g.setColor(background);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0x00000000);
    g.drawImage(image, getWidth()/2, getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
  }

  protected void showNotify() {
    // If a delay is specified, start the timer.
    if (delay > 0) {
      // Each showNotify with a pending delay starts a timer thread; once dismissed, delay is -1
      // and no timer starts.
      new Thread(this).start();
    }
  }

  private void dismiss() {
    // Only the first call advances; the timer thread checks the delay too.
    if (delay == -1) {
      return;
    }

    // Cleared before the wait, so a later key press or the timer returns at once.
    delay = -1;
    // wait until the MIDlet has finished building its UI
    while (!midlet.initialized) {
      try {
        Thread.currentThread().sleep(250);
      } catch (Throwable t) {
      }
    }
    
    display.setCurrent(next);
  }

  protected void keyPressed(int key) {
    dismiss();
  }

  protected void pointerPressed(int x, int y) {
    dismiss();
  }

  public void run() {
    if (delay > 0) {
      // Sleep on this background thread for the splash delay.
      try {
        // The delay is read again after sleeping, because a key press may have dismissed the
        // splash meanwhile.
        Thread.currentThread().sleep(delay);
      } catch (Exception e) {
      }

      if (delay > 0) {
        // If the splash wasn't dismissed by a key or pointer event
        // meanwhile, advance to the next Displayable
        dismiss();
      }
    }
  }
}
