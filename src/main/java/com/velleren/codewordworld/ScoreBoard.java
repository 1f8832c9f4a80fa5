/*
 * Shows a leaderboard inside a fixed 550 by 600 pixel box centred in this layout. The box is built
 * from a CSV string of name and time fields. onLayout computes the box, adds column headers once,
 * and then builds a scroll view whose rows are the entries sorted by ascending time, scrolled to
 * the row whose name matches the given nickname. All child positions are set by hand with layout()
 * rather than layout params. onDraw paints only the white box and its black border, and the rest
 * stays transparent.
 */
package com.velleren.codewordworld;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

public class ScoreBoard extends RelativeLayout {
	
	/**
	 * Set in every onLayout call and read by all the view-building and drawing methods, so none of
	 * them can run before the first layout.
	 */
	private Rect borderRect;
	private Paint backgroundPaint = new Paint(0), borderPaint = new Paint(0);
	
	private TextView colHeader1 = null;
	private ScrollView scrollView = null;
	
	/**
	 * Filled in while the rows are built and used afterwards to scroll; it stays 0 (the top) when
	 * no name matches.
	 */
	private int yCoordToScrollTo = 0;
	
	private String nicknameToMatch;
	private String csv;
	
	public ScoreBoard(Context context, String csv, String nicknameToMatch) {
		super(context);
		
		this.csv = csv;
		this.nicknameToMatch = nicknameToMatch;
		
		this.setBackgroundColor(Color.TRANSPARENT);
		borderPaint.setColor(Color.BLACK);
		backgroundPaint.setColor(Color.WHITE);
	}
	
	/**
	 * The position field is never set in this file; the row number shown comes from the entry's
	 * index after sorting.
	 */
	private class ScoreBoardEntry implements Comparable<ScoreBoardEntry> {
		String name;
		int time;
		int position;
		
		@Override
		public int compareTo(ScoreBoardEntry scoreBoardEntry) {
			if (this.time > scoreBoardEntry.time)
				return 1;
			else
				return -1;
		}
	}
	
	private ScoreBoardEntry[] getSortedScoreBoardEntryArray() {
		
		LinkedList<ScoreBoardEntry> scoreBoardEntryList = new LinkedList<ScoreBoardEntry>();
		
		// Entries are stored as groups of three comma-separated fields: name, time, unused
		String[] tokens = csv.split(",");

		// Each step reads a name and a time and skips the third field. Example:
		// "ann,95,x,bob,60,y" gives ann 95 and bob 60. An empty csv splits to one empty token, so
		// the loop never runs and no rows are built. A time that is not a number makes parseInt
		// throw NumberFormatException.
		for (int i=0; i<tokens.length-1; i+=3) {
			ScoreBoardEntry entry = new ScoreBoardEntry();
			entry.name = tokens[i];
			entry.time = Integer.parseInt(tokens[i+1]);

			// Add to list
			scoreBoardEntryList.add(entry);	
		}
		
		ScoreBoardEntry[] scoreBoardEntryArray = new ScoreBoardEntry[scoreBoardEntryList.size()];
		scoreBoardEntryList.toArray(scoreBoardEntryArray);
				
		// Arrays.sort on objects is stable, so entries with equal times keep their CSV order;
		// after the sort the example reads bob 60, then ann 95.
		Arrays.sort(scoreBoardEntryArray, new Comparator<ScoreBoardEntry>() {
			public int compare(ScoreBoardEntry a, ScoreBoardEntry b) {
				if (a.time > b.time)
					return 1;
				else if (a.time < b.time)
					return -1;
				else
					return 0;
			}
		});
		
		return scoreBoardEntryArray;
	}
	
	private void createScoreViewsFromCsv(RelativeLayout mainLayout) {
		
		ScoreBoardEntry[] scoreBoardEntryArray = getSortedScoreBoardEntryArray();

		// Rows are spaced 40 pixels apart, and the inner layout is made exactly as tall as all of
		// its rows.
		final int NUM_PX_PER_ROW = 40;
		mainLayout.layout(1, 1, borderRect.right, scoreBoardEntryArray.length * NUM_PX_PER_ROW);
		
		for (int i=0; i<scoreBoardEntryArray.length; i++) {
			createViewsForScoreBoardEntry(mainLayout, scoreBoardEntryArray[i], i+1, i*NUM_PX_PER_ROW);
			// If the nickname matches several rows, the last one wins because each match
			// overwrites the scroll target.
			if (scoreBoardEntryArray[i].name.equals(nicknameToMatch)) {
				yCoordToScrollTo = i*NUM_PX_PER_ROW;
			}
		}
	}
	
	public static String formatTimeToHoursMinutesAndSeconds(int time) {
		
		// Hours are capped at 99 so they stay two digits. Example: 3725 seconds gives 1 hour, 62 %
		// 60 = 2 minutes and 5 seconds, formatted as "01 : 02 : 05".
		int hours = time / 3600;
		if (hours > 99)
			hours = 99;
		int minutes = time / 60 % 60;
		int seconds = time % 60;

		return String.format("%02d : %02d : %02d", hours, minutes, seconds);
	}
	
