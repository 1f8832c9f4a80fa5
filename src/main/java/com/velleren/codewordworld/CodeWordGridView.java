/*
 * A custom Android view that loads a codeword grid from an app asset, gives each letter a number,
 * draws the grid and turns cell taps and keyboard letters into answers. loadBoard runs from the
 * constructor and seeds one Random with the puzzle number, so the starting letters and the letter
 * numbers come out the same every time that difficulty and puzzle are opened. Both grids are
 * indexed [column][row], and user answers and elapsed time are kept in default SharedPreferences
 * under keys built from boardId. When a keystroke first completes the grid, the puzzle is marked
 * complete, the time is sent to a score server on a background task, and the reply is shown in a
 * ScoreBoard added to the parent RelativeLayout.
 */
package com.velleren.codewordworld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

public class CodeWordGridView extends View {
  /**
   * The value 3 has no constant, and any value not listed falls to the default branch in both
   * switches: score band 3 to 10 with one starting letter, but a "hard_" file.
   */
  public static final int DIFFICULTY_IMPOSSIBLE = 5;
  public static final int DIFFICULTY_VERY_HARD = 4;
  public static final int DIFFICULTY_HARD = 2;
  public static final int DIFFICULTY_NORMAL = 1;
  public static final int DIFFICULTY_EASY = 0;
  public static final int DIFFICULTY_VERY_EASY = -1;
  public static final String DEFAULT_NICKNAME_KEY = "DefaultNickname";

  /**
   * Real letter numbers run from 1 to 26, and getNumberForCell returns 0 for black cells, so
   * tapping a black cell clears the selection.
   */
  private static final int NO_NUMBER_SELECTED = 0;
  private static final char USER_ANSWER_BLANK = ' ';
  /**
   * Marks a black cell both in the asset text and in correctAnswer.
   */
  private static final char BLACK_CELL = '_';

  /**
   * Upper-case solution letters or BLACK_CELL; the first asset line sets the column count and the
   * number of lines sets the row count.
   */
  private char[][] correctAnswer;
  private char[][] userAnswer;
  private int gridWidth;
  private int gridHeight;
  private char selectedLetter = 0;
  private int selectedNumber = NO_NUMBER_SELECTED;
  /**
   * Indexed by letter minus 'A'; after randomiseNumbersForLetters it holds each of 1 to 26 exactly
   * once, because it only swaps entries.
   */
  private int[] numberForLetter = new int[26];
  private Paint blackCellPaint = new Paint();
  private Paint numberForLetterPaint = new Paint(0);
  private Paint userLetterPaint = new Paint(0);
  private Paint startingLetterPaint = new Paint(0);
  private Paint selectedLetterPaint = new Paint(0);
  private String boardId = null;
  private String defaultNickname;
  private ScoreBoard scoreBoard = null;
  private Random random = null;
  /**
   * Stored in lower case, so every lookup lowers its argument first.
   */
  private List<Character> startingLetterList = new LinkedList<Character>();
  /**
   * Wall-clock reference for adding play time; it is 0 until loadGameData sets it, so loadGameData
   * must run before the first keystroke or that first save adds the whole clock value.
   */
  private long timeAtLastSaveInMilliseconds;
  private int puzzleNumber = Integer.MIN_VALUE;
  private int puzzleDifficulty = Integer.MIN_VALUE;

  public CodeWordGridView(Context context, int difficulty, int puzzleNumber) {
    super(context);
    loadBoard(difficulty, puzzleNumber);
    this.setBackgroundColor(Color.WHITE);
    blackCellPaint.setColor(Color.BLACK);
    numberForLetterPaint.setTextSize(16f);
    userLetterPaint.setColor(0xFF101010);
    userLetterPaint.setTextAlign(Align.CENTER);
    userLetterPaint.setTextSize(24f);
    startingLetterPaint.setColor(Color.GRAY);
    startingLetterPaint.setTextAlign(Align.CENTER);
    startingLetterPaint.setTextSize(24f);
    selectedLetterPaint.setColor(Color.BLUE);
  }

