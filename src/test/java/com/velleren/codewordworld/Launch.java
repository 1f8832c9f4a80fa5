/*
 * Starts MainActivity and PuzzleActivity under Robolectric and drives them with touch events at
 * computed positions. mainActivity registers the billing binder for the store's bind intent before
 * the activity is built. puzzleFromList then picks a difficulty, taps a list button and builds
 * PuzzleActivity from the intent the list started. The main looper is idled after each step, so
 * queued callbacks have run before the caller inspects views. Asset rows locate cells by letter,
 * and tapCell and tapKey turn cell and key positions into pixel coordinates.
 */
package com.velleren.codewordworld;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreStandIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a device does: the store's billing service is bound, then MainActivity. */
final class Launch {

    static MainActivity mainActivity(IInAppBillingService.Stub store) {
        Intent bind = new Intent(StoreStandIn.BIND_ACTION).setPackage(StoreStandIn.STORE_PACKAGE);
        // The binder is registered before the activity is built, so any bind made during its setup
        // resolves to it. The store package and component name let the bind intent match.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(StoreStandIn.STORE_PACKAGE, "InAppBillingService"), store);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that startup queued on the main looper, so the list is complete when the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MainActivity mainActivity() {
        return mainActivity(new StoreStandIn(RuntimeEnvironment.getApplication()));
    }

    /** Taps the puzzle button at the index in the list of the difficulty's radio button. */
    static PuzzleActivity puzzleFromList(int radioButtonId, int buttonIndex) {
        MainActivity main = mainActivity();
        main.findViewById(radioButtonId).performClick();
        tap(puzzleButtons(main).get(buttonIndex));
        // Builds the puzzle from the intent the list button actually started, so it opens with the
        // extras the list chose.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return puzzle;
    }

    /** Rows of the puzzle's asset file. */
    static List<String> rows(Context context, int difficulty, int puzzleNumber) throws IOException {
        // Each line of the asset is one grid row, with one character per cell, which is how cellOf
        // and the numbering checks read them.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(CodeWordGridView.getFilenameForBoard(difficulty, puzzleNumber))));
        List<String> rows = new ArrayList<String>();
        for (String line = reader.readLine(); line != null; line = reader.readLine())
            rows.add(line);
        return rows;
    }

    /** Column and row of the first cell holding the letter, or '_' for a black cell. */
    static int[] cellOf(List<String> rows, char letter) {
        for (int y = 0; y < rows.size(); y++) {
            // The asset holds letters in lower case, so the letter is lowered first; '_' is
            // unchanged by this, which is how black cells are found. Returns {column, row}, and a
            // letter found in no row fails the test with that letter.
            int x = rows.get(y).indexOf(Character.toLowerCase(letter));
            if (x >= 0)
                return new int[] {x, y};
        }
        throw new AssertionError(letter);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps the grid cell at column x, row y. */
    static void tapCell(CodeWordGridView grid, int x, int y) {
        // Touches the centre of the cell; for example, column 2 with 40-pixel cells gives x = 2.5
        // × 40 = 100.
        touch(grid, (x + 0.5f) * grid.getGridCellWidth(), (y + 0.5f) * grid.getGridCellHeight());
    }

    /** Taps a letter key, where the keyboard draws it. */
    static void tapKey(KeyboardView keyboard, char letter) {
        // Keys are placed as a QWERTY board in three rows of equal height, and each row starts
        // half a key further right: the first key's centre sits 0.5, 1 and 1.5 key widths in. For
        // example, 'M' is row 2, column 6, so x = 7.5 × spacing and y = 2.5 × height / 3. A
        // character in no row is not touched.
        String[] rows = {"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
        float[] firstKeyCentre = {0.5f, 1f, 1.5f};
        for (int row = 0; row < 3; row++) {
            int col = rows[row].indexOf(letter);
            if (col >= 0)
                touch(keyboard, (firstKeyCentre[row] + col) * keyboard.getColSpacing(),
                        (row + 0.5f) * keyboard.getHeight() / 3f);
        }
    }

    static List<Button> puzzleButtons(MainActivity activity) {
        RelativeLayout topLayout = activity.findViewById(R.id.puzzleScrollLayout);
        // The list's ScrollView is the layout's last child, and the buttons sit inside its single
        // child. Only tagged children count as puzzle buttons, so the indexes tests pass in skip
        // untagged ones.
        ScrollView scrollView = (ScrollView) topLayout.getChildAt(topLayout.getChildCount() - 1);
        RelativeLayout list = (RelativeLayout) scrollView.getChildAt(0);
        List<Button> buttons = new ArrayList<Button>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() != null)
                buttons.add((Button) list.getChildAt(i));
        }
        return buttons;
    }

    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<String>();
        for (Button button : puzzleButtons(activity))
            titles.add(button.getText().toString());
        return titles;
    }

    /** Presses and releases a button. */
    static void tap(View view) {
        // DOWN and UP are both sent at (1, 1) inside the view. The looper is idled after each
        // event, so an activity the click starts has been recorded.
        touch(view, 1, 1);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
