/*
 * Settings screen for six integer values: worm ratio, continuous speed, acceleration, maximum
 * speed, over-current threshold and stall threshold. onCreate zeroes the cached values and asks
 * mHandlerPCB to load the configuration; each ANSWER_* message that reaches myKeyBoardHandler04
 * fills one field from its arg1. The first button compares each field with its cached value, posts
 * a STORE_* command for each one that differs and closes the screen. The second button posts
 * RESTORE_DEF_VALUES and leaves the screen open. The handler ignores every message while
 * active_04, set in onStart and onStop, is false.
 */
package common.Module.Bluetooth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class configuration extends DataModule
{
    ImageButton button01;
    ImageButton button02;

	/**
	 * One listener instance serves both buttons and tells them apart by the clicked view.
	 */
	myOnClickListener myOnClickListener04 = null;

    public TextView et1;
	public TextView et2;
	public TextView et3;
	public TextView et4;
	public TextView et5;
	public TextView et6;

    //-----------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configuration);
		// Places this screen's handler in the shared mHandlerKB04 field so board answers posted
		// there fill the fields.
		mHandlerKB04 = new myKeyBoardHandler04();
		
		button01 = findViewById(R.id.ConfigButton01);
		button02 = findViewById(R.id.ConfigButton02);

        myOnClickListener04 = new myOnClickListener();
		button01.setOnClickListener(myOnClickListener04);
		button02.setOnClickListener(myOnClickListener04);

		et1 = findViewById(R.id.EditText01);
		et2 = findViewById(R.id.EditText02);
		et3 = findViewById(R.id.EditText03);
		et4 = findViewById(R.id.EditText04);
		et5 = findViewById(R.id.EditText05);
		et6 = findViewById(R.id.EditText06);

		// Each field uses KEYBOARD_12KEY as its raw input type.
		et1.setRawInputType(Configuration.KEYBOARD_12KEY);
		et2.setRawInputType(Configuration.KEYBOARD_12KEY);  
		et3.setRawInputType(Configuration.KEYBOARD_12KEY);
		et4.setRawInputType(Configuration.KEYBOARD_12KEY);
		et5.setRawInputType(Configuration.KEYBOARD_12KEY);  
		et6.setRawInputType(Configuration.KEYBOARD_12KEY);

		et1.setTextSize(25);
		et2.setTextSize(25);  
		et3.setTextSize(25);
		et4.setTextSize(25);
		et5.setTextSize(25);  
		et6.setTextSize(25);

		// The cached values start at 0. The PCB handler stores each setting the board answers, and
		// onClick each one it sends, so a save sends only what differs from the board.
		iWormRatio = 0;
		iContinousSpeedRatio = 0;
		iAccelAcc = 0;
		iMaxSpeed = 0;
		iOverCurrentThresold = 0;
		iStallThresold = 0;
		
		// Sent last, after the fields and cache are ready, so the answers can fill the fields.
		mHandlerPCB.obtainMessage(LOAD_CONFIGURATION_FROM_MODULE, 1, 0x1, null).sendToTarget();	  	
	}
 
    //-----------------------------------------------------------------------------------------------------
	@Override
	public void onStart()
	{
		super.onStart();
		active_04 = true;
	}

	@Override
	public void onStop()
	{
		super.onStop();  // Call the superclass implementation).

        active_04 = false;
	}	

	@Override
	protected void onResume()
	{
	     super.onResume();      
		
	}	

    //-----------------------------------------------------------------------------------------------------
	@SuppressLint("HandlerLeak")
	public class myKeyBoardHandler04 extends Handler
	{
		String resu1;
		
		public void handleMessage(Message msg)
		{
			// Unlike the keyboard screens, EXIT_TO_HOME is also ignored here once the screen has
			// stopped.
			if (active_04 == false)
				return;

	        switch (msg.what)
	        {	              	          	              
			        case ANDROID_MACHINE_ERROR:
			        {
				            // A lost or broken link goes back to AndroidBluetooth with
				            // FLAG_ACTIVITY_CLEAR_TOP, reusing an existing instance; other errors
				            // only call yourAtentionPlease.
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
				           finish();
	           		}
        		   	break;

		 			case ANSWER_WORM_RATIO:
		 			{  
				           // Each answer carries its value in arg1 and overwrites the field's
				           // text, including anything the user has typed there.
				           resu1 = String.valueOf(msg.arg1);
				           et1.setText(resu1);  
		 			}
     		   		break;

		 			case ANSWER_SPEED_CONTINUOUS_MODE:
		     		{
			      		   resu1 = String.valueOf(msg.arg1);
			      		   et2.setText(resu1);
		     		}
     		   		break;

		 			case ANSWER_ACCEL_ACC:
		     		{
			      		   resu1 = String.valueOf(msg.arg1);
			      		   et3.setText(resu1);
		     		}
    		   		break;

		 			case ANSWER_MAX_SPEED:
		     		{
			      		   resu1 = String.valueOf(msg.arg1);
			      		   et4.setText(resu1);
		     		}
     		   		break;

		 			case ANSWER_OVERCURRENT_THRESHOLD:
		     		{
			      		   resu1 = String.valueOf(msg.arg1);
			      		   et5.setText(resu1);
		     		}
     		   		break;

		 			case ANSWER_STALL_THRESHOLD:
		     		{
			      		   resu1 = String.valueOf(msg.arg1);
			      		   et6.setText(resu1);
		     		}
		     		break;	     		

		     		default:
		     		break;
	        }// switch	

		}// handle message()

	}// myKeyBoardHandler04() 

	//-----------------------------------------------------------------------------------------------------
	public class myOnClickListener implements View.OnClickListener
	{
		/**
		 * Scratch holders reused for each of the six fields in turn.
		 */
		CharSequence text;
		String dato;
		
		public void onClick(View cu)
		{	
			long tempLong;

			if(cu == button01)
			{
				//--------------------1W_Ratio------------------------------------

				text = et1.getText();//Obtiene el contenido de la caja de texto
				dato = text.toString(); 
			 				 
				// A field that holds no integer, such as an empty one, counts as unchanged.
				try { tempLong = Integer.valueOf(dato); } catch (NumberFormatException e) { tempLong = iWormRatio; }
				
				// Example: cache 40 and field text "40" sends nothing; "45" updates the cache to
				// 45 and posts STORE_WORM_RATIO with 45. Text outside int range fails to parse and
				// counts as unchanged.
				if (iWormRatio != tempLong)  // Cambio relevante...
				{
					iWormRatio = (int) tempLong;	
				     
					mHandlerPCB.obtainMessage(SEND_COMMAND, STORE_WORM_RATIO, iWormRatio, null).sendToTarget();
				}	
				//------------------Continuous_Ratio------------------------------

				text = et2.getText();
				dato = text.toString(); 

				// The same parse, compare and store steps repeat for each remaining field, each
				// with its own cache and STORE command.
				try { tempLong = Integer.valueOf(dato); } catch (NumberFormatException e) { tempLong = iContinousSpeedRatio; }
				
				if (iContinousSpeedRatio != tempLong)  // Cambio relevante...
				{
					iContinousSpeedRatio = (int) tempLong;	
				         
					mHandlerPCB.obtainMessage(SEND_COMMAND, STORE_SPEED_CONTINUOUS_MODE, iContinousSpeedRatio, null).sendToTarget();
				}	
				//-----------------Accel_Acc--------------------------------------  

				text = et3.getText();
				dato = text.toString(); 

				try { tempLong = Integer.valueOf(dato); } catch (NumberFormatException e) { tempLong = iAccelAcc; }
				 
				if (iAccelAcc != tempLong)  // Cambio relevante...
				{
				    iAccelAcc = (int) tempLong;	
				           
				    mHandlerPCB.obtainMessage(SEND_COMMAND, STORE_ACCEL_ACC, iAccelAcc, null).sendToTarget();
				}	
				//-----------------Max_Speed--------------------------------------  

				text = et4.getText();
				dato = text.toString(); 

				try { tempLong = Integer.valueOf(dato); } catch (NumberFormatException e) { tempLong = iMaxSpeed; }
				 
				if (iMaxSpeed != tempLong)  // Cambio relevante...
				{
					iMaxSpeed = (int) tempLong;	
				           
					mHandlerPCB.obtainMessage(SEND_COMMAND, STORE_MAX_SPEED, iMaxSpeed, null).sendToTarget();
				}	
				//-----------------OverCurrentThresold----------------------------  

				text = et5.getText();
				dato = text.toString(); 

				try { tempLong = Integer.valueOf(dato); } catch (NumberFormatException e) { tempLong = iOverCurrentThresold; }
				 
				if (iOverCurrentThresold != tempLong)  // Cambio relevante...
				{
					iOverCurrentThresold = (int) tempLong;	
				           
					mHandlerPCB.obtainMessage(SEND_COMMAND, STORE_OVERCURRENT_THRESHOLD, iOverCurrentThresold, null).sendToTarget();
				}	
				//-----------------StallThresold----------------------------------  

				text = et6.getText();
				dato = text.toString(); 

				try { tempLong = Integer.valueOf(dato); } catch (NumberFormatException e) { tempLong = iStallThresold; }
				 
				if (iStallThresold != tempLong)  // Cambio relevante...
				{
					iStallThresold = (int) tempLong;	
				           
					mHandlerPCB.obtainMessage(SEND_COMMAND, STORE_STALL_THRESHOLD, iStallThresold, null).sendToTarget();
				}	

				// All changed values have been posted before the screen closes; if nothing
				// changed, it closes without sending.
				finish();
			}
			else if(cu == button02)
			{
				// Posts the request to restore defaults; the screen stays open.
				mHandlerPCB.obtainMessage(RESTORE_DEF_VALUES, 1, 0x1, null).sendToTarget();				
			}	


		}// onClick()		

	}// myOnClickListener() 


}// class configuration()
