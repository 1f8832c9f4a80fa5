/*
 * Checks PuzzleActivity and CodeWordGridView on Easy Puzzle #003, whose asset is read alongside
 * the grid to locate cells by answer letter. Tests tap cells and keys through Launch. They then
 * read results back from saved preferences ("userAnswer" keys per cell, a
 * "timeTakenInMilliseconds" key per puzzle) or from the grid's queries. notGiven picks letters the
 * player still has to place, so the selected number is never a given one. The last tests build
 * grids and asset names directly for each difficulty.
 */
package com.velleren.codewordworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {

    private static final int EASY = CodeWordGridView.DIFFICULTY_EASY;

    /** The letter saved for a cell of Easy puzzle #003, ' ' when blank. */
    private static char saved(int x, int y) {
        // The key is "userAnswer", the difficulty, "_0_" for puzzle 0, then the column and row; a
        // cell never saved reads as char 0.
        return (char) Launch.prefs().getInt("userAnswer" + EASY + "_0_" + x + "_" + y, 0);
    }

    /** The letters the grid gives. */
    private static List<Character> given(CodeWordGridView grid) {
        List<Character> given = new ArrayList<Character>();
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            if (grid.isStartingLetter(letter))
                given.add(letter);
        }
        return given;
    }

    /** A letter of the puzzle that is not given. */
    private static char notGiven(CodeWordGridView grid, int skip) {
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            // skip-- compares before decrementing, so skip 0 returns the first non-given letter
            // and skip 1 the second. If there are fewer than skip + 1 such letters, the test
            // fails.
            if (!grid.isStartingLetter(letter) && skip-- == 0)
                return letter;
        }
        throw new AssertionError();
    }

    @Test
    public void aFreePuzzleOpensFromTheListWithItsNumberedGridGivenLettersAndKeyboard() throws IOException {
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);

        assertEquals("Code Word World Easy Puzzle #003", activity.getTitle().toString());
        List<String> rows = Launch.rows(activity, EASY, 0);
        Map<Character, Integer> numbers = new HashMap<Character, Integer>();
        // Each black '_' cell must have number 0. Each letter cell must have a number from 1 to
        // 26, the same wherever that letter appears; getOrDefault returns the number already
        // stored once the letter has been seen.
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < rows.get(y).length(); x++) {
                char letter = rows.get(y).charAt(x);
                int number = activity.gridView.getNumberForCell(x, y);
                if (letter == '_') {
                    assertEquals(0, number);
                } else {
                    assertTrue(number >= 1 && number <= 26);
                    assertEquals(numbers.getOrDefault(letter, number).intValue(), number);
                    numbers.put(letter, number);
                }
            }
        }
        // 26 letters with 26 distinct numbers means each number stands for exactly one letter.
        assertEquals(26, numbers.size());
        assertEquals(26, numbers.values().stream().distinct().count());

        // Easy gives 6 letters, matching the Easy entry of the per-difficulty table below.
        assertEquals(6, given(activity.gridView).size());
        assertTrue(activity.keyboardView.getWidth() > 0);
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Restart", menu.findItem(R.id.action_restart).getTitle().toString());
        assertEquals("Best times", menu.findItem(R.id.action_best_times).getTitle().toString());
    }

    @Test
    public void aKeyFillsEveryCellOfTheSelectedNumberAndIsSavedAndRestored() throws IOException {
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);
        List<String> rows = Launch.rows(activity, EASY, 0);
        char letter = notGiven(activity.gridView, 0);
        int[] cell = Launch.cellOf(rows, letter);

        Launch.tapCell(activity.gridView, cell[0], cell[1]);
        // The finger slides on off the grid, into the keyboard: the selection stays.
        activity.gridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                activity.gridView.getHeight() + 50, 0));
        // One key press fills every cell of the selected letter's number. Each cell whose asset
        // letter matches must read 'Q' and every other cell ' ', so blank cells are saved too.
        Launch.tapKey(activity.keyboardView, 'Q');
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < rows.get(y).length(); x++)
                assertEquals(rows.get(y).charAt(x) == Character.toLowerCase(letter) ? 'Q' : ' ', saved(x, y));
        }
        assertFalse(activity.gridView.isLetterUnused('Q'));

        // Finishing and reopening builds a new grid from saved preferences; Q still being used
        // shows the answer was restored.
        activity.finish();
        PuzzleActivity reopened = Launch.puzzleFromList(R.id.radio_easy, 2);
        assertFalse(reopened.gridView.isLetterUnused('Q'));
    }

    @Test
    public void timeTakenAddsUpOverVisits() throws Exception {
        // 60 000 ms saved from an earlier visit, plus at least 50 ms of sleep before the key
        // press, gives at least 60 050.
        Launch.prefs().edit().putLong("timeTakenInMilliseconds" + EASY + "_0", 60000).commit();
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);
        int[] cell = Launch.cellOf(Launch.rows(activity, EASY, 0), notGiven(activity.gridView, 0));
        Launch.tapCell(activity.gridView, cell[0], cell[1]);
        Thread.sleep(50);
        Launch.tapKey(activity.keyboardView, 'Q');

        assertTrue(activity.gridView.getTimeTakenInMilliseconds() >= 60050);
    }

    @Test
    public void aLetterMovesFromOneNumberToAnother() throws IOException {
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);
        List<String> rows = Launch.rows(activity, EASY, 0);
        int[] first = Launch.cellOf(rows, notGiven(activity.gridView, 0));
        int[] second = Launch.cellOf(rows, notGiven(activity.gridView, 1));

        // Typing Q on a second number takes it off the first, so the first cell is saved blank and
        // the second cell holds Q.
        Launch.tapCell(activity.gridView, first[0], first[1]);
        Launch.tapKey(activity.keyboardView, 'Q');
        Launch.tapCell(activity.gridView, second[0], second[1]);
        Launch.tapKey(activity.keyboardView, 'Q');

        assertEquals(' ', saved(first[0], first[1]));
        assertEquals('Q', saved(second[0], second[1]));
    }

    @Test
    public void aKeyWithNoNumberSelectedOrAfterABlackCellDoesNothing() throws IOException {
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);
        // With nothing selected, Q stays unused. A black cell selects no number, so Q stays unused
        // after tapping one too.
        Launch.tapKey(activity.keyboardView, 'Q');
        assertTrue(activity.gridView.isLetterUnused('Q'));

        int[] black = Launch.cellOf(Launch.rows(activity, EASY, 0), '_');
        Launch.tapCell(activity.gridView, black[0], black[1]);
        Launch.tapKey(activity.keyboardView, 'Q');
        assertTrue(activity.gridView.isLetterUnused('Q'));
    }

    @Test
    public void eachDifficultyGivesItsNumberOfLettersAndImpossibleNone() {
        // Pairs of difficulty and given-letter count, with difficulty 3 absent. Each grid is built
        // without an activity, and every given letter must also count as used.
        int[][] givenPerDifficulty = {{-1, 7}, {0, 6}, {1, 4}, {2, 3}, {4, 1}, {5, 0}};
        for (int[] difficultyAndGiven : givenPerDifficulty) {
            CodeWordGridView grid = new CodeWordGridView(RuntimeEnvironment.getApplication(), difficultyAndGiven[0], -1);
            List<Character> given = given(grid);
            for (char letter : given)
                assertFalse(grid.isLetterUnused(letter));
            assertEquals(difficultyAndGiven[1], given.size());
        }
    }

    @Test
    public void restartClearsThePlayersLetters() throws IOException {
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);
        int[] cell = Launch.cellOf(Launch.rows(activity, EASY, 0), notGiven(activity.gridView, 0));
        Launch.tapCell(activity.gridView, cell[0], cell[1]);
        Launch.tapKey(activity.keyboardView, 'Q');

        // Restart removes the player's letters, so Q becomes unused again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_restart));
        assertTrue(activity.gridView.isLetterUnused('Q'));
    }

    @Test
    public void theUpArrowGoesBackToThePuzzleList() {
        PuzzleActivity activity = Launch.puzzleFromList(R.id.radio_easy, 2);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP returns to the list already below in the task instead of stacking a new one on
        // top.
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void getFilenameForBoardNamesEachFreePuzzleAsset() throws IOException {
        // Puzzle numbers -2 to 0 name the free assets with suffixes a to c, while a number such as
        // 7 is kept as it is: (2, 7) gives "hard_7.txt".
        assertEquals("very_easy_a.txt", CodeWordGridView.getFilenameForBoard(-1, -2));
        assertEquals("impossible_c.txt", CodeWordGridView.getFilenameForBoard(5, 0));
        assertEquals("hard_7.txt", CodeWordGridView.getFilenameForBoard(2, 7));
        // Each free asset must open and be square, with as many rows as its first row has
        // characters.
        for (int difficulty : new int[] {-1, 0, 1, 2, 4, 5}) {
            for (int puzzle = -2; puzzle <= 0; puzzle++) {
                List<String> rows = Launch.rows(RuntimeEnvironment.getApplication(), difficulty, puzzle);
                assertEquals(rows.size(), rows.get(0).length());
            }
        }
    }
}