  /**
   * Builds a pool from score bands, shuffles it and keeps the first numStartingLetters; for
   * DIFFICULTY_HARD (min 2, max 8) the pool is d g b c m p f h v w y k j x, 14 letters, and 3 are
   * kept. Every case keeps fewer letters than its pool holds.
   */
  private void fillInStartingLetters(int difficulty, int puzzleNumber) {
    // Impossible puzzles get no starting letters
    if(difficulty == DIFFICULTY_IMPOSSIBLE)
      return;

    int minScore;
    int maxScore;
    int numStartingLetters;

    switch(difficulty) {
    case DIFFICULTY_VERY_EASY:
      minScore = 1;
      maxScore = 3;
      numStartingLetters = 7;
      break;
    case DIFFICULTY_EASY:
      minScore = 1;
      maxScore = 2;
      numStartingLetters = 6;
      break;
    case DIFFICULTY_NORMAL:
      minScore = 1;
      maxScore = 3;
      numStartingLetters = 4;
      break;
    case DIFFICULTY_HARD:
      minScore = 2;
      maxScore = 8;
      numStartingLetters = 3;
      break;
    case DIFFICULTY_VERY_HARD:
      minScore = 3;
      maxScore = 8;
      numStartingLetters = 1;
      break;
    default:
      minScore = 3;
      maxScore = 10;
      numStartingLetters = 1;
      break;
    }

    char[] lettersFromLeastValuable = new char[26]; // High scoring letters at the end
    int letterCount = 0;

    if(minScore < 2) {
      lettersFromLeastValuable[letterCount++] = 'a';
      lettersFromLeastValuable[letterCount++] = 'e';
      lettersFromLeastValuable[letterCount++] = 'i';
      lettersFromLeastValuable[letterCount++] = 'l';
      lettersFromLeastValuable[letterCount++] = 'n';
      lettersFromLeastValuable[letterCount++] = 'o';
      lettersFromLeastValuable[letterCount++] = 'r';
      lettersFromLeastValuable[letterCount++] = 's';
      lettersFromLeastValuable[letterCount++] = 't';
      lettersFromLeastValuable[letterCount++] = 'u';
    }

    if(minScore < 3 && maxScore >= 2) {
      lettersFromLeastValuable[letterCount++] = 'd';
      lettersFromLeastValuable[letterCount++] = 'g';
    }

    if(minScore < 4 && maxScore >= 3) {
      lettersFromLeastValuable[letterCount++] = 'b';
      lettersFromLeastValuable[letterCount++] = 'c';
      lettersFromLeastValuable[letterCount++] = 'm';
      lettersFromLeastValuable[letterCount++] = 'p';
    }

    if(minScore < 5 && maxScore >= 4) {
      lettersFromLeastValuable[letterCount++] = 'f';
      lettersFromLeastValuable[letterCount++] = 'h';
      lettersFromLeastValuable[letterCount++] = 'v';
      lettersFromLeastValuable[letterCount++] = 'w';
      lettersFromLeastValuable[letterCount++] = 'y';
    }

    if(minScore < 6 && maxScore >= 5) {
      lettersFromLeastValuable[letterCount++] = 'k';
    }

    if(minScore < 9 && maxScore >= 8) {
      lettersFromLeastValuable[letterCount++] = 'j';
      lettersFromLeastValuable[letterCount++] = 'x';
    }

    if(maxScore > 9) {
      lettersFromLeastValuable[letterCount++] = 'q';
      lettersFromLeastValuable[letterCount++] = 'z';
    }

    // Shuffle letters
    for(int i=0; i<letterCount; i++) {
      int j = random.nextInt(letterCount);
      char temp = lettersFromLeastValuable[i];
      lettersFromLeastValuable[i] = lettersFromLeastValuable[j];
      lettersFromLeastValuable[j] = temp;
    }

    startingLetterList.clear();
    for(int i=0; i<numStartingLetters; i++) {
      startingLetterList.add(lettersFromLeastValuable[i]);
      fillInFixedLetter(lettersFromLeastValuable[i]);
    }
  }

  /**
   * Matches by exact char value, so a letter only fills cells whose stored solution has the same
   * case.
   */
  private void fillInFixedLetter(char letter) {
    for(int x=0; x<gridWidth; x++) {
      for(int y=0; y<gridHeight; y++) {
        if(correctAnswer[x][y] == letter)
          userAnswer[x][y] = letter;
      }
    }
  }

  public boolean isStartingLetter(Character letter) {
    return startingLetterList.contains(Character.toLowerCase(letter));
  }

