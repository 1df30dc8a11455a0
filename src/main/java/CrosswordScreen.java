/*
 * Draws a crossword grid on a MIDP canvas and lets the user move a selection with keys or taps,
 * pick clues from lists and type answers into a text box. startPuzzle must run before the grid is
 * painted or keys are handled: it installs the puzzle, builds the clue lists, starts the
 * cursor-blink timer and selects the top-left cell. paint renders into an offscreen image
 * according to the state byte. drawGrid marks which cells are on screen, and keyPressed reads
 * those marks to decide when to scroll. commandAction routes every command from this canvas, the
 * two lists and the answer box, switching the Display and flipping the autoCheck, checkMode,
 * solutionMode and modified flags that drawGrid reads; the zoom level picks the font, from which
 * cellWidth and cellHeight derive all grid geometry.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * The Class CrosswordScreen.
 */
public class CrosswordScreen extends Canvas implements CommandListener {

	/** The top offset. */
	private int topOffset = 0;

	/** The color display. */
	private boolean colorDisplay;

	/** The has ptt key. */
	private boolean hasPttKey = false;

	/** The offscreen image. */
	private Image offscreenImage;

	/** The puzzle. */
	Grid puzzle;

	/** The scroll x. */
	int scrollX;

	/** The scroll y. */
	int scrollY;

	/** The current clue. */
	Word currentClue;

	/** The state. */
	byte state;

	/** Set to true when a user makes some changes. */
	boolean modified;

	/** True when solution is displayed. */
	boolean autoCheck;

	/** True when cursor is displayed. */
	boolean cursorVisible;
	
	/** Whether user turned on incorrect entries display */
	boolean checkMode;

	/** Whether user elected to give up and drop the filling */
	boolean solutionMode;
	
	/** The answer box. */
	TextBox answerBox;

	/** The question list. */
	List questionList;

	/** The status text. */
	String statusText;

	/** The display. */
	Display display;

	/** The timer that blinks the cursor of the current puzzle. */
	private Timer timer;

	/** The game. */
	private Crossword game;
	
	/** The ok, cancel and answer commands. */
	private Command okCommand, cancelCommand, answerCommand;

	/** The selected. */
	private Cell selectedCell;

	/** The selected row. */
	private int selectedRow;

	/** The selected col. */
	private int selectedCol;

	/** List of questions crossing current cell */
	private List answerList;

	/** Sample characters to set cell size */
	protected char sampleChar = 'M';
	/**
	 * The width of this string in the number font is reserved at the left of each cell for clue
	 * numbers, and it also enters the cell-width formulas, while sampleChar measures the letter
	 * slot.
	 */
	public String sampleText = "33";

	/** The font. */
	Font font;

	/** The number font. */
    Font numberFont;
    
    /** The current cell zoom, one of the CELL_ constants. */
    private byte fontStyle;

