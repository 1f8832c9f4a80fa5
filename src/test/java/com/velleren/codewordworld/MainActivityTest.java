/*
 * Checks the puzzle list MainActivity builds: its titles for the chosen difficulty and the
 * difficulty remembered across a restart. It also checks which puzzles show as locked, depending
 * on the purchases the bound billing binder reports, and the buy flow for a locked button. A drag
 * over the list must scroll it without opening a puzzle. Each test starts the activity through
 * Launch, whose store binder reports no purchases unless a test overrides getPurchases.
 */
package com.velleren.codewordworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.android.vending.billing.StoreStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThePuzzleListOfTheRememberedDifficulty() {
        MainActivity activity = Launch.mainActivity();

        List<String> titles = Launch.titles(activity);
        // The 73 titles are 3 free puzzles followed by 70 locked ones, numbered 1 to 70 in their
        // titles.
        assertEquals(73, titles.size());
        assertEquals(Arrays.asList("Mild Puzzle #001", "Mild Puzzle #002", "Mild Puzzle #003",
                "Mild Puzzle 1 (locked)"), titles.subList(0, 4));
        assertEquals("Mild Puzzle 70 (locked)", titles.get(72));
        // With nothing saved, the very-easy radio button is checked, and its titles read "Mild".
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_veryEasy)).isChecked());
    }

    @Test
    public void aDifficultyRadioButtonRebuildsTheListAndIsRemembered() {
        Launch.mainActivity().findViewById(R.id.radio_hard).performClick();
        // A second activity in the same test shares the app's preferences, so it shows whether the
        // choice was saved.
        MainActivity restarted = Launch.mainActivity();

        List<String> titles = Launch.titles(restarted);
        assertEquals(73, titles.size());
        assertEquals("Hard Puzzle #001", titles.get(0));
        assertEquals("Hard Puzzle 70 (locked)", titles.get(72));
        assertTrue(((RadioButton) restarted.findViewById(R.id.radio_hard)).isChecked());
    }

    @Test
    public void aBoughtPackLosesLockedAndTheOthersKeepIt() {
        StoreStandIn ownsMildPack = new StoreStandIn(RuntimeEnvironment.getApplication()) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                // Adds one owned sku and one purchase data entry "{}"; the two lists are parallel,
                // one data entry per item.
                Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                        new ArrayList<String>(Arrays.asList("com.velleren.codewordworld.veryeasypuzzlepack1")));
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                        new ArrayList<String>(Arrays.asList("{}")));
                return owned;
            }
        };
        MainActivity activity = Launch.mainActivity(ownsMildPack);
        // Owning that pack removes "(locked)" from every title on the default list, while index 3
        // of the Easy list still shows locked.
        assertFalse(String.join("|", Launch.titles(activity)).contains("(locked)"));

        activity.findViewById(R.id.radio_easy).performClick();
        assertEquals("Easy Puzzle 1 (locked)", Launch.titles(activity).get(3));
    }

    @Test
    public void tappingALockedPuzzleStartsTheBuyIntentAndACanceledAnswerKeepsItLocked() {
        MainActivity activity = Launch.mainActivity();
        Launch.tap(Launch.puzzleButtons(activity).get(3));

        ShadowActivity shadow = shadowOf(activity);
        // Index 3 is the first locked button. Tapping it launches the buy intent with request code
        // 1001, and the started intent carries the store's purchase action.
        assertEquals(1001, shadow.getLastIntentSenderRequest().requestCode);
        Intent purchaseScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreStandIn.PURCHASE_ACTION, purchaseScreen.getAction());

        // The cancelled answer carries the store's user-cancelled response code, so the button
        // stays locked and nothing new starts.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, StoreStandIn.purchaseScreenAnswer());
        assertEquals("Mild Puzzle 1 (locked)", Launch.titles(activity).get(3));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aPuzzleOpensOnceWhenItsButtonIsReleasedAndADragOverItScrollsTheList() {
        MainActivity activity = Launch.mainActivity();
        ShadowActivity shadow = shadowOf(activity);
        Button first = Launch.puzzleButtons(activity).get(0);
        ScrollView list = (ScrollView) first.getParent().getParent();
        // Each pair is an action and a y position: DOWN at 130, then MOVEs to 100 and 10, a drag
        // of 120 pixels upward over the first button. The list must scroll and open nothing.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 130}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 10},
                {MotionEvent.ACTION_UP, 10}};
        for (int[] event : drag)
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 10, event[1], 0));
        assertTrue(list.getScrollY() > 0);
        assertNull(shadow.getNextStartedActivity());

        // A plain tap then opens exactly one PuzzleActivity, and the second null check shows it
        // was not started twice.
        Launch.tap(first);
        assertEquals(PuzzleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
    }
}
