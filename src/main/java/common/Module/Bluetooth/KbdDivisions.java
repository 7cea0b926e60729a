/*
 * Lets the user type a count of divisions on a keypad and sends it to the board. Keypad keys call
 * pickupData, which appends the key's digit to the static DataModule value lComposedDivisions
 * while the single read-only field tv5 has focus. Gaining focus or tapping the field resets the
 * count to 0. Enter posts the mode and the count to mHandlerPCB and asks mMainHandler for a
 * window. myKeyBoardHandler03 handles connection errors and EXIT_TO_HOME, and ignores other
 * messages while active_03, set in onStart and onStop, is false.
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

public class KbdDivisions extends DataModule
{
	public TextView tv5;

	/**
	 * Looked up in onCreate but not used by this class's other methods.
	 */
	Button button;

	public String result;
	StringBuilder display;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{						
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kbdivisions);			
		// Places this screen's handler in the shared mHandlerKB03 field so messages posted there
		// reach handleMessage below.
		mHandlerKB03 = new myKeyBoardHandler03();
		
		button = findViewById(R.id.button56);
		
		tv5 = findViewById(R.id.editText5);
		// With no key listener tv5 cannot be edited by typing; only pickupData and the reset
		// listeners change its text.
		tv5.setKeyListener(null);

		tv5.setTextSize(35);
		
		tv5.setOnFocusChangeListener(this.Focuslistener1);
		tv5.setOnClickListener(this.TxtListener1);

		display = new StringBuilder();
        display.append(AndroidBluetooth.getMAcontext().getString(R.string.cero));
        // Divisions are shown as the number, a space, then the divisions symbol, so "0" plus the
        // symbol at start.
        display.append(" ");
        display.append(AndroidBluetooth.getMAcontext().getString(R.string.divs_symbol));
        tv5.setText(display);
		
		// Sets the mode that Enter sends.
		iMode = DIVISIONS_MODE;
	
	}//end onCreate

	private View.OnFocusChangeListener Focuslistener1 = new View.OnFocusChangeListener() 
	{
		
		public void onFocusChange(View v, boolean hasFocus) 
		{
			if (v == tv5)
			{
				// Each time tv5 gains focus, for example through requestFocus in onResume, the
				// count goes back to 0; losing focus changes nothing.
				if(hasFocus) 
				{
	        		lComposedDivisions = 0;

					display = new StringBuilder();
                    display.append(AndroidBluetooth.getMAcontext().getString(R.string.cero));
                    display.append(" ");
                    display.append(AndroidBluetooth.getMAcontext().getString(R.string.divs_symbol));
		    		tv5.setText(display);
				}//end if
			}//end if
			
		}//end onFocusChange() 
		
	};// Focuslistener01()
	

	private View.OnClickListener TxtListener1 = new View.OnClickListener() 
	{
		public void onClick(View v)
		{		 
			if (v == tv5)
			{			 
				// Tapping the field also restarts the count from 0.
				DataModule.lComposedDivisions = 0;

				display = new StringBuilder();
				display.append(AndroidBluetooth.getMAcontext().getString(R.string.cero));
				display.append(" ");
				display.append(AndroidBluetooth.getMAcontext().getString(R.string.divs_symbol));
				tv5.setText(display);
			}//end if

		}//end onClick() 

	};//end TxtListener1() 
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	  super.onSaveInstanceState(savedInstanceState);
	  // The count lives in a static field, so it is also written to the Bundle and read back in
	  // onRestoreInstanceState if the activity is recreated.
	  savedInstanceState.putLong("MylComposedDivisions", DataModule.lComposedDivisions);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
	  super.onRestoreInstanceState(savedInstanceState);
	  DataModule.lComposedDivisions = savedInstanceState.getLong("MylComposedDivisions");
	  
	  result = String.valueOf(DataModule.lComposedDivisions);

	  display = new StringBuilder();
      display.append(result);
      display.append(" ");
      display.append(AndroidBluetooth.getMAcontext().getString(R.string.divs_symbol));
      tv5.setText(display);
	}

	@Override
	public void onStart()
	{
	     super.onStart();
	     // While active_03 is false, the handler only acts on EXIT_TO_HOME.
	     active_03 = true;
	}

	@Override
	public void onStop()
	{
	     super.onStop();  // Call the superclass implementation).
	     
	     active_03 = false;
	}	

	@Override
	protected void onResume()
	{
		super.onResume();
		
		tv5.setKeyListener(null);
		tv5.setFocusableInTouchMode(true);
		// Gives tv5 focus so keypad digits are accepted; pickupData ignores keys when tv5 is not
		// focused.
		tv5.requestFocus();
	}	
	
	/*****************************************************************************************************/
	// Function: pickupData()
	// This function was called from externally defined keypad;
	/*****************************************************************************************************/
	public void pickupData(View v)
	{
		TextView tv = (TextView) v;
		
		// v is the pressed keypad key; its label must be integer text, which is parsed into the
		// digit.
		int tempVar = Integer.valueOf((String) tv.getText()).intValue();	

        if (getCurrentFocus() == tv5)
        {
        	// Appends the digit in base 10: 3 then 6 gives 36. Unlike the minutes on the angle
        	// keyboard, no cap is applied.
        	lComposedDivisions = (lComposedDivisions * 10) + tempVar;
        	
            	result = String.valueOf(lComposedDivisions);
            	
                    // The text is rewritten even when the count is 0, so a leading 0 keeps showing
                    // "0" plus the symbol.
                    display = new StringBuilder();
                    display.append(result);
                    display.append(" ");
                    display.append(AndroidBluetooth.getMAcontext().getString(R.string.divs_symbol));
                    tv5.setText(display);
        }// end if
	        
	} // end pickupData()
	
	/*****************************************************************************************************/
	// Function: Enter()
	// Descripcion: Sends the mode and the divisions to the PCB handler
	/*****************************************************************************************************/
    public void Enter(View v)
    {
        iMode = DIVISIONS_MODE;

		// Mode is posted before the count, and then the window request with 3; the long count is
		// cast to int for the message argument.
		mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_MODE, iMode, null).sendToTarget();	
        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DIVISIONS, (int) lComposedDivisions, null).sendToTarget();	
        mMainHandler.obtainMessage(CREATE_3WINDOW, Integer.valueOf(3)).sendToTarget();
    }

	/*****************************************************************************************************/
	// Function: cerrar(View)
	// Purpose: Clears the entered divisions and closes the keyboard
	/*****************************************************************************************************/
    public void cerrar(View v)
    {    	
    	// Clears the count so the next keyboard starts empty, then closes without sending
    	// anything.
    	lComposedDivisions = 0;
    	finish();
    }
    

	/*****************************************************************************************************/
	// Function: myKeyBoardHandler03
	// Descripcion: Closes the keyboard, returns to the main activity or warns the user.
	/*****************************************************************************************************/
	@SuppressLint("HandlerLeak")
	public class myKeyBoardHandler03 extends Handler
	{
		public void handleMessage(Message msg)
		{
			if (active_03 == false && msg.what != EXIT_TO_HOME)
				return;
			
	          switch (msg.what)
	          {	

		          case ANDROID_MACHINE_ERROR:
	            	  // A lost or broken link goes back to AndroidBluetooth with
	            	  // FLAG_ACTIVITY_CLEAR_TOP, reusing an existing instance; other errors only
	            	  // call yourAtentionPlease.
	            	  if (msg.arg1 == BT_CONNECTION_LOST || msg.arg1 == BT_CONNECTION_BREAK)
	                  {
			                 Intent intent = new Intent(AndroidBluetooth.getMAcontext(), AndroidBluetooth.class);
			                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Evita que se abra una nueva instancia
			                 startActivity(intent);
			           
			                 finish();
	                  }
	                  else
	                	  yourAtentionPlease();
	              
	           	  break;	              	          	              
	              
				  case EXIT_TO_HOME:
				  {
					  // Here EXIT_TO_HOME only clears the count and closes this screen, without
					  // starting AndroidBluetooth.
					  lComposedDivisions = 0;
			           
					  finish();
				  }
	           	  break;

	          }//end switch
	
		}//end handleMessage()
	  
		
	}// end myKeyBoardHandler03 

}//end class
