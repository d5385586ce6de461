/*
 * Drives the Klondike MIDlet with keypad presses in the headless emulator, after laying out tables
 * by writing SolitaireCanvas's static game state directly. The MIDlet and canvas start once for
 * the class, and onMainMenu resets the menu flags before each test. Piles not reset by a test, the
 * high scores and the "JKS3" record store carry over between tests. A card is suit * 13 + rank (1
 * to 52) and 0 ends a pile. Adding 60 marks a card face down, so countFaceUp treats any value
 * below 60 as face up.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static unnamed.SolitaireCanvas.*;

public class SolitaireCanvasTest {

    /**
     * Keypad keys are given as their character codes. The two negative codes are the keys the
     * canvas takes as the menu key and the new-deal key.
     */
    private static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', UNDO = '*', AUTO = '#', MENU = -6, NEW_DEAL = -7;
    /**
     * Main menu indexes. The menu has one more item after ABOUT, at index 6.
     */
    private static final int CONTINUE = 0, DEAL = 1, SETTINGS = 2, HIGH_SCORES = 3, HELP = 4, ABOUT = 5;
    private static Klondike klondike;
    private static SolitaireCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start("unnamed.Klondike");
        klondike = (Klondike) Host.midlet();
        Host.keys(FIRE);
        canvas = (SolitaireCanvas) Host.current();
    }

    /** Each test starts on the main menu, on its first item, with Klondike and sound on. */
    @Before
    public void onMainMenu() {
        gameMenu = true;
        // The screen flags are static, so a previous test's open screen would otherwise carry
        // over.
        settingsScreen = helpScreen = aboutScreen = displayHighScores = askHighScore = gameCompleted = menuChange = deckChooser = false;
        helpGeneralPage = true;
        mainMenu = settingsMenu = gameMode = 0;
        soundOn = true;
        musicOn = false;
    }

    private static void choose(int item) throws Exception {
        // Moves one key at a time toward the item, then opens it; from item 0 to HIGH_SCORES that
        // is three DOWNs and a FIRE. The loop relies on every key changing mainMenu.
        while (mainMenu != item) {
            Host.keys(mainMenu < item ? DOWN : UP);
        }
        Host.keys(FIRE);
    }

    /** Deals a game in the given mode, then empties the table for the test to lay its cards. */
    private static void emptyTable(int mode) throws Exception {
        // The mode is set before DEAL because the deal lays out the table for the current
        // gameMode.
        gameMode = mode;
        choose(DEAL);
        // Clears the stock (stackD) and the waste (stackW); count stops at the first 0, so zeros
        // mean empty.
        for (int i = 0; i < 52; i++) {
            stackD[i] = stackW[i] = 0;
        }
        // stackH holds the cards taken in hand, as the undo test checks.
        stackH = new int[13];
        for (int i = 0; i < 4; i++) {
            stackV[i] = new int[13];
        }
        for (int i = 0; i < 7; i++) {
            stackC[i] = new int[40];
        }
        // A fixed 60 s clock keeps the time-based scores predictable, e.g. the 600 bonus in the
        // win test.
        gameTimeMs = 60000;
        gameSeconds = 60;
        dealCount = 0;
    }

    private static void select(int pile) {
        // For columns 0 to 6 the cursor goes to the top card (count - 1), or to 0 when the column
        // is empty; for example, a two-card column gives selectedCard 1. Other piles, such as 7,
        // the stock, use card 0.
        selectedPile = pile;
        selectedCard = pile < 7 ? Math.max(0, count(stackC[pile]) - 1) : 0;
    }

    private static int count(int[] pile) {
        // Counts leading nonzero slots, stopping at the first 0 or the array's end.
        int n = 0;
        while (n < pile.length && pile[n] > 0) {
            n++;
        }
        return n;
    }

    private static int[] pile(int... cards) {
        // Pads to 40 slots, the size of the column arrays, so that assertArrayEquals can compare
        // directly with stackC.
        int[] pile = new int[40];
        System.arraycopy(cards, 0, pile, 0, cards.length);
        return pile;
    }

    /** Card number of a rank (1 ace .. 13 king) in a suit (0 spades, 1 clubs, 2 diamonds, 3 hearts). */
    private static int card(int suit, int rank) {
        // Example: card(3, 12) is 39 + 12 = 51. Values run from 1 to 52, which keeps 0 free as the
        // empty marker.
        return suit * 13 + rank;
    }

    /** Foundations holding each suit up to the given rank. */
    private static void foundationsUpTo(int... ranks) {
        // A rank of 0 leaves that foundation empty. For example, (13, 13, 12, 11) holds back the
        // King of diamonds and the Queen and King of hearts.
        for (int suit = 0; suit < 4; suit++) {
            stackV[suit] = new int[13];
            for (int rank = 1; rank <= ranks[suit]; rank++) {
                stackV[suit][rank - 1] = card(suit, rank);
            }
        }
    }

    private static void restart() throws Exception {
        // Destroying and starting the same instance stands for the next launch. The canvas is read
        // again after the splash so that later steps use the screen now shown.
        klondike.destroyApp(true);
        klondike.startApp();
        Host.settle();
        Host.keys(FIRE);
        canvas = (SolitaireCanvas) Host.current();
    }

    private static byte[] savedRecord() throws Exception {
        // Opened without creating it, so this fails if the game has not written the store yet.
        RecordStore store = RecordStore.openRecordStore("JKS3", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void mainMenuMovesAndOpensEachScreen() throws Exception {
        // Moving up from item 0 stays at 0: after DOWN, DOWN, UP the index is 1, and two UPs bring
        // it to 0.
        Host.keys(DOWN, DOWN, UP);
        assertEquals(1, mainMenu);
        Host.keys(UP, UP);
        assertEquals(0, mainMenu);
        // On item 2 the MENU key opens the settings.
        Host.keys(DOWN, DOWN, MENU);
        assertTrue(settingsScreen);
        onMainMenu();
        // Eight DOWNs stop at 6, the last item, with no wrap.
        Host.keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(6, mainMenu);
        Host.keys(UP, UP, UP, FIRE);
        assertTrue(displayHighScores);
        // A FIRE on the high-score table goes back to the menu.
        Host.keys(FIRE);
        assertFalse(displayHighScores);
        assertTrue(gameMenu);
    }

    @Test
    public void continueDealsAnewOnlyWithoutAGameInProgress() throws Exception {
        // With an empty table there is no game in progress, so CONTINUE deals anew: 1 + 2 + ... +
        // 7 = 28 column cards.
        emptyTable(0);
        Host.keys(MENU);
        choose(CONTINUE);
        assertFalse(gameMenu);
        assertEquals(28, countColumns());

        // A single card on the table counts as a game in progress, and CONTINUE keeps it.
        stackC[0] = pile(card(0, 13));
        int[] kept = stackC[0].clone();
        Host.keys(MENU);
        choose(CONTINUE);
        assertArrayEquals(kept, stackC[0]);

        // With all four foundations full the game counts as over, so CONTINUE deals again.
        foundationsUpTo(13, 13, 13, 13);
        stackC[0] = pile();
        Host.keys(MENU);
        choose(CONTINUE);
        assertEquals(28, countColumns());
    }

    private static int countColumns() {
        int n = 0;
        for (int i = 0; i < 7; i++) {
            n += count(stackC[i]);
        }
        return n;
    }

    private static int countFaceUp() {
        int n = 0;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < count(stackC[i]); j++) {
                n += stackC[i][j] < 60 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void eachGameDealsItsTable() throws Exception {
        // Each row sums to 52 cards: 28+24, 21+31, 28+24, 7+45 and 21+27+4. Mode 1 is Easthaven
        // and mode 4 is Blind Alleys.
        int[][] expected = {
            // columns, face up, stock, foundations
            {28, 7, 24, 0}, {21, 7, 31, 0}, {28, 28, 24, 0}, {7, 7, 45, 0}, {21, 21, 27, 4}};
        for (int mode = 0; mode < 5; mode++) {
            onMainMenu();
            gameMode = mode;
            choose(DEAL);
            int foundations = count(stackV[0]) + count(stackV[1]) + count(stackV[2]) + count(stackV[3]);
            assertArrayEquals("mode " + mode, expected[mode], new int[] {countColumns(), countFaceUp(), count(stackD), foundations});
        }
        // The loop ended with mode 4, so its foundations are checked: each holds a card with value
        // % 13 == 1, an ace.
        for (int i = 0; i < 4; i++) {
            assertEquals("Blind Alleys starts with the aces home", 1, stackV[i][0] % 13);
        }
        // NEW_DEAL redeals in Klondike: column i has i + 1 cards and its top card, at index i,
        // lies face up.
        gameMode = 0;
        Host.keys(NEW_DEAL);
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, count(stackC[i]));
            assertTrue(stackC[i][i] < 60);
        }
    }

    @Test
    public void cardsMoveOntoOneRankHigherOfTheOtherColour() throws Exception {
        emptyTable(0);
        // Layout: column 0 has the King of spades, column 1 a face-down 5 of diamonds under the
        // Queen of hearts, column 2 the Jack of spades, column 3 the 3 of clubs and column 4 the
        // Queen of diamonds.
        stackC[0] = pile(card(0, 13));
        stackC[1] = pile(60 + card(2, 5), card(3, 12));
        stackC[2] = pile(card(0, 11));
        stackC[3] = pile(card(1, 3));
        stackC[4] = pile(card(2, 12));
        select(1);
        // FIRE takes the Queen of hearts, LEFT moves to column 0 and FIRE drops it on the black
        // King.
        Host.keys(FIRE, LEFT, FIRE);
        assertArrayEquals(pile(card(0, 13), card(3, 12)), stackC[0]);
        Host.keys(RIGHT, FIRE);
        assertArrayEquals("a face-down top card turns", pile(card(2, 5)), stackC[1]);
        // The Jack of spades is taken from column 2 and dropped two columns left onto the red
        // Queen.
        Host.keys(RIGHT, FIRE, LEFT, LEFT, FIRE);
        assertArrayEquals(pile(card(0, 13), card(3, 12), card(0, 11)), stackC[0]);

        select(4);
        // The 3 of clubs in column 3 is not one rank above the Queen of diamonds, so the Queen
        // goes back to column 4.
        Host.keys(FIRE, LEFT, FIRE);
        assertArrayEquals("a refused drop returns the card", pile(card(2, 12)), stackC[4]);
        assertFalse(emptyColumnHint);
        select(4);
        // Two LEFTs reach the now empty column 2, where the Queen is refused and the hint flag is
        // set.
        Host.keys(FIRE, LEFT, LEFT, FIRE);
        assertTrue("only a King goes to an empty Klondike column", emptyColumnHint);
        assertArrayEquals(pile(card(2, 12)), stackC[4]);
        assertEquals(0, count(stackC[2]));

        select(0);
        // Two UPs move the selection from the Jack up to the King, so the run of three is taken
        // and moved into the empty column 2; landing a King clears the hint.
        Host.keys(UP, UP, FIRE, RIGHT, RIGHT, FIRE);
        assertEquals(0, count(stackC[0]));
        assertArrayEquals(pile(card(0, 13), card(3, 12), card(0, 11)), stackC[2]);
        assertFalse(emptyColumnHint);
    }

    @Test
    public void emptyColumnTakesAnyCardOutsideKlondike() throws Exception {
        // Mode 2 lets the 4 of clubs drop into an empty column.
        emptyTable(2);
        stackC[0] = pile(card(1, 4));
        select(0);
        Host.keys(FIRE, RIGHT, FIRE);
        assertArrayEquals(pile(card(1, 4)), stackC[1]);
    }

    @Test
    public void stockDealsToTheWasteAndTurnsItOver() throws Exception {
        emptyTable(0);
        stackD[0] = card(1, 1);
        stackD[1] = card(1, 2);
        stackC[0] = pile(card(3, 9));
        select(0);
        // UP from column 0 lands on pile 7, the stock.
        Host.keys(UP);
        assertEquals(7, selectedPile);
        // Each FIRE on the stock moves its last card to the waste, so the waste holds the cards in
        // reverse order.
        Host.keys(FIRE, FIRE);
        assertEquals(0, count(stackD));
        assertArrayEquals(new int[] {card(1, 2), card(1, 1)}, new int[] {stackW[0], stackW[1]});
        // FIRE on the empty stock turns the waste back over in its first order.
        Host.keys(FIRE);
        assertEquals(0, count(stackW));
        assertArrayEquals(new int[] {card(1, 1), card(1, 2)}, new int[] {stackD[0], stackD[1]});

        onMainMenu();
        emptyTable(4);
        stackD[0] = card(1, 5);
        select(7);
        // After a deal and a turn-over, UNDO brings dealCount back to 0, so the turn-over can be
        // made again.
        Host.keys(FIRE, FIRE, UNDO);
        assertEquals("an undone turn may be taken again", 0, dealCount);
        // Two more FIREs leave one card on the waste and the cursor on pile 8. LEFT from pile 8
        // lands on column 6, not on pile 7.
        Host.keys(FIRE, FIRE);
        assertEquals("Blind Alleys turns the waste over once", 1, count(stackW));
        assertEquals(8, selectedPile);
        Host.keys(LEFT);
        assertEquals(6, selectedPile);

        onMainMenu();
        emptyTable(1);
        // Eight stock cards: one FIRE in Easthaven puts one card on each of the 7 columns and
        // leaves one in the stock.
        for (int i = 0; i < 8; i++) {
            stackD[i] = card(0, i + 1);
        }
        select(7);
        Host.keys(FIRE);
        assertEquals("Easthaven deals one card to each column", 1, count(stackD));
        assertEquals(7, countColumns());
    }

    @Test
    public void foundationsBuildBySuitFromTheAce() throws Exception {
        emptyTable(0);
        // Layout: the Ace and 2 of spades, the 3 of hearts, the 3 of spades and the 4 of hearts in
        // columns 0 to 4.
        stackC[0] = pile(card(0, 1));
        stackC[1] = pile(card(0, 2));
        stackC[2] = pile(card(3, 3));
        stackC[3] = pile(card(0, 3));
        stackC[4] = pile(card(3, 4));
        select(0);
        // A second FIRE on the card just taken sends it to its foundation; the Ace and then the 2
        // of spades go home.
        Host.keys(FIRE, FIRE, RIGHT, FIRE, FIRE);
        assertArrayEquals(new int[] {card(0, 1), card(0, 2)}, new int[] {stackV[0][0], stackV[0][1]});
        // No heart has reached a foundation yet, so the 3 of hearts stays in its column.
        Host.keys(RIGHT, FIRE, FIRE);
        assertArrayEquals("no foundation for its suit", pile(card(3, 3)), stackC[2]);
        // Taking it up to the foundation row is refused as well, because that foundation holds
        // another suit.
        Host.keys(FIRE, UP, FIRE);
        assertArrayEquals("a wrong suit is refused", pile(card(3, 3)), stackC[2]);
        assertEquals(2, count(stackV[0]));
        select(3);
        Host.keys(FIRE, UP, FIRE);
        assertEquals(card(0, 3), stackV[0][2]);
        // The 3 of spades is taken back from the foundation and laid on the red 4 in column 4.
        Host.keys(FIRE, DOWN, RIGHT, FIRE);
        assertEquals("a card is taken back from a foundation", 2, count(stackV[0]));
        assertArrayEquals(pile(card(3, 4), card(0, 3)), stackC[4]);
    }

    @Test
    public void undoRestoresTheTableBeforeTheLastMove() throws Exception {
        emptyTable(0);
        stackC[0] = pile(card(0, 13));
        stackC[1] = pile(card(3, 12));
        stackD[0] = card(1, 7);
        select(1);
        // The Queen of hearts is moved onto the King of spades; UNDO restores both columns and the
        // cursor.
        Host.keys(FIRE, LEFT, FIRE, UNDO);
        assertArrayEquals(pile(card(0, 13)), stackC[0]);
        assertArrayEquals(pile(card(3, 12)), stackC[1]);
        assertEquals(1, selectedPile);
        // UNDO while a card is only held puts it back and empties stackH.
        Host.keys(FIRE, UNDO);
        assertArrayEquals("held cards go back too", pile(card(3, 12)), stackC[1]);
        assertEquals(0, count(stackH));
    }

    @Test
    public void autocompleteSendsEveryCardHomeOnceNothingIsHidden() throws Exception {
        emptyTable(0);
        // Only the King of diamonds and the Queen and King of hearts are not home. Sending the
        // Queen home leaves no face-down card, which sets autocompleteReady.
        foundationsUpTo(13, 13, 12, 11);
        stackC[0] = pile(card(2, 13));
        stackC[1] = pile(card(3, 13));
        stackC[4] = pile(card(3, 12));
        select(4);
        Host.keys(FIRE, FIRE);
        assertTrue(autocompleteReady);
        long start = System.currentTimeMillis();
        // AUTO sends the two Kings home. The pauses between them make the key take at least 1.9 s.
        Host.keys(AUTO);
        assertTrue("a pause after each card", System.currentTimeMillis() - start >= 1900);
        assertEquals(0, countColumns());
        assertTrue(gameCompleted);
    }

    /** Lays out a table one move from the win: the King of hearts alone on column 0. */
    private static void oneMoveFromTheWin() throws Exception {
        emptyTable(0);
        // 51 cards are home; only the King of hearts is left on the table.
        foundationsUpTo(13, 13, 13, 12);
        stackC[0] = pile(card(3, 13));
        select(0);
    }

    @Test
    public void winningScoresAndSavesTheNameInTheHighScores() throws Exception {
        // The 900 stays first, so the new score ranks second.
        highScores = new int[] {900, 0, 0, 0, 0};
        oneMoveFromTheWin();
        Host.keys(FIRE, FIRE);
        assertTrue(gameCompleted);
        // After the 60 s set by emptyTable the bonus is 36000 / 60 = 600, and the finish score is
        // 52 + 600 = 652.
        assertEquals(36000 / 60, bonusTime);
        assertEquals(52 + 600, finishScore);
        Host.keys(FIRE);
        assertTrue(askHighScore);
        // These keys enter the name "AB" and confirm it; MENU and NEW_DEAL then leave the
        // high-score entry.
        Host.keys(FIRE, RIGHT, FIRE, RIGHT, FIRE, MENU, NEW_DEAL);
        assertFalse(askHighScore);
        assertEquals("AB", new String(highScoreName[1]).trim());
        assertEquals(652, highScores[1]);
        byte[] record = savedRecord();
        // The saved record has a fixed length of 510 bytes; the checked offsets hold the entered
        // name and parts of the score.
        assertEquals(510, record.length);
        assertEquals('A', record[446 + 10]);
        assertEquals(6, record[496 + 2]);
        assertEquals(52, record[496 + 3]);
    }

    @Test
    public void aTiedScoreRanksBehindAndALowOneIsNotAsked() throws Exception {
        highScores = new int[] {900, 652, 500, 400, 300};
        oneMoveFromTheWin();
        // A score equal to an existing one goes in behind it, and the lowest entry, 300, falls
        // off.
        Host.keys(FIRE, FIRE, FIRE);
        assertTrue(askHighScore);
        assertArrayEquals(new int[] {900, 652, 652, 500, 400}, highScores);
        Host.keys(NEW_DEAL);

        onMainMenu();
        // 652 is below all five entries, so no name is asked, play returns to the menu and the
        // table is unchanged.
        highScores = new int[] {900, 800, 700, 690, 660};
        oneMoveFromTheWin();
        Host.keys(FIRE, FIRE, FIRE);
        assertFalse(askHighScore);
        assertTrue(gameMenu);
        assertArrayEquals(new int[] {900, 800, 700, 690, 660}, highScores);
    }

    @Test
    public void settingsChangeDeckBackgroundGameAndSound() throws Exception {
        deckStyle = 0;
        backgroundImage = 1;
        choose(SETTINGS);
        // The first item's keys leave deckStyle at 3.
        Host.keys(FIRE, RIGHT, DOWN, FIRE);
        assertEquals(3, deckStyle);
        // LEFT on the background item goes from 1 to 4.
        Host.keys(DOWN, LEFT);
        assertEquals(4, backgroundImage);
        Host.keys(DOWN, RIGHT);
        assertEquals(1, gameMode);
        assertEquals("GAME: Easthaven", settingsItems[2]);
        // Turning music on turns sound off, and turning sound on turns music off, so only one of
        // them is on at a time.
        Host.keys(DOWN, FIRE);
        assertTrue(musicOn);
        assertFalse(soundOn);
        Host.keys(DOWN, FIRE);
        assertTrue(soundOn);
        assertFalse(musicOn);
        Host.keys(DOWN, FIRE);
        assertFalse(settingsScreen);
        // The game was changed to Easthaven, so CONTINUE deals anew: 21 column cards and 31 in the
        // stock.
        choose(CONTINUE);
        assertEquals("a changed game deals anew", 21, countColumns());
        assertEquals(31, count(stackD));
    }

    @Test
    public void savedGameIsRestoredOnTheNextStart() throws Exception {
        emptyTable(0);
        stackC[3] = pile(card(2, 7));
        stackC[5] = pile(card(0, 5));
        stackW[0] = card(1, 9);
        gameScore = 42;
        highScores = new int[] {777, 0, 0, 0, 0};
        highScoreName[0] = "ZED       ".toCharArray();
        backgroundImage = 3;
        select(5);
        // FIRE takes the 5 of spades in hand before MENU. The statics are then cleared so that
        // only the saved record can bring the values back.
        Host.keys(FIRE, MENU);
        stackC[3] = pile();
        stackC[5] = pile();
        stackW[0] = 0;
        gameScore = 0;
        highScores = new int[5];
        backgroundImage = 1;
        restart();
        assertArrayEquals(pile(card(2, 7)), stackC[3]);
        assertArrayEquals("a card in hand is saved where it was taken from", pile(card(0, 5)), stackC[5]);
        assertEquals(card(1, 9), stackW[0]);
        assertEquals(42, gameScore);
        assertEquals(777, highScores[0]);
        assertEquals("ZED", new String(highScoreName[0]).trim());
        assertEquals(3, backgroundImage);
    }

    @Test
    public void missingOrWrongSizedRecordStartsANewGame() throws Exception {
        // A 10-byte record does not have the expected size, so the next start ignores it and deals
        // a new game with a score of 0.
        RecordStore store = RecordStore.openRecordStore("JKS3", false);
        store.setRecord(1, new byte[10], 0, 10);
        store.closeRecordStore();
        emptyTable(0);
        gameScore = 5;
        restart();
        assertEquals(0, gameScore);
        assertEquals(28, countColumns());

        // With no store at all the start deals anew and writes a 510-byte record.
        RecordStore.deleteRecordStore("JKS3");
        emptyTable(0);
        restart();
        assertEquals(28, countColumns());
        assertEquals(510, savedRecord().length);
    }

    @Test
    public void helpTurnsPagesAndAboutReturns() throws Exception {
        choose(HELP);
        assertTrue(helpScreen);
        // RIGHT leaves the general page for game page 0, and two more reach page 2.
        Host.keys(RIGHT);
        assertFalse(helpGeneralPage);
        assertEquals(0, gameSelectorMenu);
        Host.keys(RIGHT, RIGHT);
        assertEquals(2, gameSelectorMenu);
        // Two LEFTs bring page 2 back to the general page, because gameMode is 0.
        Host.keys(LEFT, LEFT);
        assertTrue("the page of the game being played leads to the general page", helpGeneralPage);
        // From the general page LEFT goes to page 0, and a further LEFT wraps round to 4.
        Host.keys(LEFT);
        assertEquals(0, gameSelectorMenu);
        Host.keys(LEFT);
        assertEquals(4, gameSelectorMenu);
        Host.keys(FIRE);
        assertFalse(helpScreen);
        // Any key, such as DOWN, closes the about screen.
        choose(ABOUT);
        assertTrue(aboutScreen);
        Host.keys(DOWN);
        assertFalse(aboutScreen);
        assertTrue(gameMenu);
    }

    @Test
    public void timeRunsOnlyWhileTheTableIsShown() throws Exception {
        choose(DEAL);
        // Twenty 100 ms waits with a key after each should add at least 1 s to the clock; key
        // handling must not reset it.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            Host.keys(DOWN);
        }
        assertTrue("keys pressed in play lose no time", gameTimeMs >= 1000);
        assertTrue(gameSeconds >= 1);
        // The clock stops once the menu is shown: 1.2 s later gameTimeMs is unchanged.
        Host.keys(MENU);
        long stopped = gameTimeMs;
        Thread.sleep(1200);
        assertEquals(stopped, gameTimeMs);
    }

    @Test
    public void resumeShowsTheSameScreen() throws Exception {
        choose(SETTINGS);
        // Another screen is shown during the pause; startApp must bring back the same canvas with
        // the settings still open.
        klondike.pauseApp();
        Display.getDisplay(klondike).setCurrent(new Form("Incoming call"));
        Host.settle();
        klondike.startApp();
        Host.settle();
        assertSame(canvas, Host.current());
        assertTrue(settingsScreen);
    }

    /** Records whether the player reported its start. */
    private static boolean[] listen(Player player) {
        final boolean[] started = new boolean[1];
        player.addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player source, String event, Object data) {
                // Set when the player reports END_OF_MEDIA; |= keeps it true after later events.
                started[0] |= PlayerListener.END_OF_MEDIA.equals(event);
            }
        });
        return started;
    }

    @Test
    public void soundsPlayForFoundationWinAndSoundtrack() throws Exception {
        // Player 1 sounds for a card sent to a foundation, player 2 for a win and player 0 for the
        // soundtrack.
        boolean[] card = listen(canvas.sounds.players[1]);
        boolean[] win = listen(canvas.sounds.players[2]);
        boolean[] soundtrack = listen(canvas.sounds.players[0]);
        emptyTable(0);
        stackC[0] = pile(card(1, 1));
        select(0);
        Host.keys(FIRE, FIRE);
        // The 300 ms waits give each sound time to finish and report.
        Thread.sleep(300);
        assertTrue(card[0]);
        onMainMenu();
        oneMoveFromTheWin();
        Host.keys(FIRE, FIRE);
        Thread.sleep(300);
        assertTrue(win[0]);
        // The soundtrack does not play on a win while music is off.
        assertFalse(soundtrack[0]);
        onMainMenu();
        choose(SETTINGS);
        // Three DOWNs reach the music item, and FIRE turns it on, which starts the soundtrack.
        Host.keys(DOWN, DOWN, DOWN, FIRE);
        Thread.sleep(300);
        assertTrue(soundtrack[0]);
    }

    @Test
    public void fontMeasuresAlignsAndWrapsText() throws Exception {
        // "AI" is 7 px wide, and lower case measures the same as upper case.
        assertEquals(7, FontRenderer.measure("AI"));
        assertEquals(FontRenderer.measure("KLONDIKE"), FontRenderer.measure("Klondike"));
        Image image = Image.createImage(100, 20);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 20);
        // Centred at x 50, the 7 px text starts at 50 - 3 = 47, so column 46 stays dark.
        // Right-aligned at x 90, it spans columns 83 to 89.
        FontRenderer.drawStringAt("AI", 50, 2, g, 0, Graphics.HCENTER);
        FontRenderer.drawStringAt("AI", 90, 10, g, 0, Graphics.RIGHT);
        int[] row = new int[100];
        // Row 4 lies inside the first string drawn at y 2, and row 12 lies inside the second
        // string drawn at y 10.
        image.getRGB(row, 0, 100, 0, 4, 100, 1);
        assertEquals(0, row[46] & 0xffffff);
        assertTrue((row[47] & 0xffffff) != 0);
        image.getRGB(row, 0, 100, 0, 12, 100, 1);
        assertTrue((row[83] & 0xffffff) != 0);
        assertEquals(0, row[82] & 0xffffff);
        String[] words = {"CARDS ", "CARDS ", "CARDS ", "\n", "AT ", "ONCE "};
        // The same words give 1 at width 100 and 3 at width 50, so a narrower width wraps into
        // more lines. A break at the end of the words leaves the result at 1.
        assertEquals(1, FontRenderer.drawLines(words, 0, 0, g, 0, 2, 0, 20, 100, 0));
        assertEquals(3, FontRenderer.drawLines(words, 0, 0, g, 0, 2, 0, 20, 50, 0));
        assertEquals("a break at the end", 1, FontRenderer.drawLines(new String[] {"AT ", "\n"}, 0, 0, g, 0, 2, 0, 20, 100, 0));
    }
}
