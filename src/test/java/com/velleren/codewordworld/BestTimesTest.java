/*
 * Drives the puzzle-complete flow from start to finish under Robolectric, solving Easy Puzzle #003
 * with real taps. The app's HTTP requests are routed through Java's proxy properties to a local
 * BestTimesServer, which the tests also seed and query directly with get. The board shown on the
 * puzzle screen is read back as "position|name|time" strings. The board helpers pump the main
 * looper in real time until the server's answer has become views. The last tests build a
 * ScoreBoard directly from CSV to check sorting, layout and time formatting on their own.
 */
package com.velleren.codewordworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import scores.BestTimesServer;

@RunWith(RobolectricTestRunner.class)
public class BestTimesTest {

    private BestTimesServer server;

    @Before
    public void pointTheAppAtTheStandIn() throws IOException {
        server = new BestTimesServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    /**
     * System properties outlive the test, so the proxy settings are cleared here; otherwise later
     * tests in the same JVM would still be routed to this server's port after it stops.
     */
    @After
    public void stopTheStandIn() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /**
     * Sends a request straight to the server, not through the app, and returns the whole body. The
     * "\A" delimiter matches only at the start of input, so the first token is everything; an
     * empty body gives no token and so returns "".
     */
    private String get(String pathAndQuery) throws IOException {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/codeword/" + pathAndQuery);
        Scanner scanner = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /** Types the key in the first cell that holds the letter. */
    private static void place(PuzzleActivity activity, char letter, char key) throws IOException {
        // The cell is looked up in the asset of Easy #003 (puzzle number 0), whose rows hold the
        // answer letters in lower case. Tapping the cell selects its number, and the key then
        // fills that number.
        int[] cell = Launch.cellOf(Launch.rows(activity, CodeWordGridView.DIFFICULTY_EASY, 0), letter);
        Launch.tapCell(activity.gridView, cell[0], cell[1]);
        Launch.tapKey(activity.keyboardView, key);
    }

    /**
     * Typing the letter itself is the right answer, since the asset spells the solution.
     */
    private static void place(PuzzleActivity activity, char letter) throws IOException {
        place(activity, letter, letter);
    }

    /** Places every letter before the last one that is not given ('Z' is given in no Easy puzzle). */
    private static void solveAllButZ(PuzzleActivity activity) throws IOException {
        // Z is left out so the puzzle stays one letter short, and the caller's place('Z') is the
        // move that completes it. Given letters are skipped because the grid already shows them.
        for (char letter = 'A'; letter < 'Z'; letter++) {
            if (!activity.gridView.isStartingLetter(letter))
                place(activity, letter);
        }
    }

    /** The board on the puzzle screen, or null. */
    private static ScoreBoard shownBoard(PuzzleActivity activity) {
        // The board is added beside the grid in the grid's parent, so the grid's siblings are
        // scanned; null means no board is shown.
        ViewGroup gridLayout = (ViewGroup) activity.gridView.getParent();
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            if (gridLayout.getChildAt(i) instanceof ScoreBoard)
                return (ScoreBoard) gridLayout.getChildAt(i);
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms real sleep give the five-second limit. Real time must pass for the
        // server's answer to arrive, and each idle then runs whatever that answer posted to the
        // main looper. If the condition never holds, the loop just ends and the caller's asserts
        // fail.
        for (int wait = 0; wait < 500 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The board on the puzzle screen, once the server has answered. */
    private static ScoreBoard board(PuzzleActivity activity) throws InterruptedException {
        idleUntil(() -> shownBoard(activity) != null);
        // Once the board exists, the looper clock moves on 100 ms more, so any task queued with a
        // short delay has run before the board's rows and scroll position are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shownBoard(activity);
    }

    private static ScrollView scrollView(ScoreBoard board) {
        // Searched from the last child backwards; a board with no ScrollView fails the test with
        // "no rows".
        for (int i = board.getChildCount() - 1; i >= 0; i--) {
            if (board.getChildAt(i) instanceof ScrollView)
                return (ScrollView) board.getChildAt(i);
        }
        throw new AssertionError("no rows");
    }

    /** Each row of the board as "position|name|time". */
    private static List<String> rows(ScoreBoard board) {
        // The scroll view's single child holds the cells flat, three per row in the order
        // position, name, time, so stepping by 3 rebuilds each row. For example, children "1.",
        // "ann" and "00 : 01 : 00" give "1.|ann|00 : 01 : 00".
        ViewGroup list = (ViewGroup) scrollView(board).getChildAt(0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i += 3) {
            rows.add(((TextView) list.getChildAt(i)).getText() + "|" + ((TextView) list.getChildAt(i + 1)).getText()
                    + "|" + ((TextView) list.getChildAt(i + 2)).getText());
        }
        return rows;
    }

    @Test
    public void solvingSendsTheTimeAndShowsTheBoardScrolledToThePlayer() throws Exception {
        // Seeds 20 faster times, p1 at 11 s up to p20 at 30 s, plus one of 9999 s, so the player's
        // 96 s lands at row 21 between them. 9999 s is 2 h 46 min 39 s, shown as "02 : 46 : 39".
        for (int i = 1; i <= 20; i++)
            get("best_times.php?name=p" + i + "&difficulty=0&puzzle=0&time=" + (10 + i) + "&platform=ios");
        get("best_times.php?name=slow&difficulty=0&puzzle=0&time=9999&platform=ios");
        // The congratulations dialog's text field is expected to be pre-filled with this saved
        // default nickname.
        Launch.prefs().edit().putString(CodeWordGridView.DEFAULT_NICKNAME_KEY, "Zed Player").commit();
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);

        solveAllButZ(activity);
        // Presets the stored time so the solve ends near 96 s: 95 900 ms plus the 150 ms sleep and
        // the taps gives at least 96 050 ms. The server then holds this as 96, shown as "00 : 01 :
        // 36".
        Launch.prefs().edit().putLong("timeTakenInMilliseconds0_0", 95900).commit();
        Thread.sleep(150);
        place(activity, 'Z');
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Congratulations!", shadowOf(dialog).getTitle().toString());
        EditText nickname = (EditText) shadowOf(dialog).getView();
        assertEquals("Zed Player", nickname.getText().toString());
        // The positive button sends the time and, once the server answers, shows the board. The
        // app sends "android" as its platform, unlike the seeded "ios" rows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ScoreBoard board = board(activity);
        assertTrue(get("return_best_times.php?puzzle=0_0").contains(",Zed Player,96,android"));
        List<String> rows = rows(board);
        assertEquals(22, rows.size());
        assertEquals("1.|p1|00 : 00 : 11", rows.get(0));
        assertEquals("21.|Zed Player|00 : 01 : 36", rows.get(20));
        assertEquals("22.|slow|02 : 46 : 39", rows.get(21));
        // A scroll offset above 0 shows the list has moved down toward the player's row 21 rather
        // than staying at the top.
        assertTrue(scrollView(board).getScrollY() > 0);
        // Back on the list, the solved puzzle's title gains " (solved)" while its neighbours stay
        // unchanged.
        assertEquals(Arrays.asList("Easy Puzzle #001", "Easy Puzzle #002", "Easy Puzzle #003 (solved)"),
                Launch.titles(Launch.mainActivity()).subList(0, 3));
    }

    @Test
    public void cancelSendsNothingAndATouchHidesTheBoard() throws Exception {
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);
        solveAllButZ(activity);
        place(activity, 'Z');
        // Cancelling the dialog shows no board and sends nothing, so the server has no times for
        // puzzle 0_0 and its answer is empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(shownBoard(activity));
        assertEquals("", get("return_best_times.php?puzzle=0_0"));

        get("best_times.php?name=ann&difficulty=0&puzzle=0&time=60&platform=ios");
        // The menu item fetches the board for a solved puzzle without sending a time, so only the
        // seeded "ann" row appears; a tap on the grid then hides it.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_best_times));
        assertEquals(Arrays.asList("1.|ann|00 : 01 : 00"), rows(board(activity)));
        Launch.tapCell(activity.gridView, 0, 0);
        assertNull(shownBoard(activity));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_best_times));
        assertTrue(board(activity) != null);
        // A key tap hides the board as well, not only a grid tap.
        Launch.tapKey(activity.keyboardView, 'Q');
        assertNull(shownBoard(activity));
    }