  /**
   * Clears answers in memory only; the stored values stay until saveGameData writes over them.
   */
  public void eraseUserAnswers(SharedPreferences prefs) {
    for(int x=0; x<gridWidth; x++) {
      for(int y=0; y<gridHeight; y++) {
        userAnswer[x][y] = USER_ANSWER_BLANK;
      }
    }
  }

  /**
   * For boardId "1_7" and cell (2, 3) this gives "userAnswer1_7_2_3".
   */
  private String getKeyForUserAnswer(int x, int y) {
    return "userAnswer" + boardId + "_" + x + "_" + y;
  }

  private String getKeyForTimeTaken() {
    return "timeTakenInMilliseconds" + boardId;
  }

  /**
   * Each cell is saved as its char code, blanks included (32), and commit writes synchronously.
   */
  public void saveGameData(Editor prefs) {
    for(int x=0; x<gridWidth; x++) {
      for(int y=0; y<gridHeight; y++) {
        String key = getKeyForUserAnswer(x, y);
        prefs.putInt(key, userAnswer[x][y]);
      }
    }

    prefs.commit();
  }

  /**
   * The default 0 means the key is absent, and the cell then keeps its in-memory value; a saved
   * blank (32) does replace it.
   */
  public void loadGameData(SharedPreferences prefs) {
    defaultNickname = prefs.getString(DEFAULT_NICKNAME_KEY, "");

    for(int x=0; x<gridWidth; x++) {
      for(int y=0; y<gridHeight; y++) {
        String key = getKeyForUserAnswer(x, y);
        char letter = (char) prefs.getInt(key, NO_NUMBER_SELECTED);

        if(letter != 0)
          userAnswer[x][y] = letter;
      }
    }

    // Resets the reference so time spent with the puzzle closed is not added.
    timeAtLastSaveInMilliseconds = System.currentTimeMillis();
  }

  /**
   * The first pass needs every letter A to Z to be a starting letter or typed somewhere, and the
   * second needs every typed cell to match, so a grid can only be solved when each non-starting
   * letter appears in it.
   */
  public boolean isPuzzleSolved() {
    for(char letter = 'A'; letter <= 'Z'; letter++) {
      if(isLetterUnused(letter))
        return false;
    }

    for(int x=0; x<gridWidth; x++) {
      for(int y=0; y<gridHeight; y++) {
        // Starting-letter cells are skipped because onDraw shows them from correctAnswer whatever
        // userAnswer holds.
        if(correctAnswer[x][y] != BLACK_CELL && userAnswer[x][y] != correctAnswer[x][y] && !isStartingLetter(correctAnswer[x][y]))
          return false;
      }
    }

    return true;
  }

  /**
   * Expects an upper-case letter for the scan; starting letters always count as used.
   */
  public boolean isLetterUnused(char letter) {
    if(!startingLetterList.contains(Character.toLowerCase(letter))) {
      for(int i=0; i<userAnswer.length; i++) {
        for(int j=0; j<userAnswer[i].length; j++) {
          if(userAnswer[i][j] == letter)
            return false;
        }
      }

      return true;
    }

    return false;
  }

  /**
   * Difficulty 2 with puzzle 5 gives "hard_5.txt"; difficulty -1 with puzzle -1 gives
   * "very_easy_b.txt", since zero and negative numbers become letters counted back from 'c'.
   */
  public static String getFilenameForBoard(int difficulty, int puzzle) {
    String letter;

    if(puzzle > 0)
      letter = puzzle + "";
    else
      letter = "" + (char) (puzzle + 'c'); // 0 -> c, -1 -> b, -2 -> a

    String name;
    switch(difficulty) {
    case DIFFICULTY_IMPOSSIBLE:
       name = "impossible_";
       break;
    case DIFFICULTY_VERY_HARD:
      name = "very_hard_";
      break;
    case DIFFICULTY_HARD:
      name = "hard_";
      break;
    case DIFFICULTY_NORMAL:
      name = "normal_";
      break;
    case DIFFICULTY_EASY:
      name = "easy_";
      break;
    case DIFFICULTY_VERY_EASY:
      name = "very_easy_";
      break;
    default:
      name = "hard_";
      break;
    }
    return name + letter + ".txt";
  }

