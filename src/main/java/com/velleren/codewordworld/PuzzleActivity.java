/*
 * Runs one codeword puzzle screen: the difficulty and puzzle number are read from default shared
 * preferences, and a CodeWordGridView plus an on-screen KeyboardView are attached to the layout.
 * Touches on the keyboard are turned into letters and passed to the grid. The game is saved after
 * every key press and whenever the activity pauses. The action bar menu returns to MainActivity,
 * erases the player's answers, or shows best times, but best times are only shown once
 * MainActivity reports the puzzle as completed.
 */
package com.velleren.codewordworld;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PuzzleActivity extends Activity implements View.OnTouchListener {
	
	/**
	 * Built in onCreate and used by every later callback, so no menu, touch or save path may run
	 * before onCreate has set it.
	 */
	CodeWordGridView gridView = null;
	KeyboardView keyboardView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle);
		
		// The puzzle to show comes from preferences, not from the launching Intent, so whatever
		// opens this screen must store the keys first.
		PuzzleDesc puzzleDesc = getPuzzleDesc();
		setTitle(puzzleDesc.toString());
		
		gridView = new CodeWordGridView(this, puzzleDesc.difficulty, puzzleDesc.puzzleNumber);
		RelativeLayout gridLayout = findViewById(R.id.CodeWordGridViewId);
		gridLayout.addView(gridView);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Saved progress is loaded before the keyboard is built, so the keyboard sees the restored
		// grid on its first draw.
		gridView.loadGameData(prefs);
		
		// The keyboard takes the grid as an argument, so it can only be created after the grid;
		// its touches come back through onTouch.
		keyboardView = new KeyboardView(this, gridView);
		RelativeLayout keyboardLayout = findViewById(R.id.KeyboardViewId);
		keyboardLayout.addView(keyboardView);
		keyboardView.setOnTouchListener(this);
		
		ActionBar actionBar = getActionBar();
		
		// Shows the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
		actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayUseLogoEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	private class PuzzleDesc {
		
		int difficulty;
		int puzzleNumber;
		
		PuzzleDesc(int difficulty, int puzzleNumber) {
			this.difficulty = difficulty;
			this.puzzleNumber = puzzleNumber;
		}
		
		@Override
		public String toString() {
			// Maps -1 to Mild, 0 to Easy, 1 to Medium, 4 to Very Hard and 5 to Impossible; every
			// other value, including 2 and 3, falls through to Hard.
			String difficultyString;
			if (difficulty == CodeWordGridView.DIFFICULTY_VERY_EASY)
				difficultyString = "Mild";
			else if (difficulty == CodeWordGridView.DIFFICULTY_EASY)
				difficultyString = "Easy";
			else if (difficulty == CodeWordGridView.DIFFICULTY_NORMAL)
				difficultyString = "Medium";
			else if (difficulty == CodeWordGridView.DIFFICULTY_VERY_HARD)
				difficultyString = "Very Hard";
			else if (difficulty == CodeWordGridView.DIFFICULTY_IMPOSSIBLE)
				difficultyString = "Impossible";
			else
				difficultyString = "Hard";

			// Puzzle numbers of zero or less get a three-digit label offset by 3, e.g. 0 gives
			// "#003" and -2 gives "#001"; 7 gives "Puzzle 7".
			if (this.puzzleNumber > 0)
				return "Code Word World " + difficultyString + " Puzzle " + puzzleNumber;
			else
				return "Code Word World " + difficultyString + " Puzzle #00" + (puzzleNumber + 3);
		}
	}
	
	private PuzzleDesc getPuzzleDesc() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With nothing stored, the defaults open Easy puzzle 1.
		int difficulty = prefs.getInt(MainActivity.PUZZLE_DIFFICULTY_KEY, CodeWordGridView.DIFFICULTY_EASY);
		int puzzleNumber = prefs.getInt(MainActivity.PUZZLE_NUMBER_KEY, 1);
		return new PuzzleDesc(difficulty, puzzleNumber);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Return to top-level activity
	            Intent intent = new Intent(this, MainActivity.class);
	            // If MainActivity is already in the back stack, CLEAR_TOP removes the activities
	            // above it instead of stacking a new copy on top.
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	        	break;
	        case R.id.action_restart:
	            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        	// Both views are invalidated after the erase so the cleared grid and the keyboard
	        	// are redrawn at once.
	        	gridView.eraseUserAnswers(prefs);
	        	gridView.invalidate();
	        	keyboardView.invalidate();
	        	break;
	        case R.id.action_best_times:
	        	showBestTimes();
	        	break;
	    }
	    // Returns true even for item ids not matched above.
	    return true;
	}

	private void showBestTimes() {
		PuzzleDesc puzzleDesc = getPuzzleDesc();
		// Completion state is looked up again from preferences rather than kept in a field.
		if (MainActivity.isPuzzleCompleted(this, puzzleDesc.difficulty, puzzleDesc.puzzleNumber)) {
			gridView.loadBestTimesReadOnly();
		} else {
			new AlertDialog.Builder(this)
			.setTitle("Code Word World")
			.setMessage("Best times for this puzzle will be viewable at any time once it has been solved.")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				// The button only dismisses the dialog.
				public void onClick(DialogInterface dialog, int which) {}
			})
			.setIcon(android.R.drawable.ic_dialog_info)
			.show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause keeps progress when the user leaves the screen by any route.
		saveGame();
	}
	
	public void saveGame() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		gridView.saveGameData(editor);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /**
     * Divides the keyboard into three equal-height rows and ten equal-width key slots, then passes
     * the hit letter to the grid. Every touch event reaches here whatever its action, so a move or
     * release also sends a letter. Any touch also hides the scoreboard first.
     */
    public boolean keyboardOnTouch(MotionEvent motionEvent) {
    	
    	gridView.hideScoreboard();			// If scoreboard was displayed, hide it and carry on.
    	
    	int touchedKeyRow, touchedKeyCol;
    	
		// Example: with a height of 300, y = 150 gives 150 / 100 = row 1; a y at or past the
		// bottom edge gives a row above 2, and no key is sent.
		touchedKeyRow = (int)( motionEvent.getY() / (keyboardView.getHeight() / 3.0f) );
		
		if( touchedKeyRow == 0 ) {
	    	// Example: with a width of 1000, x = 450 gives 450 / 100 = column 4, which is 'T'.
	    	touchedKeyCol = (int)( motionEvent.getX() / (keyboardView.getWidth() / 10.0f) );
	    	switch( touchedKeyCol ) {
	    	case 0:	gridView.onKeyboardTouch('Q'); 	break;
	    	case 1:	gridView.onKeyboardTouch('W'); 	break;
	    	case 2:	gridView.onKeyboardTouch('E'); 	break;
	    	case 3:	gridView.onKeyboardTouch('R'); 	break;
	    	case 4:	gridView.onKeyboardTouch('T'); 	break;
	    	case 5:	gridView.onKeyboardTouch('Y'); 	break;
	    	case 6:	gridView.onKeyboardTouch('U'); 	break;
	    	case 7:	gridView.onKeyboardTouch('I'); 	break;
	    	case 8:	gridView.onKeyboardTouch('O'); 	break;
	    	case 9:	gridView.onKeyboardTouch('P'); 	break;
	    	}
		}
		else if( touchedKeyRow == 1 ) {
			// Middle row is offset by half a key
			float xOffset = keyboardView.getWidth() / 20.0f;
	    	// Example: with a width of 1000, x = 450 gives (450 - 50) / 100 = column 4, which is
	    	// 'G'. Because the int cast truncates toward zero, x below 50 still gives 0 and sends
	    	// 'A'.
	    	touchedKeyCol = (int)( ( motionEvent.getX() - xOffset ) / (keyboardView.getWidth() / 10.0f) );
	    	switch( touchedKeyCol ) {
	    	case 0: gridView.onKeyboardTouch('A'); 	break;
	    	case 1:	gridView.onKeyboardTouch('S'); 	break;
	    	case 2:	gridView.onKeyboardTouch('D'); 	break;
	    	case 3:	gridView.onKeyboardTouch('F'); 	break;
	    	case 4:	gridView.onKeyboardTouch('G'); 	break;
	    	case 5:	gridView.onKeyboardTouch('H'); 	break;
	    	case 6:	gridView.onKeyboardTouch('J'); 	break;
	    	case 7:	gridView.onKeyboardTouch('K'); 	break;
	    	case 8:	gridView.onKeyboardTouch('L'); 	break;
	    	}
		}
		else if( touchedKeyRow == 2 ) {
	    	// The bottom row starts one key in, so x below a tenth of the width gives -1 and no
	    	// letter. Example: x = 150 of 1000 gives 1 - 1 = 0, which is 'Z'.
	    	touchedKeyCol = (int)( motionEvent.getX() / (keyboardView.getWidth() / 10.0f) ) - 1;
	    	switch( touchedKeyCol ) {
	    	case 0: gridView.onKeyboardTouch('Z'); 	break;
	    	case 1:	gridView.onKeyboardTouch('X'); 	break;
	    	case 2:	gridView.onKeyboardTouch('C'); 	break;
	    	case 3:	gridView.onKeyboardTouch('V'); 	break;
	    	case 4:	gridView.onKeyboardTouch('B'); 	break;
	    	case 5:	gridView.onKeyboardTouch('N'); 	break;
	    	case 6:	gridView.onKeyboardTouch('M'); 	break;
	    	}
		}

		// Saves and redraws even when the touch hit no key.
		saveGame();
		keyboardView.invalidate();
		
		// Returns false, so the touch is not marked as handled.
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Touches on any other view are left unhandled.
		if( view == keyboardView )
			return keyboardOnTouch(motionEvent);
		else
			return false;
	}

}
