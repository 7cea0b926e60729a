/*
 * Lets the user type an angle as whole degrees and minutes on a keypad and sends it to the board.
 * Each keypad key calls pickupData, which appends the key's digit to the static DataModule values
 * lComposedDeg or lComposedMinu, depending on which of the two read-only fields has focus. Enter
 * then posts the mode, degrees and minutes to mHandlerPCB and asks mMainHandler for a window.
 * myKeyBoardHandler02 handles connection errors and EXIT_TO_HOME, and drops other messages while
 * the screen is stopped, as tracked by active_02 in onStart and onStop.
 */
package common.Module.Bluetooth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class KbdAngle extends DataModule
{ 
    /**
     * tv1 shows the degrees and tv2 the minutes, each as a number followed by its unit symbol.
     */
    public TextView tv1;
	public TextView tv2;
	
	public Button button;
	
	public String resu1;
	public String resu2;
	/**
	 * Scratch builder for field texts; several methods replace it with a new instance or reuse it
	 * after clearing its length.
	 */
	StringBuilder display;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.keyboardangle);
		// Places this screen's handler in the shared mHandlerKB02 field, so messages posted there
		// reach handleMessage below.
		mHandlerKB02 = new myKeyBoardHandler02();
		
		button = findViewById(R.id.button56);

		tv1 = findViewById(R.id.editText2);
		tv2 = findViewById(R.id.editText4);
        
		// With no key listener the fields cannot be edited by typing; only this class's code
		// changes their text.
		tv1.setKeyListener(null);      
		tv2.setKeyListener(null);   
		
		tv1.setTextSize(35);
		tv2.setTextSize(35);
		

		tv1.setOnClickListener(TxtListener1);
		tv2.setOnClickListener(TxtListener1);
		
		display = new StringBuilder();
		// Each field starts as the cero string followed by its unit symbol, matching the values
		// reset to 0 below.
		display.append(AndroidBluetooth.getMAcontext().getString(R.string.cero));
		display.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
		tv1.setText(display);
		
		display.setLength(0);
		display.append(AndroidBluetooth.getMAcontext().getString(R.string.cero));
		display.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
		tv2.setText(display);

		// Every new keyboard starts from a zero angle, whatever an earlier screen left in the
		// shared fields.
		iMode = ANGLE_MODE;
		DataModule.lComposedDeg = 0;
		DataModule.lComposedMinu = 0;
	}

	/**
	 * Tapping a field clears only that part of the angle; the other part keeps its value.
	 */
	private View.OnClickListener TxtListener1 = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v == tv1)
			{
				DataModule.lComposedDeg = 0;
				
				display = new StringBuilder();
				display.append(AndroidBluetooth.getMAcontext().getString(R.string.cero));
				display.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
				tv1.setText(display);
			}

			else if (v == tv2)
			{
				DataModule.lComposedMinu = 0;
		        
				display = new StringBuilder();
				display.append(AndroidBluetooth.getMAcontext().getString(R.string.cero));
				display.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
				tv2.setText(display);
			}
			
		}//end onClick
 
	};
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The composed values live in static fields, so they are also written to the Bundle and
		// read back in onRestoreInstanceState if the activity is recreated.
		savedInstanceState.putLong("MycomposedDeg", DataModule.lComposedDeg);
		savedInstanceState.putLong("MycomposedMinu", DataModule.lComposedMinu);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		DataModule.lComposedDeg = savedInstanceState.getLong("MycomposedDeg");
		DataModule.lComposedMinu = savedInstanceState.getLong("MycomposedMinu");

		// The restored numbers are shown as plain digits plus the unit symbol.
		resu1 = String.valueOf(DataModule.lComposedDeg);
		
		display = new StringBuilder();
		display.append(resu1);
		display.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
		tv1.setText(display);
		
        display.setLength(0);
		
		resu2 = String.valueOf(DataModule.lComposedMinu);
		display.append(resu2);
		display.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
		tv2.setText(display);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// While active_02 is false, the handler ignores every message except EXIT_TO_HOME.
		active_02 = true;
	}

	@Override
	public void onStop()
	{
		super.onStop();  // Call the superclass implementation).

		active_02 = false;
	}		
	
	@Override
	protected void onResume()
	{
		super.onResume();

		 tv1.setKeyListener(null);
		 tv2.setKeyListener(null); 
		 // Degrees get focus first, so keypad digits go to tv1 until the user selects tv2;
		 // pickupData routes by getCurrentFocus.
		 tv1.setFocusableInTouchMode(true);
		 tv1.requestFocus();
	}	
	
	
	/*****************************************************************************************************/
	// Function: pickupData()
	// This function was called from externally defined keypad;
	/*****************************************************************************************************/
	public void pickupData(View v)
	{
		// v is the keypad key that was pressed; its label must be the text of an integer, which is
		// parsed into the digit.
		TextView tv = (TextView) v;
		
		int tempVar = Integer.valueOf((String) tv.getText()).intValue();	
		
        if (getCurrentFocus() == tv1) 
        {
        	// Appends the digit in base 10: 12 with key 3 gives 123. No upper limit is applied to
        	// degrees.
        	lComposedDeg = (lComposedDeg * 10) + tempVar;  
        	
        	resu1 = String.valueOf(lComposedDeg);
        	
            // While the value is still 0, such as when 0 is pressed first, the field keeps its
            // current text.
            if (lComposedDeg != 0)
            {
                display = new StringBuilder();
            	
                display.append(resu1);
				display.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
                tv1.setText(display);
            }            
        }
        
        // The focus can only be on one field, so at most one of the two blocks runs.
        if (getCurrentFocus() == tv2) 
        {
        	lComposedMinu = (lComposedMinu * 10) + tempVar;
        	
        	// Minutes are capped at 60: 6 then 5 gives 65, stored as 60, and any further digit
        	// gives 60 * 10 + d, which is capped to 60 again.
        	if (lComposedMinu > 60)
        		lComposedMinu = 60;
        	
        	resu2 = String.valueOf(lComposedMinu);
        	
            if (lComposedMinu != 0)
            {
                display = new StringBuilder();
            	
        		display.append(resu2);
    			display.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
                tv2.setText(display);
            } 
                
        }
        
	} // end pickupData()
	
	/*****************************************************************************************************/
	// Function: Enter()
	// Descripcion: Sends the mode, degrees and minutes to the PCB handler
	/*****************************************************************************************************/
	public void Enter(View v)
	{
        // Messages are posted in order (mode, degrees, minutes) and then the window request with
        // 3; the long values are cast to int to fit the message argument.
        iMode = ANGLE_MODE;

        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_MODE, iMode, null).sendToTarget();	
        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DEGREES, (int) lComposedDeg, null).sendToTarget();	
        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_MINUTES, (int) lComposedMinu, null).sendToTarget();  

        mMainHandler.obtainMessage(CREATE_3WINDOW, Integer.valueOf(3)).sendToTarget();
	}
	
	/*****************************************************************************************************/
	// Function: cerrar(View)
	// Descripcion: Clears the entered angle and closes the keyboard
	/*****************************************************************************************************/
	public void cerrar(View v)
	{	
        // Clears the angle so the next keyboard starts empty, then closes without sending
        // anything.
        lComposedDeg = 0;
        lComposedMinu = 0;
        
        finish();
	}
	
	/*****************************************************************************************************/
	// Function: myKeyBoardHandler02
	// Descripcion: Closes the keyboard and returns to the main activity, or warns the user.
	/*****************************************************************************************************/
	@SuppressLint("HandlerLeak")
	public class myKeyBoardHandler02 extends Handler
	{
		public void handleMessage(Message msg)
		{
			// EXIT_TO_HOME passes even after onStop, so a stopped keyboard can still be closed and
			// cleared.
			if (active_02 == false && msg.what != EXIT_TO_HOME)
				return;

	          switch (msg.what)
	          {
	              case ANDROID_MACHINE_ERROR:
            	  {
	        		// A lost or broken link goes back to AndroidBluetooth; FLAG_ACTIVITY_CLEAR_TOP
	        		// brings an existing instance forward and closes activities above it. Any
	        		// other error only calls yourAtentionPlease.
	        		if (msg.arg1 == BT_CONNECTION_LOST || msg.arg1 == BT_CONNECTION_BREAK)
	                {
				           Intent intent = new Intent(AndroidBluetooth.getMAcontext(), AndroidBluetooth.class);
				           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Evita que se abra una nueva instancia
				           startActivity(intent);
				           
				           finish();
	                }
	                else
	                	yourAtentionPlease();
            	  }

	           	  break;

				  case EXIT_TO_HOME:
				  {
					  Intent intent = new Intent(AndroidBluetooth.getMAcontext(), AndroidBluetooth.class);
					  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Evita que se abra una nueva instancia
					  startActivity(intent);

					  // The angle is cleared before finishing, so a later keyboard does not reuse
					  // it.
					  lComposedDeg = 0;
					  lComposedMinu = 0;

					  finish();
				  }

	           	  break;
	              
	          }//end switch

        }//end handleMessage

    }//end class myKeyBoardHandler02

}//end class