    @Test
    public void twoLettersSwappedDoNotSolveAKeyAfterSolvingAsksNoMoreAndAnUnreachableServerShowsNoBoard()
            throws Exception {
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);
        solveAllButZ(activity);
        // Swapping Y and Z fills every cell but is wrong, so no dialog appears and the puzzle is
        // not marked completed.
        place(activity, 'Y', 'Z');
        place(activity, 'Z', 'Y');
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(MainActivity.isPuzzleCompleted(activity, CodeWordGridView.DIFFICULTY_EASY, 0));

        // Typing Y on Y's number moves Y off Z's number, because a letter sits on one number at a
        // time; Z then completes the puzzle correctly.
        place(activity, 'Y');
        place(activity, 'Z');
        // Stopping the server before the positive click makes the send fail, which must end in the
        // toast and no board.
        server.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The best times could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertNull(shownBoard(activity));

        // Typing again on a solved puzzle must not raise a second congratulations dialog, so the
        // count of shown dialogs stays at 1.
        place(activity, 'Z');
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void bestTimesOfAnUnsolvedPuzzleSayTheyCanBeSeenOnceSolved() {
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);
        // Asking for best times before solving shows an explanatory message dialog and no board.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_best_times));

        assertEquals("Best times for this puzzle will be viewable at any time once it has been solved.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shownBoard(activity));
    }

