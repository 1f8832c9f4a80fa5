/*
 * Draws a three-row QWERTY letter keyboard whose key colours and images show each letter's state,
 * which is read from the grid view each time a key is drawn. The view is split into ten equal
 * columns and three equal rows. onLayout builds three key bitmaps scaled to one cell, and onDraw
 * sends all 26 keys through drawLetterKey. Android lays a view out before it draws it, so the
 * bitmaps exist by the time drawBitmap uses them.
 */
package com.velleren.codewordworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

//=============================================================================
//KeyboardView is the letter keyboard in the game.
//=============================================================================
public class KeyboardView extends View {

	/**
	 * Source of the letter state (used, unused, starting letter); this view only queries it and
	 * never changes it.
	 */
	private CodeWordGridView gridView = null;
	
    /**
     * Letter text is drawn centred on the key's x, in black at a fixed size of 16 that does not
     * scale with the view.
     */
    Paint keyLetterPaint = new Paint(0);
    /**
     * Blue fill behind keys whose letter is still unused; the green paint below is used for every
     * other letter.
     */
    Paint unusedKeyBackgroundPaint = new Paint(0);
    Paint usedKeyBackgroundPaint = new Paint(0);
    /**
     * Also acts as the "bitmaps loaded" flag: loadBitmaps rebuilds all three bitmaps only while
     * this is null.
     */
    Bitmap keyUnusedBitmap = null;
    Bitmap keyUsedBitmap = null;
    /**
     * Shown for starting letters, taking priority over both the used and the unused bitmap.
     */
    Bitmap keyGreyedOutBitmap = null;
    Paint keyBitmapPaint = new Paint(0);
	
	//=========================================================================
	//Constructor.
	//=========================================================================   
    public KeyboardView(Context context, CodeWordGridView gridView) {
        super(context);
        
        this.gridView = gridView;
       
        // The light grey shows through the gaps left by the inset key rectangles.
        this.setBackgroundColor(Color.LTGRAY);
        
        keyLetterPaint.setColor(Color.BLACK);
        keyLetterPaint.setTextAlign(Paint.Align.CENTER);
        keyLetterPaint.setTextSize(16.0f);
        
        unusedKeyBackgroundPaint.setColor(Color.BLUE);
        usedKeyBackgroundPaint.setColor(Color.GREEN);
    }

