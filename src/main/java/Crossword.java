/*
 * Drives the app. startApp shows one or two splash canvases while a background thread builds the
 * commands, lists and game screen in initUi, and the splash waits for the initialized flag before
 * moving to the main menu. Choosing a game calls startGame, which shows the game screen and loads
 * the puzzle on a new thread. That load prefers a save in a record store named after the game and
 * otherwise uses a bundled resource of the same name. Puzzles are stored as '$'-separated text:
 * toBytes writes a Grid and readGrid rebuilds one, so the two formats must stay in step.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Crossword extends MIDlet implements Runnable {
  // i18n
  LocalizedStrings strings;

  // MIDletSuite
  Display display;
  CrosswordScreen gameScreen;
  Command quitCommand;
  Command backCommand;
  Command saveCommand;
  Command deleteCommand;
  Command helpCommand;
  Command aboutCommand;
  Command questionCommand;
  Command exitCommand;
  Command solveCommand;
  Command unsolveCommand;
  Command cheatCommand;
  Command yesCommand;
  Command noCommand;
  Command checkCommand;
  Command uncheckCommand;
  Command selectCommand;
  /**
   * Display names of the games, with underscores already turned into spaces.
   */
  Vector gameNames;
  /**
   * Created at field initialisation, so startApp can hand it to the splash as its next screen
   * while initUi is still filling it on another thread.
   */
  List mainMenu = new List("", List.IMPLICIT);
  List gameSelectList;
  List saveConfirmList;
  boolean started; // startApp is called again when the app resumes from pause

  // utility
  int recordId = 1;
  int slotIndex = 1;
  /**
   * Name of the chosen game, used both as the record store name for its save and as the resource
   * path "/" + gameName for the bundled puzzle.
   */
  String gameName = "";

  /**
   * Set true only as the last step of initUi. SplashCanvas polls it before switching away from the
   * splash.
   */
  public boolean initialized = false;

  /**
   * Runs on the thread started by startApp, not the event thread. Any Throwable is printed and
   * leaves initialized false.
   */
  private void initUi()
  {
    try
    {
      display = Display.getDisplay(this);

      // probe canvas, used only to query key names
      Canvas canvas = new SplashCanvas(null,null,null,null,-1,-1,null);

      // If the device names key code -14 "Send" or "Enter", the string
      // bundle is loaded in its variant for that key
      boolean useSend = false;
      try
      {
        useSend = "Send".equals(canvas.getKeyName(-14))
          || "Enter".equals(canvas.getKeyName(-14));
      }
      // the key code may not be supported on every device
      catch (Throwable t) {}

      strings = LocalizedStrings.getBundle("CrosswordStrings", useSend);

      // Lower priority values rank higher within a command type, so question (3) through select
      // (11) keep that order. Exit, help and about use 97 to 99 so they sort last.
      quitCommand = new Command(strings.getString("menu.quit"), Command.BACK,
        1);
      backCommand = new Command(strings.getString("menu.back"), Command.BACK,
        1);
      questionCommand = new Command(strings.getString("menu.question"),
        Command.SCREEN, 3);
      saveCommand = new Command(strings.getString("menu.save"), Command.SCREEN,
        4);
      deleteCommand = new Command(strings.getString("menu.delete"),
        Command.SCREEN, 5);
      solveCommand = new Command(strings.getString("menu.solve"),
        Command.SCREEN, 6);
      unsolveCommand = new Command(strings.getString("menu.unsolve"),
        Command.SCREEN, 7);
      cheatCommand = new Command(strings.getString("menu.cheat"),
        Command.SCREEN, 8);
      checkCommand = new Command(strings.getString("menu.check"),
        Command.SCREEN, 9);
      uncheckCommand = new Command(strings.getString("menu.uncheck"),
        Command.SCREEN, 10);
      selectCommand = new Command(strings.getString("menu.select"),
        Command.SCREEN, 11);
      exitCommand = new Command(strings.getString("menu.exit"), Command.EXIT,
        99 - 2);
      helpCommand = new Command(strings.getString("menu.help"), Command.HELP,
        99 - 1);
      aboutCommand = new Command(strings.getString("menu.about"), Command.HELP,
        99);

      yesCommand = new Command(strings.getString("menu.yes"), Command.SCREEN,
        1);
      noCommand = new Command(strings.getString("menu.no"), Command.SCREEN, 2);


      // The game screen is created before the lists are wired because it becomes their command
      // listener below.
      gameScreen = new CrosswordScreen(this);
      mainMenu.setTitle(strings.getString("title"));
      // A missing icon makes createImage throw, which ends initUi through the outer catch before
      // initialized is set.
      mainMenu.append(strings.getString("menu.newGame"),
        Image.createImage("/icon.png"));
      mainMenu.append(strings.getString("menu.help"),
        Image.createImage("/icon_help.png"));
      mainMenu.append(strings.getString("menu.about"),
        Image.createImage("/icon_about.png"));
      mainMenu.addCommand(selectCommand);
      mainMenu.addCommand(exitCommand);

      gameNames = new Vector();
      // load game names
      populateGameList(gameNames);

      // The List constructor takes a String array, so the Vector is copied out.
      String[] ga = new String[gameNames.size()];
      gameNames.copyInto(ga);
      gameSelectList = new List(strings.getString("select.title"),
        List.IMPLICIT, ga, null);

      // asks whether the game should be saved
      saveConfirmList = new List(strings.getString("shouldSave.title"),
        List.IMPLICIT, new String[] { strings.getString("shouldSave.title") }, null);

      gameSelectList.addCommand(selectCommand);
      gameSelectList.addCommand(backCommand);
      saveConfirmList.addCommand(yesCommand);
      saveConfirmList.addCommand(noCommand);

      gameScreen.addCommand(helpCommand);
      gameScreen.addCommand(aboutCommand);
      gameScreen.addCommand(exitCommand);
      gameScreen.addCommand(questionCommand);
      gameScreen.addCommand(quitCommand);
      gameScreen.addCommand(solveCommand);
      gameScreen.addCommand(cheatCommand);
      gameScreen.addCommand(checkCommand);

      // The screen listens to itself and to the main menu and both lists, so commands from all
      // four screens reach one handler together with the Displayable they came from.
      gameScreen.setCommandListener(gameScreen);
      mainMenu.setCommandListener(gameScreen); // give main menu the same command listener (the screen)
      gameSelectList.setCommandListener(gameScreen);
      saveConfirmList.setCommandListener(gameScreen);

      initialized = true;
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  public void destroyApp(boolean unconditional)
  {
    // Only notifies the platform; nothing is saved here.
    notifyDestroyed();
  }

  public void pauseApp()
  {
    // Remembered so the next startApp call can restore this screen on resume.
    pausedScreen = display.getCurrent();
  }

  public void startApp()
  {
    if (!started) {
      started = true;
      // showInitScreen
      Image img1 = null;
      Image img2 = null;
      try { img1 = Image.createImage("/splash.png"); }
      catch (Exception e) { } // no splash image
      try { img2 = Image.createImage("/splash2.png"); }
      catch (Exception e) { } // no second splash image

      SplashCanvas c = null;

      // Backgrounds of the first splash on color and black & white displays.
      int bgColor1 = Integer.parseInt(
        (getAppProperty("Splash1-BG-Color")!=null?
          getAppProperty("Splash1-BG-Color"):"1515f2"), 16);
      // Property values are parsed as hexadecimal RGB, for example the default "ffffff" gives
      // 16777215. A malformed property makes parseInt throw out of startApp.
      int bgBW1 = Integer.parseInt(
        (getAppProperty("Splash1-BG-BW")!=null?
          getAppProperty("Splash1-BG-BW"):"ffffff"), 16);
      // Background of the second splash.
      int bgColor2 = Integer.parseInt(
        (getAppProperty("Splash2-BG")!=null?
          getAppProperty("Splash2-BG"):"ffffff"), 16);

      // With one image the splash leads straight to mainMenu. With two, the first splash chains to
      // a second splash, which then leads to mainMenu. Each one advances after 2500 ms or on a key
      // or pointer press.
      if (img2 == null) {
        c = new SplashCanvas(Display.getDisplay(this),
          mainMenu,
          img1,
          null,
          2500,
          Display.getDisplay(this).isColor()?bgColor1:bgBW1,
          this);
      } else {
        c = new SplashCanvas(Display.getDisplay(this),
          new SplashCanvas(Display.getDisplay(this),
		    mainMenu,
		    img2,
		    null,
		    2500,
		    bgColor2,
		    this),
          img1,
          null,
          2500,
          Display.getDisplay(this).isColor()?bgColor1:bgBW1,
          this);
      }

      Display.getDisplay(this).setCurrent(c);

      // initUi runs on its own thread so the splash can paint meanwhile; the splash's dismiss then
      // waits until initialized is true.
      Thread t = new Thread()
      {
        public void run()
        {
          initGame(Crossword.this);
        }
      };
      t.start();

    } else {
      // On resume the paused screen is shown, or the main menu if none was recorded. Clearing
      // pausedScreen stops an old screen from being reused on a later resume.
      if (pausedScreen != null) {
        Display.getDisplay(this).setCurrent(pausedScreen);
      } else {
        Display.getDisplay(this).setCurrent(mainMenu);
      }
      pausedScreen = null;
    }
  }

  private void populateGameList(Vector list)
  {
    // This built-in list is used unless the gameList application property is set. Entries are
    // ';'-separated and each underscore becomes a space, e.g. "Variety_1" is listed as "Variety
    // 1".
    String glist = "Athletes;Authors;Computer;Duos;Famous_animals;First_names;Insects;Internet;Macabre;Painters;Pets;Poets;Sports;Superheroes;Tennis;Variety_1;Variety_2;Warriors;Weather;Winter_sports";
    if (getAppProperty("gameList") != null) {
      glist = getAppProperty("gameList");
    }

    // With returnDelims false, empty entries such as those between ";;" are skipped.
    Tokenizer tokens = new Tokenizer(glist, ";", false);
    while(tokens.hasMoreTokens()) {
      String fname = tokens.nextToken();
      list.addElement(replaceAll(fname, "_", " "));
    }
  }

  /**
   * gameName must be set before the thread starts because run reads it. new Thread(this) runs
   * run(), so loading happens off the event thread.
   */
  public void startGame(String gameName)
  {
    this.gameName = gameName;
    display.setCurrent(gameScreen);
    new Thread(this).start();
  }

  private Displayable pausedScreen;

  public void showAbout()
  {
    Alert alert = new Alert(strings.getString("about.title"));
    alert.setTimeout(Alert.FOREVER);

    StringBuffer about = new StringBuffer();
    // Two-character "\n" sequences in the bundle text become real line breaks.
    if (strings.getString("about.preamble") != null) {
      about.append(replaceAll(strings.getString("about.preamble"), "\\n", "\n")).append("\n");
    }
    about.append(strings.getString("title"));
    about.append("\nCopyright Example Games Ltd. 2002");
    about.append("\nwww.crossword.example");
    about.append("\ninfo@crossword.example");
    // The version comes from the MIDlet-Version property and the locale from the
    // microedition.locale system property.
    about.append("\nversion ").append(getAppProperty("MIDlet-Version"));
    about.append("\nlocale ").append(System.getProperty("microedition.locale"));

    alert.setString(about.toString());

    display.setCurrent(alert);
  }

  public void showHelp()
  {
    Alert alert = new Alert(strings.getString("help.title"));
    alert.setTimeout(Alert.FOREVER);
    // The placeholders {0} and {1} in the help text become '#' and '*', then escaped newlines
    // become real ones.
    alert.setString(replaceAll(replaceAll(replaceAll(strings.getString("help.text"), "{0}", "#"), "{1}", "*"), "\\n", "\n"));
    display.setCurrent(alert);
  }

  /**
   * If a store exists, record recordId (1) is overwritten. Otherwise the store is created and its
   * first record added, which RMS numbers 1, so later setRecord calls reach it. The Delete command
   * appears once a save exists.
   */
  public void saveGame() throws Exception
  {
    RecordStore rs = null;
    try {
      byte[] record = toBytes(gameScreen.puzzle, false);
      if (storeExists()) {
        rs = RecordStore.openRecordStore(gameName, false);
        rs.setRecord(recordId, record, 0, record.length);
      } else {
        rs = RecordStore.openRecordStore(gameName, true);
        rs.addRecord(record, 0, record.length);
        gameScreen.addCommand(deleteCommand);
      }
    } catch (Exception re) {
      // The store is closed before deleting because deleteRecordStore fails on an open store.
      // Removing it leaves no partial save behind, and the original exception is rethrown to the
      // caller.
      try { rs.closeRecordStore(); deleteSave(); } catch (Exception e) { }
      throw re;
    } finally {
      try { rs.closeRecordStore(); } catch (Exception e) { }
    }
  }

  public void deleteSave()
  {
    try {
      // Failures, including a store that does not exist, are only printed.
      RecordStore.deleteRecordStore(gameName);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void showGameList()
  {
    display.setCurrent(gameSelectList);
    // Leaving the game removes the save and delete commands; run adds the right one again on the
    // next load.
    gameScreen.removeCommand(deleteCommand);
    gameScreen.removeCommand(saveCommand);
  }

  public void showMainMenu()
  {
    display.setCurrent(mainMenu);
    gameScreen.removeCommand(deleteCommand);
    gameScreen.removeCommand(saveCommand);
  }

  public void showSaveConfirm()
  {
    display.setCurrent(saveConfirmList);
  }

  /**
   * Opening without create throws when the store is absent, which leaves exists false. Close
   * errors, including the case where nothing was opened, are ignored.
   */
  private boolean storeExists()
  {
    boolean exists = false;
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(gameName, false);
      exists = rs != null;
    } catch (Exception e) { } finally {
      try { rs.closeRecordStore(); } catch (Exception e) { }
    }
    return exists;
  }

  /**
   * The whole record is read into memory before the store is closed, so the returned reader stays
   * usable afterwards.
   */
  private PuzzleReader readSavedPuzzle() throws Exception
  {
    RecordStore rs = null;
    PuzzleReader in = null;
    try {
      rs = RecordStore.openRecordStore(gameName, false);
      byte[] record = rs.getRecord(recordId);
      in = new PuzzleReader(new InputStreamReader(
        new ByteArrayInputStream(record)));
    } finally {
      try { rs.closeRecordStore(); } catch (Exception e) { }
    }
    return in;
  }

  /**
   * Shows the loading state, then loads the save if one exists and otherwise the bundled resource.
   * If loading fails while a save exists, it shows a retry notice, then loads the bundled
   * resource. If that also fails, it waits 3 seconds and shows the final error, which returns to
   * the game list. Without a save, one failure goes straight to the final error.
   */
  public void run()
  {
    gameScreen.setState(CrosswordScreen.STATE_LOADING);

    PuzzleReader in = null;
    boolean storeExists = true;
    try {
      try {
        storeExists = storeExists();
        if (storeExists) {
          in = readSavedPuzzle();
        }
        // in is still null when there is no save, so the bundled puzzle "/" + gameName is read.
        if (in == null) {
          in = new PuzzleReader(new InputStreamReader(this.getClass()
            .getResourceAsStream("/" + gameName)));
        }
        loadPuzzle(in);
      } catch (Exception e) {
        showLoadError(true, storeExists);
        if (storeExists) {
          try {
            // Assigning to in lets the finally block close this fallback reader.
            loadPuzzle(in = new PuzzleReader(new InputStreamReader(this.getClass()
              .getResourceAsStream("/" + gameName))));
          } catch (Exception e2) {
            try {
              // Keeps the retry notice on screen for 3 seconds before the final alert replaces it.
              Thread.currentThread().sleep(3000);
            } catch (Exception ee) { }
            showLoadError(false, storeExists);
          }
        } else {
          showLoadError(false, storeExists);
        }
      }
    } finally {
      // in may be null here, and close errors are ignored.
      try { in.close(); } catch (Exception e) { }
    }

    // The store is checked again after loading: a save offers Delete, otherwise Save is offered.
    if (storeExists()) {
      gameScreen.addCommand(deleteCommand);
    } else {
      gameScreen.addCommand(saveCommand);
    }
  }

  /**
   * With tryAgain true it only shows the notice, with the saved-game wording when a save exists.
   * With tryAgain false it also sets the main-menu state and sleeps 3 seconds with the alert up
   * before showing the game list, blocking the calling thread.
   */
  void showLoadError(boolean tryAgain, boolean storeExists)
  {
    Alert alert = new Alert(strings.getString("error.title"));
    alert.setString(new StringBuffer().append(strings.getString("load.ErrorText"))
      .append(tryAgain && storeExists?strings.getString("load.fallbackSaved"):
      strings.getString("load.fallback")).toString());
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert);
    if (!tryAgain) {
      gameScreen.setState(CrosswordScreen.STATE_MAINMENU);
      try {
        Thread.currentThread().sleep(3000);
      } catch (Exception e) { }
      showGameList();
    }
  }

  /**
   * The puzzle is parsed into a new Grid, so a parse error throws before startPuzzle and the
   * screen never receives a half-read grid.
   */
  void loadPuzzle(PuzzleReader in) throws Exception
  {
    Grid puzzle = new Grid();
    readGrid(in, puzzle);
    gameScreen.startPuzzle(puzzle);
    gameScreen.cycleZoomBack();
  }

  /**
   * The layout is rows$cols$-$, then number$row$column$clue$answer$entry$ for each across word,
   * then |$, then the down words. For example, a 5 by 5 grid whose first across word is "CAT" at
   * 0,0 with no entry starts "5$5$-$1$0$0$<clue>$CAT$ $".
   */
  public static byte[] toBytes(Grid grid, boolean isPopup)
  {
    StringBuffer buffer = new StringBuffer(24*14);
    buffer.append(grid.rows).append("$").append(grid.cols).append("$").append("-")
      .append("$");
    for (int i = 0; i < grid.acrossWords.length; i++) {
      appendWordBytes(grid.acrossWords[i], buffer);
    }
    buffer.append('|').append("$"); // ends the across words
    for (int i = 0; i < grid.downWords.length; i++) {
      appendWordBytes(grid.downWords[i], buffer);
    }
    return buffer.toString().getBytes();
  }

  private static void appendWordBytes(Word word, StringBuffer buffer)
  {
    buffer.append(word.getNumber()).append("$")
      .append(word.row).append("$")
      .append(word.column).append("$")
      .append(word.clue).append("$")
      .append(word.getAnswer()).append("$");
    // An empty entry is written as a single space because the tokenizer drops empty tokens between
    // consecutive '$'. Without it every later field would shift by one.
    String entry = word.getEntry();
    buffer.append(entry.equals("")?" ":entry).append("$");
  }

  /**
   * Mirrors toBytes. It reads rows and cols, skips the "-" token, reads across words up to the "|"
   * marker, and then reads down words until the tokens run out.
   */
  public static void readGrid(PuzzleReader in, Grid grid) throws Exception
  {
    Tokenizer tok = new Tokenizer(in.readAll(), "$", false);

    int rows = Integer.parseInt(tok.nextToken());
    int cols = Integer.parseInt(tok.nextToken());
    grid.initialize(rows, cols);
    tok.nextToken(); // skip the "-" placeholder

    Word word;
    // readWord consumes the "|" token when it returns null, so the down loop starts at the first
    // down word.
    while ((word = readWord(grid, tok, Word.ACROSS)) != null) {
      grid.addWord(word);
    }
    while ((word = readWord(grid, tok, Word.DOWN)) != null) {
      grid.addWord(word);
    }
  }

  /**
   * Each word uses six tokens. Missing tokens make nextToken throw NoSuchElementException and bad
   * numbers throw NumberFormatException; both propagate to run as a load failure.
   */
  private static Word readWord(Grid grid, Tokenizer toks, byte direction)
  {
    if (!toks.hasMoreTokens()) {
      return null;
    }
    String token = toks.nextToken();
    if (token.equals("|")) {
      return null;
    }

    String row = toks.nextToken();
    String column = toks.nextToken();
    String clue = toks.nextToken();
    String answer = toks.nextToken();
    String answerEntry = toks.nextToken();
    // The entry text is given to the constructor so that place can copy its letters into the
    // cells.
    Word word = new Word(grid, direction, clue, answerEntry);
    word.place(Integer.parseInt(token), Integer.parseInt(row),
      Integer.parseInt(column), answer);
    return word;
  }

  /**
   * Returns null arguments unchanged. Matches are replaced left to right without overlap, and the
   * inserted text is not searched again because source moves past each match; e.g. "a_b_c" with
   * "_" to " " gives "a b c".
   */
  public static String replaceAll(String source, String pattern, String replacement)
  {
    if (source == null || pattern == null || replacement == null) {
      return source;
    }

    if (source.indexOf(pattern) == -1) {
      return source;
    } else {
      StringBuffer sbuf = new StringBuffer(source.length());
      while (true) {
        int index = source.indexOf(pattern);
        if (index == -1) {
          sbuf.append(source);
          break;
        } else {
          sbuf.append(source.substring(0, index));
          sbuf.append(replacement);
          source = source.substring(index + pattern.length());
        }
      }
      return sbuf.toString();
    }
  }

  /**
   * Entry point for the startup thread created in startApp.
   */
  static void initGame(Crossword app)
  {
    app.initUi();
  }


}
