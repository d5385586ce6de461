/*
 * Runs a complete card-solitaire game on a MIDP Canvas, with five deal variants, a main menu,
 * settings, help pages, a high-score table and a saved game kept in a record store. All game state
 * lives in static fields. The columns, stock, waste, foundations and held cards are int arrays of
 * card codes: 1..52 is a face-up card, a face-down card is its code plus 60, and 0 is an empty
 * slot. Every pile is packed from index 0, so countCards gives both its size and the next free
 * index. keyPressed changes state according to which screen flag is set and then repaints, while
 * paint draws the first screen whose flag is set and starts or stops a clock thread. Each pick-up
 * or deal first calls saveUndoState so '*' can go back one step, and returning to the menu or
 * finishing a name entry writes the whole state with saveState.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends Canvas for drawing and key input, and implements Runnable so the same object is the body
 * of the clock thread that startTimer creates.
 */
public final class SolitaireCanvas
extends Canvas
implements Runnable {

    /**
     * Key codes treated as the two soft keys. -6 and -7 are the defaults, and showNotify replaces
     * all four on a compact device. In the menus and settings either soft key acts like fire;
     * during play left opens the menu and right deals a new game.
     */
    public static int softLeftKey = -6, softRightKey = -7, altSoftLeftKey = -6, altSoftRightKey = -7;
    /**
     * Extra key codes accepted as fire, besides the FIRE game action and KEY_NUM5. showNotify
     * swaps them for other codes on a compact device.
     */
    public static int fireKeyCode = KEY_NUM5, fireKeyAlt = 8;
    /**
     * paint reassigns helpLineSpacing on every help paint, from the page shown and the screen
     * height. menuStep is recomputed in the constructor and in updateLayout so the seven main-menu
     * items spread evenly over the panel.
     */
    public static int helpLineSpacing = 3, lineHeight = 12, menuStep = 15;
    /**
     * Inset of the black framed panel from each edge of the play area, shared by the main menu,
     * settings and high-score screens.
     */
    public static int panelPaddingX = 20, panelPaddingY = 20;
    /**
     * Size in pixels of one card cell. drawCard clips to this rectangle and shifts the suit sheet
     * by whole multiples of it to pick a cell.
     */
    public static int cardW = 22, cardH = 31;
    /**
     * cardTopY is the y of the row holding the stock, waste and foundations. tableauY is the y of
     * the first card in each column.
     */
    public static int cardTopY = 4, tableauY = 38;
    /**
     * Sleep used between clock ticks in run and between autocomplete moves, so each autocompleted
     * card stays visible for about a second before the next one moves.
     */
    public static int slowDelayMs = 1000;
    /**
     * Length of the saved record in bytes. serializeState fills 506 of them and leaves the rest
     * zero, and loadState treats a record of any other length as unusable.
     */
    public static int saveRecordSize = 510;
    /**
     * paint asks for garbage collection whenever free heap drops below this many bytes.
     */
    public static int memoryLowBytes = 50000;
    /**
     * X position for each pile index: 0..6 are the columns, 7 the stock, 8 the waste and 9..12 the
     * foundations. Entry 7 equals entry 0 and entries 9..12 equal entries 3..6, so indexing by
     * selectedPile puts the cursor over the spot where paint draws the stock and foundations with
     * columnX[0] and columnX[i + 3].
     */
    public int[] columnX = new int[] {2, 27, 52, 77, 102, 127, 152, 2, 48, 77, 102, 127, 152};
    /**
     * faceDownOverlap is the base vertical step after a face-up column card, which
     * fitColumnSpacing can shrink. faceUpOverlap is how far below the cursor card the held cards
     * start.
     */
    public static int faceDownOverlap = 9, faceUpOverlap = 13;
    /**
     * Top margin of the menus. updateLayout sets it to 35 on a screen 204 pixels high and to 37
     * otherwise.
     */
    public static int menuMarginY = 37;
    /**
     * Play-area size. The first showNotify replaces it with the size measured by SplashCanvas;
     * values the constructor derives from it still use these defaults.
     */
    public int width = 176, height = 220;
    /**
     * Variant names indexed by gameMode and by help page. Their order fixes which branch of
     * dealGame runs for each mode value.
     */
    public static String[] gameNames = new String[] {"Klondike", "Easthaven", "White Head", "White Horse", "Blind Alleys"};
    /**
     * Clock state. run adds the time between ticks to gameTimeMs, and paint splits it into whole
     * seconds, minutes and leftover seconds for the status bar. gameSeconds is also the divisor
     * for the bonus in checkCompletion and the time that serializeState stores.
     */
    public static long gameTimeMs, gameTickStartMs, gameTickNowMs, gameSeconds, gameMinutes, gameSecondsRemainder;
    /**
     * Text of the About screen, split into word pieces that each end in a space. paint passes the
     * whole array to FontRenderer.drawLines with the area it may fill.
     */
    public final String[] aboutText = new String[] {"Klondike Solitaire, ", "version 1.0.0 ", "\n", "Copyright 2006 ", "\n", "Sample ", "Soft, ", "Co. ", "\n", "All ", "rights ",
                                                    "reserved. ", "\n", "Developed ", "by ", "Devhouse ", "www.devhouse.example, ", "Software ", "is ", "provided ", "'AS IS' ", "without ", "warranty ", "of ",
                                                    "any ", "kind. ", "In ", "no ", "event, ", "shall ", "we ", "be ", "liable ", "for ", "any ", "claim, ", "damages ", "or ", "other ", "liability."};
    /**
     * Help text as word pieces. Entries 0..4 describe the variants in gameNames order. The last
     * entry holds the general rules and key help; paint shows it on the general page, and
     * drawHelpIllustration recognises that page by the index helpText.length - 1.
     */
    public final String[][] helpText = new String[][] {{"Empty ", "columns ", "can ", "be ", "filled ", "with ", "a ", "King ", "or ", "a ", "King ",
                                                        "sequence. ", "Click ", "on ", "the ", "stock ", "to ", "deal ", "a ", "card ", "to ",
                                                        "the ", "waste. ", "When ", "all ", "available ", "moves ", "are ", "done, ", "click ",
                                                        "the ", "stock ", "to ", "start ", "turning ", "over ", "the ", "cards. "},
                                                       {"Empty ", "columns ", "can ", "be ", "filled ", "with ", "any ", "available ",
                                                        "card. ", "Click ", "on ", "the ", "stock ", "to ", "deal ", "a ", "new ", "row ", "of ",
                                                        "cards. "},
                                                       {"Empty ", "columns ", "can ", "be ", "filled ", "with ", "any ", "available ",
                                                        "card. ", "Click ", "on ", "the ", "stock ", "to ", "deal ", "a ", "card ", "to ", "the ", "waste. "},
                                                       {"Empty ", "columns ", "can ", "be ", "filled ", "with ", "any ", "available ",
                                                        "card. ", "Click ", "on ", "the ", "stock ", "to ", "deal ", "a ", "card ", "to ", "the ", "waste. "},
                                                       {"Empty ", "columns ", "can ", "be ", "filled ", "with ", "any ", "available ",
                                                        "card. ", "Click ", "on ", "the ", "stock ", "to ", "deal ", "a ", "card ", "to ", "the ", "waste. ",
                                                        "When ", "all ", "available ", "moves ", "are ", "completed, ", "you ", "can ", "start ",
                                                        "turning ", "over ", "the ", "cards ", "one ", "more ", "time. "},
                                                       {"Build ", "up ", "the ", "foundations ", "in ", "a ", "suit ", "from ", "Ace ", "to ",
                                                        "King ", "(A ", "2 ", "3 ", "4 ", "5 ", "6 ", "7 ", "8 ", "9 ", "10 ", "J ", "Q ", "K). ",
                                                        "Columns ", "cards ", "must ", "be ", "stacked ", "in ", "a ", "descending ", "order, ",
                                                        "alternating ", "between ", "red ", "and ", "black. ", "(E.g. ", "nine ", "red ", "hearts ",
                                                        "can ", "be ", "on ", "top ", "of ", "10 ", "black ", "spades). ", "Press ", "the ",
                                                        "Fire ", "key ", "twice ", "to ", "place ", "a ", "card ", "in ", "a ", "foundation. ",
                                                        "Press ", "'#' ", "to ", "place ", "in ", "a ", "foundation ", "all ", "feasible ", "cards. ",
                                                        "Press ", "'*' ", "to ", "undo ", "the ", "last ", "move. "}};
    /**
     * Main menu labels. Their indices are the cases of the fire switch in keyPressed, so
     * reordering them changes which action each item runs.
     */
    public static String[] mainMenuItems = new String[] {"CONTINUE", "DEAL", "SETTINGS", "HIGH SCORES", "HELP", "ABOUT", "EXIT"};
    /**
     * Settings labels, rewritten in place whenever a setting changes. Index i matches settingsMenu
     * case i in keyPressed, and the constructor rebuilds them from the loaded settings.
     */
    public static String[] settingsItems = new String[] {"DECK: 1", "BACKGROUND: 1", "GAME: KLONDIKE", "SOUNDTRACK: OFF", "SOUND: ON", "MAIN MENU"};
    /**
     * Top five final scores, highest first, with 0 meaning an unused slot. The name for each slot
     * is in highScoreName at the same index.
     */
    public static int[] highScores = new int[5];
    /**
     * Five names of 10 characters each. An unused slot holds '.' at even and ' ' at odd positions,
     * which paint shows as a dotted placeholder.
     */
    public static char[][] highScoreName = new char[5][10];
    /**
     * Scratch copy of the name being entered, with the cursor marker inserted. It is rebuilt on
     * every paint of the entry screen.
     */
    public static char[] highScoreTemp = new char[10];
    /**
     * The 37 characters offered on the name entry screen, drawn in rows of 13, 13 and 11. The last
     * entry, char 31, is written into the name as a space.
     */
    public static char[] customChars = new char[] {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
                                                   'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
                                                   'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', (char) 31};
    /**
     * Move score: one point for every second fire press during play and one for each card that
     * autoComplete moves. It is saved with the game, but finishScore is the value that enters the
     * high-score table.
     */
    public static int gameScore = 0;
    public static int mainMenu;
    /**
     * Card back design 0..3. drawCard picks the suit sheet for face-down cards by this value, and
     * the settings grid shows designs 0 and 1 on top and 2 and 3 below.
     */
    public static int deckStyle = 0;
    /**
     * Shared scratch value used by paint, the drawing helpers and most game methods. It holds a
     * pile size or a foundation index only until the next method call overwrites it.
     */
    public static int tempInt;
    /**
     * Layout scratch shared by paint, fitColumnSpacing and drawHelpIllustration. fitColumnSpacing
     * leaves it changed, so its callers reset it afterwards.
     */
    public static int cardGap;
    /**
     * selectedPile is the cursor's pile index, using the numbering of columnX. backgroundImage is
     * the 1..4 number in the background file name.
     */
    public static int selectedPile = 0, backgroundImage = 1;
    /**
     * Index, within the selected column, of the card under the cursor. A pick-up lifts this card
     * and every card above it.
     */
    public static int selectedCard = 0;
    /**
     * Cursor position, recomputed by every paint of the table from selectedPile and selectedCard.
     */
    public static int arrowX, arrowY;
    /**
     * Running y of the next card while a column is laid out, shared in the same way as cardGap.
     */
    public static int cardY;
    /**
     * Pile the held cards came from. returnHeldCards uses it to put them back, and a second fire
     * on the same pile uses it to send a single card to a foundation.
     */
    public static int sourcePile;
    /**
     * Counter that cycles through 3..1. Each card taken from the waste lowers it, each card
     * returned to the waste raises it, and a new deal or a recycle resets it to 3.
     */
    public static int scoreDeckCount = 3;
    /**
     * finishScore and bonusTime are set when all 52 cards reach the foundations. dealCount counts
     * waste recycles, which limits Blind Alleys to one recycle.
     */
    public static int finishScore = 0, bonusTime = 0, dealCount = 0;
    /**
     * Offset of the play area on the screen, added to every drawing position. When it is non-zero,
     * paint first blacks out the whole screen and frames the area.
     */
    public static int scoreOldX = 0, scoreOldY = 0;
    /**
     * Full screen size used for that blackout.
     */
    public static int screenWidth = 0, screenHeight = 0;
    /**
     * Index of the highlighted settings item.
     */
    public static int settingsMenu = 0;
    /**
     * Vertical step between settings items.
     */
    public static int settingsGap;
    /**
     * Current variant 0..4, matching gameNames. Changing it in settings sets menuChange so that
     * CONTINUE deals a fresh game.
     */
    public static int gameMode = 0;
    /**
     * Cursor and recycle count captured together with the last undo snapshot, and restored by
     * undo.
     */
    public static int undoSelectedCard, undoSelectedPile, undoDealCount;
    /**
     * y of the first settings item, set in the constructor to half a menu step below menuMarginY.
     */
    public static int menuStartY;
    /**
     * Cell width on the name entry grid: 176 / 12 - 1 = 13 pixels with the default width. The
     * constructor then sets highScoreStartX to (176 - 13 * 12) / 2 = 10, which centres twelve
     * cells.
     */
    public static int highScoreCharW;
    public static int highScoreStartX;
    /**
     * Index into customChars of the highlighted character.
     */
    public static int charIndex;
    /**
     * Slot of the high-score table being named.
     */
    public static int highScoreRecord;
    /**
     * Next position to write in the name, from 0 to 10. At 10 further characters are ignored until
     * one is deleted.
     */
    public static int highScoreCharPos;
    /**
     * Number of fire presses during play; only its parity is used, to add a point on every second
     * press.
     */
    public static int moveCount = 0;
    /**
     * Variant whose help page is shown. Opening help sets it to gameMode.
     */
    public static int gameSelectorMenu = 0;
    /**
     * Which title arrow to show pressed on the next help paint: 0 none, 1 left, 2 right. paint
     * sets it back to 0 after drawing it.
     */
    public static int helpArrowLit = 0;
    /**
     * True while the clock should run. run loops while it holds, startTimer sets it and stopTimer
     * clears it.
     */
    public static boolean running;
    /**
     * Screen flags. paint checks them in the order aboutScreen, helpScreen, displayHighScores,
     * askHighScore, settingsScreen, gameMenu, and shows the table when none is set. gameMenu is
     * true at start and after leaving a game.
     */
    public static boolean gameMenu = true;
    /**
     * While set, the settings arrow keys move through the 2x2 grid of card backs instead of the
     * list. Fire on the DECK item toggles it.
     */
    public static boolean deckChooser = false;
    /**
     * Set when the variant is changed in settings, and by checkCompletion. CONTINUE then deals a
     * fresh game instead of resuming.
     */
    public static boolean menuChange = false;
    /**
     * Set by checkCompletion once all 52 cards are on the foundations. It stops the clock from
     * advancing, replaces the cursor with the result bar, and makes the next fire or soft key go
     * to the high-score check.
     */
    public static boolean gameCompleted = false;
    /**
     * Set when a card other than a King is dropped on an empty Klondike column. paint then marks
     * every empty column until a legal drop clears it.
     */
    public static boolean emptyColumnHint = false;
    /**
     * Set once the stock and waste are empty and no face-down card remains. paint then shows the
     * '#' autocomplete hint in the bottom bar.
     */
    public static boolean autocompleteReady = false;
    public static boolean aboutScreen = false;
    public static boolean helpScreen = false;
    public static boolean settingsScreen = false;
    public static boolean displayHighScores = false;
    public static boolean askHighScore = false;
    /**
     * Makes showNotify apply the screen size and key mapping only on the first showing.
     */
    public static boolean firstShow = true;
    /**
     * Whether help shows the general page (last helpText entry) or the page of gameSelectorMenu.
     */
    public static boolean helpGeneralPage = true;
    /**
     * Owning MIDlet, used here only to quit from the main menu.
     */
    private Klondike midlet;
    /**
     * Sound effects and soundtrack. The settings code keeps at most one of them on, and
     * serializeState stores the pair as a single byte.
     */
    public static boolean soundOn = true;
    public static boolean musicOn = false;
    private Random random = new Random();
    /**
     * Player slots used here: 0 is the soundtrack, 1 the card-move sound and 2 the win sound,
     * matching playMusic, playMoveSound and playWinSound.
     */
    public SoundPlayer sounds = new SoundPlayer(3);
    /**
     * Clock thread, created by startTimer when null and set to null by stopTimer.
     */
    private Thread gameThread = null;
    /**
     * Stock, packed from index 0 with the top card at the highest filled index. dealToWaste and
     * dealRowToColumns take cards from there.
     */
    public static int[] stackD = new int[52];
    /**
     * Waste, packed from index 0 with its top card, the one shown and picked up, at the highest
     * filled index.
     */
    public static int[] stackW = new int[52];
    /**
     * Four foundations of up to 13 cards, ace at index 0. The foundation at pile index p is
     * stackV[p - 9].
     */
    public static int[][] stackV = new int[4][13];
    /**
     * Seven columns, bottom card at index 0, up to 40 slots each. Face-down cards are stored as
     * code plus 60.
     */
    public static int[][] stackC = new int[7][40];
    /**
     * Cards the player has picked up, bottom card first. Column runs land here whole; waste and
     * foundation pick-ups hold a single card.
     */
    public static int[] stackH = new int[13];
    /**
     * Undo snapshot of stock, waste, foundations and columns, written by saveUndoState and read
     * back by undo. Held cards are not part of it.
     */
    public static int[] undoD = new int[52];
    public static int[] undoW = new int[52];
    public static int[][] undoV = new int[4][13];
    public static int[][] undoC = new int[7][40];
    /**
     * Rank 0..12, suit 1..4 and colour 1..2 for each card code 1..52, filled by the constructor.
     * Index 0 is unused. Codes 1..13, 14..26, 27..39 and 40..52 are the four suits, each running
     * from rank 0 to rank 12.
     */
    private static int[] cardR = new int[53];
    private static int[] cardS = new int[53];
    private static int[] cardC = new int[53];
    /**
     * Shuffle buffers. unshuffledCards starts as 1..52 and is consumed from the front;
     * shuffledCards receives the cards in deal order.
     */
    private static int[] unshuffledCards = new int[52];
    private static int[] shuffledCards = new int[52];
    /**
     * Shared images: the background, plus one sheet per suit laid out as a grid of card cells five
     * wide. Besides the faces, the sheets hold the card backs and the empty-pile marks that
     * drawCard selects by offset.
     */
    public static Image imgBack;
    public static Image imgSpades;
    public static Image imgClubs;
    public static Image imgDiamonds;
    public static Image imgHearts;
    public static Image imgArrow;

    /**
     * Derives layout values, fills the high-score table with blank slots, restores the saved
     * state, loads the images and builds the card tables and settings labels. The gauge advances
     * by one per image loaded, so it can show loading progress.
     */
    public SolitaireCanvas(Klondike midlet, Gauge gauge) {
        this.midlet = midlet;
        // Spreads the seven main-menu items so the first sits at menuMarginY and the last ends one
        // character height above the bottom margin; integer division drops any leftover pixels.
        menuStep = (height - 2 * menuMarginY - FontRenderer.charHeight()) / (mainMenuItems.length - 1);
        menuStartY = menuMarginY + menuStep / 2;
        settingsGap = (height - 2 * menuStartY - FontRenderer.charHeight()) / (settingsItems.length - 1);
        highScoreCharW = width / 12 - 1;
        highScoreStartX = (width - highScoreCharW * 12) / 2;
        // Every slot starts unused, with a dotted name and score 0. loadState may then overwrite
        // them from the saved record.
        for (int i = 0; i < highScoreName.length; i++) {
            for (int j = 0; j < highScoreName[0].length; j++) {
                if (j % 2 == 0) {
                    highScoreName[i][j] = '.';
                } else {
                    highScoreName[i][j] = ' ';
                }
            }
            highScores[i] = 0;
        }
        // Any exception here jumps past all the remaining loads, leaving those images null.
        try {
            // Runs before the background is loaded, so the stored background number picks the
            // file. If the record is missing or has the wrong length, loadState deals a new game
            // and writes a fresh record instead.
            loadState();
            Image.createImage("/chars.png");
            gauge.setValue(gauge.getValue() + 1);
            imgBack = Image.createImage("/back_" + backgroundImage + ".png");
            gauge.setValue(gauge.getValue() + 1);
            imgSpades = Image.createImage("/spides.png");
            gauge.setValue(gauge.getValue() + 1);
            imgClubs = Image.createImage("/clubs.png");
            gauge.setValue(gauge.getValue() + 1);
            imgDiamonds = Image.createImage("/diamonds.png");
            gauge.setValue(gauge.getValue() + 1);
            imgHearts = Image.createImage("/hearts.png");
            gauge.setValue(gauge.getValue() + 1);
            imgArrow = Image.createImage("/arrow.png");
            gauge.setValue(gauge.getValue() + 1);
        } catch (Exception e) {
        }
        // rank (0 = ace), suit (1..4) and colour (1 black, 2 red) of cards 1..52
        for (int i = 1; i < 14; i++) {
            // For i = 1, cards 1, 14, 27 and 40 get rank 0 with suits 1..4. For i = 13, cards 13,
            // 26, 39 and 52 get rank 12. The first two suit blocks get colour 1 and the last two
            // colour 2.
            cardR[i] = i - 1;
            cardS[i] = 1;
            cardC[i] = 1;
            cardR[i + 13] = i - 1;
            cardS[i + 13] = 2;
            cardC[i + 13] = 1;
            cardR[i + 26] = i - 1;
            cardS[i + 26] = 3;
            cardC[i + 26] = 2;
            cardR[i + 39] = i - 1;
            cardS[i + 39] = 4;
            cardC[i + 39] = 2;
        }
        // Rebuilt here because loadState may have changed these settings after the arrays were
        // initialised.
        settingsItems[0] = "DECK: " + (deckStyle + 1);
        settingsItems[1] = "BACKGROUND: " + backgroundImage;
        settingsItems[2] = "GAME: " + gameNames[gameMode];
        if (musicOn) {
            settingsItems[3] = "SOUNDTRACK: ON";
        } else {
            settingsItems[3] = "SOUNDTRACK: OFF";
        }
        if (soundOn) {
            settingsItems[4] = "SOUND: ON";
        } else {
            settingsItems[4] = "SOUND: OFF";
        }
    }

    /**
     * Clears every per-game flag, counter and pile, shuffles a full deck and deals it for
     * gameMode. The high-score table and the settings are left untouched.
     */
    private void newGame() {
        helpArrowLit = 0;
        dealCount = 0;
        emptyColumnHint = false;
        gameTimeMs = 0L;
        finishScore = 0;
        gameMenu = true;
        gameCompleted = false;
        autocompleteReady = false;
        menuChange = false;
        gameScore = 0;
        moveCount = 0;
        // Every slot of every pile is zeroed, not just the filled ones, because countCards counts
        // any positive entry wherever it sits.
        for (int i=0; i<stackV.length; i++) {
            for (int j=0; j < stackV[0].length; j++) {
                stackV[i][j] = 0;
            }
        }
        for (int i=0; i<stackC.length; i++) {
            for (int j=0; j<stackC[0].length; j++) {
                stackC[i][j] = 0;
            }
        }
        for (int i=0; i<stackD.length; i++) {
            stackD[i] = 0;
            stackW[i] = 0;
        }
        // scoreDeckCount restarts its 3..1 cycle for the new deal.
        scoreDeckCount = 3;
        // unshuffledCards becomes 1..52, so each card code appears exactly once in the deck.
        for (int i=0; i<unshuffledCards.length; i++) {
            unshuffledCards[i] = i + 1;
            shuffledCards[i] = 0;
        }
        // shuffle: draw a random remaining card and close the gap
        for (int i=0; i<unshuffledCards.length; i++) {
            // j falls in 0..51 - i, the range of cards still left. For example, at i = 50 only two
            // cards remain and j is 0 or 1.
            int j = Math.abs(random.nextInt()) % (52 - i);
            shuffledCards[i] = unshuffledCards[j];
            unshuffledCards[j] = 0;
            // Shifting the tail left by one keeps the remaining cards packed at the front, so the
            // next draw range 0..50 - i holds only cards not yet drawn.
            for (int k=j; k<unshuffledCards.length-i-1; k++) {
                unshuffledCards[k] = unshuffledCards[k + 1];
            }
        }
        // dealGame lays out the cards and takes the starting undo snapshot, then refresh shows the
        // new table.
        dealGame();
        refresh();
    }

    /**
     * Sets up the cards for the current game mode.
     * Klondike and White Head deal 28 cards to 7 columns;
     * Easthaven deals 3 cards to each of the 7 columns;
     * White Horse deals one card to each column;
     * Blind Alleys puts the aces on the foundations and deals 3 cards to each column.
     * Face-down cards are stored as card + 60.
     */
    private void dealGame() {
        // Klondike: the first 28 cards fill the triangle. A card goes face-up when col equals row,
        // after which col advances and row restarts at 0. Card 0 is column 0's only card, card 1
        // goes face-down to column 1 and card 2 face-up on top of it, so column c ends with c
        // face-down cards under one face-up card.
        if (gameMode == 0) {
            gameMenu = false;
            int col = 0;
            int row = 0;
            selectedPile = 0;
            selectedCard = 0;
            for (int i=0; i<shuffledCards.length; i++) {
                if (i < 28) {
                    if (col == row) {
                        stackC[col][row] = shuffledCards[i];
                        col++;
                        row = -1;
                    } else {
                        stackC[col][row] = 60 + shuffledCards[i];
                    }
                    row++;
                    // Repaints after each placed card so the deal appears card by card.
                    refresh();
                } else {
                    // The remaining 24 cards become the stock in shuffled order, with the top at
                    // stackD[23].
                    stackD[i - 28] = shuffledCards[i];
                }
            }
        } else if (gameMode == 1) {
            // Easthaven: 21 cards go three per column, with the third (row 2) face-up and the two
            // under it face-down, and the other 31 form the stock. selectedCard 2 points at the
            // face-up card of column 0.
            gameMenu = false;
            int col = 0;
            int row = 0;
            selectedPile = 0;
            selectedCard = 2;
            for (int i=0; i<shuffledCards.length; i++) {
                if (i < 21) {
                    if (row == 2) {
                        stackC[col][row] = shuffledCards[i];
                        col++;
                        row = -1;
                    } else {
                        stackC[col][row] = 60 + shuffledCards[i];
                    }
                    row++;
                    refresh();
                } else {
                    stackD[i - 21] = shuffledCards[i];
                }
            }
        } else if (gameMode == 2) {
            // White Head: the same 28-card triangle as Klondike, but with every card face-up, so
            // all of them can be picked up at once.
            gameMenu = false;
            int col = 0;
            int row = 0;
            selectedPile = 0;
            selectedCard = 0;
            for (int i=0; i<shuffledCards.length; i++) {
                if (i < 28) {
                    if (col == row) {
                        stackC[col][row] = shuffledCards[i];
                        col++;
                        row = -1;
                    } else {
                        stackC[col][row] = shuffledCards[i];
                    }
                    row++;
                    refresh();
                } else {
                    stackD[i - 28] = shuffledCards[i];
                }
            }
        } else if (gameMode == 3) {
            // White Horse: one face-up card per column, leaving a 45-card stock.
            gameMenu = false;
            int col = 0;
            selectedPile = 0;
            selectedCard = 0;
            for (int i=0; i<shuffledCards.length; i++) {
                if (i < 7) {
                    stackC[col][0] = shuffledCards[i];
                    col++;
                    refresh();
                } else {
                    stackD[i - 7] = shuffledCards[i];
                }
            }
        } else if (gameMode == 4) {
            // Blind Alleys: aces go straight to foundations 0..3 in the order they come up,
            // counted by k. The next 21 other cards go three per column, all face-up, and the
            // remaining 27 fill the stock from index 0, counted by j.
            gameMenu = false;
            int col = 0;
            int row = 0;
            int j = 0;
            int k = 0;
            selectedPile = 0;
            selectedCard = 2;
            for (int i=0; i<shuffledCards.length; i++) {
                if (cardR[shuffledCards[i]] == 0) {
                    stackV[k][0] = shuffledCards[i];
                    k++;
                } else if (col < 7) {
                    if (row == 2) {
                        stackC[col][row] = shuffledCards[i];
                        col++;
                        row = -1;
                    } else {
                        stackC[col][row] = shuffledCards[i];
                    }
                    row++;
                    refresh();
                } else {
                    stackD[j] = shuffledCards[i];
                    j++;
                }
            }
        }
        // Snapshot of the fresh deal, so undo before any other saved move brings back the starting
        // layout.
        saveUndoState();
    }

    /**
     * Recomputes the menu spacing after width and height take the real screen size. settingsGap
     * uses menuStartY as it was set in the constructor.
     */
    private void updateLayout() {
        menuMarginY = height == 204 ? 35 : 37;
        menuStep = (height - 2 * menuMarginY - FontRenderer.charHeight()) / (mainMenuItems.length - 1);
        settingsGap = (height - 2 * menuStartY - FontRenderer.charHeight()) / (settingsItems.length - 1);
    }

    /**
     * Loads /back_<i>.png into imgBack. imgBack is assigned only after createImage returns, so on
     * failure the previous background stays.
     */
    private static void loadBackground(int i) {
        try {
            imgBack = Image.createImage("/back_" + i + ".png");
        } catch (Exception e) {
        }
    }

    /**
     * Draws one screen, chosen by the first set flag in the order about, help, high scores, name
     * entry, settings, main menu, table. The entry, settings and menu screens stop the clock and
     * the table starts it, so play time counts only while the table is shown.
     */
    public final void paint(Graphics g) {
        if (Runtime.getRuntime().freeMemory() < memoryLowBytes) {
            System.gc();
        }
        // A non-zero offset means the play area is smaller than the screen: the whole screen is
        // blacked out and the area framed in grey before anything else is drawn.
        if (scoreOldX + scoreOldY > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
            g.setColor(0x67, 0x67, 0x67);
            g.drawRect(scoreOldX - 1, scoreOldY - 1, width + 1, height + 1);
        }
        // Every branch draws inside the play area. drawCard narrows the clip to one card and
        // restores this rectangle when done.
        g.setClip(scoreOldX, scoreOldY, width, height);
        if (aboutScreen) {
            g.drawImage(imgBack, 0, 0, Graphics.TOP | Graphics.LEFT);
            FontRenderer.drawString("ABOUT", width / 2 - 2, 10, g, 0, Graphics.HCENTER, 0);
            FontRenderer.drawLines(aboutText, 2, 28, g, 0, lineHeight, 2, height - 4, width - 4, 0);
        } else if (helpScreen) {
            // The general page picks its line spacing from the screen height alone, because it has
            // no illustration beneath the text.
            if (helpGeneralPage) {
                if (height < 220) {
                    helpLineSpacing = 10;
                } else {
                    helpLineSpacing = 11;
                }
                g.drawImage(imgBack, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The title is centred by subtracting half its measured width. With an arrow lit,
                // either the two leading characters or everything except the trailing part are
                // redrawn in the other style, so only the pressed side differs. helpArrowLit is
                // then cleared so the next paint shows the plain title.
                if (helpArrowLit == 0) {
                    FontRenderer.drawString("% GENERAL @", width / 2 - 2 - FontRenderer.measure("% GENERAL @") / 2, 10, g, 0, Graphics.LEFT, 0);
                } else {
                    if (helpArrowLit == 1) {
                        FontRenderer.drawString("% GENERAL @", width / 2 - 2 - FontRenderer.measure("% GENERAL @") / 2, 10, g, 0, Graphics.LEFT, 0);
                        FontRenderer.drawString("% ", width / 2 - 2 - FontRenderer.measure("% GENERAL @") / 2, 10, g, 1, Graphics.LEFT, 0);
                        helpArrowLit = 0;
                    } else if (helpArrowLit == 2) {
                        FontRenderer.drawString("% GENERAL @", width / 2 - 2 - FontRenderer.measure("% GENERAL @") / 2, 10, g, 1, Graphics.LEFT, 0);
                        FontRenderer.drawString("% GENERAL", width / 2 - 2 - FontRenderer.measure("% GENERAL @") / 2, 10, g, 0, Graphics.LEFT, 0);
                        helpArrowLit = 0;
                    }
                }
                // The general page always shows the last helpText entry, whatever variant is
                // selected.
                FontRenderer.drawLines(helpText[helpText.length - 1], 2, 28, g, 0, helpLineSpacing, 2, height - 4, width - 2, 0);
            } else {
                // Each variant page has its own line spacing, tighter when the height is below
                // 220. An index outside 0..4 keeps the spacing from the previous paint.
                switch (gameSelectorMenu) {
                    case 0:
                        if (height < 220) {
                            helpLineSpacing = 6;
                        } else {
                            helpLineSpacing = 9;
                        }
                        break;
                    case 1:
                        if (height < 220) {
                            helpLineSpacing = 9;
                        } else {
                            helpLineSpacing = 12;
                        }
                        break;
                    case 2:
                        if (height < 220) {
                            helpLineSpacing = 9;
                        } else {
                            helpLineSpacing = 12;
                        }
                        break;
                    case 3:
                        if (height < 220) {
                            helpLineSpacing = 9;
                        } else {
                            helpLineSpacing = 12;
                        }
                        break;
                    case 4:
                        if (height < 220) {
                            helpLineSpacing = 3;
                        } else {
                            helpLineSpacing = 6;
                        }
                        break;
                    default:
                        break;
                }
                g.drawImage(imgBack, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The mock table is drawn with its top row shifted down by height - 106 pixels,
                // under the page text.
                drawHelpIllustration(g, gameSelectorMenu, height - 106);
                if (helpArrowLit == 0) {
                    FontRenderer.drawString("% " + gameNames[gameSelectorMenu] + " @", width / 2 - 2 - FontRenderer.measure("% " + gameNames[gameSelectorMenu] + " @") / 2, 10, g, 0, Graphics.LEFT, 0);
                } else {
                    if (helpArrowLit == 1) {
                        FontRenderer.drawString("% " + gameNames[gameSelectorMenu] + " @", width / 2 - 2 - FontRenderer.measure("% " + gameNames[gameSelectorMenu] + " @") / 2, 10, g, 0, Graphics.LEFT, 0);
                        FontRenderer.drawString("% ", width / 2 - 2 - FontRenderer.measure("% " + gameNames[gameSelectorMenu] + " @") / 2, 10, g, 1, Graphics.LEFT, 0);
                        helpArrowLit = 0;
                    } else if (helpArrowLit == 2) {
                        FontRenderer.drawString("% " + gameNames[gameSelectorMenu] + " @", width / 2 - 2 - FontRenderer.measure("% " + gameNames[gameSelectorMenu] + " @") / 2, 10, g, 1, Graphics.LEFT, 0);
                        FontRenderer.drawString("% " + gameNames[gameSelectorMenu], width / 2 - 2 - FontRenderer.measure("% " + gameNames[gameSelectorMenu] + " @") / 2, 10, g, 0, Graphics.LEFT, 0);
                        helpArrowLit = 0;
                    }
                }
                FontRenderer.drawLines(helpText[gameSelectorMenu], 2, 28, g, 0, helpLineSpacing, 2, height - 4, width, 0);
            }
        } else if (displayHighScores) {
            // One row per slot, starting two menu steps below the heading: the name is
            // left-aligned and the score right-aligned, and a zero score shows as dots.
            g.drawImage(imgBack, scoreOldX, scoreOldY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(scoreOldX + panelPaddingX, scoreOldY + panelPaddingY, width - 2 * panelPaddingX, height - 2 * panelPaddingY);
            g.setColor(0xdc, 0xaa, 0x8c);
            g.drawRect(scoreOldX + panelPaddingX, scoreOldY + panelPaddingY, width - 2 * panelPaddingX - 1, height - 2 * panelPaddingY - 1);
            FontRenderer.drawStringAt("HIGH SCORES", scoreOldX + width / 2, scoreOldY + menuMarginY, g, 0, Graphics.HCENTER);
            for (int i=0; i<highScores.length; i++) {
                FontRenderer.drawChars(highScoreName[i], scoreOldX + panelPaddingX + 3, scoreOldY + menuMarginY + menuStep * (i + 2), g, 1, Graphics.LEFT);
                FontRenderer.drawStringAt(highScores[i] == 0 ? ". . . ." : "" + highScores[i], scoreOldX + width - panelPaddingX - 4, scoreOldY + menuMarginY + menuStep * (i + 2), g, 1, Graphics.RIGHT);
            }
        } else if (askHighScore) {
            // The clock stays stopped while the name is entered.
            stopTimer();
            g.drawImage(imgBack, scoreOldX, scoreOldY, Graphics.TOP | Graphics.LEFT);
            FontRenderer.drawStringAt("HIGH SCORE", scoreOldX + width / 2, scoreOldY + menuMarginY, g, 0, Graphics.HCENTER);
            // Draws the 37 choices in three rows of 13, 13 and 11. The third row starts one cell
            // in, so index 26 lines up under 14. The highlighted choice uses style 0 and the rest
            // style 1.
            for (int i=0; i<customChars.length; i++) {
                int invert = i == charIndex ? 0 : 1;
                if (i < 13) {
                    FontRenderer.drawChar(customChars[i], scoreOldX + highScoreStartX + i * highScoreCharW, scoreOldY + menuMarginY + menuStep * 2, g, invert);
                } else if (i < 26) {
                    FontRenderer.drawChar(customChars[i], scoreOldX + highScoreStartX + (i - 13) * highScoreCharW, scoreOldY + menuMarginY + menuStep * 3, g, invert);
                } else {
                    FontRenderer.drawChar(customChars[i], scoreOldX + highScoreStartX + highScoreCharW + (i - 26) * highScoreCharW, scoreOldY + menuMarginY + menuStep * 4, g, invert);
                }
            }
            // Copies the name being entered and puts a marker at the cursor. The marker is '*'
            // when charIndex is even and '+' when odd, so it changes as the player moves. With the
            // cursor past the last position no marker shows.
            for (int i=0; i<highScoreTemp.length; i++) {
                highScoreTemp[i] = highScoreName[highScoreRecord][i];
                if (i == highScoreCharPos && charIndex % 2 == 0) {
                    highScoreTemp[i] = '*';
                } else if (i == highScoreCharPos) {
                    highScoreTemp[i] = '+';
                }
            }
            FontRenderer.drawChars(highScoreTemp, scoreOldX + panelPaddingX + 3, scoreOldY + menuMarginY + menuStep * 6, g, 0, Graphics.LEFT);
            FontRenderer.drawStringAt("SCORE: " + highScores[highScoreRecord], scoreOldX + width - panelPaddingX - 4, scoreOldY + menuMarginY + menuStep * 6, g, 0, Graphics.RIGHT);
            g.setColor(0, 0, 0);
            // Soft-key bar: a black strip with a grey line above it, CLEAR on the left for
            // soft-left deleting and OK on the right for soft-right accepting.
            g.fillRect(scoreOldX, scoreOldY + height - 4 - FontRenderer.charHeight(), width, 4 + FontRenderer.charHeight());
            g.setColor(0x67, 0x67, 0x67);
            g.drawLine(scoreOldX, scoreOldY + height - 5 - FontRenderer.charHeight(), scoreOldX + width, scoreOldY + height - 5 - FontRenderer.charHeight());
            FontRenderer.drawStringAt("CLEAR", scoreOldX + 2, scoreOldY + height - 2 - FontRenderer.charHeight(), g, 0, Graphics.LEFT);
            FontRenderer.drawStringAt("OK", scoreOldX + width - 3, scoreOldY + height - 2 - FontRenderer.charHeight(), g, 0, Graphics.RIGHT);
        } else if (settingsScreen) {
            // The clock stays stopped while settings are open.
            stopTimer();
            g.drawImage(imgBack, scoreOldX, scoreOldY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(scoreOldX + panelPaddingX, scoreOldY + panelPaddingY, width - 2 * panelPaddingX, height - 2 * panelPaddingY);
            g.setColor(0xdc, 0xaa, 0x8c);
            g.drawRect(scoreOldX + panelPaddingX, scoreOldY + panelPaddingY, width - 2 * panelPaddingX - 1, height - 2 * panelPaddingY - 1);
            // The highlighted item uses style 0 and the rest style 1, as in the main menu.
            for (int i=0; i<settingsItems.length; i++) {
                if (i == settingsMenu) {
                    FontRenderer.drawStringAt(settingsItems[i], scoreOldX + width / 2, scoreOldY + menuStartY + settingsGap * i, g, 0, Graphics.HCENTER);
                } else {
                    FontRenderer.drawStringAt(settingsItems[i], scoreOldX + width / 2, scoreOldY + menuStartY + settingsGap * i, g, 1, Graphics.HCENTER);
                }
            }
            // Resets the clip before the deck grid, whose drawCard calls change it.
            g.setClip(scoreOldX, scoreOldY, width, height);
            if (deckChooser) {
                // draw all four card backs and frame the chosen one
                int shift = deckStyle;
                g.setColor(0xff, 0xcc, 0x80);
                // drawCard reads deckStyle to pick the back, so deckStyle is set to each design in
                // turn and restored from shift afterwards; leaving it changed would switch the
                // player's deck.
                deckStyle = 0;
                drawCard(61, scoreOldX + panelPaddingX + 3, scoreOldY + panelPaddingY + 3, g);
                if (shift == 0) {
                    g.drawRect(scoreOldX + panelPaddingX + 3 - 1, scoreOldY + panelPaddingY + 3 - 1, cardW + 1, cardH + 1);
                }
                deckStyle = 1;
                drawCard(61, scoreOldX + width - panelPaddingX - 3 - cardW, scoreOldY + panelPaddingY + 3, g);
                if (shift == 1) {
                    g.drawRect(scoreOldX + width - panelPaddingX - 3 - cardW - 1, scoreOldY + panelPaddingY + 3 - 1, cardW + 1, cardH + 1);
                }
                deckStyle = 2;
                drawCard(61, scoreOldX + panelPaddingX + 3, scoreOldY + height - panelPaddingY - 3 - cardH, g);
                if (shift == 2) {
                    g.drawRect(scoreOldX + panelPaddingX + 3 - 1, scoreOldY + height - panelPaddingY - 3 - cardH - 1, cardW + 1, cardH + 1);
                }
                deckStyle = 3;
                drawCard(61, scoreOldX + width - panelPaddingX - 3 - cardW, scoreOldY + height - panelPaddingY - 3 - cardH, g);
                if (shift == 3) {
                    g.drawRect(scoreOldX + width - panelPaddingX - 3 - cardW - 1, scoreOldY + height - panelPaddingY - 3 - cardH - 1, cardW + 1, cardH + 1);
                }
                deckStyle = shift;
            }
        } else if (gameMenu) {
            // The clock stays stopped while the main menu is shown.
            stopTimer();
            g.drawImage(imgBack, scoreOldX, scoreOldY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(scoreOldX + panelPaddingX, scoreOldY + panelPaddingY, width - 2 * panelPaddingX, height - 2 * panelPaddingY);
            g.setColor(0xdc, 0xaa, 0x8c);
            g.drawRect(scoreOldX + panelPaddingX, scoreOldY + panelPaddingY, width - 2 * panelPaddingX - 1, height - 2 * panelPaddingY - 1);
            // Items are placed menuStep apart from menuMarginY, the selected one in style 0.
            for (int i=0; i<mainMenuItems.length; i++) {
                if (i == mainMenu) {
                    FontRenderer.drawStringAt(mainMenuItems[i], scoreOldX + width / 2, scoreOldY + menuMarginY + menuStep * i, g, 0, Graphics.HCENTER);
                } else {
                    FontRenderer.drawStringAt(mainMenuItems[i], scoreOldX + width / 2, scoreOldY + menuMarginY + menuStep * i, g, 1, Graphics.HCENTER);
                }
            }
        } else {
            // Starts the clock, or keeps it running; startTimer resets the tick start only after a
            // stop.
            startTimer();
            g.setClip(scoreOldX, scoreOldY, width, height);
            g.drawImage(imgBack, scoreOldX, scoreOldY, Graphics.TOP | Graphics.LEFT);
            // The stock shows as the empty-pile mark when empty, and as one back for up to 3
            // cards. From 4 cards one dark edge is added behind it, and from 13 cards two, so the
            // pile looks thicker as it grows.
            tempInt = countCards(stackD);
            if (tempInt == 0) {
                drawCard(60, scoreOldX + columnX[0], scoreOldY + cardTopY, g);
            } else if (tempInt < 4) {
                drawCard(61, scoreOldX + columnX[0], scoreOldY + cardTopY, g);
            } else if (tempInt < 13) {
                g.setColor(0x333333);
                g.fillRect(scoreOldX + columnX[0], scoreOldY + cardTopY, cardW, cardH);
                drawCard(61, scoreOldX + columnX[0] + 1, scoreOldY - 1 + cardTopY, g);
            } else {
                g.setColor(0);
                g.fillRect(scoreOldX + columnX[0], scoreOldY + cardTopY, cardW, cardH);
                g.setColor(0x333333);
                g.fillRect(scoreOldX + columnX[0] + 1, scoreOldY + cardTopY - 1, cardW, cardH);
                drawCard(61, scoreOldX + columnX[0] + 2, scoreOldY - 2 + cardTopY, g);
            }
            // The waste shows its top card, with the same thickness edges as the stock, and
            // nothing at all when empty.
            tempInt = countCards(stackW);
            if (tempInt != 0) {
                if (tempInt < 4) {
                    drawCard(stackW[tempInt - 1], scoreOldX + columnX[8], scoreOldY + cardTopY, g);
                } else if (tempInt < 13) {
                    g.setColor(0x333333);
                    g.fillRect(scoreOldX + columnX[8], scoreOldY + cardTopY, cardW, cardH);
                    drawCard(stackW[tempInt - 1], scoreOldX + columnX[8] + 1, scoreOldY + cardTopY - 1, g);
                } else {
                    g.setColor(0);
                    g.fillRect(scoreOldX + columnX[8], scoreOldY + cardTopY, cardW, cardH);
                    g.setColor(0x333333);
                    g.fillRect(scoreOldX + columnX[8] + 1, scoreOldY + cardTopY - 1, cardW, cardH);
                    drawCard(stackW[tempInt - 1], scoreOldX + columnX[8] + 2, scoreOldY + cardTopY - 2, g);
                }
            }
            // Each foundation shows its top card, or the empty-pile mark when it has none.
            for (int i=0; i<stackV.length; i++) {
                tempInt = countCards(stackV[i]);
                if (tempInt > 0) {
                    drawCard(stackV[i][tempInt - 1], scoreOldX + columnX[i + 3], scoreOldY + cardTopY, g);
                } else {
                    drawCard(60, scoreOldX + columnX[i + 3], scoreOldY + cardTopY, g);
                }
            }
            // arrowY defaults to the tableau top. The loop below moves it to the y of the selected
            // card if that card exists.
            arrowY = tableauY;
            for (int i=0; i<stackC.length; i++) {
                // fitColumnSpacing returns how much to shrink the face-up step for this column. It
                // leaves cardGap and cardY changed, so both are reset right after.
                int gap = fitColumnSpacing(i, 0);
                cardGap = 2;
                cardY = tableauY;
                tempInt = countCards(stackC[i]);
                // In Klondike, after an illegal drop on an empty column, each empty column shows a
                // hint mark.
                if (gameMode == 0 && tempInt == 0 && emptyColumnHint) {
                    drawCard(0, scoreOldX + columnX[i], scoreOldY + cardY, g);
                }
                // Face-down cards stack 2 pixels apart; from the first face-up card on, the step
                // becomes faceDownOverlap - gap. With two face-down and three face-up cards and
                // gap 0, the cards land at 38, 40, 42, 51 and 60.
                for (int j=0; j < tempInt; j++) {
                    drawCard(stackC[i][j], scoreOldX + columnX[i], scoreOldY + cardY, g);
                    if (stackC[i][j] < 60) {
                        cardGap = faceDownOverlap - gap;
                    }
                    if (i == selectedPile && j == selectedCard) {
                        arrowY = cardY;
                    }
                    cardY += cardGap;
                }
            }
            // The cursor sits half a card right of the pile's left edge. For top-row piles, index
            // 7 and up, it moves up to the card row at cardTopY.
            arrowX = columnX[selectedPile] + cardW / 2;
            if (selectedPile >= stackC.length) {
                arrowY = cardTopY;
            }

            // cards held by the player are drawn below the cursor
            if (countCards(stackH) > 0) {
                cardGap = faceDownOverlap;
                // Over a column, the held cards start faceUpOverlap below the cursor card; over
                // the top row they start 3 pixels below its top. They are spread faceDownOverlap
                // apart.
                if (selectedPile < stackC.length) {
                    arrowY += faceUpOverlap;
                } else {
                    arrowY += 3;
                }
                cardY = arrowY;
                for (int i=0; i < countCards(stackH); i++) {
                    drawCard(stackH[i], scoreOldX + columnX[selectedPile], scoreOldY + cardY, g);
                    cardY += cardGap;
                }
            }

            g.setClip(scoreOldX, scoreOldY, width, height);
            // While playing, the cursor arrow is drawn. After completion it is replaced by the
            // result text and a bar asking for the fire key.
            if (!gameCompleted) {
                g.drawImage(imgArrow, scoreOldX + arrowX, scoreOldY + arrowY + 1, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0, 0, 0);
                g.fillRect(scoreOldX, scoreOldY + height - 4 - FontRenderer.charHeight(), width, 4 + FontRenderer.charHeight());
                g.setColor(0x67, 0x67, 0x67);
                g.drawLine(scoreOldX, scoreOldY + height - 5 - FontRenderer.charHeight(), scoreOldX + width, scoreOldY + height - 5 - FontRenderer.charHeight());
                FontRenderer.drawStringAt("CONGRATULATIONS!", scoreOldX + width / 2, scoreOldY + tableauY + 2 * menuStep, g, 0, Graphics.HCENTER);
                FontRenderer.drawStringAt("YOU DID IT!", scoreOldX + width / 2, scoreOldY + tableauY + 3 * menuStep, g, 0, Graphics.HCENTER);
                FontRenderer.drawStringAt("BONUS: " + bonusTime + ",  SCORE: " + finishScore, scoreOldX + width / 2, scoreOldY + tableauY + 4 * menuStep, g, 0, Graphics.HCENTER);
                FontRenderer.drawStringAt("PRESS THE FIRE KEY", scoreOldX + width / 2, scoreOldY + height - 2 - FontRenderer.charHeight(), g, 0, Graphics.HCENTER);
            }
            String displayText;
            // With autocomplete available, the bottom bar shows only the '#' hint. Otherwise it
            // shows MENU and DEAL over the soft keys with the clock between them.
            if (autocompleteReady && !gameCompleted) {
                g.setColor(0, 0, 0);
                g.fillRect(scoreOldX, scoreOldY + height - 4 - FontRenderer.charHeight(), width, 4 + FontRenderer.charHeight());
                g.setColor(0x67, 0x67, 0x67);
                g.drawLine(scoreOldX, scoreOldY + height - 5 - FontRenderer.charHeight(), scoreOldX + width, scoreOldY + height - 5 - FontRenderer.charHeight());
                displayText = "'#' - AUTOCOMPLETE";
            } else {
                // After completion the result bar is already drawn, so paint stops here without
                // drawing the status bar.
                if (gameCompleted) {
                    return;
                }
                g.setColor(0, 0, 0);
                g.fillRect(scoreOldX, scoreOldY + height - 4 - FontRenderer.charHeight(), width, 4 + FontRenderer.charHeight());
                g.setColor(0x67, 0x67, 0x67);
                g.drawLine(scoreOldX, scoreOldY + height - 5 - FontRenderer.charHeight(), scoreOldX + width, scoreOldY + height - 5 - FontRenderer.charHeight());
                FontRenderer.drawStringAt("MENU", scoreOldX + 2, scoreOldY + height - 2 - FontRenderer.charHeight(), g, 0, Graphics.LEFT);
                FontRenderer.drawStringAt("DEAL", scoreOldX + width - 3, scoreOldY + height - 2 - FontRenderer.charHeight(), g, 0, Graphics.RIGHT);
                // Splits the time for display: 125000 ms gives 125 seconds, 2 minutes and 5
                // seconds, shown as TIME: 2:05 because a remainder below 10 gets a leading zero.
                gameSeconds = gameTimeMs / 1000L;
                gameMinutes = gameSeconds / 60L;
                gameSecondsRemainder = gameSeconds - gameMinutes * 60L;
                if (gameSecondsRemainder > 9L) {
                    displayText = "TIME: " + gameMinutes + ":" + gameSecondsRemainder;
                } else {
                    displayText = "TIME: " + gameMinutes + ":0" + gameSecondsRemainder;
                }
            }
            FontRenderer.drawStringAt(displayText, scoreOldX + width / 2, scoreOldY + height - 2 - FontRenderer.charHeight(), g, 0, Graphics.HCENTER);
        }
    }

    /**
     * Counts the strictly positive entries, face-down codes included. Because piles are packed
     * from index 0, the result is both the pile size and the index where the next card goes. For
     * example, {12, 73, 5, 0, ...} gives 3, so the top card is at index 2.
     */
    private static int countCards(int[] array) {
        int result = 0;
        for (int i=0; i<array.length; i++) {
            if (array[i] > 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * Draws one card: 0 is the empty-column hint, 60 an empty pile,
     * values above 60 a card back, 1..52 a face-up card.
     */
    private void drawCard(int cardIndex, int drawX, int drawY, Graphics g) {
        // Clipping to one card cell means that drawing a whole sheet at a negative offset shows
        // only the wanted cell.
        g.setClip(drawX, drawY, cardW, cardH);
        if (cardIndex == 0) {
            // The hint mark is drawn only at the top position of a Klondike column, using the
            // hearts sheet's cell at column 3, row 2.
            if (gameMode == 0 && drawY == scoreOldY + tableauY) {
                g.drawImage(imgHearts, drawX - 3 * cardW, drawY - 2 * cardH, Graphics.TOP | Graphics.LEFT);
            }
        } else if (cardIndex == 60) {
            // Empty foundation slots, drawn at cardTopY from columnX[3] rightwards, use a
            // diamonds-sheet cell. Other empty piles use a spades cell while a recycle is possible
            // (Klondike, or Blind Alleys before its first recycle) and a clubs cell otherwise.
            if (drawY == cardTopY && drawX >= columnX[3]) {
                g.drawImage(imgDiamonds, drawX - 3 * cardW, drawY - 2 * cardH, Graphics.TOP | Graphics.LEFT);
            } else if (gameMode != 0 && (gameMode != 4 || dealCount != 0)) {
                g.drawImage(imgClubs, drawX - 3 * cardW, drawY - 2 * cardH, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(imgSpades, drawX - 3 * cardW, drawY - 2 * cardH, Graphics.TOP | Graphics.LEFT);
            }
        } else if (cardIndex > 60) {
            // Card backs all come from column 4, row 2 of a sheet, and deckStyle chooses which
            // sheet.
            if (deckStyle == 0) {
                g.drawImage(imgSpades, drawX - 4 * cardW, drawY - 2 * cardH, Graphics.TOP | Graphics.LEFT);
            } else if (deckStyle == 1) {
                g.drawImage(imgClubs, drawX - 4 * cardW, drawY - 2 * cardH, Graphics.TOP | Graphics.LEFT);
            } else if (deckStyle == 2) {
                g.drawImage(imgDiamonds, drawX - 4 * cardW, drawY - 2 * cardH, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(imgHearts, drawX - 4 * cardW, drawY - 2 * cardH, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // The code range picks the suit sheet, and rank r sits at column r % 5, row r / 5. For
            // example, card 21 has rank 7 and is the cell at column 2, row 1 of the clubs sheet.
            if (cardIndex < 14) {
                g.drawImage(imgSpades, drawX - cardR[cardIndex] % 5 * cardW, drawY - cardR[cardIndex] / 5 * cardH, Graphics.TOP | Graphics.LEFT);
            } else if (cardIndex < 27) {
                g.drawImage(imgClubs, drawX - cardR[cardIndex] % 5 * cardW, drawY - cardR[cardIndex] / 5 * cardH, Graphics.TOP | Graphics.LEFT);
            } else if (cardIndex < 40) {
                g.drawImage(imgDiamonds, drawX - cardR[cardIndex] % 5 * cardW, drawY - cardR[cardIndex] / 5 * cardH, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(imgHearts, drawX - cardR[cardIndex] % 5 * cardW, drawY - cardR[cardIndex] / 5 * cardH, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restores the play-area clip for the caller.
        g.setClip(scoreOldX, scoreOldY, width, height);
    }

    /**
     * Handles a key according to which screen flag is set, checking help first and the table last,
     * and repaints after each change. The body runs while holding the canvas lock. Any exception
     * thrown while handling the key is caught and dropped, leaving the state as far as it got.
     */
    public final void keyPressed(int inputKey) {
        try {
            synchronized (this) {
                // Any key restarts the soundtrack if it is enabled but its player is not running.
                if (musicOn && sounds.players[0].getState() != Player.STARTED) {
                    playMusic();
                }
                if (helpScreen) {
                    // From the general page, left or right only shows the pressed arrow and
                    // switches to the page of gameSelectorMenu. It returns before the index
                    // changes or wraps.
                    if (getGameAction(inputKey) == LEFT || inputKey == KEY_NUM4) {
                        if (helpGeneralPage) {
                            helpArrowLit = 1;
                            refresh();
                            try {
                                Thread.sleep(50L);
                            } catch (Exception e) {
                            }
                            helpGeneralPage = false;
                            refresh();
                            return;
                        }
                        // On a variant page, the pressed arrow is shown for 50 ms before the page
                        // index moves.
                        helpArrowLit = 1;
                        refresh();
                        try {
                            Thread.sleep(50L);
                        } catch (Exception e) {
                        }
                        gameSelectorMenu--;
                    } else if (getGameAction(inputKey) == RIGHT || inputKey == KEY_NUM6) {
                        if (helpGeneralPage) {
                            helpArrowLit = 2;
                            refresh();
                            try {
                                Thread.sleep(50L);
                            } catch (Exception e) {
                            }
                            helpGeneralPage = false;
                            refresh();
                            return;
                        }
                        helpArrowLit = 2;
                        refresh();
                        try {
                            Thread.sleep(50L);
                        } catch (Exception e) {
                        }
                        gameSelectorMenu++;
                    } else {
                        // Any other key closes help.
                        helpGeneralPage = false;
                        helpScreen = false;
                    }
                    // Page indices wrap at both ends, and arriving back at the current variant
                    // shows the general page instead. With gameMode 0: general, right gives
                    // Klondike, further rights give pages 1 to 4, and right from 4 wraps to 0 and
                    // shows the general page.
                    if (!helpGeneralPage && gameSelectorMenu < 0) {
                        gameSelectorMenu = gameNames.length - 1;
                    }
                    if (!helpGeneralPage && gameSelectorMenu >= gameNames.length) {
                        gameSelectorMenu = 0;
                    }
                    if (!helpGeneralPage && gameSelectorMenu == gameMode) {
                        helpGeneralPage = true;
                    }
                    refresh();
                    return;
                }
                // Any key closes the About and high-score screens.
                if (aboutScreen || displayHighScores) {
                    displayHighScores = false;
                    helpScreen = false;
                    aboutScreen = false;
                    refresh();
                    return;
                }
                if (settingsScreen) {
                    // Either soft key acts as fire by handling KEY_NUM5 again. On MAIN MENU that
                    // leaves settings, and on other items it changes the item.
                    if (inputKey == softLeftKey || inputKey == altSoftLeftKey
                            || inputKey == softRightKey || inputKey == altSoftRightKey) {
                        keyPressed(KEY_NUM5);
                        return;
                    }
                    if (getGameAction(inputKey) == DOWN || inputKey == KEY_NUM8) {
                        // In the deck grid, down moves 0 to 2 and 1 to 3, up does the reverse,
                        // left moves 1 to 0 and 3 to 2, and right does the reverse. The DECK label
                        // is updated at once.
                        if (deckChooser) {
                            if (deckStyle == 0) {
                                deckStyle = 2;
                            } else if (deckStyle == 1) {
                                deckStyle = 3;
                            }
                            settingsItems[0] = "DECK: " + (deckStyle + 1);
                        } else if (settingsMenu < settingsItems.length - 1) {
                            settingsMenu++;
                        }
                    } else if (getGameAction(inputKey) == UP || inputKey == KEY_NUM2) {
                        if (deckChooser) {
                            if (deckStyle == 2) {
                                deckStyle = 0;
                            } else if (deckStyle == 3) {
                                deckStyle = 1;
                            }
                            settingsItems[0] = "DECK: " + (deckStyle + 1);
                        } else if (settingsMenu > 0) {
                            settingsMenu--;
                        }
                    } else if (getGameAction(inputKey) == LEFT || inputKey == KEY_NUM4) {
                        if (deckChooser) {
                            if (deckStyle == 1) {
                                deckStyle = 0;
                            } else if (deckStyle == 3) {
                                deckStyle = 2;
                            }
                            settingsItems[0] = "DECK: " + (deckStyle + 1);
                        } else {
                            // Left and right both step the background through 1..4 with
                            // wraparound, cycle the variant and toggle the two audio options. Only
                            // the background and variant steps depend on the direction.
                            switch (settingsMenu) {
                                case 1:
                                    backgroundImage--;
                                    if (backgroundImage < 1) {
                                        backgroundImage = 4;
                                    }
                                    loadBackground(backgroundImage);
                                    settingsItems[settingsMenu] = "BACKGROUND: " + backgroundImage;
                                    break;
                                case 2:
                                    gameMode--;
                                    if (gameMode < 0) {
                                        gameMode = gameNames.length - 1;
                                    }
                                    settingsItems[settingsMenu] = "GAME: " + gameNames[gameMode];
                                    menuChange = true;
                                    break;
                                // Turning the soundtrack on also turns sound effects off and
                                // starts playing; turning it off stops every player. Turning sound
                                // effects on does the reverse, so at most one of the two is on.
                                case 3:
                                    musicOn = !musicOn;
                                    if (musicOn) {
                                        settingsItems[settingsMenu] = "SOUNDTRACK: ON";
                                        settingsItems[settingsMenu + 1] = "SOUND: OFF";
                                        soundOn = false;
                                        playMusic();
                                        break;
                                    }
                                    settingsItems[settingsMenu] = "SOUNDTRACK: OFF";
                                    sounds.stopAll();
                                    break;
                                case 4:
                                    soundOn = !soundOn;
                                    if (soundOn) {
                                        settingsItems[settingsMenu] = "SOUND: ON";
                                        settingsItems[settingsMenu - 1] = "SOUNDTRACK: OFF";
                                        musicOn = false;
                                        sounds.stopAll();
                                        break;
                                    }
                                    settingsItems[settingsMenu] = "SOUND: OFF";
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (getGameAction(inputKey) == RIGHT || inputKey == KEY_NUM6) {
                        if (deckChooser) {
                            if (deckStyle == 0) {
                                deckStyle = 1;
                            } else if (deckStyle == 2) {
                                deckStyle = 3;
                            }
                            settingsItems[0] = "DECK: " + (deckStyle + 1);
                        } else {
                            switch (settingsMenu) {
                                case 1:
                                    backgroundImage++;
                                    if (backgroundImage > 4) {
                                        backgroundImage = 1;
                                    }
                                    loadBackground(backgroundImage);
                                    settingsItems[settingsMenu] = "BACKGROUND: " + backgroundImage;
                                    break;
                                case 2:
                                    gameMode++;
                                    if (gameMode > gameNames.length - 1) {
                                        gameMode = 0;
                                    }
                                    settingsItems[settingsMenu] = "GAME: " + gameNames[gameMode];
                                    menuChange = true;
                                    break;
                                case 3:
                                    musicOn = !musicOn;
                                    if (musicOn) {
                                        settingsItems[settingsMenu] = "SOUNDTRACK: ON";
                                        settingsItems[settingsMenu + 1] = "SOUND: OFF";
                                        soundOn = false;
                                        playMusic();
                                        break;
                                    }
                                    settingsItems[settingsMenu] = "SOUNDTRACK: OFF";
                                    sounds.stopAll();
                                    break;
                                case 4:
                                    soundOn = !soundOn;
                                    if (soundOn) {
                                        settingsItems[settingsMenu] = "SOUND: ON";
                                        settingsItems[settingsMenu - 1] = "SOUNDTRACK: OFF";
                                        musicOn = false;
                                        sounds.stopAll();
                                        break;
                                    }
                                    settingsItems[settingsMenu] = "SOUND: OFF";
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (getGameAction(inputKey) == FIRE || inputKey == KEY_NUM5 || inputKey == fireKeyCode || inputKey == fireKeyAlt) {
                        // Fire on DECK opens or closes the card-back grid. On the other options it
                        // acts like right, and on MAIN MENU it leaves settings.
                        switch (settingsMenu) {
                            case 0:
                                deckChooser = !deckChooser;
                                break;
                            case 1:
                                backgroundImage++;
                                if (backgroundImage > 4) {
                                    backgroundImage = 1;
                                }
                                loadBackground(backgroundImage);
                                settingsItems[settingsMenu] = "BACKGROUND: " + backgroundImage;
                                break;
                            case 2:
                                gameMode++;
                                if (gameMode > gameNames.length - 1) {
                                    gameMode = 0;
                                }
                                settingsItems[settingsMenu] = "GAME: " + gameNames[gameMode];
                                menuChange = true;
                                break;
                            case 3:
                                musicOn = !musicOn;
                                if (musicOn) {
                                    settingsItems[settingsMenu] = "SOUNDTRACK: ON";
                                    settingsItems[settingsMenu + 1] = "SOUND: OFF";
                                    soundOn = false;
                                    playMusic();
                                    break;
                                }
                                settingsItems[settingsMenu] = "SOUNDTRACK: OFF";
                                sounds.stopAll();
                                break;
                            case 4:
                                soundOn = !soundOn;
                                if (soundOn) {
                                    settingsItems[settingsMenu] = "SOUND: ON";
                                    settingsItems[settingsMenu - 1] = "SOUNDTRACK: OFF";
                                    musicOn = false;
                                    sounds.stopAll();
                                    break;
                                }
                                settingsItems[settingsMenu] = "SOUND: OFF";
                                break;
                            case 5:
                                settingsScreen = false;
                                // Leaving settings deals again only if the variant changed while
                                // gameMenu is false. Otherwise the pending change is left in
                                // menuChange for CONTINUE.
                                if (menuChange && !gameMenu) {
                                    newGame();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Settings changes are shown at once. Nothing is saved here; the settings are
                    // written with the game state by saveState.
                    repaint();
                    serviceRepaints();
                    return;
                }
                if (gameMenu) {
                    // In the main menu either soft key acts as fire on the highlighted item.
                    if (inputKey == softLeftKey || inputKey == altSoftLeftKey || inputKey == softRightKey || inputKey == altSoftRightKey) {
                        keyPressed(KEY_NUM5);
                        return;
                    }
                    if ((getGameAction(inputKey) == DOWN || inputKey == KEY_NUM8) && mainMenu < mainMenuItems.length - 1) {
                        mainMenu++;
                    } else if ((getGameAction(inputKey) == UP || inputKey == KEY_NUM2) && mainMenu > 0) {
                        mainMenu--;
                    } else if (getGameAction(inputKey) == FIRE || inputKey == KEY_NUM5 || inputKey == fireKeyCode || inputKey == fireKeyAlt) {
                        switch (mainMenu) {
                            case 0:
                                // CONTINUE resumes the current or restored game, except in three
                                // cases where it deals anew: columns 1..6 and the first foundation
                                // are all empty, as before any deal; all 52 cards are on the
                                // foundations; or the variant changed.
                                if (countCards(stackC[1]) + countCards(stackC[2]) + countCards(stackC[3]) + countCards(stackC[4]) + countCards(stackC[5]) + countCards(stackC[6]) + countCards(stackV[0]) == 0 || countCards(stackV[0]) + countCards(stackV[1]) + countCards(stackV[2]) + countCards(stackV[3]) == 52 || menuChange) {
                                    newGame();
                                }
                                gameMenu = false;
                                break;
                            case 1:
                                newGame();
                                gameMenu = false;
                                break;
                            case 2:
                                settingsScreen = true;
                                break;
                            case 3:
                                displayHighScores = true;
                                break;
                            case 4:
                                // Help opens on the current variant.
                                gameSelectorMenu = gameMode;
                                helpScreen = true;
                                break;
                            case 5:
                                aboutScreen = true;
                                break;
                            case 6:
                                midlet.quit();
                                break;
                            default:
                                break;
                        }
                    } else if (inputKey == -6) {
                        // After showNotify remaps the soft keys, the default codes -6 and -7 are
                        // still passed on as soft-key presses.
                        keyPressed(softLeftKey);
                    } else if (inputKey == -7) {
                        keyPressed(softRightKey);
                    }
                    repaint();
                    serviceRepaints();
                    return;
                }
                if (askHighScore) {
                    // Soft-right accepts the name, saves the table and returns to the main menu.
                    if (inputKey == softRightKey || inputKey == altSoftRightKey) {
                        askHighScore = false;
                        saveState();
                        gameMenu = true;
                    } else if (inputKey == softLeftKey || inputKey == altSoftLeftKey) {
                        // Soft-left deletes: it steps back one place, never below 0, and blanks
                        // that character.
                        if (highScoreCharPos > 0) {
                            highScoreCharPos--;
                        }
                        highScoreName[highScoreRecord][highScoreCharPos] = ' ';
                    } else if (getGameAction(inputKey) == RIGHT || inputKey == KEY_NUM6) {
                        // Left and right move through customChars in index order, stopping at each
                        // end instead of wrapping.
                        if (charIndex < customChars.length - 1) {
                            charIndex++;
                        }
                    } else if (getGameAction(inputKey) == LEFT || inputKey == KEY_NUM4) {
                        if (charIndex > 0) {
                            charIndex--;
                        }
                    } else if (getGameAction(inputKey) == UP || inputKey == KEY_NUM2) {
                        // Up and down move between grid rows. The third row starts one cell in, so
                        // it uses 12 instead of 13: up from 26 gives 14, and down from 14 gives
                        // 26. Down from 13 gives 26, and down from 25 gives 36, the last cell.
                        if (charIndex > 25) {
                            charIndex -= 12;
                        } else if (charIndex > 12) {
                            charIndex -= 13;
                        }
                    } else if (getGameAction(inputKey) == DOWN || inputKey == KEY_NUM8) {
                        if (charIndex < 14) {
                            charIndex += 13;
                        } else if (charIndex < 25) {
                            charIndex += 12;
                        } else if (charIndex == 25) {
                            charIndex += 11;
                        }
                    } else if (getGameAction(inputKey) == FIRE || inputKey == KEY_NUM5 || inputKey == fireKeyCode || inputKey == fireKeyAlt) {
                        // Fire writes the highlighted character at the cursor and advances it.
                        // char 31 writes a space, and after 10 characters fire does nothing.
                        if (highScoreCharPos < highScoreName[0].length) {
                            if (customChars[charIndex] == (char) 31) {
                                highScoreName[highScoreRecord][highScoreCharPos] = ' ';
                            } else {
                                highScoreName[highScoreRecord][highScoreCharPos] = customChars[charIndex];
                            }
                            highScoreCharPos++;
                        }
                    } else if (inputKey == -6) {
                        keyPressed(softLeftKey);
                    } else if (inputKey == -7) {
                        keyPressed(softRightKey);
                    }
                    repaint();
                    serviceRepaints();
                } else {
                    // On the result screen, fire or a soft key either opens name entry for a
                    // qualifying score or saves the game and returns to the menu.
                    if (gameCompleted) {
                        System.out.println("keyPressed(), bGameOver");
                        if (inputKey == softLeftKey || inputKey == softRightKey || inputKey == altSoftLeftKey || inputKey == altSoftRightKey
                                || getGameAction(inputKey) == FIRE || inputKey == KEY_NUM5 || inputKey == fireKeyCode || inputKey == fireKeyAlt) {
                            System.out.println("keyPressed(), bGameOver, 1");
                            highScoreRecord = findHighScoreRank();
                            if (highScoreRecord < highScores.length) {
                                System.out.println("top score adding");
                                highScoreCharPos = 0;
                                // Lower slots move down one place and the last one drops off. For
                                // rank 1, slot 3 is copied to 4, then 2 to 3, then 1 to 2, before
                                // the new score and a blank name go into slot 1.
                                for (int i=highScores.length-1; i>highScoreRecord; i--) {
                                    highScores[i] = highScores[i - 1];
                                    for (int j = 0; j < highScoreName[0].length; j++) {
                                        highScoreName[i][j] = highScoreName[i - 1][j];
                                    }
                                }
                                highScores[highScoreRecord] = finishScore;
                                for (int i = 0; i < highScoreName[0].length; i++) {
                                    highScoreName[highScoreRecord][i] = ' ';
                                }
                                gameCompleted = false;
                                askHighScore = true;
                            } else {
                                // A score too low to place is not recorded; the game is saved and
                                // the menu shown.
                                saveState();
                                gameCompleted = false;
                                gameMenu = true;
                            }
                        } else if (inputKey == -6) {
                            keyPressed(softLeftKey);
                        } else if (inputKey == -7) {
                            keyPressed(softRightKey);
                        }
                        repaint();
                        serviceRepaints();
                        return;
                    }

                    if (inputKey == softLeftKey || inputKey == altSoftLeftKey) {
                        // Held cards go back to their pile before saving, since serializeState
                        // does not write stackH.
                        if (countCards(stackH) > 0) {
                            returnHeldCards();
                        }
                        saveState();
                        gameMenu = true;
                    } else if (inputKey == softRightKey || inputKey == altSoftRightKey) {
                        // Soft-right deals a new game of the current variant.
                        newGame();
                    } else if (inputKey == KEY_POUND) {
                        // '#': autocomplete with the move sound muted
                        boolean wasSound = false;
                        // Sound is muted while autoComplete runs, so its moves play no sound, and
                        // restored afterwards.
                        if (soundOn) {
                            soundOn = false;
                            wasSound = true;
                        }
                        autoComplete();
                        if (wasSound) {
                            soundOn = true;
                        }
                        // Because the completion inside autoComplete was silent, the win sound is
                        // played here.
                        if (gameCompleted) {
                            playWinSound();
                        }
                    } else if (inputKey == KEY_STAR) {
                        // '*' goes back to the last undo snapshot.
                        undo();
                    } else if (getGameAction(inputKey) == RIGHT || inputKey == KEY_NUM6) {
                        // pile order: columns 0..6, stock 7, waste 8, foundations 9..12
                        switch (selectedPile) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                selectedPile++;
                                break;
                            case 6:
                                // From column 6, the stock is offered only with nothing held and
                                // something to deal or recycle. Otherwise the case falls through
                                // into the stock's rule, which picks the waste or the first
                                // foundation.
                                if (countCards(stackH) == 0 && (countCards(stackD) > 0 || countCards(stackW) > 0 && gameMode == 0 || countCards(stackW) > 0 && gameMode == 4 && dealCount == 0)) {
                                    selectedPile = 7;
                                    break;
                                }
                            case 7:
                                // The waste is skipped while holding cards, when it is empty, and
                                // in Easthaven.
                                selectedPile = countCards(stackH) == 0 && countCards(stackW) > 0 && gameMode != 1 ? 8 : 9;
                                break;
                            case 12:
                                selectedPile = 0;
                                break;
                            default:
                                break;
                        }
                        // Landing on a column puts the cursor on its top card, or on index 0 when
                        // the column is empty.
                        if (selectedPile < stackC.length) {
                            selectedCard = countCards(stackC[selectedPile]) - 1;
                            if (selectedCard < 0) {
                                selectedCard = 0;
                            }
                        }
                    } else if (getGameAction(inputKey) == LEFT || inputKey == KEY_NUM4) {
                        switch (selectedPile) {
                            case 0:
                                // Column 0 wraps to the last foundation unless a run of two or
                                // more cards is held; with such a run, left does nothing here.
                                if (countCards(stackH) < 2) {
                                    selectedPile = 12;
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                                selectedPile--;
                                break;
                            case 9:
                                // Left from a foundation falls through the waste and stock checks
                                // until a pile that qualifies is found, ending at column 6.
                                if (countCards(stackH) == 0 && countCards(stackW) > 0 && gameMode != 1) {
                                    selectedPile = 8;
                                    break;
                                }
                            case 8:
                                if (countCards(stackH) == 0 && (countCards(stackD) > 0 || countCards(stackW) > 0 && gameMode == 0 || countCards(stackW) > 0 && gameMode == 4 && dealCount == 0)) {
                                    selectedPile = 7;
                                    break;
                                }
                            case 7:
                                selectedPile = 6;
                                break;
                            default:
                                break;
                        }
                        if (selectedPile < stackC.length) {
                            selectedCard = countCards(stackC[selectedPile]) - 1;
                            if (selectedCard < 0) {
                                selectedCard = 0;
                            }
                        }
                    } else if (getGameAction(inputKey) == UP || inputKey == KEY_NUM2) {
                        // move up within a built sequence, otherwise jump to the top row
                        if (selectedPile < stackC.length && selectedCard > 0 && stackC[selectedPile][selectedCard - 1] < 60
                                && cardR[stackC[selectedPile][selectedCard - 1]] == cardR[stackC[selectedPile][selectedCard]] + 1
                                && cardC[stackC[selectedPile][selectedCard - 1]] != cardC[stackC[selectedPile][selectedCard]]) {
                            selectedCard--;
                        } else if (selectedPile < stackC.length && countCards(stackH) < 2) {
                            // The jump to the top row is blocked while a run is held. With one
                            // card held, columns 0..2 go straight to foundation 9; otherwise they
                            // go to the stock or waste when those are usable. Columns 3..6 add 6,
                            // so column 4 goes to foundation 10, which columnX places directly
                            // above it.
                            if ((selectedPile == 0 || selectedPile == 1 || selectedPile == 2) && countCards(stackH) == 1) {
                                selectedPile = 9;
                            } else if (selectedPile == 0 && (countCards(stackD) > 0 || countCards(stackW) > 0 && gameMode == 0 || countCards(stackW) > 0 && gameMode == 4 && dealCount == 0)) {
                                selectedPile = 7;
                            } else if (selectedPile == 1 && countCards(stackW) > 0) {
                                selectedPile = 8;
                            } else if (selectedPile == 1 && countCards(stackW) == 0 && countCards(stackD) > 0) {
                                selectedPile = 7;
                            } else if (selectedPile == 2 && countCards(stackW) > 0) {
                                selectedPile = 8;
                            } else if (selectedPile == 2 && countCards(stackW) == 0) {
                                selectedPile = 9;
                            } else if (selectedPile > 2) {
                                selectedPile += 6;
                            }
                        }
                    } else if (getGameAction(inputKey) == DOWN || inputKey == KEY_NUM8) {
                        // Down from a foundation subtracts 6 (9 goes to 3), and from the stock or
                        // waste it subtracts 7 (8 goes to 1). The block after it then puts the
                        // cursor on the top card of the column it ends on.
                        if (selectedPile < stackC.length && selectedCard < countCards(stackC[selectedPile]) - 1) {
                            selectedCard++;
                        } else if (selectedPile > 8) {
                            selectedPile -= 6;
                        } else if (selectedPile >= stackC.length) {
                            selectedPile -= 7;
                        }
                        if (selectedPile < stackC.length) {
                            selectedCard = countCards(stackC[selectedPile]) - 1;
                            if (selectedCard < 0) {
                                selectedCard = 0;
                            }
                        }
                    } else if (getGameAction(inputKey) == FIRE || inputKey == KEY_NUM5 || inputKey == fireKeyCode || inputKey == fireKeyAlt) {
                        // Every fire press during play is counted and every second one adds a
                        // point. After 7 presses, 3 points have been added.
                        moveCount++;
                        if (moveCount % 2 == 0) {
                            gameScore++;
                        }

                        // A second fire on the pile a single card came from tries to send that
                        // card to a foundation.
                        if (countCards(stackH) == 1 && sourcePile == selectedPile) {
                            // second fire on the same pile: try to send the card to a foundation
                            if (cardR[stackH[0]] == 0) {
                                // An ace goes to the first empty foundation in order 0..3.
                                if (stackV[0][0] == 0) {
                                    stackV[0][0] = stackH[0];
                                } else if (stackV[1][0] == 0) {
                                    stackV[1][0] = stackH[0];
                                } else if (stackV[2][0] == 0) {
                                    stackV[2][0] = stackH[0];
                                } else if (stackV[3][0] == 0) {
                                    stackV[3][0] = stackH[0];
                                }
                                stackH[0] = 0;
                                playMoveSound();
                            } else {
                                // 10 stands for no match. The loop keeps the last foundation whose
                                // top card has the held card's suit, and the card is placed only
                                // if its rank is one above that top card; otherwise it returns to
                                // its pile.
                                tempInt = 10;
                                for (int i=0; i<stackV.length; i++) {
                                    if (countCards(stackV[i]) > 0 && cardS[stackH[0]] == cardS[stackV[i][countCards(stackV[i]) - 1]]) {
                                        tempInt = i;
                                    }
                                }
                                if (tempInt < 10 && cardR[stackH[0]] - 1 == cardR[stackV[tempInt][countCards(stackV[tempInt]) - 1]]) {
                                    stackV[tempInt][countCards(stackV[tempInt])] = stackH[0];
                                    stackH[0] = 0;
                                    checkCompletion();
                                } else {
                                    // cancel move and return card to origin spot
                                    returnHeldCards();
                                }
                            }
                        } else if (selectedPile < stackC.length) {
                            // With nothing held, fire on a column either turns its face-down top
                            // card over or lifts the run that starts at selectedCard.
                            if (countCards(stackH) == 0) {
                                if (countCards(stackC[selectedPile]) != 0) {
                                    if (stackC[selectedPile][countCards(stackC[selectedPile]) - 1] > 60) {
                                        // turn the face-down top card
                                        stackC[selectedPile][countCards(stackC[selectedPile]) - 1] = stackC[selectedPile][countCards(stackC[selectedPile]) - 1] - 60;
                                    } else {
                                        // Snapshot first, so undo puts the run back. Cards from
                                        // selectedCard to the top move into stackH in order and
                                        // their slots are zeroed, which leaves the column packed.
                                        saveUndoState();
                                        int k = 0;
                                        tempInt = countCards(stackC[selectedPile]);
                                        sourcePile = selectedPile;
                                        for (int i=selectedCard; i<tempInt; i++) {
                                            stackH[k] = stackC[selectedPile][i];
                                            stackC[selectedPile][i] = 0;
                                            k++;
                                        }
                                    }
                                }
                                // The cursor moves to the new top card of the column, or index 0
                                // if it is empty.
                                selectedCard = countCards(stackC[selectedPile]) - 1;
                                if (selectedCard < 0) {
                                    selectedCard = 0;
                                }
                            } else {
                                // A drop is legal on an empty column (only a King in Klondike, any
                                // card otherwise), or on a face-up top card of the other colour
                                // and one rank higher. For example, card 48 (rank 8, colour 2)
                                // goes on card 10 (rank 9, colour 1), since 8 + 1 = 9.
                                int count = countCards(stackC[selectedPile]);
                                if (count == 0 && cardR[stackH[0]] == 12 && gameMode == 0 || count == 0 && gameMode > 0
                                        || count > 0 && stackC[selectedPile][count - 1] < 60
                                        && stackC[selectedPile][count - 1] > 0
                                        && cardC[stackH[0]] != cardC[stackC[selectedPile][count - 1]]
                                        && cardR[stackH[0]] + 1 == cardR[stackC[selectedPile][count - 1]]) {
                                    tempInt = countCards(stackH);
                                    for (int i=0; i < tempInt; i++) {
                                        stackC[selectedPile][count] = stackH[i];
                                        stackH[i] = 0;
                                        count++;
                                    }
                                    selectedCard = countCards(stackC[selectedPile]) - 1;
                                    if (selectedCard < 0) {
                                        selectedCard = 0;
                                    }
                                    emptyColumnHint = false;
                                } else if (count == 0 && cardR[stackH[0]] != 12 && gameMode == 0) {
                                    // only a King may go to an empty Klondike column
                                    emptyColumnHint = true;
                                    returnHeldCards();
                                } else {
                                    returnHeldCards();
                                }
                            }
                        } else if (selectedPile == 7) {
                            // Fire on the stock recycles the waste in Klondike, and in Blind
                            // Alleys before its first recycle, once the stock is empty. Easthaven
                            // deals a row to the columns, and every other case deals one card to
                            // the waste.
                            if (gameMode == 0 && countCards(stackD) == 0) {
                                recycleWaste();
                            } else if (gameMode == 4 && countCards(stackD) == 0 && dealCount == 0) {
                                recycleWaste();
                            } else if (gameMode == 1) {
                                dealRowToColumns();
                            } else {
                                dealToWaste();
                            }
                        } else if (selectedPile == 8) {
                            if (countCards(stackH) == 0 && countCards(stackW) > 0) {
                                // Lifts the waste's top card into stackH with an undo snapshot,
                                // and steps the 3..1 counter.
                                saveUndoState();
                                stackH[0] = stackW[countCards(stackW) - 1];
                                stackW[countCards(stackW) - 1] = 0;
                                sourcePile = 8;
                                scoreDeckCount--;
                                if (scoreDeckCount <= 0) {
                                    scoreDeckCount = 3;
                                }
                            } else if (countCards(stackH) > 0) {
                                returnHeldCards();
                            }
                        } else if (countCards(stackH) == 0 && countCards(stackV[selectedPile - 9]) > 0) {
                            // pick up the top card of a foundation
                            stackH[0] = stackV[selectedPile - 9][countCards(stackV[selectedPile - 9]) - 1];
                            stackV[selectedPile - 9][countCards(stackV[selectedPile - 9]) - 1] = 0;
                            sourcePile = selectedPile;
                        } else if (countCards(stackH) == 1) {
                            // An empty foundation accepts only an ace. Otherwise the card must
                            // match the suit of the top card and be one rank above it, and a
                            // successful placement runs checkCompletion.
                            if (countCards(stackV[selectedPile - 9]) == 0) {
                                if (cardR[stackH[0]] == 0) {
                                    stackV[selectedPile - 9][countCards(stackV[selectedPile - 9])] = stackH[0];
                                    stackH[0] = 0;
                                    playMoveSound();
                                } else {
                                    returnHeldCards();
                                }
                            } else if (cardR[stackH[0]] - 1 == cardR[stackV[selectedPile - 9][countCards(stackV[selectedPile - 9]) - 1]]
                                    && cardS[stackH[0]] == cardS[stackV[selectedPile - 9][countCards(stackV[selectedPile - 9]) - 1]]) {
                                stackV[selectedPile - 9][countCards(stackV[selectedPile - 9])] = stackH[0];
                                stackH[0] = 0;
                                checkCompletion();
                            } else {
                                returnHeldCards();
                            }
                        } else {
                            // Holding a run over a foundation sends it back to its pile.
                            returnHeldCards();
                        }
                    } else if (inputKey == -6) {
                        // The default soft-key codes are passed on as soft keys here too, as in
                        // the menus.
                        keyPressed(softLeftKey);
                    } else if (inputKey == -7) {
                        keyPressed(softRightKey);
                    }
                    // Every game key ends with a synchronous repaint so the table reflects the
                    // move before the next key is handled.
                    repaint();
                    serviceRepaints();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves the stock's top card onto the waste after an undo snapshot; the stock must hold at
     * least one card. When this empties the stock in variants 1..3, or in Blind Alleys after its
     * recycle, the cursor moves to the waste.
     */
    private static void dealToWaste() {
        // give 1 card to waste deck
        saveUndoState();
        int wasteCount = countCards(stackW);
        int stockCount = countCards(stackD);
        stackW[wasteCount] = stackD[stockCount - 1];
        stackD[stockCount - 1] = 0;
        if (countCards(stackD) == 0 && (gameMode == 1 || gameMode == 2 || gameMode == 3 || (gameMode == 4 && dealCount > 0))) {
            selectedPile = 8;
        }
    }

    /**
     * Deals one face-up card from the stock top onto each column in turn, while cards remain.
     * Easthaven's 31-card stock gives four full rows of 7, then a last deal that reaches only
     * columns 0..2.
     */
    private static void dealRowToColumns() {
        // give one stock card to each column
        saveUndoState();
        int stockCount = countCards(stackD);
        for (int i=0; i < stackC.length; i++) {
            if (stockCount>0) {
                stackC[i][countCards(stackC[i])] = stackD[stockCount-1];
                stackD[stockCount-1] = 0;
                stockCount = countCards(stackD);
            }
        }
        // Once the stock is empty the cursor leaves it for column 0's top card.
        if (countCards(stackD) == 0) {
            selectedPile = 0;
            selectedCard = countCards(stackC[0])-1;
        }
    }

    /**
     * Turns the waste into a new stock after an undo snapshot, in reverse order. Waste [a, b, c]
     * becomes stock [c, b, a], so a, the first card dealt, is on top again and the next pass deals
     * in the same order.
     */
    private static void recycleWaste() {
        // Turn the waste over to make a new stock
        saveUndoState();
        // Counts the passes. Blind Alleys allows a recycle only while this is 0.
        dealCount++;
        tempInt = countCards(stackW);
        int j = tempInt;
        for (int i=0; i<tempInt; i++) {
            j--;
            stackD[j] = stackW[i];
            stackW[i] = 0;
            scoreDeckCount = 3;
        }
    }

    /**
     * Called after each card reaches a foundation. It finishes the game when all 52 are there, and
     * otherwise plays the move sound.
     */
    private void checkCompletion() {
        tempInt = countCards(stackV[0]) + countCards(stackV[1]) + countCards(stackV[2]) + countCards(stackV[3]);
        if (tempInt == 52) {
            gameCompleted = true;
            // Bonus is 36000 divided by the seconds played: a 10-minute game (600 s) gets 60, for
            // a finish score of 52 + 60 = 112. gameSeconds is the value paint last derived from
            // gameTimeMs.
            bonusTime = (int) (36000L / gameSeconds);
            finishScore = 52 + bonusTime;
            menuChange = true;
            playWinSound();
        } else {
            gameCompleted = false;
            playMoveSound();
        }
        // Offers autocomplete once, when the stock and waste are empty and no column holds a
        // face-down card. hasHiddenCards always reports hidden cards in Easthaven, so the offer
        // never appears there.
        if (!autocompleteReady && countCards(stackD) == 0 && countCards(stackW) == 0 && !hasHiddenCards()) {
            autocompleteReady = true;
            repaint();
            serviceRepaints();
        }
    }

    /** True while a column still holds a face-down card; always true in Easthaven. */
    private static boolean hasHiddenCards() {
        boolean hidden = false;
        if (gameMode == 1) {
            return true;
        }
        // Any code above 60 is a face-down card. The scan covers every slot of every column.
        for (int i=0; i<stackC.length; i++) {
            for (int j=0; j<stackC[0].length; j++) {
                if (stackC[i][j] > 60) {
                    hidden = true;
                }
            }
        }
        return hidden;
    }

    /**
     * Repeats passes over the column tops and then the waste top, moving each card that can go to
     * a foundation. It stops after a pass that moves nothing, or when all 52 cards are placed.
     * Each move repaints and waits slowDelayMs, so the player sees cards travel one at a time.
     */
    private void autoComplete() {
        boolean found = true;
        while (!gameCompleted && countCards(stackV[0]) + countCards(stackV[1]) + countCards(stackV[2]) + countCards(stackV[3]) < 52 && found) {
            int moved = 0;
            for (int j=0; j<stackC.length; j++) {
                System.out.println("i=" + j);
                // Only a face-up top card can move; face-down tops block their column.
                if (countCards(stackC[j]) > 0 && stackC[j][countCards(stackC[j]) - 1] < 60) {
                    tempInt = countCards(stackC[j]);
                    // Aces go to the first empty foundation without a completion check; the
                    // checkCompletion after the loop covers that case.
                    if (cardR[stackC[j][tempInt - 1]] == 0) {
                        System.out.println("ace");
                        if (stackV[0][0] == 0) {
                            stackV[0][0] = stackC[j][tempInt - 1];
                        } else if (stackV[1][0] == 0) {
                            stackV[1][0] = stackC[j][tempInt - 1];
                        } else if (stackV[2][0] == 0) {
                            stackV[2][0] = stackC[j][tempInt - 1];
                        } else if (stackV[3][0] == 0) {
                            stackV[3][0] = stackC[j][tempInt - 1];
                        }
                        stackC[j][tempInt - 1] = 0;
                        gameScore++;
                        moved++;
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(slowDelayMs);
                        } catch (Exception e) {
                        }
                    } else {
                        System.out.println("cards");
                        // 10 again stands for no foundation of this suit. The card moves only if
                        // its rank is one above that foundation's top card.
                        int k = 10;
                        for (int f = 0; f < stackV.length; f++) {
                            if (countCards(stackV[f]) > 0 && cardS[stackC[j][tempInt - 1]] == cardS[stackV[f][countCards(stackV[f]) - 1]]) {
                                k = f;
                            }
                        }
                        if (k < 10 && cardR[stackC[j][tempInt - 1]] - 1 == cardR[stackV[k][countCards(stackV[k]) - 1]]) {
                            stackV[k][countCards(stackV[k])] = stackC[j][tempInt - 1];
                            stackC[j][tempInt - 1] = 0;
                            gameScore++;
                            moved++;
                            checkCompletion();
                            repaint();
                            serviceRepaints();
                            try {
                                Thread.sleep(slowDelayMs);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // After the columns, the waste's top card gets the same two tests.
            if (countCards(stackW) > 0) {
                System.out.println("openDeck");
                tempInt = countCards(stackW);
                if (cardR[stackW[tempInt - 1]] == 0) {
                    if (stackV[0][0] == 0) {
                        stackV[0][0] = stackW[tempInt - 1];
                    } else if (stackV[1][0] == 0) {
                        stackV[1][0] = stackW[tempInt - 1];
                    } else if (stackV[2][0] == 0) {
                        stackV[2][0] = stackW[tempInt - 1];
                    } else if (stackV[3][0] == 0) {
                        stackV[3][0] = stackW[tempInt - 1];
                    }
                    stackW[tempInt - 1] = 0;
                    gameScore++;
                    moved++;
                    repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(slowDelayMs);
                    } catch (Exception e) {
                    }
                } else {
                    int s = 10;
                    for (int f = 0; f < stackV.length; f++) {
                        if (countCards(stackV[f]) > 0 && cardS[stackW[tempInt - 1]] == cardS[stackV[f][countCards(stackV[f]) - 1]]) {
                            s = f;
                        }
                    }
                    if (s < 10 && cardR[stackW[tempInt - 1]] - 1 == cardR[stackV[s][countCards(stackV[s]) - 1]]) {
                        stackV[s][countCards(stackV[s])] = stackW[tempInt - 1];
                        stackW[tempInt - 1] = 0;
                        gameScore++;
                        moved++;
                        checkCompletion();
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(slowDelayMs);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // A pass with no move ends the loop, since the next pass would see the same table.
            if (moved == 0) {
                found = false;
            }
        }

        // Final check, which also catches a finish by an ace move and sets autocompleteReady if
        // the table now allows it.
        checkCompletion();
    }

    /**
     * Restores the one snapshot from the last saveUndoState. Score, time and move count are not
     * part of it, and a second undo restores the same snapshot again.
     */
    private void undo() {
        // perform undo transaction
        if (countCards(stackH) > 0) {
            // Held cards go back first; stackH is not in the snapshot, so they would otherwise
            // stay in hand over the restored table.
            returnHeldCards();
        }
        for (int i=0; i<stackD.length; i++) {
            stackD[i] = undoD[i];
        }
        for (int i=0; i<stackW.length; i++) {
            stackW[i] = undoW[i];
        }
        for (int i=0; i<stackV.length; i++) {
            for (int j=0; j<stackV[0].length; j++) {
                stackV[i][j] = undoV[i][j];
            }
        }
        for (int i=0; i<stackC.length; i++) {
            for (int j=0; j<stackC[0].length; j++) {
                stackC[i][j] = undoC[i][j];
            }
        }
        // The cursor and recycle count come back with the cards, keeping Blind Alleys' one-recycle
        // rule tied to the restored stock.
        selectedPile = undoSelectedPile;
        selectedCard = undoSelectedCard;
        dealCount = undoDealCount;
    }

    /**
     * Appends the held cards, in order, to the top of the pile in sourcePile and points the cursor
     * back at that pile.
     */
    private static void returnHeldCards() {
        // cancel move and return card to origin spot
        int target;
        // target is the first free slot of the source pile. Returning to the waste also steps the
        // 3..1 counter back up, wrapping 3 to 4 and then to 1.
        if (sourcePile < stackC.length) {
            target = countCards(stackC[sourcePile]);
        } else if (sourcePile == 8) {
            target = countCards(stackW);
            scoreDeckCount++;
            if (scoreDeckCount >= 4) {
                scoreDeckCount = 1;
            }
        } else {
            target = countCards(stackV[sourcePile - 9]);
        }
        // Held cards are written from index 0 upward, so a returned run keeps its order on the
        // pile.
        tempInt = countCards(stackH);
        for (int i=0; i < tempInt; i++) {
            if (sourcePile < stackC.length) {
                stackC[sourcePile][target] = stackH[i];
            } else if (sourcePile == 8) {
                stackW[target] = stackH[i];
            } else {
                stackV[sourcePile - 9][target] = stackH[i];
            }
            stackH[i] = 0;
            target++;
        }
        // On a column the cursor goes to the top card. On the top row, or on a column left empty,
        // it goes to index 0.
        selectedPile = sourcePile;
        if (selectedPile < stackC.length) {
            selectedCard = countCards(stackC[selectedPile]) - 1;
            if (selectedCard >= 0) {
                return;
            }
        }
        selectedCard = 0;
    }

    /** Returns the high score slot for the final score, or 100 if it does not qualify. */
    private static int findHighScoreRank() {
        System.out.println("SCORE: " + finishScore);
        // 100 stands for no place. The first slot whose score is strictly lower wins, so a tie
        // ranks below the existing score. For example, [150, 120, 0, 0, 0] with 130 gives 1, and
        // setting i to 100 ends the loop.
        int rank = 100;
        for (int i=0; i<highScores.length;) {
            if (finishScore > highScores[i]) {
                rank = i;
                i = 100;
            } else {
                i++;
            }
        }
        return rank;
    }

    /** Returns how much the face-up step of a column must shrink to fit on screen. */
    private int fitColumnSpacing(int index, int gap) {
        // Mirrors the column layout of paint and checks where the column would end. Each step of
        // gap shortens every face-up step by one pixel, so a column with 13 face-up cards ends 13
        // pixels higher per step.
        cardGap = 2;
        cardY = tableauY;
        tempInt = countCards(stackC[index]);
        for (int j=0; j<tempInt; j++) {
            if (stackC[index][j] < 60) {
                cardGap = faceDownOverlap - gap;
            }
            cardY += cardGap;
        }
        // Recurses until the column ends above the bottom bar or the gap reaches faceDownOverlap -
        // 1, which is 8 with the default 9 and leaves a 1-pixel step.
        if (gap < faceDownOverlap - 1 && cardY > scoreOldY + height - 10 - FontRenderer.charHeight()) {
            gap++;
            gap = fitColumnSpacing(index, gap);
        }
        return gap;
    }

    /**
     * Copies stock, waste, foundations and columns to the undo arrays. Held cards are not copied,
     * so it runs before cards are lifted.
     */
    private static void saveUndoState() {
        // store the current state of the table to undo arrays
        for (int i=0; i<stackD.length; i++) {
            undoD[i] = stackD[i];
        }
        for (int i=0; i<stackW.length; i++) {
            undoW[i] = stackW[i];
        }
        for (int i=0; i<stackV.length; i++) {
            for (int j=0; j<stackV[0].length; j++) {
                undoV[i][j] = stackV[i][j];
            }
        }
        for (int i=0; i<stackC.length; i++) {
            for (int j=0; j<stackC[0].length; j++) {
                undoC[i][j] = stackC[i][j];
            }
        }
        undoSelectedPile = selectedPile;
        undoSelectedCard = selectedCard;
        undoDealCount = dealCount;
    }

    /**
     * Packs the game into saveRecordSize bytes in a fixed order: score (3), seconds (3),
     * background, deck, variant, audio, stock (52), waste (52), foundations (52), columns (280),
     * names (50) and scores (10), 506 bytes in all. deserializeState must read the same order.
     */
    private static byte[] serializeState() {
        byte[] buffer;
        int counter = 0;
        buffer = new byte[saveRecordSize];
        // Numbers are split into base-100 parts so every byte but the first stays below 100. A
        // score of 12345 is stored as 1, 23, 45.
        buffer[counter] = (byte) (gameScore / 10000);
        counter++;
        buffer[counter] = (byte) (gameScore % 10000 / 100);
        counter++;
        buffer[counter] = (byte) (gameScore % 100);
        counter++;
        buffer[counter] = (byte) (gameSeconds / 10000L);
        counter++;
        buffer[counter] = (byte) (gameSeconds % 10000L / 100L);
        counter++;
        buffer[counter] = (byte) (gameSeconds % 100L);
        counter++;
        buffer[counter] = (byte) (backgroundImage);
        counter++;
        buffer[counter] = (byte) (deckStyle);
        counter++;
        buffer[counter] = (byte) (gameMode);
        counter++;
        // Audio is one byte: 2 for soundtrack, 1 for sound effects, 0 for silence.
        if (musicOn) {
            buffer[counter] = 2;
        } else if (soundOn) {
            buffer[counter] = 1;
        } else {
            buffer[counter] = 0;
        }
        counter++;
        // Card codes fit a byte, since face-down codes reach at most 52 + 60 = 112.
        for (int i=0; i<stackD.length; i++) {
            buffer[counter] = (byte) stackD[i];
            counter++;
        }
        for (int i=0; i<stackW.length; i++) {
            buffer[counter] = (byte) stackW[i];
            counter++;
        }
        for (int i=0; i<stackV.length; i++) {
            for (int j=0; j<stackV[0].length; j++) {
                buffer[counter] = (byte) stackV[i][j];
                counter++;
            }
        }
        for (int i=0; i<stackC.length; i++) {
            for (int j=0; j<stackC[0].length; j++) {
                buffer[counter] = (byte) stackC[i][j];
                counter++;
            }
        }
        // Name characters are stored as their low byte.
        for (int i=0; i<highScoreName.length; i++) {
            for (int j=0; j<highScoreName[0].length; j++) {
                buffer[counter] = (byte) highScoreName[i][j];
                counter++;
            }
        }
        // Each high score takes two base-100 bytes, so 150 is stored as 1, 50.
        for (int i=0; i<highScores.length; i++) {
            buffer[counter] = (byte) (highScores[i] / 100);
            counter++;
            buffer[counter] = (byte) (highScores[i] % 100);
            counter++;
        }
        System.out.println("COUNTER1: " + counter);
        return buffer;
    }

    /**
     * Reads the record in the order serializeState wrote it, rebuilding settings, piles and the
     * high-score table.
     */
    private static void deserializeState(byte[] buffer) {
        int counter = 0;
        // Reverses the base-100 split: 1 * 10000 + 23 * 100 + 45 gives 12345. The play clock
        // restarts from the whole seconds stored.
        gameScore = buffer[counter] * 10000 + buffer[counter + 1] * 100 + buffer[counter + 2];
        gameSeconds = buffer[counter + 3] * 10000 + buffer[counter + 4] * 100 + buffer[counter + 5];
        gameTimeMs = gameSeconds * 1000L;
        counter += 6;
        backgroundImage = buffer[counter];
        // The background number goes into a file name, so anything outside 1..4 falls back to 1.
        if (backgroundImage < 1 || backgroundImage > 4) {
            backgroundImage = 1;
        }
        counter++;
        deckStyle = buffer[counter];
        counter++;
        gameMode = buffer[counter];
        counter++;
        // Both audio flags are cleared first, so a stored byte other than 1 or 2 leaves the game
        // silent.
        musicOn = false;
        soundOn = false;
        if (buffer[counter] == 2) {
            musicOn = true;
        } else if (buffer[counter] == 1) {
            soundOn = true;
        }
        counter++;
        for (int i=0; i<stackD.length; i++) {
            stackD[i] = buffer[counter];
            counter++;
        }
        for (int i=0; i<stackW.length; i++) {
            stackW[i] = buffer[counter];
            counter++;
        }
        for (int i=0; i<stackV.length; i++) {
            for (int j=0; j<stackV[0].length; j++) {
                stackV[i][j] = buffer[counter];
                counter++;
            }
        }
        for (int i=0; i<stackC.length; i++) {
            for (int j=0; j<stackC[0].length; j++) {
                stackC[i][j] = buffer[counter];
                counter++;
            }
        }
        for (int i=0; i<highScoreName.length; i++) {
            for (int j=0; j<highScoreName[0].length; j++) {
                highScoreName[i][j] = (char) buffer[counter];
                counter++;
            }
        }
        // Slots with a zero score get their dotted placeholder name back, whatever name bytes were
        // stored.
        for (int i=0; i<highScores.length; i++) {
            highScores[i] = buffer[counter] * 100 + buffer[counter + 1];
            if (highScores[i] == 0) {
                for (int j=0; j<highScoreName[0].length; j++) {
                    if (j % 2 == 0) {
                        highScoreName[i][j] = '.';
                    } else {
                        highScoreName[i][j] = ' ';
                    }
                }
            }
            counter++;
            counter++;
        }
        System.out.println("COUNTER2: " + counter);
    }

    /**
     * Opens the store, creating it if needed, and restores the state from record 1. A record of
     * the wrong length, or any failure, leads to a new deal written to a newly created store.
     */
    private void loadState() {
        RecordStore recordsPlayer = null;
        try {
            recordsPlayer = RecordStore.openRecordStore("JKS3", true);
            byte[] bytes = recordsPlayer.getRecord(1);
            // A length other than saveRecordSize means the record cannot be read in the expected
            // layout; it is replaced, not read.
            if (bytes.length != saveRecordSize) {
                recordsPlayer.closeRecordStore();
                resetStore();
                try {
                    recordsPlayer = RecordStore.openRecordStore("JKS3", true);
                    byte[] data = serializeState();
                    recordsPlayer.addRecord(data, 0, data.length);
                } catch (Exception e) {
                }
            } else {
                deserializeState(bytes);
            }
        } catch (Exception e) {
            // Any failure takes the same reset path as a wrong-length record; this includes a new
            // store that has no record 1 yet.
            try {
                recordsPlayer.closeRecordStore();
            } catch (Exception e2) {
            }
            resetStore();
            try {
                recordsPlayer = RecordStore.openRecordStore("JKS3", true);
                byte[] data = serializeState();
                recordsPlayer.addRecord(data, 0, data.length);
            } catch (Exception e2) {
            }
        } finally {
            // The store is closed on every path. A close on a store that is already closed throws
            // and is ignored.
            try {
                recordsPlayer.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Deals a new game, which gives the in-memory state to be saved, then deletes the store so
     * that the next addRecord on the recreated store makes the fresh data record 1.
     */
    private void resetStore() {
        newGame();
        try {
            RecordStore.deleteRecordStore("JKS3");
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Overwrites record 1 with the current state. It does not create the store, relying on
     * loadState having done so at start-up.
     */
    private static void saveState() {
        RecordStore recordsPlayer = null;
        try {
            recordsPlayer = RecordStore.openRecordStore("JKS3", false);
            byte[] data = serializeState();
            recordsPlayer.setRecord(1, data, 0, data.length);
        } catch (RecordStoreException recordStoreException) {
        } finally {
            try {
                recordsPlayer.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * On the first showing, applies the screen size measured by SplashCanvas, recomputes the
     * layout, remaps keys on a compact device and reloads the background. Every showing then
     * repaints.
     */
    public final void showNotify() {
        if (firstShow) {
            firstShow = false;
            width = SplashCanvas.width;
            height = SplashCanvas.height;
            updateLayout();
            // Compact devices report other codes for the soft and fire keys; -6 and -7 still work
            // because keyPressed forwards them.
            if (SplashCanvas.compactDevice) {
                softLeftKey = -21;
                softRightKey = -22;
                altSoftLeftKey = 21;
                altSoftRightKey = 22;
                fireKeyCode = -20;
                fireKeyAlt = 20;
            }
            // Reloads the background in case loadState changed its number.
            loadBackground(backgroundImage);
            gameMenu = true;
        }
        refresh();
    }

    /**
     * Pauses the clock whenever the canvas is hidden.
     */
    public final void hideNotify() {
        stopTimer();
    }

    /**
     * Each sound helper plays only when its setting is on.
     */
    private void playWinSound() {
        if (soundOn) {
            sounds.play(2);
        }
    }

    /**
     * Plays the card sound when sound effects are on.
     */
    private void playMoveSound() {
        if (soundOn) {
            sounds.play(1);
        }
    }

    private void playMusic() {
        if (musicOn) {
            sounds.play(0);
        }
    }

    /**
     * Requests a repaint and waits for it to finish, so the screen is current before the caller
     * continues.
     */
    private void refresh() {
        repaint();
        serviceRepaints();
    }

    /**
     * Clock loop: about once a second it adds the time since the last tick to gameTimeMs, unless
     * the game is completed, and repaints so the status bar shows the new time. It ends once
     * running is cleared.
     */
    public final void run() {
        while (running) {
            if (running) {
                // After completion the time stops growing, so the bonus uses the finishing time.
                if (!gameCompleted) {
                    gameTickNowMs = System.currentTimeMillis();
                    gameTimeMs = gameTimeMs + gameTickNowMs - gameTickStartMs;
                    gameTickStartMs = gameTickNowMs;
                }
                repaint();
                serviceRepaints();
            }

            try {
                Thread.sleep(slowDelayMs);
            } catch (InterruptedException ie) {
            }
        }
    }

    private void startTimer() {
        // Every paint of the table starts the timer; only a stopped one starts counting anew.
        if (!running) {
            gameTickStartMs = System.currentTimeMillis();
        }
        // running is set before the thread check, so a newly started thread finds it true and
        // enters its loop.
        running = true;
        // if the game loop thread has not been started, create it
        if (gameThread == null) {
            // stopTimer clears the reference, so the next start after a stop creates a fresh
            // thread.
            gameThread = new Thread(this);
            gameThread.start();
        }
        notifyWaiting();
    }

    /**
     * Calls notifyAll while holding the canvas monitor, as Java requires.
     */
    private void notifyWaiting() {
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * The thread leaves its loop after its current sleep once it sees running false.
     */
    private void stopTimer() {
        running = false;
        gameThread = null;
    }

    /**
     * Draws a small mock table for a help page at a vertical offset shiftY: the stock, the waste,
     * the foundations and sample columns for the page's variant. It then adds white frames and the
     * pile labels.
     */
    private void drawHelpIllustration(Graphics g, int page, int shiftY) {
        g.setClip(scoreOldX, scoreOldY, width, height);
        g.setColor(0xc9, 0x94, 0x5f);
        g.drawLine(0, shiftY - 2, width, shiftY - 2);
        g.setColor(0);
        // The stock is drawn as a back with two dark edges, as paint draws a stock of 13 or more
        // cards.
        g.fillRect(scoreOldX + columnX[0], scoreOldY + cardTopY + shiftY, cardW, cardH);
        g.setColor(0x333333);
        g.fillRect(scoreOldX + columnX[0] + 1, scoreOldY + cardTopY - 1 + shiftY, cardW, cardH);
        drawCard(61, scoreOldX + columnX[0] + 2, scoreOldY - 2 + cardTopY + shiftY, g);
        // Page 1, Easthaven, has no waste, so its waste card, frame and label are all left out.
        if (page != 1) {
            drawCard(46, scoreOldX + columnX[8], scoreOldY + cardTopY + shiftY, g);
        }
        for (int i=0; i<stackV.length; i++) {
            // On the Blind Alleys page the foundations show codes 1, 14, 27 and 40, the rank-0
            // card of each suit.
            if (page == 4) {
                drawCard(1 + i * 13, scoreOldX + columnX[i + 3], scoreOldY + cardTopY + shiftY, g);
            } else {
                drawCard(60, scoreOldX + columnX[i + 3], scoreOldY + cardTopY + shiftY, g);
            }
        }
        // Klondike page: column i shows i backs and one face-up card, all 2 pixels apart.
        // fitColumnSpacing is called but its result is unused, and cardGap and cardY are reset
        // after it.
        if (page == 0) {
            for (int i=0; i<stackC.length; i++) {
                fitColumnSpacing(i, 0);
                cardGap = 2;
                cardY = tableauY;
                tempInt = i + 1;
                for (int j=0; j < tempInt; j++) {
                    if (i == j) {
                        switch (i) {
                            case 0:
                                drawCard(10, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 1:
                                drawCard(48, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 2:
                                drawCard(37, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 3:
                                drawCard(16, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 4:
                                drawCard(7, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 5:
                                drawCard(36, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 6:
                                drawCard(41, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                        }
                    } else {
                        drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                    }
                    cardY += cardGap;
                }
            }
        } else if (page == helpText.length - 1) {
            // General page: sample runs in columns 0 and 1, partly hidden columns in 3..6, and
            // column 2 left empty and framed as SPACE.
            cardY = tableauY;
            for (int i=0; i<1; i++) {
                drawCard(13, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                drawCard(38, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 6 + shiftY, g);
                drawCard(24, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 12 + shiftY, g);
                drawCard(49, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 18 + shiftY, g);
            }
            for (int i=1; i<2; i++) {
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                drawCard(37, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 2 + shiftY, g);
                drawCard(10, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 8 + shiftY, g);
                drawCard(48, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 14 + shiftY, g);
            }
            for (int i=3; i<4; i++) {
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 2 + shiftY, g);
                drawCard(16, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 4 + shiftY, g);
                drawCard(28, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 10 + shiftY, g);
            }
            for (int i=4; i<5; i++) {
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 2 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 4 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 6 + 2 + shiftY, g);
                drawCard(7, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 8 + shiftY, g);
            }
            for (int i=5; i<6; i++) {
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 2 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 4 + shiftY, g);
                drawCard(36, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 6 + shiftY, g);
            }
            for (int i=6; i<7; i++) {
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 2 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 4 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 6 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 8 + shiftY, g);
                drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 10 + shiftY, g);
                drawCard(41, scoreOldX + columnX[i], scoreOldY + cardY + 11 + 12 + shiftY, g);
            }
        } else if (page == 1) {
            // Easthaven page: each column shows three backs under one face-up card.
            for (int i=0; i<stackC.length; i++) {
                cardGap = 2;
                cardY = tableauY;
                tempInt = 4;
                for (int j=0; j<tempInt; j++) {
                    if (j<3) {
                        drawCard(62, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                    } else {
                        switch (i) {
                            case 0:
                                drawCard(10, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 1:
                                drawCard(48, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 2:
                                drawCard(37, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 3:
                                drawCard(16, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 4:
                                drawCard(7, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 5:
                                drawCard(36, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                                break;
                            case 6:
                                drawCard(41, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                        }
                    }
                    cardY += cardGap;
                }
            }
        } else if (page == 2) {
            // White Head page: all face-up columns of 1 to 7 cards, 3 pixels apart.
            cardY = tableauY;
            drawCard(33, scoreOldX + columnX[0], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(10, scoreOldX + columnX[1], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(48, scoreOldX + columnX[1], scoreOldY + cardY + 11 + 3 + shiftY, g);
            drawCard(37, scoreOldX + columnX[2], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(25, scoreOldX + columnX[2], scoreOldY + cardY + 11 + 3 + shiftY, g);
            drawCard(11, scoreOldX + columnX[2], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(16, scoreOldX + columnX[3], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(27, scoreOldX + columnX[3], scoreOldY + cardY + 11 + 3 + shiftY, g);
            drawCard(15, scoreOldX + columnX[3], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(31, scoreOldX + columnX[3], scoreOldY + cardY + 11 + 9 + shiftY, g);
            drawCard(7, scoreOldX + columnX[4], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(42, scoreOldX + columnX[4], scoreOldY + cardY + 11 + 3 + shiftY, g);
            drawCard(38, scoreOldX + columnX[4], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(14, scoreOldX + columnX[4], scoreOldY + cardY + 11 + 9 + shiftY, g);
            drawCard(23, scoreOldX + columnX[4], scoreOldY + cardY + 11 + 12 + shiftY, g);
            drawCard(4, scoreOldX + columnX[5], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(13, scoreOldX + columnX[5], scoreOldY + cardY + 11 + 3 + shiftY, g);
            drawCard(49, scoreOldX + columnX[5], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(22, scoreOldX + columnX[5], scoreOldY + cardY + 11 + 9 + shiftY, g);
            drawCard(51, scoreOldX + columnX[5], scoreOldY + cardY + 11 + 12 + shiftY, g);
            drawCard(12, scoreOldX + columnX[5], scoreOldY + cardY + 11 + 15 + shiftY, g);
            drawCard(41, scoreOldX + columnX[6], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(34, scoreOldX + columnX[6], scoreOldY + cardY + 11 + 3 + shiftY, g);
            drawCard(18, scoreOldX + columnX[6], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(2, scoreOldX + columnX[6], scoreOldY + cardY + 11 + 9 + shiftY, g);
            drawCard(20, scoreOldX + columnX[6], scoreOldY + cardY + 11 + 12 + shiftY, g);
            drawCard(45, scoreOldX + columnX[6], scoreOldY + cardY + 11 + 15 + shiftY, g);
            drawCard(9, scoreOldX + columnX[6], scoreOldY + cardY + 11 + 18 + shiftY, g);
        } else if (page == 3) {
            // White Horse page: one face-up card per column.
            cardY = tableauY;
            for (int i=0; i<stackC.length; i++) {
                switch (i) {
                    case 0:
                        drawCard(10, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                        break;
                    case 1:
                        drawCard(48, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                        break;
                    case 2:
                        drawCard(37, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                        break;
                    case 3:
                        drawCard(16, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                        break;
                    case 4:
                        drawCard(7, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                        break;
                    case 5:
                        drawCard(36, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                        break;
                    case 6:
                        drawCard(41, scoreOldX + columnX[i], scoreOldY + cardY + 11 + shiftY, g);
                }
            }
        } else if (page == 4) {
            // Blind Alleys page: three face-up cards per column, 6 pixels apart.
            cardY = tableauY;
            drawCard(37, scoreOldX + columnX[0], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(25, scoreOldX + columnX[0], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(11, scoreOldX + columnX[0], scoreOldY + cardY + 11 + 12 + shiftY, g);
            drawCard(16, scoreOldX + columnX[1], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(19, scoreOldX + columnX[1], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(15, scoreOldX + columnX[1], scoreOldY + cardY + 11 + 12 + shiftY, g);
            drawCard(31, scoreOldX + columnX[2], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(7, scoreOldX + columnX[2], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(42, scoreOldX + columnX[2], scoreOldY + cardY + 11 + 12 + shiftY, g);
            drawCard(38, scoreOldX + columnX[3], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(35, scoreOldX + columnX[3], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(23, scoreOldX + columnX[3], scoreOldY + cardY + 11 + 12 + shiftY, g);
            drawCard(4, scoreOldX + columnX[4], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(13, scoreOldX + columnX[4], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(49, scoreOldX + columnX[4], scoreOldY + cardY + 11 + 12 + shiftY, g);
            drawCard(41, scoreOldX + columnX[5], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(18, scoreOldX + columnX[5], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(20, scoreOldX + columnX[5], scoreOldY + cardY + 11 + 12 + shiftY, g);
            drawCard(44, scoreOldX + columnX[6], scoreOldY + cardY + 11 + shiftY, g);
            drawCard(28, scoreOldX + columnX[6], scoreOldY + cardY + 11 + 6 + shiftY, g);
            drawCard(5, scoreOldX + columnX[6], scoreOldY + cardY + 11 + 12 + shiftY, g);
        }
        // White frames mark the stock and the four foundation slots, plus the empty column on the
        // general page.
        g.setColor(255, 255, 255);
        g.drawRect(columnX[0] - 1, cardTopY - 3 + shiftY, cardW + 3, cardH + 3);
        g.drawRect(columnX[3] - 1, cardTopY - 1 + shiftY, cardW + 1, cardH + 1);
        g.drawRect(columnX[4] - 1, cardTopY - 1 + shiftY, cardW + 1, cardH + 1);
        g.drawRect(columnX[5] - 1, cardTopY - 1 + shiftY, cardW + 1, cardH + 1);
        g.drawRect(columnX[6] - 1, cardTopY - 1 + shiftY, cardW + 1, cardH + 1);
        if (page == helpText.length - 1) {
            g.drawRect(columnX[2] - 1, tableauY - 1 + 11 + shiftY, cardW + 1, cardH + 3);
        }
        g.setColor(0xc9, 0x94, 0x5f);
        // A gold frame surrounds the column area, and another frames the waste on every page that
        // shows one.
        g.drawRect(columnX[0] - 1, tableauY - 2 + 11 + shiftY, columnX[6] + cardW - columnX[0] + 1, cardH + 24);
        if (page != 1) {
            g.drawRect(columnX[8] - 1, cardTopY - 1 + shiftY, cardW + 1, cardH + 1);
        }
        // Labels go under the top-row piles and under the column frame.
        FontRenderer.drawString("STOCK", columnX[0] - 2, cardTopY + cardH + 1 + shiftY, g, 0, Graphics.LEFT, 0);
        if (page != 1) {
            FontRenderer.drawString("WASTE", columnX[8] - 2, cardTopY + cardH + 1 + shiftY, g, 1, Graphics.LEFT, 0);
        }
        FontRenderer.drawString("FOUNDATIONS", columnX[10] - 2, cardTopY + cardH + 1 + shiftY, g, 0, Graphics.LEFT, 0);
        if (page == helpText.length - 1) {
            FontRenderer.drawString("SPACE", columnX[2] - 2, tableauY + cardH + 11 + 3 + shiftY, g, 0, Graphics.LEFT, 0);
        }
        FontRenderer.drawString("COLUMNS", width / 2, tableauY + cardH + 11 + 14 + shiftY, g, 1, Graphics.HCENTER, 0);
    }
}
