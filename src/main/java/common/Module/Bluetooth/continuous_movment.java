/*
 * An activity screen that drives a motor controller by posting SEND_COMMAND messages to
 * mHandlerPCB from five image buttons. Holding either rotation button starts a timer that sends a
 * mode, direction and start command, one per tick; releasing it sends a stop and marks the module
 * ready. Two other buttons each send one command when pressed, and the fifth closes the screen. A
 * volatile flag shared with timer threads ignores presses that come too soon after the last one.
 * The static active_06 flag, set on start and resume and cleared on stop, decides whether the
 * inner handler acts on replies.
 */
package common.Module.Bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({ "deprecation", "unused", "unchecked", "rawtypes" })
public class continuous_movment extends DataModule {
	
	// Holds the timer of the most recent rotation press, so that the release can cancel it.
	Timer t = null;		
	// Volatile because timer threads clear it while the UI thread reads and sets it.
	volatile boolean bReboundProtect;
	private ImageButton button1; // hor+
	private ImageButton button2; // hor-
	private ImageButton button3; // ver+
	private ImageButton button4; // ver-
 
	private ImageButton button5;
	// Set on the UI thread by the last rotation press and read by the timer task on its own
	// thread.
	private int iSentidoGiro;
	// Index of the next command in the sequence, kept between timer ticks.
	int iOptCount;
	
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(R.layout.continuous_movment);
        // Installs the inner handler before any button can be pressed.
        mHandlerKB06  = new myKeyBoardHandler06();
        
	    button1 = findViewById(R.id.button61 );
	    button2 = findViewById(R.id.button62 );
	    button3 = findViewById(R.id.button66 );
	    button4 = findViewById(R.id.button67 );
	    button5 = findViewById(R.id.button70 );
	    
	    // All five buttons share one listener, which tells them apart by comparing the view with
	    // each field.
	    button1.setOnTouchListener(ButtonOnTouchListener1);
	    button2.setOnTouchListener(ButtonOnTouchListener1);
	    button3.setOnTouchListener(ButtonOnTouchListener1);
	    button4.setOnTouchListener(ButtonOnTouchListener1);
	    button5.setOnTouchListener(ButtonOnTouchListener1);
	    