    private static List<String> laidOutRows(String csv) {
        // The board is built straight from a CSV of name, seconds and platform triples. It is
        // measured and laid out at 1080 by 1920, as a board on screen would be, before its rows
        // are read.
        ScoreBoard board = new ScoreBoard(RuntimeEnvironment.getApplication(), csv, "");
        board.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 1080, 1920);
        return rows(board);
    }

    @Test
    public void theBoardSortsByTimeKeepingTheOrderOfEqualTimesAnEmptyAnswerHasNoRowsAndALayoutAgainAddsNoRows() {
        // Rows are sorted by seconds, with ties kept in input order: bob at 60 comes first, then
        // ann and cat, both at 95, in the order given. 95 s shows as "00 : 01 : 35".
        assertEquals(Arrays.asList("1.|bob|00 : 01 : 00", "2.|ann|00 : 01 : 35", "3.|cat|00 : 01 : 35"),
                laidOutRows("ann,95,android,bob,60,ios,cat,95,android"));
        assertEquals(new ArrayList<String>(), laidOutRows(""));

        // Laying out twice at swapped sizes must still leave exactly one ScrollView, so a second
        // layout adds no second set of rows.
        ScoreBoard board = new ScoreBoard(RuntimeEnvironment.getApplication(), "ann,95,android", "");
        board.layout(0, 0, 1080, 1920);
        board.layout(0, 0, 1920, 1080);
        int scrollViews = 0;
        for (int i = 0; i < board.getChildCount(); i++)
            scrollViews += board.getChildAt(i) instanceof ScrollView ? 1 : 0;
        assertEquals(1, scrollViews);
    }

    @Test
    public void timesShowAsHoursMinutesAndSecondsWithHoursCappedAt99() {
        // 3725 s is 1 h, then 2 min (120 s), then 5 s. 100 h is capped to 99, with minutes and
        // seconds shown as 00.
        assertEquals("01 : 02 : 05", ScoreBoard.formatTimeToHoursMinutesAndSeconds(3725));
        assertEquals("99 : 00 : 00", ScoreBoard.formatTimeToHoursMinutesAndSeconds(100 * 3600));
    }

    @Test
    public void webifyNicknameEncodesSpacesAndDropsQuerySeparatorsAndLineBreaks() {
        // The space becomes %20, while &, = and the CR LF are removed, which leaves "x1" joined to
        // the name.
        assertEquals("Zed%20Playerx1", CodeWordGridView.webifyNickname("Zed Player&x=1\r\n"));
    }
}
