/*
 * Runs the main screen of an app that drives a board over a Bluetooth RFCOMM link, exchanging
 * fixed 5 byte frames of one command byte and a 32-bit value sent low byte first. Control flows
 * from the connect button through makeSocket to GetConnectionBT_Thread, whose result reaches
 * MainActivityHandler. On success that handler starts SendBytesBT_Thread, which reads incoming
 * frames and also holds the output stream that SendCommand writes to. Decoded frames and local
 * command requests both pass through PCB_Handler, which stores board status in inherited fields
 * and forwards it to whichever screen handler the active_ flags mark as on top. A disconnect
 * broadcast or a lost-link error runs auxCleanConnexion, which resets flags and UI and closes the
 * socket so the reader thread ends.
 */
package common.Module.Bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidBluetooth extends DataModule{

	/**
	 * Holds the application context rather than the activity, so this static field does not keep a
	 * destroyed activity alive; it is set once in onCreate.
	 */
	private static Context MAcontext=null;
	static AnimationDrawable frameAnimation=null;

	public Intent intent = null;  //Used for all the kbd activities started from the main page
	public Intent intent_01 = null;//Used to start the rotating movement activity
	
	
    boolean bConnecting;  //This is on when the device is trying to connect
	Button btnBthConnection = null;
	TextView stateBluetooth = null;
	TextView receivedvalue = null;
	ImageView btnBthIM = null;	

	// UI elements
	private  Button button1 = null,
	button2 = null,
	button3 = null,
	button4 = null;

	/**
	 * Name of the paired device to pick automatically, read from a string resource in onCreate and
	 * compared by exact equality with each bonded device's name.
	 */
	static String NameOfBTmodule = null;
	BluetoothAdapter bluetoothAdapter = null;
	BluetoothDevice mbluetoothdevice = null;
	BluetoothSocket btSocket = null;
	/**
	 * Output stream of the current socket, set by the SendBytesBT_Thread constructor; SendCommand
	 * returns without sending while it is still null.
	 */
	private OutputStream mmOutStream;

	SendBytesBT_Thread sendBytesThread = null;
	GetConnectionBT_Thread connectionThread = null; 
	/**
	 * Counts automatic connect attempts by name; it goes back to 0 when no device is paired, when
	 * the name is not found, or in auxCleanConnexion.
	 */
	int itryCount = 0;
	Timer timerCheckBT = null;
	
	public volatile int iCheckConnection = 0;   //It is set from the PCB messages
	public volatile boolean bToogle = false;
	
    public static void setMAcontext(Context mAcontext) {
        MAcontext = mAcontext;
    }
    
    public static Context getMAcontext() {
        return MAcontext;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*General data Module declaration Start*/
        
        iMode = 0;
        lComposedMinu = 0;
        lComposedDivisions = 0;
        lComposedDeg = 0;

        // All four board status fields start as MODULE_READY; PCB_Handler raises an alert only
        // when a received status differs from this value.
        iModuleBusy = MODULE_READY;
        iInfoModule = MODULE_READY;
        iAlertModule = MODULE_READY;
        iErrorModule = MODULE_READY;
        
        /*The active variables tell which Activity is on top */


		active_01 = true;
		// Only the main page is marked on top at start; the handlers choose where to route alerts
		// by these flags.
		active_06 = false;
		active_05 = false;
		active_04 = false;
		active_03 = false;
		active_02 = false;


		/*General data Module declaration End*/
        
        /*E_configuration_200mS_Module declaration start*/
		iAccelAcc = 0;
		iContinousSpeedRatio = 0;
		iWormRatio = 0;
		iStallThresold = 0;
		iOverCurrentThresold = 0;
		iMaxSpeed = 0;
        
        /*E_configuration_200mS_Module declaration end*/
        
        /*General bluetooth declaration Start*/

		bBTConnected = false;
		bConnecting = false;


        setMAcontext(getApplicationContext());
        
        NameOfBTmodule = getString(R.string.KeyNameOfBTmodule);
		// Both handlers are created here on the main thread, so their messages are handled on the
		// UI thread even when posted from the connect, reader or timer threads.
		mMainHandler = new MainActivityHandler();
		mHandlerPCB = new PCB_Handler();

		// requestWindowFeature must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainactivity2);



		/*General bluetooth declaration end*/

			//Finds the Button and bluetooth connection views
			//in the main view.
		btnBthConnection = findViewById(R.id.BthConnection);
		stateBluetooth = findViewById(R.id.bluetoothstate);
		receivedvalue = findViewById(R.id.CheckConnection);


			//This is the little logo in the middle of the screen that shows the connection
			//to the module
		btnBthIM = findViewById(R.id.BthIm);
		if(btnBthIM != null)
			btnBthIM.setBackgroundResource(R.drawable.bthanimated);
		if(btSocket== null){
			receivedvalue.setTextColor(Color.RED);
			receivedvalue.setText(getString(R.string.DeviceNotConnected));
 		}
		else{
			receivedvalue.setTextColor(Color.BLACK);
			receivedvalue.setText(getString(R.string.DeviceIsConnected));
		}


	            // UI references.
	            button1 = findViewById(R.id.button1);
	            button2 = findViewById(R.id.button2);
	            button3 = findViewById(R.id.button3);
	            button4 = findViewById(R.id.button4);
	 
	            // Wire up listeners
	            button1.setOnClickListener(ButtonListenerRM);
	            button2.setOnClickListener(ButtonListenerRM);
	            button3.setOnClickListener(ButtonListenerRM);
	            button4.setOnClickListener(ButtonListenerRM);



            // Runs after the views are bound because it writes to stateBluetooth and may enable
            // btnBthConnection.
            CheckBlueToothState();


            /*Register a event to be triggered when the bluetooth disconnect.*/

            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // Registered once in onCreate for the life of the activity; onDestroy unregisters it.
            registerReceiver(mReceiver, filter);

            btnBthConnection.setOnClickListener(btnListPairedDevicesOnClickListener);

      }

	/**
	 * Returns the screen and link to the not-connected state: re-enables the connect button,
	 * clears the attempt counter and connection flags, and closes the socket. Closing the socket
	 * makes the reader thread's blocking read throw IOException, so its run loop returns. Called
	 * from onDestroy and when the main handler gets a lost or broken link error.
	 */
	public void auxCleanConnexion(){

         btnBthConnection.setEnabled(true);
         receivedvalue.setTextColor(Color.RED);
         receivedvalue.setText(getString((R.string.DeviceNotConnected)));

         itryCount = 0;
         bConnecting=false;
		 bBTConnected = false;
         bToogle = false;
         iCheckConnection =0;
         
           if(timerCheckBT !=null)
              timerCheckBT.cancel();
            
            // The reader's cancel closes the socket it was built with; the close below also covers
            // the case where no reader was started, such as a connect still pending.
            if(sendBytesThread != null)
          	  sendBytesThread.cancel();
            if(btSocket!=null) {
                // A failed close is ignored so the rest of the cleanup still counts as done.
                try {
                        btSocket.close();
                } catch (IOException e) {
                }
        }
    
    	
    }
    
       
    @Override public void onStart() {
       super.onStart();
       // active_01 marks the main page as visible from onStart to onStop; the handlers alert on
       // this page only while it is set.
       active_01 = true;
      
    }
    

    @Override
    public void onStop() {
            super.onStop();
           active_01 = false; 
    }

    
    @Override 
    protected void onResume(){
      super.onResume();
      
   }


  
	  @Override
	  public void onDestroy() {
	    super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the cleanup then closes any open link.
        unregisterReceiver(mReceiver);
        auxCleanConnexion();
	    
	  }


	       
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	          super.onConfigurationChanged(newConfig);
	          // Re-inflating the layout replaces every view, so each view field must be looked up
	          // again and each listener set again; the old references would point to views no
	          // longer shown.
	          setContentView(R.layout.mainactivity2);
	          
	          btnBthConnection = findViewById(R.id.BthConnection);
	  		btnBthConnection.setOnClickListener(btnListPairedDevicesOnClickListener);
	  		
	  		stateBluetooth = findViewById(R.id.bluetoothstate);
	  		stateBluetooth.setText(R.string.MainPage_04);
	  		
	  		receivedvalue = findViewById(R.id.CheckConnection);
	  		btnBthIM = findViewById(R.id.BthIm);
	  		// Label rule: connected shows black connected text, otherwise red not-connected text,
	  		// but the connecting text below overrides that while an attempt is in progress.
	  		if(!bBTConnected){
		    	  receivedvalue.setText(R.string.DeviceNotConnected);
		    	  receivedvalue.setTextColor(Color.RED);
		      }
		      else
		      {	  
		    	     receivedvalue.setTextColor(Color.BLACK);
		    	     receivedvalue.setText(R.string.DeviceIsConnected);
		      }
		      if(!bBTConnected && bConnecting){
		    	 receivedvalue.setText(R.string.MainPage_10);
		    	 receivedvalue.setTextColor(Color.BLACK);
		      }
	  		// The button is enabled only when no link is up, so a live link cannot be started a
	  		// second time.
	  		if(!bBTConnected)
	  		   btnBthConnection.setEnabled(true);
	  		else
	  		   btnBthConnection.setEnabled(false);
	  		   
	  		// New handler objects replace the old ones; their iOptCount counters start again at 0.
	  		mMainHandler = new MainActivityHandler();
			mHandlerPCB = new PCB_Handler();
			
			
	             button1 = findViewById(R.id.button1);
	             button2 = findViewById(R.id.button2);
	             button3 = findViewById(R.id.button3);
	             button4 = findViewById(R.id.button4);
	  
	             button1.setOnClickListener(ButtonListenerRM);
	             button2.setOnClickListener(ButtonListenerRM);
	             button3.setOnClickListener(ButtonListenerRM);
	             button4.setOnClickListener(ButtonListenerRM);
	             
	    
	  }

	  // Sends a message to the main handler, if there is one
	  protected static void reportBluetoothConnection(int what, int arg1) {
	      // Static so the connect and reader threads can call it; the message is dropped when no
	      // main handler exists yet.
	      if (mMainHandler != null) {
	          mMainHandler.obtainMessage(what, arg1, 0, null).sendToTarget();
	      }
	  }

	  /**
	   * Owns the connected socket: run reads 5 byte frames and posts each to PCB_Handler, and
	   * writeBytes sends frames for SendCommand. The constructor runs on the main thread inside
	   * MainActivityHandler.
	   */
	  private class SendBytesBT_Thread extends Thread {

			private final BluetoothSocket mmSocket;
			private final InputStream mmInStream;
            /**
             * Head byte and value of the last decoded frame, written only by run.
             */
            byte cHead = 0;
            int iDatoAux = 0;
	    	 
	        SendBytesBT_Thread(BluetoothSocket socket) {
	            mmSocket = socket;
	            InputStream tmpIn = null;
	            OutputStream tmpOut = null;

	            // Get the input and output streams, using temp objects because
	            // the input stream is final
	            try {
	                // A failure here is swallowed; a stream whose call failed stays null, and a
	                // null output stream makes SendCommand return without sending.
	                tmpIn = socket.getInputStream();
	                tmpOut = socket.getOutputStream();
	            } catch (IOException e) { }

	            mmInStream = tmpIn;
				mmOutStream = tmpOut;
	            // arg1 1 tells the main handler the link is up, which marks it connected and
	            // starts the configuration request timer.
	            mMainHandler.obtainMessage(CONNECTED_THREAD, 1, 0,Integer.valueOf(0)).sendToTarget();
				reportBluetoothConnection(SCREEN_UPDATE, MAIN_ACTIV_STOP_OK_BTH_ANIMATION);
	        }
	 
	        public void run() {
	            // Only the first five bytes of the buffer are used for each frame.
	            byte[] buffer = new byte[64];  
	            
	            int count = 0;
	            
	            
				try {
					// Keep listening to the InputStream while connected, one 5 byte frame at a time
					while ( true ) {
						// Gather one 5 byte frame before decoding. Each read asks only for the
						// bytes the frame still lacks, so a read never takes the start of the
						// next frame. At the end of the stream the link is gone and the thread ends.
						while (count <= 4) {
							int iRead = mmInStream.read(buffer,count,5 - count);
							if (iRead < 0)
								return;
							count += iRead;
						}
						// Resetting count makes the next frame fill buffer from index 0 again.
						count = 0;
						// The head byte becomes the message code, so received frames go through
						// the same switch in PCB_Handler as local requests; Java sign-extends it,
						// so a head byte of 0x80 or more gives a negative code.
						cHead = buffer[0]; 
						// Rebuilds the value low byte first, mirroring SendCommand. The 0xff masks
						// stop sign extension; without them a byte 0x80 would fill the upper bits
						// with ones. Example: bytes 10 27 00 00 after the head give 0x00002710,
						// which is 10000.
						iDatoAux = (buffer[4] & 0xff)<<24 |(buffer[3] & 0xff)<<16 |(buffer[2] & 0xff)<<8 |(buffer[1] & 0xff);
						mHandlerPCB.obtainMessage(cHead, iDatoAux, 0,Integer.valueOf(0)).sendToTarget(); 

					}
				} catch (IOException e) {
					// An IOException, such as the one a socket close causes, ends the thread;
					// nothing is reported to the handlers from here.
					return;
				}
	        }
	   
	        void writeBytes(byte[] bytes) {
	            try {
	                // A failed write is dropped without report; callers get no result.
	                mmOutStream.write(bytes);
	            } catch (IOException e) { }
	        }

	       
	        /**
	         * Closing the socket also ends run through the IOException from its blocking read.
	         */
	        void cancel() {
	            try {
	                mmSocket.close();
	            } catch (IOException e) { }
	        }
	    }

 	    
	    /**
	     * Runs the blocking connect off the main thread and reports the outcome as
	     * CONNECTION_RESULT with arg1 1 or 0, plus the matching animation stop. It uses whatever
	     * socket btSocket holds when run starts.
	     */
	    private class GetConnectionBT_Thread extends Thread {
	 
	        GetConnectionBT_Thread() {
	        }
	 
	        public void run() {
	            try {
	                // Connect the device through the socket. This will block
	                // until it succeeds or throws an exception
	            	btSocket.connect();
	                mMainHandler.obtainMessage(CONNECTION_RESULT, 1,0,Integer.valueOf(0)).sendToTarget();
	                reportBluetoothConnection(SCREEN_UPDATE, MAIN_ACTIV_STOP_OK_BTH_ANIMATION);
	            } catch (IOException connectException) {
	               // On failure the socket is closed, and the outcome 0 makes the main handler
	               // re-enable the connect button.
	               try { btSocket.close(); } catch (IOException closeException) { }
	               mMainHandler.obtainMessage(CONNECTION_RESULT, 0,0,Integer.valueOf(0)).sendToTarget();
	               reportBluetoothConnection(SCREEN_UPDATE, MAIN_ACTIV_STOP_NO_OK_BTH_ANIMATION);
	            }
	        }
	    }
	    

	    
	    /**
	     * Runs on the main thread and handles connection results, screen updates, the connected
	     * state and error routing; iOptCount steps the configuration request timer.
	     */
	    public class MainActivityHandler extends Handler{
			int iOptCount = 0;
			
	 		@Override
	    	public void handleMessage(Message msg) {
				
				
				if(msg.what == CONNECTION_RESULT){
 					if(msg.arg1 == 1){
 						// The reader is created here on the main thread; its constructor then
 						// posts CONNECTED_THREAD, which this handler takes on a later pass.
 						sendBytesThread = new SendBytesBT_Thread(btSocket);
 						sendBytesThread.start();
 					}
 					else{
 						// Failure path: the button comes back, the attempt flag clears and two
 						// toasts explain the failure.
 						btnBthConnection.setEnabled(true);
 						bConnecting=false;
 						Toast.makeText(getApplicationContext(), R.string.MainPage_01,Toast.LENGTH_LONG).show();
 						Toast.makeText(getApplicationContext(), R.string.MainPage_14,Toast.LENGTH_LONG).show();
 						receivedvalue.setTextColor(Color.RED);
				    	receivedvalue.setText(R.string.DeviceNotConnected);	
     				}
						
				}
				else if(msg.what == SCREEN_UPDATE){
					if (msg.arg1 == MAIN_ACTIV_START_BTH_ANIMATION){
						MainActStartBthAnimation();
					}
					else if (msg.arg1 == MAIN_ACTIV_STOP_OK_BTH_ANIMATION) {
						MainActStopBthAnimation(true);
					}
					else if (msg.arg1 == MAIN_ACTIV_STOP_NO_OK_BTH_ANIMATION) {
						MainActStopBthAnimation(false);
					}
					else if (msg.arg1 == MAIN_ACTIV_SHOW_TOAST){
						// For MAIN_ACTIV_SHOW_TOAST, arg2 carries a string resource id.
						Toast.makeText(getApplicationContext(), getString(msg.arg2),Toast.LENGTH_LONG).show();
					}
				}
					
				else if(msg.what == CONNECTED_THREAD){
 					if(msg.arg1 == 1){
 						receivedvalue.setTextColor(Color.BLACK);
				    	receivedvalue.setText(R.string.DeviceIsConnected);
 					}

						// Set whatever arg1 is; from here on mReceiver reacts to disconnect
						// broadcasts.
						bBTConnected = true;
	 						
					// Ask the board for its configuration, one command per tick
					Timer tLoadConfig = new Timer(true);
					// Timer(true) runs on a daemon thread. Each MILISG_SEND_COMMANDS period: tick
					// 0 requests AUTOMATIC_STATUS_CONTROL, tick 1 AUTOMATIC_BUSY_CONTROL, tick 2
					// AUTO_POPUP_UPDATE, each with value 1; tick 3 resets iOptCount and cancels.
					// Ticks only post to mHandlerPCB, so the write itself happens on the main
					// thread.
					tLoadConfig.schedule(new TimerTask() {
						@Override
						public void run() {
								if (iOptCount == 0) {
									mHandlerPCB.obtainMessage(SEND_COMMAND, AUTOMATIC_STATUS_CONTROL,1, null).sendToTarget();
								} else if (iOptCount == 1) {
									mHandlerPCB.obtainMessage(SEND_COMMAND, AUTOMATIC_BUSY_CONTROL,1, null).sendToTarget(); 
								} else if (iOptCount == 2) {
									mHandlerPCB.obtainMessage(SEND_COMMAND, AUTO_POPUP_UPDATE,1, null).sendToTarget();
								}
								else{
									
									iOptCount = 0;
									tLoadConfig.cancel();
									return;
							  }
						  iOptCount++;
						
						}
					}, 0, MILISG_SEND_COMMANDS);
 					  
				}
						    	   	
				// This is a separate if, checked for every message. The error goes to the main
				// page if it is on top, else to the first screen whose active flag is set and
				// whose handler exists.
				if(msg.what == ANDROID_MACHINE_ERROR){
				   //Tells the activity on top that an exception happened
					if (active_01) {
						yourAtentionPlease();
					}
					else if (active_02 && mHandlerKB02 != null) {
						mHandlerKB02.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
					}
					else if (active_03 && mHandlerKB03 != null) {
						mHandlerKB03.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
					}
					else if (active_04 && mHandlerKB04 != null) {
						mHandlerKB04.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
					}
					else if (active_05 && mHandlerKB05 != null) {
						mHandlerKB05.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
					}
					else if (active_06 && mHandlerKB06 != null) {
						mHandlerKB06.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
					}
				
					// For a lost or broken link the error also goes to the first active screen
					// with a handler, then the animation stops, the link is cleaned up and the
					// main page alerts, whichever page is on top.
					if(msg.arg1 == BT_CONNECTION_LOST || msg.arg1 == BT_CONNECTION_BREAK){
						
						 if (active_02 && mHandlerKB02 != null) {
							 mHandlerKB02.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
						 }
						 else if (active_03 && mHandlerKB03 != null) {
							 mHandlerKB03.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
						 }
						 else if (active_04 && mHandlerKB04 != null) {
							 mHandlerKB04.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
						 }
						 else if (active_05 && mHandlerKB05 != null) {
							 mHandlerKB05.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
						 }
						 else if (active_06 && mHandlerKB06 != null) {
							 mHandlerKB06.obtainMessage(ANDROID_MACHINE_ERROR, msg.arg1,1, null).sendToTarget();
						 }

						MainActStopBthAnimation(false);
						// auxCleanConnexion clears bBTConnected, so mReceiver ignores later
						// disconnect events until a new link is up.
						auxCleanConnexion();
						yourAtentionPlease();
					}
				}

				// Opens the rotating movement screen with request code 1234; onActivityResult here
				// checks only REQUEST_ENABLE_BT.
				if (msg.what == CREATE_3WINDOW){
					 intent_01 = new Intent(getApplication(),rotating_movment.class);
	 		         startActivityForResult(intent_01, 1234);		
		     		}
	 									
 		}
	  }

	    /**
	     * Runs on the main thread and takes both local requests such as SEND_COMMAND and
	     * RESTORE_DEF_VALUES and frames from the reader, whose head byte is the message code and
	     * whose value is arg1. Status answers are stored in the inherited fields and passed on to
	     * the screen handler that should show them.
	     */
	    public class PCB_Handler extends Handler{
	    	
	    	/**
	    	 * Step index of the default options timer, separate from the counter in
	    	 * MainActivityHandler.
	    	 */
	    	int iOptCount = 0;
	    	
	 		@Override
	    	public void handleMessage(Message msg) {
	                switch (msg.what) {
	                case SEND_COMMAND:
	                	// arg1 carries the command char and arg2 the value; the cast keeps the low
	                	// 16 bits of arg1, and SendCommand keeps only the low 8 of those.
	                	SendCommand((char) msg.arg1, msg.arg2);
	                	break;
	                case RESTORE_DEF_VALUES:
	                	 // Send the default options one by one, then 'j'
	                	 Timer timerDefOptions = new Timer(true);
	                	 
	                	 // This Timer is local, not the field timerCheckBT, so auxCleanConnexion
	                	 // does not cancel it. It stops itself on the tick after the defaults are
	                	 // sent. Ticks 0 to 5 send OptionTags[0..5] with OptionDefValues[0..5], so
	                	 // both arrays need at least six entries. Tick 6 sends 'j' with 1.
	                	 timerDefOptions.schedule(new TimerTask() {
							@Override
							public void run() {
								  if(iOptCount <= 5){
									   // SendCommand runs here on the timer thread, not through
									   // the handler.
									   SendCommand(OptionTags[iOptCount], OptionDefValues[iOptCount]);
									   iOptCount++;
								  }
								  else{
									   SendCommand(LOAD_CONFIGURATION_FROM_MODULE, 1);
									   iOptCount = 0;
									   timerDefOptions.cancel();
								  }
										
								   }
	                	 	  },0,MILISG_SEND_DEF_OPTIONS);
	                	break;
	                case LOAD_CONFIGURATION_FROM_MODULE:
						SendCommand(LOAD_CONFIGURATION_FROM_MODULE, 1);
						break;
	                case IS_BLUETOOTH_CONNECTED:
                	  // Stored in a volatile field, so reads from other threads see the latest
                	  // value.
                	  iCheckConnection = msg.arg1;

	                	break;
	                	
	                case AUTO_ANSWER_INFO:
	                	// MODULE_READY needs no action. Any other value alerts on the main page if
	                	// it is on top, else goes to mHandlerKB05 or mHandlerKB06 when active;
	                	// other screens get nothing.
	                	iInfoModule = msg.arg1;
	                	if(iInfoModule == MODULE_READY){
	                	}
	                	else{
	                		  if(active_01){
	                		     yourAtentionPlease();
	                		  }
	                		  else if(active_05 && mHandlerKB05 != null){
	                			  mHandlerKB05.obtainMessage(AUTO_ANSWER_INFO, msg.arg1, 1, null).sendToTarget();  
		                	      }
	                		  else if(active_06 && mHandlerKB06 != null){
	                			  mHandlerKB06.obtainMessage(AUTO_ANSWER_INFO, msg.arg1, 1, null).sendToTarget();  
		                	       }
	                	  }
	                		
	                	break;
	 
	                case AUTO_ANSWER_ALERT:
	                	// Same routing as AUTO_ANSWER_INFO, for the alert status.
	                	iAlertModule = msg.arg1;
	                	if(iAlertModule == MODULE_READY){
	                	}
	                	else{
	                		  if(active_01){
	                		       yourAtentionPlease();
	                		  }
	                		  else if(active_05 && mHandlerKB05 != null){
	                			     mHandlerKB05.obtainMessage(AUTO_ANSWER_ALERT, msg.arg1, 1, null).sendToTarget();  
		                	  }
	                		  else if(active_06 && mHandlerKB06 != null){
	                			     mHandlerKB06.obtainMessage(AUTO_ANSWER_ALERT, msg.arg1, 1, null).sendToTarget();  
		                	  }
	                	 }	
	                	break;
	                	
	                case AUTO_ANSWER_ALARM:
	                	// Same routing as AUTO_ANSWER_INFO, for the alarm status, stored in
	                	// iErrorModule.
	                	iErrorModule = msg.arg1;
	                	if(iErrorModule == MODULE_READY){
	                	}
	                	else{
	                		  if(active_01){
	                			  yourAtentionPlease();
	                		  }
	                		  else if(active_05 && mHandlerKB05 != null){
	                			     mHandlerKB05.obtainMessage(AUTO_ANSWER_ALARM, msg.arg1, 1, null).sendToTarget();  
		                	  }
	                		  else if(active_06 && mHandlerKB06 != null){
	                			     mHandlerKB06.obtainMessage(AUTO_ANSWER_ALARM, msg.arg1, 1, null).sendToTarget();  
		                	  }
	                	}
	                	break;
					case IS_MOTOR_IN_ORIGIN:
					// Forwarded only to mHandlerKB05 or mHandlerKB06, and only while that screen
					// is active.
					if (active_05 && mHandlerKB05 != null)
						mHandlerKB05.obtainMessage(IS_MOTOR_IN_ORIGIN, msg.arg1, 1, null).sendToTarget();
					else if (active_06 && mHandlerKB06 != null)
						mHandlerKB06.obtainMessage(IS_MOTOR_IN_ORIGIN, msg.arg1, 1, null).sendToTarget();
					break;
	                case  IS_MODULE_BUSY:
	                	// Stored only; no screen is told. AUTO_BUSY_UPDATE below does the same.
	                	iModuleBusy = msg.arg1;
	                	break;
	                case  IS_MODULE_READY:
	                	// Stores the answer in iErrorModule, the same field AUTO_ANSWER_ALARM
	                	// sets.
	                	iErrorModule = msg.arg1;
	                	break;
	                case  AUTO_POPUP_UPDATE:
					  if ( active_05 && mHandlerKB05 != null) 
	                	mHandlerKB05.obtainMessage(AUTO_POPUP_UPDATE, msg.arg1, 1, null).sendToTarget();
					  else if ( active_06 && mHandlerKB06 != null) 
	                	mHandlerKB06.obtainMessage(AUTO_POPUP_UPDATE, msg.arg1, 1, null).sendToTarget();
	                	break;
	                case  ANSWER_ACCEL_ACC:
	                	// Each ANSWER_ case stores one configuration value and passes it to
	                	// mHandlerKB04 whenever that handler exists, without checking active_04.
	                	iAccelAcc = msg.arg1;
	                	if(mHandlerKB04 != null)
	                		mHandlerKB04.obtainMessage(ANSWER_ACCEL_ACC, iAccelAcc, 0, null).sendToTarget();
	                	break;
	                case  ANSWER_SPEED_CONTINUOUS_MODE:
	                	iContinousSpeedRatio = msg.arg1;
	                	if(mHandlerKB04 != null)
	                		mHandlerKB04.obtainMessage(ANSWER_SPEED_CONTINUOUS_MODE, iContinousSpeedRatio, 0, null).sendToTarget();
	                	break;
	                case  ANSWER_WORM_RATIO:
	                	iWormRatio	= msg.arg1;
	                	if(mHandlerKB04 != null)
	                		mHandlerKB04.obtainMessage(ANSWER_WORM_RATIO, iWormRatio, 0, null).sendToTarget();
	                	break;
	                case  ANSWER_STALL_THRESHOLD:
	                	iStallThresold = msg.arg1;
	                	if(mHandlerKB04 != null)
	                		mHandlerKB04.obtainMessage(ANSWER_STALL_THRESHOLD, iStallThresold, 0, null).sendToTarget();
	                	break;
	                case  ANSWER_OVERCURRENT_THRESHOLD:
	                	iOverCurrentThresold = msg.arg1;
	                	if(mHandlerKB04 != null)
	                		mHandlerKB04.obtainMessage(ANSWER_OVERCURRENT_THRESHOLD, iOverCurrentThresold, 0, null).sendToTarget();
	                	break;
	                case  ANSWER_MAX_SPEED:
	                	iMaxSpeed = msg.arg1;
	                	if(mHandlerKB04 != null)
	                		mHandlerKB04.obtainMessage(ANSWER_MAX_SPEED, iMaxSpeed, 0, null).sendToTarget();
                	break;
	                	
	                case  AUTO_BUSY_UPDATE:
	                	iModuleBusy = msg.arg1;
	                	break;	                	
					}
	            }       	    
	    }

	    // Sends a 5 byte frame: the command char and the value, low byte first
	    public void SendCommand(char cHead, int iDato){
	    	
		 	// Example: cHead 'A' with iDato 10000 (0x00002710) gives bytes 41 10 27 00 00. The
		 	// char is cut to its low 8 bits, and the value goes low byte first to match the
		 	// decoder in SendBytesBT_Thread.run.
		 	byte[] buffer = new byte[5];
	    	
	    	if(mmOutStream == null)
	    		return;
	    	
	    	buffer[0]= (byte) cHead;
			buffer[1]= (byte) (iDato & 0xff);
			buffer[2]= (byte) ((iDato>>8) & 0xff);
			buffer[3]= (byte) ((iDato>>16) & 0xff);
			buffer[4]= (byte) ((iDato>>24) & 0xff);

			sendBytesThread.writeBytes(buffer);
		}
	    
	    // UI listener
	    private View.OnClickListener btnListPairedDevicesOnClickListener =   new Button.OnClickListener(){


		public void onClick(View v) {

                // Clears every board status before a new attempt so values from a previous link
                // are not kept.
                iErrorModule = MODULE_READY;
                iAlertModule = MODULE_READY;
  			    iInfoModule = MODULE_READY;
  			    iModuleBusy = MODULE_READY;
  			    //A connection is starting
                reportBluetoothConnection(SCREEN_UPDATE, MAIN_ACTIV_START_BTH_ANIMATION);

	        // Disabled so a second click cannot start a parallel attempt; each failure path below
	        // enables it again.
	        btnBthConnection.setEnabled(false);
	        bConnecting=true;

	 	    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    	receivedvalue.setTextColor(Color.BLACK);
	    	receivedvalue.setText(R.string.MainPage_10);
	    	    
    	   Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
	       // If there are no paired devices
	       if(pairedDevices.isEmpty()){
	         btnBthConnection.setEnabled(true);
	    	 bConnecting=false;
	    	 receivedvalue.setTextColor(Color.RED);
	    	 receivedvalue.setText(R.string.DeviceNotConnected);
	         Toast.makeText(getApplicationContext(), R.string.MainPage_11,Toast.LENGTH_LONG).show();
	    	   itryCount = 0;
    	   }
    	   else if(itryCount<2){
    		   // Example: the first click moves the counter from 0 to 1 and the second from 1 to
    		   // 2, both searching by name; a third click sees 2 and opens the device list.
    		   itryCount++;
    		   for(BluetoothDevice device:pairedDevices){
    		         // If several paired devices share the name, the last one in the set's order
    		         // is kept; when none matches, mbluetoothdevice keeps its earlier value.
    		         if(NameOfBTmodule.equals(device.getName()))
    		              mbluetoothdevice = device;
    		    	 }
    		   if(mbluetoothdevice != null){
                  makeSocket();
    	         }
    		   else{
    		         Toast.makeText(getApplicationContext(), R.string.MainPage_15,Toast.LENGTH_LONG).show();
    		         receivedvalue.setTextColor(Color.RED);
      	    	     receivedvalue.setText(R.string.DeviceNotConnected);	
      	    	     btnBthConnection.setEnabled(true);
      	    	     bConnecting=false;
      	    	     reportBluetoothConnection(SCREEN_UPDATE, MAIN_ACTIV_STOP_NO_OK_BTH_ANIMATION);
      	    	      itryCount =0; 
    		   }
    	   }
    	   else{
    		   //After two tries the user chooses the device from the list
     	    	receivedvalue.setTextColor(Color.RED);
    	    	receivedvalue.setText(R.string.DeviceNotConnected);	
    		    ChoosePairedDevice(); 
    	   }    	    	
	    }
	     
	    };

	    
	    
	    /**
	     * Shows the bonded devices in a dialog and connects to the one picked. Names and the
	     * picked index come from two passes over the same unchanged set instance, so both passes
	     * see the same order and which maps back to the right device.
	     */
	    void ChoosePairedDevice(){
            BluetoothAdapter bthAdapter = BluetoothAdapter.getDefaultAdapter();
    	   final Set<BluetoothDevice> pairedDevices = bthAdapter.getBondedDevices();
	       String[] strName = new String[pairedDevices.size()];  		
    	   if(!pairedDevices.isEmpty()){
    		   int i = 0;   
    		   for(BluetoothDevice device:pairedDevices){
    		         // The newlines pad each entry in the dialog list.
    		         strName[i++] = "\n " + device.getName() +"\n";
    		    	}
    	   }
    	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	      
    	   builder.setTitle(R.string.MainPage_13);
    	   builder.setCancelable(true);
    	   builder.setIcon(R.drawable.rotarytable);
    	   
    	   builder.setItems(strName, new DialogInterface.OnClickListener() {

    	                 public void onClick(DialogInterface dialog, int which) {
    	                	  receivedvalue.setTextColor(Color.BLACK);
    	         		     receivedvalue.setText(R.string.MainPage_10);
    	         		     // Picking restarts the animation before the socket is made, as the
    	         		     // button path does.
    	         		     reportBluetoothConnection(SCREEN_UPDATE, MAIN_ACTIV_START_BTH_ANIMATION);
    	                	  dialog.cancel();
    	                     // The 'which' argument contains the index position
    	                     // of the selected item
    	                	int i = 0; 
    	                	for(BluetoothDevice device:pairedDevices){
    	                		if(which == i)
    	                          mbluetoothdevice = device; 
         	    		  i++;
         	    	     } 
    	                	if(mbluetoothdevice != null){
    		                makeSocket();
 	    	               }
    	                 }

    	    });
    	          
    	    builder.create().show();
	    		    	
	    }
	    
	    /**
	     * Creates an RFCOMM socket to MY_UUID_SPP on mbluetoothdevice and starts the connect
	     * thread. If creation throws, it tries once more through a device looked up by the same
	     * address; if that also throws, btSocket is null and the UI goes back to not connected.
	     */
	    void makeSocket(){
	    	
	    	try {
    			btSocket=
                   mbluetoothdevice.createRfcommSocketToServiceRecord(MY_UUID_SPP);
    		} catch (IOException e1) {
	        	BluetoothDevice device1 = null;
	            try {
	            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	            device1  = bluetoothAdapter.getRemoteDevice(mbluetoothdevice.getAddress());
					btSocket = device1.createRfcommSocketToServiceRecord(MY_UUID_SPP);
				} 
	            catch (IOException e) {
	            	btSocket = null;
				}
	    	}

    		if(btSocket != null){
    			connectionThread = new GetConnectionBT_Thread();
     			connectionThread.start();
    		}
    		else{
     			stateBluetooth.setText(R.string.MainPage_09);
    			reportBluetoothConnection(SCREEN_UPDATE, MAIN_ACTIV_STOP_NO_OK_BTH_ANIMATION);
    			btnBthConnection.setEnabled(true);
    			bConnecting=false;
     			Toast.makeText(getApplicationContext(), R.string.MainPage_14,Toast.LENGTH_LONG).show();
    			receivedvalue.setTextColor(Color.RED);
    	    	receivedvalue.setText(R.string.DeviceNotConnected);
    		}
 	}
 
         /**
          * Reports the adapter state in stateBluetooth; only the enabled, not discovering case
          * enables the connect button here. When Bluetooth is off it asks the system to turn it
          * on, and the answer arrives in onActivityResult under REQUEST_ENABLE_BT.
          */
         private void CheckBlueToothState(){
        	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        		
            if (bluetoothAdapter==null){
	    		stateBluetooth.setText(R.string.MainPage_06);
	          }
	            
 	        else {
 	    	    if (bluetoothAdapter.isEnabled()){
	 	    		if(bluetoothAdapter.isDiscovering()){
 	    		           stateBluetooth.setText(R.string.MainPage_05);
	    		      }
 	    	    	else{
	    		    	stateBluetooth.setText(R.string.MainPage_04);
	    		    	btnBthConnection.setEnabled(true);
     	    		}
	    	     }
	    	   else{
	    	       stateBluetooth.setText(R.string.MainPage_03);
 	    	       Intent enableBtIntent = new Intent(
  	                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
	               startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	    	         }
	    	
  		      }
 	     }

/* The onActivityResult() Method Starts Here
 * -----------------------------------------------------------------------
 */
  
 	       @Override
 	       protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        	   
      //Result of the request to turn Bluetooth on
	 	        if (requestCode == REQUEST_ENABLE_BT){
	 	    	   // Only the label changes; no connect attempt starts from here.
	 	    	   if(resultCode == RESULT_OK)
	 	    	      stateBluetooth.setText(R.string.MainPage_08);
 	    	    else if (resultCode == RESULT_CANCELED)
	 	    	  stateBluetooth.setText(R.string.MainPage_07);
   	             }

		      }	          
                /**
                 * The cast requires bthanimated to be an animation drawable; it is kept in the
                 * static frameAnimation so MainActStopBthAnimation can stop it.
                 */
                void MainActStartBthAnimation(){
                	
                	btnBthIM.setBackgroundResource(R.drawable.bthanimated);
	    	        frameAnimation = (AnimationDrawable) btnBthIM.getBackground();
	    	        frameAnimation.start();
                	
                }

                /**
                 * true shows the success image and disables the connect button; false shows the
                 * start image and enables it again.
                 */
                void MainActStopBthAnimation(boolean bValue){
                	

            	  if (frameAnimation != null)
            	      frameAnimation.stop();
            	        
                	if (bValue){
                		
                		btnBthIM.setBackgroundResource(R.drawable.bthanimatedsuccess);
            	        btnBthConnection.setEnabled(false);
                      	btnBthConnection.setPressed(false);

                	}
                	else {
                		btnBthIM.setBackgroundResource(R.drawable.bthanimatedstart);
                		btnBthConnection.setEnabled(true);
                		btnBthConnection.setPressed(false);

                	}
                }          