	    iOptCount    = 0;
	    bReboundProtect = false;
	    // Lets the inner handler act on messages until onStop clears the flag.
	    DataModule.active_06 =true;
		disableRotation(this);   // bloquear rotacion de la pantalla
	       
    }

    @Override
    public void onRestoreInstanceState(Bundle b) 
    {
        super.onRestoreInstanceState(b);
        DataModule.active_06 =true;
    }

    @Override
    public void onStart() {
        super.onStart();
        DataModule.active_06 =true;
    }

    @Override
    public void onStop() {
        super.onStop();
        DataModule.active_06 =false;
        // Leaving the screen releases the busy state, and the next press is not blocked by a
        // pending rebound lock.
        DataModule.iModuleBusy = MODULE_READY;
        bReboundProtect = false;
		enableRotation(this);    // desbloquear rotacion de la pantalla  
    }

    @Override
    protected void onResume() {
      super.onResume();
      bReboundProtect = false;
      DataModule.active_06 =true;
    }
	private View.OnTouchListener ButtonOnTouchListener1 = new View.OnTouchListener() {

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
    
      // Only presses are filtered here, so a release always reaches the code below.
      if(bReboundProtect && event.getAction()== MotionEvent.ACTION_DOWN )
       {	        	
        	   return false;     
       }
        if (event.getAction()== MotionEvent.ACTION_DOWN) 	{
            bReboundProtect = true;	
    	  // A new daemon timer per press clears the flag after MILISG_NO_BOUND ms, then ends its
    	  // thread.
    	  final Timer tRebound = new Timer(true);
        	TimerTask  o =  new TimerTask() {

    			@Override
    			public void run() {
    				bReboundProtect = false;    				
    				tRebound.cancel();
    			}	  
    		 };	    			 
    	  tRebound.schedule(o,MILISG_NO_BOUND);	    		     
        }  
    
  if(event.getAction()== MotionEvent.ACTION_DOWN){  
  // The exit button skips the readiness check, so the screen can be closed while the module
  // reports an error, info or busy state; other presses only raise an alert.
  if(v != button5 && (DataModule.iErrorModule != MODULE_READY || 
     DataModule.iInfoModule != MODULE_READY || DataModule.iModuleBusy == MODULE_BUSY))
      {
    	  yourAtentionPlease();
    	  return true;
      }
  if (v == button1 || v == button2) {
  	  if(v == button1) {
  		iSentidoGiro = FORDWARD; //Sentido Horario 
  	  	button1.setPressed(true);
  	  } else
    if(v == button2){
    	iSentidoGiro = REVERSE; //Sentido Antihorario
    	button2.setPressed(true);
    }	
    	  DataModule.iMode = CONTINOUS_MODE;
    	  // Each press sends the whole sequence, from the mode on.
    	  iOptCount = 0;
    	  // Each press gets a new timer, and its task runs on that timer's daemon thread rather
    	  // than the UI thread.
    	  t = new Timer (true);
        	TimerTask  o =  new TimerTask() {

    			@Override
    			public void run() {
                    // After a release clears the pressed state, a late tick returns without
                    // sending anything or advancing the counter.
                    if(!v.isPressed()){ 
                    return; 
                    }
                   // One command per tick, in order: mode, direction, execute. The fourth tick
                   // resets the counter and cancels the timer; a release cancels it sooner.
                   if(iOptCount == 0)
    					mHandlerPCB.obtainMessage(SEND_COMMAND,LOAD_MODE,DataModule.iMode,null).sendToTarget(); // Incluir Modo
    					 else
    				if(iOptCount == 1)
    						mHandlerPCB.obtainMessage(SEND_COMMAND,LOAD_DIRECTION,iSentidoGiro,null).sendToTarget(); // Incluir Sentido
    					  else 
    					if(iOptCount == 2)
    							mHandlerPCB.obtainMessage(SEND_COMMAND,START,0x01,null).sendToTarget(); // Ejecutar movimiento
    						else {iOptCount=0;t.cancel();
    					   	     return;}
                     // Example: ticks 1 to 3 find the counter at 0, 1 and 2 and send mode,
                     // direction and start; tick 4 finds 3 and stops.
                     iOptCount++;
      				    		
    			}	  
    		 };

    	      // The first command goes out after MILISG_MIN_PRESSED ms and the rest every
    	      // MILISG_SEND_COMMANDS ms, so a release before the first delay sends only the stop.
    	      t.schedule(o,MILISG_MIN_PRESSED,MILISG_SEND_COMMANDS);		     
       }
	            	    
         else
        		if(v == button3) {
                     button3.setPressed(true);
                     // Sent once per press with no timer, so the release of this button only
                     // clears its pressed state.
                     mHandlerPCB.obtainMessage(SEND_COMMAND,IS_MOTOR_IN_ORIGIN,0x01,null).sendToTarget();        	
                 } else   
                   if(v == button4){
                     button4.setPressed(true);
                     mHandlerPCB.obtainMessage(SEND_COMMAND,RESET_POS,0x01,null).sendToTarget();		 
                   } else 
 	              if(v == button5){
 	            	  button5.setPressed(true); 
 	            	  // Closing the screen leads to onStop, which clears active_06 and the busy
 	            	  // state.
 	            	  finish();
 	              }	
   }
    else
    if(event.getAction()== MotionEvent.ACTION_UP){
    	if (v == button1 || v == button2) {
    		if(v == button1) 
    		   button1.setPressed(false);  
    		 else
    		  if(v == button2) 	
    	           button2.setPressed(false);  
    		   // Clearing the flag on release lets the next press through at once.
    		   bReboundProtect = false;
    		   // Releasing a rotation button also ends the rebound lock and the command sequence at
    		   // once and sends command 0x26 with the current mode.
    		   if (t != null)
    			   t.cancel();
    		   mHandlerPCB.obtainMessage(SEND_COMMAND,STOP,DataModule.iMode,null).sendToTarget();
    		   DataModule.iModuleBusy = MODULE_READY;
    	}
    	   else	
    		if(v == button3)
             button3.setPressed(false);  
         else
    	    if(v == button4)
    	      button4.setPressed(false); 
    	    else 
    	     if(v == button5) 
    	        button5.setPressed(false);  
    	return true;
    }
    // Touch actions other than press and release are not consumed.
    return false;
  } 
};             
	public  class myKeyBoardHandler06 extends Handler
	{
		@SuppressWarnings("static-access")
		@Override
    	public void handleMessage(Message msg) {
			
			 // Replies that arrive while the screen is inactive are dropped.
			 if(!DataModule.active_06)   
     		 return;         		
			
    	    switch (msg.what) {
    	    
    	    case IS_MOTOR_IN_ORIGIN:
    			// When arg1 is 0, it sends GO_HOME and shows the movement progress bars.
    			if(msg.arg1 == 0) { 
    				mHandlerPCB.obtainMessage(SEND_COMMAND,GO_HOME,0x01,null).sendToTarget();
     			    CreateMovProgressBars();
    			}
    	    	break;

    	    case AUTO_ANSWER_ALARM:
    		case AUTO_ANSWER_ALERT:
    	    case AUTO_ANSWER_INFO:
    	  	   yourAtentionPlease();
    	    	break;
    	    
     	    case ANDROID_MACHINE_ERROR:
 	    	  if(msg.arg1 == BT_CONNECTION_LOST || msg.arg1 == BT_CONNECTION_BREAK) 
					 {   
							// On a lost or broken connection, it brings the AndroidBluetooth
							// activity to the front, clears the activities above it and closes
							// this one.
							Intent StartIntent = new Intent(AndroidBluetooth.getMAcontext(), AndroidBluetooth.class);
							  StartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				   
				              startActivity(StartIntent);				   
				              finish();
					 } else	 
 	    	  yourAtentionPlease();   
 	    	  break;
     	    
     	    case AUTO_POPUP_UPDATE: 
     	    	// Any value above 99 is stored as 100.
     	    	progressBarStatus =msg.arg1 ;
				  if(progressBarStatus>99)   
					 progressBarStatus =100;  
				 
				  break;
    	  }  
        }
	}
}