	/**
	 * Any exception here is printed and swallowed, so the screen can come out with commands or
	 * answerBox left unset.
	 */
	CrosswordScreen(Crossword game) {
		try {
			this.game = game;

			// determine whether we are running on color
			display = game.display;
			if (display.isColor()) {
				colorDisplay = true;
			}
			
			// PTT buttons need the grid to be lower
			try {
				// Asks the platform for the name of key code -50; any error, including a platform
				// that does not name that code, leaves hasPttKey false.
				hasPttKey = "PTT".equals(super.getKeyName(-50));
			} catch (Throwable e) {}

			// offscreen buffer for painting
			offscreenImage = Image.createImage(getWidth(), getHeight());

			// setup the commands and listener
			okCommand = new Command(game.strings.getString("menu.ok"), Command.OK, 1);
			cancelCommand = new Command(game.strings.getString("menu.cancel"), Command.CANCEL, 2);
			answerCommand = new Command(game.strings.getString("menu.answer"), Command.SCREEN, 1);
			// The answer box accepts up to 50 characters of any kind, and this screen handles its
			// OK and Cancel commands.
			answerBox = new TextBox(game.strings.getString("menu.answer"), "", 50, TextField.ANY);
			answerBox.addCommand(okCommand);
			answerBox.addCommand(cancelCommand);
			answerBox.setCommandListener(this);
			// Starts in the main-menu state, in which paint draws only the background.
			state = STATE_MAINMENU;
			statusText = game.strings.getString("loading.text");
			try {
				// With a PTT key, 11 pixels are taken off the usable height: visibleRows and the
				// vertical centring in drawGrid and pointerReleased all subtract topOffset.
				topOffset = hasPttKey? 11 : 0;
			} catch (Throwable e) {}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** state is... showing the grid to solve */
	final static int STATE_SOLVING = 0;

	/** state is... showing the loading text */
	final static int STATE_LOADING = 5;

	/** state is... have a word selected to answer */
	final static int STATE_ANSWERING = 1;

	/** state is... selecting a question */
	final static int STATE_SELECTING = 2;

	/** state is... in the main menu */
	final static int STATE_MAINMENU = 3;
	
	/**
	 * Resets the per-puzzle flags and returns to medium zoom before the lists are rebuilt, so a
	 * second puzzle does not inherit check mode or unsaved state from the first.
	 */
	void startPuzzle(Grid puzzle) {
		try {
			statusText = game.strings.getString("loading.text");
			checkMode = false;
			modified = false;
			cursorVisible = true;
			
			// Exit is hidden while solving; the quit and yes paths add it back when returning to
			// the menu.
			removeCommand(game.exitCommand);
			
			this.puzzle = puzzle;
			setFontSize(CELL_MEDIUM);
	        setState(STATE_SOLVING);
			scrollX = 0;
			scrollY = 0;

			// create the question selection list
			String[] strings = buildQuestionLabels();
			questionList = new List(game.strings.getString("selectQuestion.title"),
					List.IMPLICIT, strings, null);
			questionList.setCommandListener(this);
			questionList.addCommand(cancelCommand);
			questionList.addCommand(answerCommand);
			
			// create cell selection screen
			answerList = new List(game.strings.getString("selectQuestion.title"),List.IMPLICIT);
			answerList.setCommandListener(this);
			answerList.addCommand(game.selectCommand);
			answerList.addCommand(cancelCommand);
			
			// create a timer to blink the cursor when in full cell mode
			TimerTask task = new TimerTask(){
				public void run() {
					// Blinks only at full zoom, where a cell has no room for both number and
					// letter: every 2 seconds cursorVisible flips and drawGrid alternates between
					// the entry and the clue number.
					if (fontStyle == CELL_FULL) {
						cursorVisible = !cursorVisible;
						repaint();
					}
				}	
			};
			// Cancels the previous puzzle's timer so only one blink task runs for this screen.
			if (timer != null) {
				timer.cancel();
			}
			timer = new java.util.Timer();
			// First run is immediate, then every 2000 ms.
			timer.schedule(task, 0, 2000);

			// puzzle.cells[0][0] must be non-null here; keyPressed and pointerReleased both need
			// selectedCell set.
			selectedCell = puzzle.cells[0][0];
			selectedRow = 0;
			selectedCol = 0;
			selectedCell.selected = true;

			repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sized to the total word count. If building a label throws, the trace is printed and the
	 * remaining entries stay null.
	 */
	public String[] buildQuestionLabels() {
		String[] strings = new String[puzzle.acrossWords.length + puzzle.downWords.length];
		try {
			for (int i = 0; i < puzzle.acrossWords.length; i++) {
				Word word = puzzle.acrossWords[i];
				strings[i] = word.getDirection() + word.getNumber() + ": " + word.clue + ' ' + word.getLengthLabel();
			}
			for (int i = 0; i < puzzle.downWords.length; i++) {
				Word word = puzzle.downWords[i];
				strings[puzzle.acrossWords.length + i] = word.getDirection() + word.getNumber() + ": " + word.clue
					+ ' ' + word.getLengthLabel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strings;
	}

	/**
	 * Narrows to byte; every STATE_ value fits.
	 */
	void setState(int state) {
		this.state = (byte) state;
	}

	/**
	 * Colour screens get a pale yellow fill with a one-pixel black frame; monochrome screens get
	 * plain white and no frame.
	 */
	private void paintBackground(Graphics graphics) {
		if (colorDisplay) {
			graphics.setColor(254, 242, 175);
		} else {
			graphics.setColor(255, 255, 255);
		}
		graphics.fillRect(0, 0, getWidth(), getHeight());
		if (colorDisplay) {
			graphics.setColor(0, 0, 0);
			graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	/**
	 * Columns are bounded by puzzle.rows because cells is indexed column first. Example: a
	 * 240-pixel width with 25-pixel cells fits 9, and with puzzle.rows 15 the result is 9.
	 */
	private int visibleColumns() {
		return Math.min(puzzle.rows, getWidth() / cellWidth());
	}

	/**
	 * Rows are bounded by puzzle.cols, and only the height below topOffset is counted.
	 */
	private int visibleRows() {
		return Math.min(puzzle.cols, (getHeight() - topOffset) / cellHeight());
	}

	/**
	 * Draws into the offscreen image and copies it in one step; if no image was created, drawing
	 * goes straight to the screen.
	 */
	protected void paint(Graphics og) {
		Graphics g = og;
		// Get offscreen graphics
		if (offscreenImage != null)
			g = offscreenImage.getGraphics();

		// Paint background
		paintBackground(g);
		g.setColor(0);

		switch (state) {
		case STATE_ANSWERING:
			break;
		case STATE_MAINMENU:
			break;
		case STATE_SELECTING:
			break;
		case STATE_SOLVING:
			drawGrid(g);
			break;
		case STATE_LOADING:
			// x is fixed from the width of the first seven characters, so statusText needs at
			// least seven. Each repaint appends a dot until the text would pass the right edge,
			// then resets to the loading text.
			int x = (getWidth() - Font.getDefaultFont().stringWidth(statusText.substring(0, 7))) / 2;
			int y = (getHeight() - Font.getDefaultFont().getHeight()) / 2;
			statusText = (x + Font.getDefaultFont().stringWidth(statusText + ".") > getWidth()) ? game.strings
					.getString("loading.text") : statusText + ".";
			g.drawString(statusText, x, y, Graphics.TOP | Graphics.LEFT);
			break;
		}

		// Flush offscreen graphics to screen
		if (offscreenImage != null)
			og.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Uses the same geometry as pointerReleased, so a change to cell size or centring here must be
	 * made there too.
	 */
	private void drawGrid(Graphics g) {
		int w = cellWidth();
		int h = cellHeight();
		int cols = visibleColumns();
		int rows = visibleRows();
		int x = 0;
		int y = 0;
		int width = cols * w;
		int height = rows * h;
		// Centres the grid: with a width of 240 and 9 columns of 25 pixels, x = (240 - 225) / 2 =
		// 7.
		x = (getWidth() - width) / 2;
		y = (getHeight() - topOffset - height) / 2;

		// Draw top left corner
		if (scrollX == 0 && scrollY == 0)
			g.drawLine(x - 1, y - 1, x, y);
		
		// Note which cells are visible
		for (int i = 0; i < puzzle.rows; i++) {
			for (int j = 0; j < puzzle.cols; j++) {
				if (puzzle.cells[i][j] != null)
					puzzle.cells[i][j].visible = false;
			}
		}

		// Draw the cells
		for (int row = 0; row < rows; row++) {
			int yr = row * h + y;
			g.drawLine(x, yr, width + x, yr);
			// Top most grid line
			if (row == 0 && scrollY == 0)
				g.drawLine(x, yr - 1, width + x, yr - 1);
			for (int col = 0; col < cols; col++) {
				int xr = col * w + x;
				if (row == 0) {
					g.drawLine(xr, y, xr, height + y);
					// Left most grid line
					if (col == 0 && scrollX == 0)
						g.drawLine(xr - 1, y, xr - 1, height + y);
				}
				// Clamps the scroll so the window stays inside the puzzle: with 15 columns and 9
				// visible, a scrollX of 8 becomes 6.
				if (scrollX + cols > puzzle.rows) {
					scrollX = puzzle.rows - cols;
				}
				if (scrollY + rows > puzzle.cols) {
					scrollY = puzzle.cols - rows;
				}
				Cell cell = puzzle.cells[col + scrollX][row + scrollY];
				if (cell != null)
					cell.visible = true;
				// A cell shows its solution when the whole puzzle is revealed, or in solution mode
				// when it belongs to the clue just picked from the list.
				boolean checked = cell != null && (autoCheck || (solutionMode && currentClue != null
						&& cell.containsWord(currentClue)));
				String fill = " ";
				boolean showNumber = false;
				// Null cells and cells whose solution is a space are drawn as filled blocks; a
				// selected block is red on colour screens and white on monochrome ones, so it
				// stays visible.
				if (cell == null || cell.solution == ' ') {
					if (cell != null && cell.selected) {
						if (colorDisplay) {
							g.setColor(255, 0, 0);
						} else {
							g.setColor(255, 255, 255);
						}
					}
					g.fillRect(xr, yr, w, h);
					g.setColor(0);
				}
				else {
					// Display the user's entry
					if (!cursorVisible && cell.hasNumber() && (cell.entry != ' ' || checked)) {
						fill = String.valueOf(cell.number);
						showNumber = true;
					} else if (checked) {
						fill = String.valueOf(cell.solution);
					} else {
						fill = String.valueOf(cell.entry);
					}
					if (cell != null && cell.selected) {
						if (colorDisplay) {
							g.setColor(255, 0, 0);
						} else {
							g.setColor(0);
						}
						// The selection is drawn as a rectangle inset by one pixel so it does not
						// overwrite the grid lines.
						g.drawRect(xr + 1, yr + 1, w - 2, h - 2);
						g.setColor(0);
					}
					int textX = 3;
					
					// draw question numbers on the left side of the cell; at full
					// cell zoom only for numbered cells that are still empty
					if (fontStyle != CELL_FULL
							|| cell.hasNumber() && cell.entry == ' ' && !checked) {
						if (cell.hasNumber()) {
							g.setFont(numberFont);
							if (colorDisplay) {
								g.setColor(128, 0, 0);
							}
							drawCellText(g, String.valueOf(cell.number),
									xr + textX, yr + 2, Graphics.TOP | Graphics.LEFT, true);
							g.setColor(0);
							textX += numberFont.stringWidth(sampleText);
						} else {
							textX += numberFont.stringWidth(sampleText);
						}
					}
					
					g.setFont(font);
					
					// use a different color for the question numbers at full cell size
					if (colorDisplay) {
						if (showNumber)
							g.setColor(128, 0, 0);
						else
							g.setColor(0, 0, 160);
					}
					drawCellText(g, fill, xr + textX, yr + 2, Graphics.TOP | Graphics.LEFT, showNumber);
					g.setColor(0);
					
					// in check mode, cross out wrong entries
					if (checkMode && cell.entry != ' ' && cell.solution != cell.entry) {
						if (colorDisplay) {
							g.setColor(160, 110, 0);
						}
						g.drawLine(xr, yr, xr + w, yr + h);
						g.drawLine(xr, yr + h, xr + w, yr);
						g.setColor(0);
					}
				}
			}
			// Right most grid line
			if (row == 0) {
				// The right edge is drawn once, during the first row, spanning the full grid
				// height.
				int xr = x + w * cols;
				g.drawLine(xr, y, xr, y + height);
				if (scrollX + cols == puzzle.rows)
					g.drawLine(xr - 1, y, xr - 1, y + height);
			}
		}
		// The bottom edge closes the grid below the last visible row.
		int yr = y + h * rows;
		g.drawLine(x, yr, x + width, yr);
		// Bottom most grid line
		if (scrollY + rows == puzzle.cols)
			g.drawLine(x, yr - 1, x + width, yr - 1);
	}

	/**
	 * Small-zoom cells are too small for text, so nothing is drawn; on PTT devices text moves 2
	 * pixels down.
	 */
	private void drawCellText(Graphics g, String fill, int textX,
			int textY, int anchor, boolean isNumber) {
		if (fontStyle == CELL_SMALL) {
			return;
		}
		if (hasPttKey) {
			textY += 2;
		}
		g.drawString(fill, textX, textY, anchor);
	}

	/**
	 * Maps a tap to a cell with the same centring as drawGrid, picks a direction from where in the
	 * cell the tap landed, and opens the answer prompt for that word.
	 */
	protected void pointerReleased(int x, int y) {
		int cellWidth = cellWidth();
		int cellHeight = cellHeight();
		int cols = visibleColumns();
		int rows = visibleRows();
		int gridWidth = cellWidth * cols;
		int gridHeight = cellHeight * rows;
		int gridX = (getWidth() - gridWidth) / 2;
		int gridY = (getHeight() - topOffset - gridHeight) / 2;
		int col = (x - gridX) / cellWidth + scrollX;
		int row = (y - gridY) / cellHeight + scrollY;
		int offset = (x - gridX) % cellWidth;
		int offsetY = (y - gridY) % cellHeight;
		// Across is chosen when offset exceeds offsetY. Example with 20-by-14 cells and a tap 15
		// pixels right and 3 down inside a cell: 15*14-20 = 190 against 3*20-14 = 46, so across.
		offset *= cellHeight;
		offset -= cellWidth;
		offsetY *= cellWidth;
		offsetY -= cellHeight;
		byte direction = offset > offsetY ? Word.ACROSS : Word.DOWN;

		// ignore taps outside the grid or on empty squares
		if (col < 0 || col >= puzzle.rows || row < 0 || row >= puzzle.cols
				|| puzzle.cells[col][row] == null) {
			return;
		}
		Cell cell = puzzle.cells[col][row];
		selectedCell.selected = false;
		selectedCell = cell;
		selectedCell.selected = true;
		selectedRow = row;
		selectedCol = col;
		// Only a word found at this cell with a number other than -1 opens the prompt; otherwise
		// only the selection moves.
		Word word = cell.findWord(col, row, direction);
		if (word != null && word.getNumber() != -1) {
			currentClue = word;
			showAnswerPrompt();
		}
	}

	protected void keyPressed(int keyCode) {
		// Keys do nothing until startPuzzle has selected a cell.
		if (selectedCell == null) {
			return;
		}
		int gameAction = this.getGameAction(keyCode);
		
		// '#' and '*' are tested before game actions; digits 2, 8, 4 and 6 act the same as UP,
		// DOWN, LEFT and RIGHT.
		if (keyCode == '#') {
			cycleZoom();
		}
		else if (keyCode == '*') {
			cycleZoomBack();
		}
		else if (keyCode == '2' || gameAction == UP) {
			// Moves only onto a non-null neighbour, which may be a block cell; at the edge, or
			// beside a null cell, the selection stays put.
			if (selectedRow > 0
					&& puzzle.cells[selectedCol][selectedRow - 1] != null) {
				selectedCell.selected = false;
				selectedCell = puzzle.cells[selectedCol][--selectedRow];
				selectedCell.selected = true;
			}
			// Scroll up
			if (!selectedCell.visible) {
				setScroll(scrollX, scrollY - 1);
			}
		}
		else if (keyCode == '8' || gameAction == DOWN) {
			if (selectedRow < puzzle.cols - 1
					&& puzzle.cells[selectedCol][selectedRow + 1] != null) {
				selectedCell.selected = false;
				selectedCell = puzzle.cells[selectedCol][++selectedRow];
				selectedCell.selected = true;
			}
			// Scroll down
			if (!selectedCell.visible) {
				setScroll(scrollX, scrollY + 1);
			}
		}
		else if (keyCode == '4' || gameAction == LEFT) {
			if (selectedCol > 0
					&& puzzle.cells[selectedCol - 1][selectedRow] != null) {
				selectedCell.selected = false;
				selectedCell = puzzle.cells[--selectedCol][selectedRow];
				selectedCell.selected = true;
			}
			// Scroll left
			if (!selectedCell.visible) {
				setScroll(scrollX - 1, scrollY);
			}
		}
		else if (keyCode == '6' || gameAction == RIGHT) {
			if (selectedCol < puzzle.rows - 1
					&& puzzle.cells[selectedCol + 1][selectedRow] != null) {
				selectedCell.selected = false;
				selectedCell = puzzle.cells[++selectedCol][selectedRow];
				selectedCell.selected = true;
			}
			// Scroll right
			if (!selectedCell.visible) {
				setScroll(scrollX + 1, scrollY);
			}
		}
		else if (gameAction == FIRE && selectedCell.solution != ' ') {
			// A cell with several crossing words lets the user pick one; the list position matches
			// the index into selectedCell.words used in commandAction.
			if (selectedCell.wordCount > 1) {
				// Cell offers a menu of questions crossing it
				while (answerList.size() > 0) {
					answerList.delete(0);
				}
				for (int i = 0; i < selectedCell.wordCount; i++) {
					answerList.append(selectedCell.words[i].getDirection()
							+ selectedCell.words[i].getNumber() + ": "
							+ selectedCell.words[i].clue + ' '
							+ selectedCell.words[i].getLengthLabel(),
							null);
				}
				display.setCurrent(answerList);
			} else {
				// Prefers the across word and falls back to down.
				Word word = this.selectedCell.findWord(this.selectedCol,
						this.selectedRow, Word.ACROSS);
				if (word == null)
					word = this.selectedCell.findWord(this.selectedCol,
							this.selectedRow, Word.DOWN);
				if (word != null && word.getNumber() != -1) {
					this.currentClue = word;
					showAnswerPrompt();
				}
			}
		}

		// Repaints after every key, even when nothing changed.
		repaint();
	}

	/**
	 * The tests run in order, so display-specific cases such as the game list, main menu and
	 * answerList come before the generic command cases; several branches call commandAction again
	 * to reset check or reveal mode first.
	 */
	public void commandAction(Command c, Displayable d) {
		try {
			if (d == game.gameSelectList
				&& (c == List.SELECT_COMMAND || c == game.selectCommand)) {
				String selectedGame = game.gameSelectList.getString(game.gameSelectList.getSelectedIndex());
				// Spaces in the chosen game name are replaced by underscores before it is passed
				// to startGame.
				game.startGame(Crossword.replaceAll(selectedGame, " ", "_"));
			}
			else if (d == game.mainMenu
				&& (c == List.SELECT_COMMAND || c == game.selectCommand)) {
				String selected = game.mainMenu.getString(game.mainMenu.getSelectedIndex());
				if (selected.equals(game.strings.getString("menu.newGame"))) {
					display.setCurrent(game.gameSelectList);
				}
				else if (selected.equals(game.strings.getString("menu.help"))) {
					game.showHelp();
				}
				else if (selected.equals(game.strings.getString("menu.about"))) {
					game.showAbout();
				}
			}
			else if (c == game.questionCommand) {
				display.setCurrent(this.questionList);
				state = STATE_SELECTING;
				solutionMode = false;
			}
			else if (c == game.cheatCommand) {
				solutionMode = true;
				display.setCurrent(this.questionList);
				state = STATE_SELECTING;
			}
			else if (d == answerList) {
				// The selected index addresses selectedCell.words in the order keyPressed appended
				// them; any other command returns to the grid.
				if (c == List.SELECT_COMMAND || c == game.selectCommand) {
					Word word = selectedCell.words[answerList.getSelectedIndex()];
					if (word != null && word.getNumber() != -1) {
						this.currentClue = word;
						showAnswerPrompt();
					}
				} else {
					display.setCurrent(this);
				}
			}
			else if (state == STATE_SELECTING
				&& (c == List.SELECT_COMMAND || c == answerCommand))
			{
				// In normal mode the prompt opens; in solution mode the grid returns with the
				// chosen word revealed.
				int selected = questionList.getSelectedIndex();
				currentClue = puzzle.getWord(selected);
				if (!solutionMode) {
					showAnswerPrompt();
				}
				else {
					state = STATE_SOLVING;
					display.setCurrent(CrosswordScreen.this);
				}
			}
			else if (state == STATE_ANSWERING && c == okCommand) {
				// Stores the typed text through the word, marks the game modified and offers the
				// save command.
				String answer = answerBox.getString();
				currentClue.setEntry(answer);
				state = STATE_SOLVING;
				setScroll(currentClue.row, currentClue.column);
				currentClue = null;
				modified = true;
				addCommand(game.saveCommand);
				display.setCurrent(CrosswordScreen.this);
			}
			else if ((state == STATE_ANSWERING || state == STATE_SELECTING)
					&& c == cancelCommand) {
				state = STATE_SOLVING;
				currentClue = null;
				display.setCurrent(CrosswordScreen.this);
			}
			else if (c == game.exitCommand) {
				game.destroyApp(false);
			}
			else if (c == game.aboutCommand) {
				game.showAbout();
			}
			else if (c == game.helpCommand) {
				game.showHelp();
			}
			else if (c == game.saveCommand) {
				// On success the save command is hidden until the next change; a failure leaves it
				// and modified in place.
				try {
					game.saveGame();
					modified = false;
					removeCommand(game.saveCommand);
					showSaveResult(true, null);
				}
				catch (Exception pe) {
					showSaveResult(false, pe);
				}
			}
			else if (c == game.deleteCommand) {
				// Check mode and reveal are turned off first, so the menu again offers check and
				// solve, then the alert leads to the game list.
				if (checkMode) {
					commandAction(game.uncheckCommand, d);
				}
				disableAutoCheck();
				game.deleteSave();
				state = STATE_MAINMENU;
				Alert alert = new Alert(game.strings.getString("deleted.title"),
					game.strings.getString("deleted.text"), null, AlertType.INFO);
				display.setCurrent(alert, game.gameSelectList);
				
				removeCommand(game.deleteCommand);
				removeCommand(game.saveCommand);
			}
			else if (c == game.quitCommand || c == game.backCommand) {
				// Reveal and check modes are switched off before leaving; unsaved changes trigger
				// the save question, otherwise the screen resets to medium zoom and shows the main
				// menu.
				if (autoCheck) {
					commandAction(game.unsolveCommand, d);
				}
				if (checkMode) {
					commandAction(game.uncheckCommand, d);
				}
				if (modified) {
					game.showSaveConfirm();
				}
				else {
					state = STATE_MAINMENU;
					setFontSize(CELL_MEDIUM);
					addCommand(game.exitCommand);
					game.showMainMenu();
				}
			}
			else if (c == game.yesCommand) {
				// Saves, then shows the result alert followed by the main menu, whether or not the
				// save worked.
				try {
					game.saveGame();
					modified = false;
					removeCommand(game.saveCommand);
					showSaveResultOn(true, null, game.mainMenu);
				}
				catch (Exception pe) {
					showSaveResultOn(false, pe, game.mainMenu);
				}
				state = STATE_MAINMENU;
				setFontSize(CELL_MEDIUM);
				addCommand(game.exitCommand);
				removeCommand(game.deleteCommand);
				removeCommand(game.saveCommand);
			}
			else if (c == game.noCommand) {
				// Clearing modified first makes the re-run quit path go straight to the main menu
				// instead of asking again.
				modified = false;
				commandAction(game.quitCommand, d);
			}
			else if (c == game.solveCommand) {
				// Check mode is left first, then the solve command is swapped for unsolve;
				// autoCheck makes drawGrid show every solution.
				if (checkMode) {
					commandAction(game.uncheckCommand, d);
				}			
				repaint();
				removeCommand(game.solveCommand);
				addCommand(game.unsolveCommand);
				autoCheck = true;
			}
			else if (c == game.unsolveCommand) {
				disableAutoCheck();
				repaint();
			}
			else if (c == game.checkCommand) {
				// Reveal is turned off first; the solved alert appears only when every entry
				// matches, and check mode then crosses out wrong letters.
				if (autoCheck) {
					commandAction(game.unsolveCommand, d);
				}
				if (isSolved()) {
					Alert alert = new Alert(game.strings.getString("check.title"),
							game.strings.getString("check.text"), null, AlertType.INFO);
					display.setCurrent(alert);
				}
				checkMode = true;
				removeCommand(game.checkCommand);
				addCommand(game.uncheckCommand);
				repaint();
			}
			else if (c == game.uncheckCommand) {
				checkMode = false;
				removeCommand(game.uncheckCommand);
				addCommand(game.checkCommand);
				repaint();
			}
		} catch (Throwable e) {
			// Any error from a command is printed and the current screen stays.
			e.printStackTrace();
		}
	}

	/**
	 * Show answer prompt.
	 */
	private void showAnswerPrompt() {
		// currentClue must be set before this call, because the OK branch writes the answer
		// through it. The box is emptied and its ticker shows the clue and length label.
		state = STATE_ANSWERING;
		try {
			answerBox.delete(0, answerBox.size());
		}
		catch (Throwable te) {}
		answerBox.setTicker(new Ticker(currentClue.clue + ' ' + currentClue.getLengthLabel()));
		display.setCurrent(answerBox);
	}

	/**
	 * Shows an alert after an attempt to save the game status.
	 * 
	 * @param success
	 *            true if a save was successful
	 * @param e
	 *            the exception caught on failure
	 */
	public void showSaveResult(boolean success, Exception e)
	{
		// With no target, the alert returns to whatever was current when it closes, as MIDP does
		// for setCurrent with an Alert alone.
		showSaveResultOn(success, e, null);
	}

	/**
	 * Show save result.
	 * 
	 * @param success
	 *            true if a save was successful
	 * @param e
	 *            the exception caught on failure
	 * @param d
	 *            the displayable to return to after showing save result
	 */
	public void showSaveResultOn(boolean success, Exception e, Displayable d) {
		// No timeout or type is set, so the platform's alert defaults apply.
		Alert alert = null;
		if (success) {
			alert = new Alert(game.strings.getString("saved.title"));
			alert.setString(game.strings.getString("saved.text"));
		}
		else {
			alert = new Alert(game.strings.getString("error.title"));
			alert.setString(game.strings.getString("save.ErrorText"));
		}
		if (d != null) {
			display.setCurrent(alert, d);
		}
		else {
			display.setCurrent(alert);
		}
	}

	/**
	 * Disable auto check.
	 */
	private void disableAutoCheck() {
		// Also swaps the commands back so the menu offers solve again.
		autoCheck = false;
		removeCommand(game.unsolveCommand);
		addCommand(game.solveCommand);
	}

	/**
	 * Sets the scroll.
	 * 
	 * @param x
	 *            the new scroll x
	 * @param y
	 *            the new scroll y
	 */
	private void setScroll(int x, int y) {
		// Clamps to the range 0 to puzzle size minus visible size: with puzzle.rows 15 and 9
		// visible columns, a requested x of 9 becomes 6 and -1 becomes 0.
		if (puzzle != null) {
			scrollX = Math.max(0, Math.min(x, puzzle.rows - visibleColumns()));
			scrollY = Math.max(0, Math.min(y, puzzle.cols - visibleRows()));
		}
	}

	/**
	 * Example with font height 14, 'M' 10 pixels and "33" 12 pixels wide: full gives max(14, 12+4)
	 * = 16, medium and large give max(14, 10+12+3) = 25, and small gives 16/2 = 8.
	 */
	public int cellWidth() {
		switch (this.fontStyle) {
			case CELL_FULL:
				return Math.max(font.getHeight(), Math.max(font.charWidth(sampleChar), font.stringWidth(sampleText))
					+ 4);
			case CELL_MEDIUM:
				return Math
						.max(font.getHeight(), font.charWidth(sampleChar) + font.stringWidth(sampleText) + 3);
			case CELL_LARGE:
				return Math
						.max(font.getHeight(), font.charWidth(sampleChar) + font.stringWidth(sampleText) + 3);
			case CELL_SMALL:
				return Math.max(font.getHeight(), Math.max(font.charWidth(sampleChar),
						font.stringWidth(sampleText)) + 4) / 2;
			default:
				// Any fontStyle other than the four CELL_ values ends here.
				throw new RuntimeException();
		}
	}

	/**
	 * Cell height.
	 * 
	 * @return the int
	 */
	public int cellHeight() {
		// Small cells are square; other zooms are font height plus 2.
		if (fontStyle == CELL_SMALL) {
			return cellWidth();
		} else {
			return font.getHeight() + 2;
		}
	}

	/**
	 * Cycle zoom.
	 */
	public void cycleZoom() {
		// Steps up through small, full, medium, large; large stays large. Entering full hides the
		// cursor so numbers show at once, leaving full makes entries visible again.
		switch (fontStyle) {
			case (CELL_MEDIUM):
				this.setFontSize(CELL_LARGE);
				break;
			case (CELL_FULL):
				cursorVisible = true;
				this.setFontSize(CELL_MEDIUM);
				break;
			case (CELL_SMALL):
				cursorVisible = false;
				this.setFontSize(CELL_FULL);
				break;
		}
	}

	/**
	 * Cycle zoom back.
	 */
	public void cycleZoomBack() {
		// Steps down from large to medium to full to small; small stays small.
		switch (fontStyle) {
			case (CELL_LARGE):
				this.setFontSize(CELL_MEDIUM);
				break;
			case (CELL_MEDIUM):
				this.setFontSize(CELL_FULL);
				break;
			case (CELL_FULL):
				this.setFontSize(CELL_SMALL);
				break;
		}
	}

	/** Full cell zoom, numbers alternate with the entries. */
	final public static byte CELL_FULL = 0;

	/** Medium cell zoom. */
	final private static byte CELL_MEDIUM = 1;

	/** Large cell zoom. */
	final private static byte CELL_LARGE = 2;

	/** Small cells without text. */
	final public static byte CELL_SMALL = 3;

	/**
	 * Sets the font size.
	 * 
	 * @param styleFlag
	 *            one of the CELL_ constants
	 */
	public void setFontSize(byte styleFlag) {
		// The number font is the same as the cell font at every zoom; repaint applies the new
		// size.
		switch (styleFlag) {
			case CrosswordScreen.CELL_FULL:
				font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
				break;
			case CrosswordScreen.CELL_MEDIUM:
				font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				break;
			case CrosswordScreen.CELL_LARGE:
				font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
				break;
			case CrosswordScreen.CELL_SMALL:
				font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				break;
		}
		
		this.numberFont = font;		
		this.fontStyle = styleFlag;
		repaint();
	}

	/**
	 * True only when every non-null cell's entry equals its solution; needs at least one column in
	 * cells.
	 */
	private boolean isSolved() {
		int cols = puzzle.cells.length;
		int rows = puzzle.cells[0].length;
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {
				Cell cell = puzzle.cells[col][row];
				if (cell != null && cell.solution != cell.entry) {
					return false;
				}
			}
		}
		return true;
	}
}