	private void createViewsForScoreBoardEntry(RelativeLayout mainLayout, ScoreBoardEntry entry, int pos, int y) {

		// Splits the usable width, minus 10 pixels of margin on each side, into tenths. Position
		// takes 1.8 tenths, name takes up to the 7th tenth, and time takes the rest; with a width
		// of 550 a tenth is 53, giving columns 10–105, 105–381 and 381–540.
		int tenthOfWidth = (borderRect.width()-20)/10;

		TextView positionView = new TextView(this.getContext());
		positionView.setText(pos + ".");
		mainLayout.addView(positionView);
		positionView.layout(10, y, (int)(1.8*tenthOfWidth)+10, y+50);
		
		TextView nameView = new TextView(this.getContext());
		nameView.setText(entry.name);
		mainLayout.addView(nameView);
		nameView.layout((int)(1.8*tenthOfWidth)+10, y, tenthOfWidth*7+10, y+50);
		
		TextView timeView = new TextView(this.getContext());
		timeView.setText(formatTimeToHoursMinutesAndSeconds(entry.time));
		mainLayout.addView(timeView);
		timeView.layout(tenthOfWidth*7+10, y, tenthOfWidth*10+10, y+50);
	}
	
	private void createColumnHeaders() {
		
		// onLayout can run many times, but the headers are added only once; they use the same
		// column split as the rows, shifted by the box's left edge.
		if (colHeader1 == null) {
			
			int tenthOfWidth = (borderRect.width()-20)/10;

			// Create column headers
			colHeader1 = new TextView(this.getContext());
			colHeader1.setText("Pos.");
			this.addView(colHeader1);
			colHeader1.layout(borderRect.left+10, borderRect.top, borderRect.left + 10 + (int)(1.8*tenthOfWidth), borderRect.bottom+50);
			
			TextView colHeader2 = new TextView(this.getContext());
			colHeader2.setText("Name");
			this.addView(colHeader2);
			colHeader2.layout(borderRect.left + 10 + (int)(1.8*tenthOfWidth), borderRect.top, borderRect.left + 10 + (7*tenthOfWidth), borderRect.bottom+50);

			TextView colHeader3 = new TextView(this.getContext());
			colHeader3.setText("Time");
			this.addView(colHeader3);
			colHeader3.layout(borderRect.left + 10 + (7*tenthOfWidth), borderRect.top, borderRect.left + 10 + (10*tenthOfWidth), borderRect.bottom+50);
		}
	}
	
	private void createAndPopulateScrollView() {
		
		// Create scroll view
		scrollView = new ScrollView(this.getContext());
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// The scroll view starts 50 pixels below the top of the box, leaving that strip for the
		// column headers.
		scrollView.layout(borderRect.left + 1, borderRect.top + 50, borderRect.right, borderRect.bottom);
		
		//Create relative layout inside scrollview
		RelativeLayout mainLayout = new RelativeLayout(this.getContext());
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		mainLayout.layout(1, 1, borderRect.right, borderRect.bottom);

		// Populate main layout with scoreboard entries
		createScoreViewsFromCsv(mainLayout);
		
		// Add main layout to scroll view
		scrollView.addView(mainLayout);
		
		// Add scroll view to this scoreboard
		this.addView(scrollView);
		
		scrollView.scrollTo(1, yCoordToScrollTo);
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	
    	int centerX = this.getWidth()/2;
    	int centerY = this.getHeight()/2;
    	// Example: a 1080 by 1920 view with a 550 by 600 board gives a box from (265, 660) to
    	// (815, 1260).
    	int halfScoreBoardWidth = getDesiredWidth()/2;
    	int halfScoreBoardHeight = getDesiredHeight()/2;
    	
    	borderRect = new Rect(centerX - halfScoreBoardWidth, centerY - halfScoreBoardHeight, centerX + halfScoreBoardWidth, centerY + halfScoreBoardHeight);
    	
    	createColumnHeaders();
    	// Like the headers, the scroll view is built on the first layout pass only.
    	if (scrollView == null)
    		createAndPopulateScrollView();
	}
    
	public int getDesiredWidth() {
		return 550;
	}
	
	public int getDesiredHeight() {
		return 600;
	}
	
	private void drawBorder(Canvas canvas) {
    	canvas.drawLine(borderRect.left, borderRect.top, borderRect.left, borderRect.bottom, borderPaint);
    	canvas.drawLine(borderRect.left, borderRect.top, borderRect.right, borderRect.top, borderPaint);
    	canvas.drawLine(borderRect.right, borderRect.top, borderRect.right, borderRect.bottom, borderPaint);
    	canvas.drawLine(borderRect.left, borderRect.bottom, borderRect.right, borderRect.bottom, borderPaint);
	}
	
	private void fillBackground(Canvas canvas) {
		canvas.drawRect(borderRect, backgroundPaint);
	}
	
    @Override
    public void onDraw(Canvas canvas) {
		// The background is filled before the border is drawn, so the border lines stay visible on
		// top of the white fill.
		fillBackground(canvas);
    	drawBorder(canvas);
    }
}