// Listener for the four menu buttons
        private View.OnClickListener ButtonListenerRM = new View.OnClickListener() {
        	// Views are compared by reference, which holds after rotation because
        	// onConfigurationChanged rebinds button1 to button4 to the new views. Each menu starts
        	// its screen with request code 0.
        	public void onClick(View v) {
	        		//Declare the 1st Menu Click
       				if( v == button1){
       					intent = new Intent(getApplication(),KbdAngle.class);
     		            startActivityForResult(intent, 0);
                
        		   }
        		     //Declare the 2nd Menu Click
        			else if(v == button2)
        		   {
       					intent = new Intent(getApplication(),KbdDivisions.class);
     		            startActivityForResult(intent, 0);

        		   }
        			//Declare the 3rd Menu Click
        	        else if(v == button3)
        		   {
       					intent = new Intent(getApplication(),continuous_movment.class);
     		            startActivityForResult(intent, 0);

        		   }
        			//Declare the 4th Menu Click
        	        else if(v == button4)
        		   {
       					intent = new Intent(getApplication(),configuration.class);
     		            startActivityForResult(intent, 0);

        		   }
        	 }
     };


	  // The BroadcastReceiver that listens for the Bluetooth link dropping
	  	  
	final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Acts only while connected. Any device's disconnect matches, since the device in the
	        // intent is not checked.
	        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && AndroidBluetooth.bBTConnected) {
	        	 iErrorModule = BT_CONNECTION_LOST;

                // The main handler routes this error, stops the animation and runs
                // auxCleanConnexion, which clears bBTConnected.
                mMainHandler.obtainMessage(ANDROID_MACHINE_ERROR, BT_CONNECTION_LOST, 1, null).sendToTarget();

                reportBluetoothConnection(SCREEN_UPDATE, MAIN_ACTIV_STOP_NO_OK_BTH_ANIMATION);
            }
	    }
	};

    
}
