/*
 * Runs the puzzle menu: a difficulty radio group plus a scrollable three-column list of puzzle
 * buttons for the selected difficulty, each of which opens PuzzleActivity. The selected difficulty
 * is kept in the default shared preferences. Opening a puzzle stores its difficulty and number
 * there before the puzzle activity is started. Puzzle numbers -2 to 0 are free, while higher
 * numbers need the difficulty's puzzle pack. Pack ownership is held in six in-memory flags that
 * restorePurchases fills once the in-app billing service binds, and a missing pack triggers a buy
 * intent through the same service. Button titles also show solved state, read from keys built by
 * getPuzzleCompletedKey.
 */
package com.velleren.codewordworld;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate builds the list before billing binds, so every pack flag is still false at that point
 * and paid buttons first read "(locked)" until restorePurchases edits their titles in place.
 */
public class MainActivity extends Activity {
	
    /**
     * Preference keys under which openPuzzle records the chosen difficulty and puzzle number just
     * before starting PuzzleActivity.
     */
    public static final String PUZZLE_DIFFICULTY_KEY = "PUZZLE_DIFFICULTY_KEY"; 
    public static final String PUZZLE_NUMBER_KEY = "PUZZLE_NUMBER_KEY"; 
    /**
     * Preference key for the last chosen difficulty; it is read in onCreate and written each time
     * a radio button is clicked.
     */
    private static final String DIFFICULTY_RADIO = "DIFFICULTY_RADIO"; 
    
    //Level pack SKUs.
    private static final String SKU_VERY_EASY_PUZZLE_PACK1 = "com.velleren.codewordworld.veryeasypuzzlepack1";
    private static final String SKU_EASY_PUZZLE_PACK1 = "com.velleren.codewordworld.easypuzzlepack1";
    private static final String SKU_MEDIUM_PUZZLE_PACK1 = "com.velleren.codewordworld.mediumpuzzlepack1";
    private static final String SKU_HARD_PUZZLE_PACK1 = "com.velleren.codewordworld.hardpuzzlepack1";
    private static final String SKU_VERY_HARD_PUZZLE_PACK1 = "com.velleren.codewordworld.veryhardpuzzlepack1";
    private static final String SKU_IMPOSSIBLE_PUZZLE_PACK1 = "com.velleren.codewordworld.impossiblepuzzlepack1";
    
    /**
     * Replaced with a new instance on every difficulty change; removeLockedFromButtonTitles reads
     * its single child layout.
     */
    private ScrollView scrollView = null;
    /**
     * Holds the full-screen background image and, above it, the current scroll view.
     */
    private RelativeLayout topLayout;
    
	//=========================================================================
	//In app billing.
	//=========================================================================   
	private IInAppBillingService mService;
	/**
	 * Kept so that onDestroy can unbind the same connection that setUpInAppPurchases bound.
	 */
	private ServiceConnection connection;
	
	/**
	 * These flags are not saved anywhere, so each launch starts with every pack locked until the
	 * billing query reports the owned items.
	 */
	private boolean isVeryEasyPuzzlePack1Unlocked = false; 
	private boolean isEasyPuzzlePack1Unlocked = false;
	private boolean isMediumPuzzlePack1Unlocked = false;
	private boolean isHardPuzzlePack1Unlocked = false;
	private boolean isVeryHardPuzzlePack1Unlocked = false;
	private boolean isImpossiblePuzzlePack1Unlocked = false;
	
	//=========================================================================
	//Get the preferences key that marks a puzzle as completed.
	//=========================================================================   
	public static final String getPuzzleCompletedKey(int difficulty, int puzzleNumber){
		// For example, difficulty 1 and puzzle 5 give "PUZZLE_COMPLETED_KEY_1_5", and free puzzles
		// give keys such as "PUZZLE_COMPLETED_KEY_1_-2".
		return "PUZZLE_COMPLETED_KEY_" + difficulty + "_" + puzzleNumber;
	}
	
	//=========================================================================
	//Called when the activity is first created.
	//=========================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // The scroll layout from activity_main is the parent to which both the background image
        // and the puzzle list are added.
        topLayout = getWindow().getDecorView().findViewById(R.id.puzzleScrollLayout);
        
        // Added before the list so that the scroll view, which is added later, draws on top of the
        // image.
        createBackgroundImage();
		
        // selectDifficulty both checks the saved radio button and builds the puzzle list for that
        // difficulty.
        selectDifficulty(loadDifficultyRadio()); 
        