	//=========================================================================
	//Called when the view is laid out.
	//=========================================================================  
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom){
    	
    	// changed is true when the view's size or position changed; clearing the flag bitmap makes
    	// loadBitmaps rescale all three to the new cell size, otherwise the cached ones are kept.
    	if (changed)
    		keyUnusedBitmap = null;		// Scale the key bitmaps again for the new size.
    	loadBitmaps();
    }       
    
	//=========================================================================
	//Load bitmaps for use with the letter keybord keys.
	//=========================================================================   
    public void loadBitmaps(){
    
    	if (keyUnusedBitmap == null){
	    	// Each bitmap is one pixel smaller than a cell; for example, a 480x240 view has
	    	// 48-wide columns and 80-tall rows, giving 47x79 bitmaps.
	    	int scaledBitmapWidth = (int) getColSpacing() - 1;
	    	int scaledBitmapHeight = this.getHeight() / 3 - 1;
	
	    	//Create key bitmaps.
			InputStream keyUnusedStream = getContext().getResources().openRawResource(R.drawable.key_unused);
		    Bitmap keyUnusedBitmapUnscaled = BitmapFactory.decodeStream(keyUnusedStream);
		    // The filter flag set to true smooths the resampling; the unscaled decode is only used
		    // as the source here.
		    keyUnusedBitmap = Bitmap.createScaledBitmap(keyUnusedBitmapUnscaled, scaledBitmapWidth, scaledBitmapHeight, true);
	
			InputStream keyUsedStream = getContext().getResources().openRawResource(R.drawable.key_used);
		    Bitmap keyUsedBitmapUnscaled = BitmapFactory.decodeStream(keyUsedStream);
		    keyUsedBitmap = Bitmap.createScaledBitmap(keyUsedBitmapUnscaled, scaledBitmapWidth, scaledBitmapHeight, true);
	
			InputStream keyGreyedOutStream = getContext().getResources().openRawResource(R.drawable.key_greyed_out);
		    Bitmap keyGreyedOutBitmapUnscaled = BitmapFactory.decodeStream(keyGreyedOutStream);
		    keyGreyedOutBitmap = Bitmap.createScaledBitmap(keyGreyedOutBitmapUnscaled, scaledBitmapWidth, scaledBitmapHeight, true);
	
		    // The streams are closed only after all three decodes; a failure while closing is
		    // printed and otherwise ignored.
		    try {
		    	keyUnusedStream.close();
		    	keyUsedStream.close();
		    	keyGreyedOutStream.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
    	}
    }
    
	//=========================================================================
	//Get y coordinate of the top row of letter keys.
	//=========================================================================   
    private float getTopRowYCoord(){
        return this.getHeight() / 3f;
    }
    
    //=========================================================================
    //Get spacing for columns in the keyboard.
	//=========================================================================
    public float getColSpacing(){
        // Ten columns fit the ten keys of the top row; drawKeyboard places every key centre at a
        // multiple of half this value.
        return this.getWidth() / 10f;
    }
    
	//=========================================================================
	//Draw a letter key on the keyboard.
	//=========================================================================   
    private void drawLetterKey(Canvas canvas, String keyLetter, float x, int rowNumber){
    	
    	// Rows 0, 1 and 2 each take a third of the height, so row n spans from n * rowHeight to (n
    	// + 1) * rowHeight.
    	float rowHeight = this.getHeight() / 3f; 
        float y;
    	Rect bounds = new Rect();
    	float colSpacing = this.getColSpacing();
    	
    	//Draw key letter.
        keyLetterPaint.getTextBounds(keyLetter, 0, 1, bounds);
        // The baseline sits one glyph-height below the row's midline; for example, with rowHeight
        // 80, row 1 and a bounds height of 12, y = 80 + 40 + 12 = 132.
        y = rowNumber * rowHeight + rowHeight / 2f + bounds.height();
        
    	Paint chosenPaint = null;
        if (!gridView.isLetterUnused(keyLetter.charAt(0))){
        	chosenPaint = usedKeyBackgroundPaint;
        }else{
        	chosenPaint = unusedKeyBackgroundPaint;
        }

     	// The cell is inset by 2 pixels on the left, right and top and by 4 pixels at the bottom;
     	// for example, with colSpacing 48 and x = 24, the rectangle spans x 2 to 46.
     	canvas.drawRect(x - colSpacing / 2f + 2, 
            rowNumber * rowHeight + 2, 
            x + colSpacing / 2f - 2, 
            (rowNumber + 1) * rowHeight - 4, chosenPaint);
     	
     	Bitmap chosenBitmap = null;
    	// The starting-letter check comes first, so a starting letter is greyed out even if the
    	// grid also reports it as used.
    	if (gridView.isStartingLetter(keyLetter.charAt(0))){
    		chosenBitmap = keyGreyedOutBitmap;
    	}else if (!gridView.isLetterUnused(keyLetter.charAt(0))){
    		chosenBitmap = keyUsedBitmap;
    	}else{
    		chosenBitmap = keyUnusedBitmap;
    	}
     	
     	
     	// Drawn after the rectangle, so it sits above it; both share the same top-left corner.
     	canvas.drawBitmap(chosenBitmap, x - colSpacing / 2f + 2, 
            rowNumber * rowHeight + 2, keyBitmapPaint);     	     	
     	

        
     	// The text is drawn last so that the letter sits above the bitmap.
     	canvas.drawText(keyLetter, x, y, keyLetterPaint);
     	
    }
    
	//=========================================================================
	//Draw the keyboard.
	//=========================================================================  
    private void drawKeyboard(Canvas canvas){
    	
    	// The rows are staggered: top-row centres fall at 0.5 to 9.5 columns, the middle row at 1
    	// to 9 and the bottom row at 1.5 to 7.5; with colSpacing 48, Q is at 24, A at 48 and Z at
    	// 72.
    	float colSpacing = this.getColSpacing();
    	
    	//Draw top row of letter keys.
        drawLetterKey(canvas, "Q", 0.5f * colSpacing, 0);
        drawLetterKey(canvas, "W", 1.5f * colSpacing, 0);
        drawLetterKey(canvas, "E", 2.5f * colSpacing, 0);
        drawLetterKey(canvas, "R", 3.5f * colSpacing, 0);
        drawLetterKey(canvas, "T", 4.5f * colSpacing, 0);
        drawLetterKey(canvas, "Y", 5.5f * colSpacing, 0);
        drawLetterKey(canvas, "U", 6.5f * colSpacing, 0);
        drawLetterKey(canvas, "I", 7.5f * colSpacing, 0);
        drawLetterKey(canvas, "O", 8.5f * colSpacing, 0);
        drawLetterKey(canvas, "P", 9.5f * colSpacing, 0);
        
        //Draw middle row of letter keys.
        drawLetterKey(canvas, "A", 1f * colSpacing, 1);
        drawLetterKey(canvas, "S", 2f * colSpacing, 1);
        drawLetterKey(canvas, "D", 3f * colSpacing, 1);
        drawLetterKey(canvas, "F", 4f * colSpacing, 1);
        drawLetterKey(canvas, "G", 5f * colSpacing, 1);
        drawLetterKey(canvas, "H", 6f * colSpacing, 1);
        drawLetterKey(canvas, "J", 7f * colSpacing, 1);
        drawLetterKey(canvas, "K", 8f * colSpacing, 1);
        drawLetterKey(canvas, "L", 9f * colSpacing, 1);
        
        //Draw bottom row of letter keys.
        drawLetterKey(canvas, "Z", 1.5f * colSpacing, 2);
        drawLetterKey(canvas, "X", 2.5f * colSpacing, 2);
        drawLetterKey(canvas, "C", 3.5f * colSpacing, 2);
        drawLetterKey(canvas, "V", 4.5f * colSpacing, 2);
        drawLetterKey(canvas, "B", 5.5f * colSpacing, 2);
        drawLetterKey(canvas, "N", 6.5f * colSpacing, 2);
        drawLetterKey(canvas, "M", 7.5f * colSpacing, 2);
    }
    
	//=========================================================================
	//Get called when the view needs to be drawn.
	//=========================================================================    
    @Override
    protected void onDraw(Canvas canvas) {
    	// All key state is read while drawing, so changes in the grid only appear here after this
    	// view is redrawn.
    	drawKeyboard(canvas);
    }
}