  /**
   * Starts from 1 to 26 in order and swaps each slot with a random one, drawing from the Random
   * that fillInStartingLetters has already used.
   */
  private void randomiseNumbersForLetters(int puzzle) {
    for(int i=0; i<numberForLetter.length; i++) {
      numberForLetter[i] = i+1;
    }

    // Shuffle numbers
    for(int i=0; i<numberForLetter.length; i++) {
      int j = random.nextInt(numberForLetter.length);
      int temp = numberForLetter[j];
      numberForLetter[j] = numberForLetter[i];
      numberForLetter[i] = temp;
    }
  }

  /**
   * Characters outside A to Z would index past numberForLetter; the catch turns them into 0, the
   * same as a black cell.
   */
  public int getNumberForCell(int x, int y){
    if(correctAnswer[x][y] == BLACK_CELL)
      return 0;

    try {
      return getNumberForLetter(correctAnswer[x][y]);
    } catch (ArrayIndexOutOfBoundsException e) {
      return 0;
    }
  }

  /**
   * Starting letters are drawn before the file is read, which sets how much of the Random sequence
   * is used first. On an IOException only a stack trace is printed and the grids keep their
   * previous arrays, null on the first load.
   */
  public void loadBoard(int difficulty, int puzzle) {
    puzzleDifficulty = difficulty;
    puzzleNumber = puzzle;
    random = new Random(puzzle);
    fillInStartingLetters(difficulty, puzzle);
    boardId = difficulty + "_" + puzzle;
    AssetManager am = getContext().getAssets();

    try {
      InputStream is = am.open(getFilenameForBoard(difficulty, puzzle));
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      LinkedList<String> list = new LinkedList<String>();
      String line;

      while ((line = br.readLine()) != null) {
        if(list.isEmpty())
          gridWidth = line.length();
        list.add(line);
      }
      br.close();

      gridHeight = list.size();
      correctAnswer = new char[gridWidth][gridHeight];
      userAnswer = new char[gridWidth][gridHeight];

      for(int i=0; i<gridHeight; i++) {
        String str = list.get(i);

        for(int j=0; j<str.length(); j++) {
          userAnswer[j][i] = USER_ANSWER_BLANK;

          if(str.charAt(j) == BLACK_CELL)
            correctAnswer[j][i] = BLACK_CELL;
          else
            correctAnswer[j][i] = (char)(str.charAt(j)-'a'+'A');
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    randomiseNumbersForLetters(puzzle);
  }

  private int getNumberForLetter(char letter) {
    return numberForLetter[letter-'A'];
  }

  /**
   * A 600-pixel-wide view over 15 columns gives cells 40 pixels wide; before layout the width is
   * 0.
   */
  public float getGridCellWidth() {
    return (float)getWidth()/gridWidth;
  }

  public float getGridCellHeight() {
    return (float)getHeight()/gridHeight;
  }

  /**
   * The cast needs this view's parent to be a RelativeLayout; the server reply is passed on
   * unchanged.
   */
  public void createScoreBoard(String csv) {
    scoreBoard = new ScoreBoard(getContext(), csv, defaultNickname);
    ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    scoreBoard.setLayoutParams(relativeLayoutParams);
    RelativeLayout rl = (RelativeLayout) this.getParent();
    rl.addView(scoreBoard);
  }

  public void hideScoreboard() {
    if(scoreBoard != null) {
      RelativeLayout rl = (RelativeLayout) this.getParent();
      rl.removeView(scoreBoard);
    }
  }

  /**
   * Writes the letter into every cell with the selected number and blanks that letter anywhere
   * else, so a letter sits under one number at a time. For number 7 and 'E', every 7 cell shows E
   * and an E typed earlier under 12 is cleared.
   */
  public void onKeyboardTouch(char letter) {
    if(selectedNumber == NO_NUMBER_SELECTED)
      return;

    // Taken before the change so that only a move from unsolved to solved marks and announces the
    // puzzle, not later keystrokes on a solved grid.
    boolean wasSolved = isPuzzleSolved();
    boolean needsRepaint = false;

    for(int x=0; x<gridWidth; x++) {
      for(int y=0; y<gridHeight; y++) {
        if(getNumberForCell(x, y) == selectedNumber) {
          userAnswer[x][y] = letter;
          needsRepaint = true;
        }
        else if(userAnswer[x][y] == letter) {
          userAnswer[x][y] = USER_ANSWER_BLANK;
          needsRepaint = true;
        }
      }
    }

    if(needsRepaint)
      this.invalidate();

    // Runs on every keystroke, even one that changes no cell, so play time keeps adding up.
    saveTimeTakenInMilliseconds();

    if(!wasSolved && this.isPuzzleSolved()) {
      markPuzzleSolved();
      showPuzzleSolvedDialog();
    }
  }

  private void markPuzzleSolved() {
    String key = MainActivity.getPuzzleCompletedKey(puzzleDifficulty, puzzleNumber);
    Editor prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
    prefs.putBoolean(key, true);
    prefs.commit();
  }

  /**
   * Returns 0 when no time has been saved for this board.
   */
  public long getTimeTakenInMilliseconds() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    String key = getKeyForTimeTaken();
    return prefs.getLong(key, 0);
  }

  /**
   * With 120000 stored, a last reference of 10:00:00.000 and a current time of 10:00:05.000, it
   * stores 125000 and moves the reference to the current time.
   */
  private void saveTimeTakenInMilliseconds() {
    long prevTimeTaken = getTimeTakenInMilliseconds();
    long currentTime = System.currentTimeMillis();
    long millisecondsSinceLastSave = currentTime - timeAtLastSaveInMilliseconds;
    long newTimeTaken = prevTimeTaken + millisecondsSinceLastSave;
    Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
    prefsEditor.putLong(getKeyForTimeTaken(), newTimeTaken);
    prefsEditor.commit();
    timeAtLastSaveInMilliseconds = currentTime;
  }

  /**
   * The query names the board as difficulty_number, e.g. "2_5"; the reply is handled by
   * LoadWebPageASYNC.onPostExecute.
   */
  public void loadBestTimesReadOnly() {
    LoadWebPageASYNC task = new LoadWebPageASYNC();

    String url = "http://codeword-scores.example/codeword/return_best_times.php" +
      "?puzzle=" + puzzleDifficulty + "_" + puzzleNumber;
    task.execute(url);
  }

  /**
   * Removes '=', '&', CR and LF, then percent-encodes, so "Ann & Bo" becomes "Ann%20%20Bo".
   */
  public static String webifyNickname(String nickname) {
    return Uri.encode(nickname.replace("=", "").replace("&", "").replace("\n","").replace("\r",""));
  }

  public void saveDefaultNickname(String defaultNickname) {
    this.defaultNickname = defaultNickname;
    Editor prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
    prefs.putString(DEFAULT_NICKNAME_KEY, defaultNickname);
    prefs.commit();
  }

  /**
   * defaultNickname must be set, by loadGameData or saveDefaultNickname, before this runs, because
   * its length sets the selection. The time is fixed in whole seconds when the dialog opens, so
   * 125999 ms is sent as 125.
   */
  public void showUserNameForScoreboardDialog() {
    final EditText txtNickname = new EditText(getContext());

    txtNickname.setText(defaultNickname);
    txtNickname.setSelection(0, defaultNickname.length());

    int timeTakenInSeconds = (int) (getTimeTakenInMilliseconds() / 1000);
    Log.v("timeTakenInSeconds = " + timeTakenInSeconds, "codeword");
    final String timeTakenInSecondsText = "" + timeTakenInSeconds;
    Log.v("timeTakenInSecondsText = " + timeTakenInSecondsText, "codeword");

    new AlertDialog.Builder(getContext())
    .setTitle("Congratulations!")
    .setMessage("Please enter your nickname to see the best times for this puzzle.")
    .setView(txtNickname)
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        LoadWebPageASYNC task = new LoadWebPageASYNC();
        String nickname = txtNickname.getText().toString();
        // The nickname is stored as typed; only the copy in the URL is encoded.
        saveDefaultNickname(nickname);
        nickname = CodeWordGridView.webifyNickname(txtNickname.getText().toString());

        String url = "http://codeword-scores.example/codeword/best_times.php" +
          "?name=" + nickname +
          "&difficulty=" + puzzleDifficulty +
          "&puzzle=" + puzzleNumber +
          "&time=" + timeTakenInSecondsText +
          "&platform=android";

        task.execute(url);
      }
    })
    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        // Do nothing.
      }
    }).show();
  }

  public void showPuzzleSolvedDialog() {
    showUserNameForScoreboardDialog();
  }

  public void setSelectedLetter(char selectedLetter) {
    this.selectedLetter = selectedLetter;
    invalidate();
  }

  /**
   * Runs for every touch event, not only presses, and consumes all of them. A point at x=95 with
   * 40-pixel cells falls in column 2, and small negative values truncate to 0.
   */
  @Override
  public boolean onTouchEvent(MotionEvent e) {
    hideScoreboard();
    int x = (int) (e.getX()/this.getGridCellWidth());
    int y = (int) (e.getY()/this.getGridCellHeight());
    if(x < 0 || y < 0 || x >= gridWidth || y >= gridHeight)
      return true;
    selectedNumber = getNumberForCell(x, y);
    // Takes the letter typed in the cell, not its solution, so onDraw highlights cells whose
    // solution equals what the user entered there.
    selectedLetter = userAnswer[x][y];
    invalidate();
    return true;
  }

  /**
   * Each open cell is drawn in this order: an optional blue highlight, its number in the top-left
   * corner, then its letter on top. A line is drawn on a cell's left or top edge only when the
   * neighbour there is open, because black cells are filled solid.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    float letterSpacingX = this.getGridCellWidth();
    float letterSpacingY = this.getGridCellHeight();

    for(int i=0; i<gridWidth; i++) {
      for(int j=0; j<gridHeight; j++) {
        if(correctAnswer[i][j] == BLACK_CELL) {
          canvas.drawRect(i*letterSpacingX,j*letterSpacingY,(i+1)*letterSpacingX,(j+1)*letterSpacingY,blackCellPaint);
        }
        else {
          int numberForLetter = getNumberForLetter(correctAnswer[i][j]);

          if(correctAnswer[i][j] == selectedLetter || numberForLetter == selectedNumber) {
            canvas.drawRect(i*letterSpacingX,j*letterSpacingY,(i+1)*letterSpacingX,(j+1)*letterSpacingY,selectedLetterPaint);
          }

          Rect numberForLetterTextBounds = new Rect();
          numberForLetterPaint.getTextBounds("1", 0, 1, numberForLetterTextBounds);
          // Puts the number's baseline the height of "1" plus 3 pixels below the cell top, so the
          // digits sit inside the corner.
          canvas.drawText(numberForLetter + "", i*letterSpacingX + 1f, j*letterSpacingY + (numberForLetterTextBounds.bottom-numberForLetterTextBounds.top) + 3f, numberForLetterPaint);
          char letterToDraw;
          Paint paintForLetter;

          // Starting letters come from the solution in gray, so they show even when the user's
          // answer for that cell is blank or different.
          if(startingLetterList.contains(Character.toLowerCase(correctAnswer[i][j]))) {
            letterToDraw = correctAnswer[i][j];
            paintForLetter = startingLetterPaint;
          }
          else {
            letterToDraw = userAnswer[i][j];
            paintForLetter = userLetterPaint;
          }

          // A baseline at 0.65 of the cell height roughly centres the 24-pixel letter across the
          // row.
          canvas.drawText(letterToDraw + "", (i + 0.5f)*letterSpacingX, (j + 0.65f)*letterSpacingY, paintForLetter);

          if(i>0 && correctAnswer[i-1][j]!=BLACK_CELL)
            canvas.drawLine(i*letterSpacingX, j*letterSpacingY, i*letterSpacingX, (j+1)*letterSpacingY, blackCellPaint);

          if(j>0 && correctAnswer[i][j-1]!=BLACK_CELL)
            canvas.drawLine(i*letterSpacingX, j*letterSpacingY, (i+1)*letterSpacingX, j*letterSpacingY, blackCellPaint);
        }
      }
    }
  }

  /**
   * Fetches one URL off the UI thread and hands the whole reply to the UI thread.
   */
  private class LoadWebPageASYNC extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... address) {
      String result = null;

      try (Scanner scanner = new Scanner(new URL(address[0]).openStream(), "UTF-8")) {
        // "\A" matches only at the start of input, so next() returns the whole reply as one token;
        // an empty reply throws and is caught, leaving result null.
        result = scanner.useDelimiter("\\A").next();
      } catch(Exception e) {
        e.printStackTrace();
      }

      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      Log.v("result = " + result, "codeword");
      // A null result, from any network or read failure, shows a toast instead of a scoreboard.
      if(result == null)
        Toast.makeText(getContext(), "The best times could not be loaded.", Toast.LENGTH_LONG).show();
      else
        createScoreBoard(result);
    }
  }
}