        // Binding starts last; the purchase flags are only filled later, from the
        // onServiceConnected callback.
        setUpInAppPurchases();
    }

	//=========================================================================
	//Set up in app purchases.
	//=========================================================================
    private void setUpInAppPurchases(){

    	connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the reference on disconnect keeps a dead binder from being reused.
				mService = null;
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// The service is asked for owned items as soon as it connects, so buttons on
				// screen are unlocked without user action.
				restorePurchases();
			}
		};

		// The intent is made explicit by setting the package to the store app, and
		// BIND_AUTO_CREATE starts the service if it is not already running.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

    }
   
	//=========================================================================
	//Unlock the puzzle packs that have already been purchased.
	//=========================================================================
    public void restorePurchases(){
		Bundle ownedItems = null;
	    try {
			// Uses billing API version 3 with the "inapp" item type and a null continuation token,
			// which requests the first page of owned items.
			ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	    // A RESPONSE_CODE of 0 is the billing API's success value; any other value leaves every
	    // flag unchanged.
	    int response = ownedItems.getInt("RESPONSE_CODE");
	    if (response == 0) {
	        ArrayList<?> ownedSkus =
	           ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	        ArrayList<?> purchaseDataList =
	           ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	        
	    	// The SKU list and the purchase data list run in parallel, so index i in each refers
	    	// to the same purchase.
	    	for (int i = 0; i < purchaseDataList.size(); ++i) {
	    		Object sku = ownedSkus.get(i);
	
	    		// The numbers passed on are the difficulty codes that isPuzzleLocked checks: -1
	    		// mild, 0 easy, 1 normal, 2 hard, 4 very hard and 5 impossible. Unrecognised SKUs
	    		// are skipped.
	    		if (sku.equals(SKU_EASY_PUZZLE_PACK1)){
	        		isEasyPuzzlePack1Unlocked = true;
	        		removeLockedFromButtonTitles(0);
	    		}else if (sku.equals(SKU_MEDIUM_PUZZLE_PACK1)){
	    			isMediumPuzzlePack1Unlocked = true;
	    			removeLockedFromButtonTitles(1);
	    		}else if (sku.equals(SKU_HARD_PUZZLE_PACK1)){
	    			isHardPuzzlePack1Unlocked = true;
	    			removeLockedFromButtonTitles(2);
	    		}else if (sku.equals(SKU_VERY_EASY_PUZZLE_PACK1)){
	    			isVeryEasyPuzzlePack1Unlocked = true;
	    			removeLockedFromButtonTitles(-1);
	    		}else if (sku.equals(SKU_VERY_HARD_PUZZLE_PACK1)){
	    			isVeryHardPuzzlePack1Unlocked = true;
	    			removeLockedFromButtonTitles(4);
	    		}else if (sku.equals(SKU_IMPOSSIBLE_PUZZLE_PACK1)){
	    			isImpossiblePuzzlePack1Unlocked = true;
	    			removeLockedFromButtonTitles(5);
	    		}
	    	}
	    }
    }
    
	//=========================================================================
	//Remove (locked) from the text in this difficulty puzzle buttons title.
	//=========================================================================   
    public void removeLockedFromButtonTitles(int difficultyLevel){
    	
    	// The scroll view's only child is the RelativeLayout that createScrollView filled with
    	// buttons.
    	RelativeLayout rl = (RelativeLayout) scrollView.getChildAt(0);
    	
        for (int i = 0; i < rl.getChildCount(); i++){
          View v = rl.getChildAt(i);
          
          //If the button is for the passed difficulty level.
          if (v.getTag() != null && (int) v.getTag() == difficultyLevel){
	          Button b = (Button) v;
	          
	          // The surrounding space is kept, so "Easy Puzzle 5 (locked)" becomes "Easy Puzzle 5
	          // " and titles showing "(solved)" stay as they are.
	          String newText = b.getText().toString().replace("(locked)", "");
	          
	          b.setText(newText);
          }
        }
    	
    }
    
	//=========================================================================
	//Start buying the puzzle pack with the passed SKU.
	//=========================================================================
    public void purchasePuzzlePack(String skuToPurchase){
		
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(skuToPurchase);
		Bundle querySkus = new Bundle();
		// The details request carries a single SKU under the billing API's "ITEM_ID_LIST" key.
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
		    int response = skuDetails.getInt("RESPONSE_CODE");
		    if (response == 0) {
		      ArrayList<String> responseList
		         = skuDetails.getStringArrayList("DETAILS_LIST");
		
		      // Each entry is a JSON string; the price is read but only logged.
		      for (String thisResponse : responseList) {
		        JSONObject object = new JSONObject(thisResponse);
		        String sku = object.getString("productId");
		        String price = object.getString("price");
		        
		        if (sku.equals(skuToPurchase)){
		        	Log.v("price = " + price, "price = " + price);

		        	// "developerPayload" is sent as a fixed string with every buy request.
		        	Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
		        			skuToPurchase, "inapp", "developerPayload");
		        	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		        	// Request code 1001 is the value onActivityResult checks to recognise the
		        	// purchase flow's result.
		        	startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
		                0, 0, 0);

		        }
		      }
		    }
		} catch (Exception e) {
			// Any failure (remote, JSON or otherwise) is printed, and no purchase screen is
			// started.
			e.printStackTrace();
		}
    	
    }
    
	//=========================================================================
	//Called when in app purchases get completed.
	//=========================================================================  
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == 1001) {
    	  // The purchase JSON is read before the result code is checked, but it is only parsed
    	  // when the result is RESULT_OK.
    	  String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
    	  
    	  if (resultCode == RESULT_OK){
	    	  try {
	    		  JSONObject purchase = new JSONObject(purchaseData);
	    		  // The product ID is only logged; the pack flags are not changed on this path.
	    		  String sku = purchase.getString("productId");
	    		  Log.v("You have bought " + sku, "You have bought " + sku);
	     			
	    	  } catch (JSONException e) {
	    		  e.printStackTrace();
	    	  }
    	  }
      }
    }

	//=========================================================================
	//Called when the activity gets destroyed.
	//=========================================================================   
    @Override
    public void onDestroy() {
       super.onDestroy();
       
       // connection is only set in setUpInAppPurchases, so this check covers an activity destroyed
       // before onCreate reached that call.
       if (connection != null){
 	       unbindService(connection);
       }
    }

	//=========================================================================
	//Create the background image displayed in the puzzle list. 
	//=========================================================================
    private void createBackgroundImage(){
        // The display size in pixels is used for the image size, so the background covers the full
        // screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
    	ImageView imageView = new ImageView(this);
    	imageView.setBackgroundResource(R.drawable.menu_bg);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x, size.y);
    	imageView.setLayoutParams(params);
    	
    	topLayout.addView(imageView);
    	
    }

	//=========================================================================
	//Returns true if puzzle has been completed.
	//=========================================================================
    public static boolean isPuzzleCompleted(Activity activity, int difficulty, int puzzleNumber){
    	
        // Static, so any activity can use it; a key that was never written reads as false (not
        // completed).
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);	//Get shared preferences for this app.
        String key = MainActivity.getPuzzleCompletedKey(difficulty, puzzleNumber);
        return prefs.getBoolean(key, false);
    	
    }
    
	//=========================================================================
	//Returns true if this puzzle is locked.
	//=========================================================================
    private boolean isPuzzleLocked(int difficulty, int puzzleNumber){
    	
    	boolean isLocked = false;
    	
    	// Puzzle numbers 0 and below are the free ones and are never locked.
    	if (puzzleNumber > 0){

    		// For example, difficulty 2 and puzzle 7 with the hard flag false is locked, while any
    		// other difficulty code, such as 3, is locked whenever the number is above 0.
    		if (difficulty == 0 /* Easy */){
        		if (!isEasyPuzzlePack1Unlocked){
        			isLocked = true;
        		}
    		}else if (difficulty == 1 /* Normal */){
    			if (!isMediumPuzzlePack1Unlocked){
       				isLocked = true;
       			}
    		}else if (difficulty == 2 /* Hard */){
    			if (!isHardPuzzlePack1Unlocked){
   					isLocked = true;
   				}    			
       		}else if (difficulty == -1 /* Mild */){
       			if (!isVeryEasyPuzzlePack1Unlocked){
      					isLocked = true;
      				}    			
       		}else if (difficulty == 4 /* Very hard */){
       			if (!isVeryHardPuzzlePack1Unlocked){
    				isLocked = true;
       			}    		
       		}else if (difficulty == 5){ //Impossible.
       			if (!isImpossiblePuzzlePack1Unlocked){
       				isLocked = true;
       			}
       		}else{
       			isLocked = true;
       		}
    	}
           
        return isLocked;
    }
    
	//=========================================================================
	//Get button title for this difficulty and puzzle number.
	//Puzzle numbers up to zero are the free puzzles and are shown as #001 to
	//#003.
	//=========================================================================
    private String getTitleForButton(int difficulty, int puzzleNumber){
    	String title;
        // Any value not matched here falls through to the "Impossible" label.
        if (difficulty == CodeWordGridView.DIFFICULTY_VERY_EASY){
        	title = "Mild Puzzle ";
        }else if (difficulty == CodeWordGridView.DIFFICULTY_EASY){
        	title = "Easy Puzzle ";
        }else if (difficulty == CodeWordGridView.DIFFICULTY_NORMAL){
        	title = "Normal Puzzle ";
        }else if (difficulty == CodeWordGridView.DIFFICULTY_HARD){
        	title = "Hard Puzzle ";
        }else if (difficulty == CodeWordGridView.DIFFICULTY_VERY_HARD){
        	title = "Very Hard Puzzle ";
        }else{
        	title = "Impossible Puzzle ";
        }
        
        // Free numbers are shifted by 3, so -2 shows as "#001" and 0 as "#003"; positive numbers
        // are appended plainly, for example "Easy Puzzle 5".
        if (puzzleNumber <= 0){
        	title += "#00" + (puzzleNumber + 3);
        }else{
        	title += puzzleNumber;
        }

        // The solved check comes first, so a completed puzzle never shows "(locked)".
        if (isPuzzleCompleted(this, difficulty, puzzleNumber)){
        	title += " (solved)";
        }else if (isPuzzleLocked(difficulty, puzzleNumber)){
        	title += " (locked)";
        }
        
        return title;
    }
    
	//=========================================================================
	//Select the passed radio button.
	//=========================================================================
    private void selectRadioButton(int id){
    	
		// The id must belong to a RadioButton in the activity_main layout.
		RadioButton radioButton = getWindow().getDecorView().findViewById(id);
		radioButton.setChecked(true);
    	
    }
    
	//=========================================================================
	//Load what difficulty radio button has been selected.
	//=========================================================================
    private int loadDifficultyRadio(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);	//Get shared preferences for this app.
        // On first launch nothing is saved, so very easy is selected.
        return prefs.getInt(DIFFICULTY_RADIO, CodeWordGridView.DIFFICULTY_VERY_EASY);
    	
    }
    
    //=========================================================================
	//Save what difficulty radio button has been selected.
	//=========================================================================
    private void saveDifficultyRadio(int difficulty){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);	//Get shared preferences for this app.
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt(DIFFICULTY_RADIO, difficulty);

        // commit writes to storage synchronously before returning.
        editor.commit();
    }
    
	//=========================================================================
	//Called to select a difficulty.
	//=========================================================================
    private void selectDifficulty(int difficulty){
    	
    	// A saved value that matches no case checks no radio button, but a list is still built for
    	// it.
    	switch (difficulty){
    		case CodeWordGridView.DIFFICULTY_VERY_EASY: selectRadioButton(R.id.radio_veryEasy); break;
    		case CodeWordGridView.DIFFICULTY_EASY: selectRadioButton(R.id.radio_easy); break;
    		case CodeWordGridView.DIFFICULTY_NORMAL: selectRadioButton(R.id.radio_normal); break;
    		case CodeWordGridView.DIFFICULTY_HARD: selectRadioButton(R.id.radio_hard); break;
    		case CodeWordGridView.DIFFICULTY_VERY_HARD: selectRadioButton(R.id.radio_veryHard); break;
    		case CodeWordGridView.DIFFICULTY_IMPOSSIBLE: selectRadioButton(R.id.radio_impossible); break;
    	}
    	
    	createScrollView(difficulty);
    }
    
	//=========================================================================
	//Gets called when difficulty radio button is clicked.
	//=========================================================================
    public void onDifficultyRadioButtonClicked(View view) {
    	
        // Each case rebuilds the list and then saves the choice, so the next launch reopens the
        // same difficulty.
        switch(view.getId()) {
        
        	case R.id.radio_veryEasy:
        		createScrollView(CodeWordGridView.DIFFICULTY_VERY_EASY);
        		saveDifficultyRadio(CodeWordGridView.DIFFICULTY_VERY_EASY);
        		break;
        		
        	case R.id.radio_easy: 
        		createScrollView(CodeWordGridView.DIFFICULTY_EASY);
        		saveDifficultyRadio(CodeWordGridView.DIFFICULTY_EASY);
        		break;
        		
        	case R.id.radio_normal:
        		createScrollView(CodeWordGridView.DIFFICULTY_NORMAL);
        		saveDifficultyRadio(CodeWordGridView.DIFFICULTY_NORMAL);
        		break;
        		
        	case R.id.radio_hard:
        		createScrollView(CodeWordGridView.DIFFICULTY_HARD);
        		saveDifficultyRadio(CodeWordGridView.DIFFICULTY_HARD);
        		break;
        		
    	   case R.id.radio_veryHard:
        		createScrollView(CodeWordGridView.DIFFICULTY_VERY_HARD);
        		saveDifficultyRadio(CodeWordGridView.DIFFICULTY_VERY_HARD);
        		break;
        		
       	   case R.id.radio_impossible:
    		 	createScrollView(CodeWordGridView.DIFFICULTY_IMPOSSIBLE);
    		 	saveDifficultyRadio(CodeWordGridView.DIFFICULTY_IMPOSSIBLE);
    		 	break;
        }

    }    
    
    private void createScrollView(int difficulty){
        
        // The old list is emptied and detached so that topLayout holds only one scroll view above
        // the background.
        if (scrollView != null){
        	scrollView.removeAllViews();
        	topLayout.removeView(scrollView);
        }
        
		//=========================================================================
		//Create the scroll view.
		//=========================================================================
        scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		//=========================================================================
		//Create the relative layout to go in the scroll view.
		//=========================================================================
        RelativeLayout relativeLayout = new RelativeLayout(this);

		//=========================================================================
		//Get screen width.
		//=========================================================================
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        int margin = 5;    
        // 40 margins (200 pixels) are taken from the width before it is split three ways; for
        // example, a width of 1080 gives buttons 293 pixels wide.
        int buttonWidth = (size.x - (margin * 40)) / 3;
        int buttonHeight = 140;
        // With a width of 1080, the middle button starts at 540 - 146 = 394 and the right one at
        // 1080 - 293 - 5 = 782; the left button keeps x 0.
        int middleButtonX = (size.x / 2) - (buttonWidth / 2);
        int rightButtonX = size.x - buttonWidth - margin;
        
        // Each pass builds one row numbered i-2, i-1 and i, so the first row holds the free
        // puzzles -2, -1 and 0. The last pass, i = 72, adds only puzzle 70, giving 73 buttons
        // numbered -2 to 70.
        for (int i = 0; i < 73; i+=3){
        	
        	// The listeners capture rowStart, a final copy of i taken for this row, so each button
        	// keeps its own row's numbers.
        	final int rowStart = i;
        	
        	// Rows are 145 pixels apart (140 of button height plus a 5-pixel gap), so i = 3 gives
        	// y = 145 and i = 6 gives y = 290.
        	int leftButtonY = i * 145 / 3;

			//=========================================================================
			//Left hand puzzle button.
			//=========================================================================
            Button leftButton = new Button(this);
            leftButton.setTag(difficulty);
    		leftButton.setText(getTitleForButton(difficulty, (i - 2)));
    		leftButton.setY(leftButtonY);
    		leftButton.setWidth(buttonWidth);
    		leftButton.setHeight(buttonHeight);
    		// The puzzle opens on finger release; returning true consumes every touch event,
    		// including the down event.
    		leftButton.setOnTouchListener(new View.OnTouchListener(){
			 @Override	
    		 public boolean onTouch(View v,MotionEvent event) {
    			 if (event.getAction() == MotionEvent.ACTION_UP)
    				 openPuzzle(difficulty, rowStart - 2);
    			 return true;
    		 } 
    		});  
        	relativeLayout.addView(leftButton);
    		
    		// Only true on the final pass (i = 72), so that row has just its left button.
    		if (i >= 70){
    			break;
    		}
    		
			//=========================================================================
			//Middle puzzle button.
			//=========================================================================
    		Button middleButton = new Button(this);
    		middleButton.setTag(difficulty);
    		middleButton.setText(getTitleForButton(difficulty, (i - 1)));
    		middleButton.setX(middleButtonX);
    		middleButton.setY(leftButtonY);
    		middleButton.setWidth(buttonWidth);
    		middleButton.setHeight(buttonHeight);
    		middleButton.setOnTouchListener(new View.OnTouchListener(){
    			 @Override	
        		 public boolean onTouch(View v,MotionEvent event) {
        			 if (event.getAction() == MotionEvent.ACTION_UP)
        				 openPuzzle(difficulty, rowStart - 1);
        			 return true;
        		 } 
        		});  
        	relativeLayout.addView(middleButton);
        	
			//=========================================================================
			//Right puzzle button.
			//=========================================================================
    		Button rightButton = new Button(this);
    		rightButton.setTag(difficulty);
    		rightButton.setText(getTitleForButton(difficulty, i));
    		rightButton.setX(rightButtonX);
    		rightButton.setY(leftButtonY);
    		rightButton.setWidth(buttonWidth);
    		rightButton.setHeight(buttonHeight);
            rightButton.setOnTouchListener(new View.OnTouchListener(){
    			 @Override	
        		 public boolean onTouch(View v,MotionEvent event) {
        			 if (event.getAction() == MotionEvent.ACTION_UP)
        				 openPuzzle(difficulty, rowStart);
        			 return true;
        		 } 
        		});  
        	relativeLayout.addView(rightButton);
        }
        
        //Off-screen tall button that makes the layout tall enough to scroll.
        Button lastButton = new Button(this);
        lastButton.setX(-500);
        // The tall filler's height is what makes the layout long enough to scroll through all the
        // rows.
        lastButton.setHeight(10585);
        relativeLayout.addView(lastButton);
        
        scrollView.addView(relativeLayout);
        // The new scroll view is added last, so it sits above the background image.
        topLayout.addView(scrollView);
    }
 
	//=========================================================================
	//Returns true if puzzle is unlocked.
	//=========================================================================
    private boolean isPuzzlePackPurchased(int difficulty, int puzzleNumber){
    	
    	// Returns false and starts the purchase flow when the difficulty's pack flag is unset; it
    	// returns true when the pack is owned or the difficulty matches none of the six codes.
    	boolean isUnlocked = false;
    	
		if (difficulty == 0 /* Easy */){
    		if (!isEasyPuzzlePack1Unlocked){
    			purchasePuzzlePack(SKU_EASY_PUZZLE_PACK1);
    			return isUnlocked;
    		}
		}else if (difficulty == 1 /* Normal */){
			if (!isMediumPuzzlePack1Unlocked){
    			purchasePuzzlePack(SKU_MEDIUM_PUZZLE_PACK1);
    			return isUnlocked;
   			}
		}else if (difficulty == 2 /* Hard */){
			if (!isHardPuzzlePack1Unlocked){
    			purchasePuzzlePack(SKU_HARD_PUZZLE_PACK1);
    			return isUnlocked;
				}    			
   		}else if (difficulty == -1 /* Mild */){
   			if (!isVeryEasyPuzzlePack1Unlocked){
    			purchasePuzzlePack(SKU_VERY_EASY_PUZZLE_PACK1);
    			return isUnlocked;
				}    			
   		}else if (difficulty == 4 /* Very hard */){
   			if (!isVeryHardPuzzlePack1Unlocked){
    			purchasePuzzlePack(SKU_VERY_HARD_PUZZLE_PACK1);
    			return isUnlocked;
   			}    		
   		}else if (difficulty == 5){ //Impossible.
   			if (!isImpossiblePuzzlePack1Unlocked){
	    		purchasePuzzlePack(SKU_IMPOSSIBLE_PUZZLE_PACK1);
	    		return isUnlocked;
	   		}
   		}
		
		return true;
    }
    
	//=========================================================================
	//Start the puzzle activity to open the puzzle at the passed index.
	//=========================================================================
    //When a puzzle button is tapped...
    private void openPuzzle(int difficulty, int puzzleNumber){
    	
    	// Only paid numbers, those above 0, go through the pack check; free puzzles open directly.
    	if (puzzleNumber > 0){
    		//Puzzles after the free ones can only be opened once their
    		//puzzle pack has been purchased.
	    	if (!isPuzzlePackPurchased(difficulty, puzzleNumber)){
	    		return;
	    	}
    	}

    	//Save the difficulty level and puzzle number.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);	//Get shared preferences for this app.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PUZZLE_DIFFICULTY_KEY, difficulty);
        editor.putInt(PUZZLE_NUMBER_KEY, puzzleNumber);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        
        //Start puzzle activity.
		Intent intent = new Intent(this, PuzzleActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if PuzzleActivity is already in the task, the activities
		// above it are cleared instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }
    
}
