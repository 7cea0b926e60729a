/*
 * Shared base activity for the rotary table screens. It holds the byte codes exchanged with the
 * Bluetooth module, and it keeps the module status and settings in static fields that every screen
 * reads. It also has helpers that decode the module's TLV replies. yourAtentionPlease turns the
 * status fields into at most one popup per call: errors come before alerts, and alerts before busy
 * or info states. CreateMovProgressBars shows a progress dialog that a background polling thread
 * feeds from progressBarStatus; the rotation helpers lock and release the screen orientation.
 */
package common.Module.Bluetooth;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Surface;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DataModule extends Activity
{
    /**
     * Integer codes for activity and handler messages, kept apart from the char protocol codes
     * declared below.
     */
    public static final int EXIT_TO_HOME = 120;
    public static final int CREATE_3WINDOW = 118;
    public static final int CONNECTED_THREAD = 5;
    public static final int CONNECTION_RESULT = 4;
    public static final int SEND_COMMAND = 116;
    public static final int REQUEST_ENABLE_BT = 117;

    //responses
    public static final char MODULE_READY = 0x01;
    public static final char MODULE_BUSY = 0x02;

    public static final char DRIVER_DOES_NOT_ANSWER = 0x04;

    public static final char MAIN_ACTIV_STOP_OK_BTH_ANIMATION = 0x41; //letra A
    public static final char MAIN_ACTIV_STOP_NO_OK_BTH_ANIMATION = 0x43; //letra C
    public static final char MAIN_ACTIV_START_BTH_ANIMATION = 0x40; // letra @
    public static final char MAIN_ACTIV_SHOW_TOAST = 0x47;       //letra G

    public static final char ANDROID_MACHINE_ERROR = 0x8A;

    /**
     * Dialog types for CustomDialogTextClass, which chooses its layout from them.
     */
    public static final char DIALOG_ALARM = 0x01;
    public static final char DIALOG_WARNNING = 0x02;
    public static final char DIALOG_INFO = 0x03;

    public static final char IS_BLUETOOTH_CONNECTED = 0x24;               //letra $
    public static final char IS_MODULE_BUSY = 0x21;                     //letra !
    public static final char IS_MODULE_READY = 0x22;                    // letra "
    public static final char IS_MOTOR_IN_ORIGIN = 0x23;                 //letra #
    public static final char GO_HOME = 0x27;
    public static final char RESET_POS = 0x29;

    /**
     * Each STORE_ code equals the ANSWER_ code of the same setting plus 0x20, for example 0x1A and
     * 0x3A for the worm ratio.
     */
    public static final char LOAD_MODE = 0x10;
    public static final char ANGLE_MODE = 0x11;
    public static final char DIVISIONS_MODE = 0x12;
    public static final char CONTINOUS_MODE = 0x13;
    public static final char CNC_MODE = 0x14;
    public static final char LOAD_DEGREES = 0x15;
    public static final char LOAD_MINUTES = 0x16;
    public static final char LOAD_DIVISIONS = 0x17;
    public static final char LOAD_DIRECTION = 0x18;
    public static final char FORDWARD = 0x19;
    public static final char REVERSE = 0x20;
    public static final char START = 0x25;
    public static final char STOP = 0x26;
    public static final char ANSWER_WORM_RATIO = 0x1A;
    public static final char ANSWER_SPEED_CONTINUOUS_MODE = 0x1B;
    public static final char ANSWER_ACCEL_ACC = 0x1C;
    public static final char ANSWER_MAX_SPEED = 0x1D;
    public static final char ANSWER_OVERCURRENT_THRESHOLD = 0x1E;
    public static final char ANSWER_STALL_THRESHOLD = 0x1F;
    public static final char STORE_WORM_RATIO = 0x3A;
    public static final char STORE_SPEED_CONTINUOUS_MODE = 0x3B;
    public static final char STORE_ACCEL_ACC = 0x3C;
    public static final char STORE_MAX_SPEED = 0x3D;
    public static final char STORE_OVERCURRENT_THRESHOLD = 0x3E;
    public static final char STORE_STALL_THRESHOLD = 0x3F;

    public static final char AUTOMATIC_BUSY_CONTROL = 0x6C;          // letra 'l'
    public static final char AUTOMATIC_STATUS_CONTROL = 0x6D;           // letra 'm'
    public static final char AUTO_ANSWER_ALARM = 0x6E;                  // letra 'n'
    public static final char AUTO_ANSWER_ALERT = 0x6F;             // letra 'o'
    public static final char AUTO_ANSWER_INFO		=	0x7A;        // letra 'z'
    public static final char AUTO_BUSY_UPDATE     = 0x7C;       // letra '|'
    public static final char AUTO_POPUP_UPDATE = 0x7B;  // letra '{'

    /**
     * SCREEN_UPDATE has the same value as OVERCURRENT below. BT_CONNECTION_LOST and
     * BT_CONNECTION_BREAK have the same values as LOAD_CONFIGURATION_FROM_MODULE and
     * RESTORE_DEF_VALUES. A byte's meaning therefore depends on where it is read.
     */
    public static final char SCREEN_UPDATE          =      0x50;     //Screen data update.
    public static final char BT_CONNECTION_BREAK    =      0x6B;
    public static final char BT_CONNECTION_LOST    =      0x6A;     //an unknowns connection lost ocurred

    //ALARMAS/errores
    public static final char TERMAL_SHUTDOWN_ALARM	=	0x51;       //driver shutdown by over termal temperature
    public static final char TERMAL_WARNING	=	0x52;               //driver about to shutdown by over termal temperature
    public static final char UNDER_VOLTAGE 	=	0x53;           // non functional driver due to low power supply
    public static final char OVERCURRENT 	=	0x50;           //Overcurrent.
    public static final char STALL_BRIDGE_A	=	0x54;       //1st gate driver stalled or shorted to ground.
    public static final char STALL_BRIDGE_B=	0x55;           //2nd gate driver stalled or shorted to ground.

    public static final char LOAD_CONFIGURATION_FROM_MODULE = 0x6A;
    public static final char RESTORE_DEF_VALUES = 0x6B;


    /**
     * Pairs with OptionDefValues by index: entry i holds a STORE_ code, and entry i of
     * OptionDefValues holds its default. The defaults are the same numbers as the DEF_VALUE_
     * constants in the same order, so 0x28 is 40 and 0x028A is 650.
     */
    public static final char[] OptionTags = {STORE_WORM_RATIO, STORE_SPEED_CONTINUOUS_MODE, STORE_ACCEL_ACC,
            STORE_MAX_SPEED, STORE_OVERCURRENT_THRESHOLD, STORE_STALL_THRESHOLD};
    public static final char[] OptionDefValues = {0x28, 0x028A, 0x07D0, 0x02EE, 0x0D34, 0x07EE};

    /**
     * CreateMovProgressBars sizes its bar array as NUMBER_OF_AXIS + 1, so AXIS_1, which is 1,
     * indexes it directly.
     */
    public static int NUMBER_OF_AXIS = 1;   /** MOTORES QUE USA ESTE MODULO BT */
    public static int AXIS_1 = 1;

    /**
     * Marked volatile because they are shared between threads; nothing in this class writes them.
     */
    public static volatile long lComposedDeg = 0;
    public static volatile long lComposedDivisions = 0;
    public static volatile long lComposedMinu = 0;

    public static final int DEF_VALUE_WORM_RATIO = 40;
    public static final int DEF_VALUE_CONTINUOUS_MODE_SPEED = 650;
    public static final int DEF_VALUE_ACCEL_ACC = 2000;
    public static final int DEF_VALUE_MAX_SPEED = 750;
    public static final int DEF_VALUE_OVERCURRENT_THRESHOLD = 3380;
    public static final int DEF_VALUE_STALL_THRESHOLD = 2030;

    /**
     * The standard Serial Port Profile UUID.
     */
    protected final UUID MY_UUID_SPP = UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" );
    /**
     * The handlers are static so every activity built on this class reaches the same instances;
     * they start as null.
     */
    protected static AndroidBluetooth.MainActivityHandler mMainHandler = null;             //handler para retornar a Main Layout
    protected static AndroidBluetooth.PCB_Handler mHandlerPCB = null;

    protected static KbdAngle.myKeyBoardHandler02 mHandlerKB02 = null;
    protected static KbdDivisions.myKeyBoardHandler03 mHandlerKB03 = null;
    protected static configuration.myKeyBoardHandler04 mHandlerKB04 = null;
    protected static rotating_movment.myKeyBoardHandler05 mHandlerKB05 = null;
    protected static continuous_movment.myKeyBoardHandler06 mHandlerKB06 = null;

    public static volatile int iMode = 0;                               //cual es el modo de operación (0,1,2,3,4)
    public static int iErrorModule = MODULE_READY;                    //!!!estado del módulo de motor inicial Desocupado
    public static int iAlertModule = MODULE_READY;               //mayor alerta emitida x el motor, 1 si no hay alertas.
    public static int iInfoModule = MODULE_READY;                       //información a mostrar.
    public static int iModuleBusy = MODULE_READY;                        //estado de ocupado del módulo.


    /**
     * Live setting values, shared across threads and starting at the DEF_VALUE_ defaults.
     */
    public static volatile int iWormRatio = DEF_VALUE_WORM_RATIO;
    public static volatile int iContinousSpeedRatio = DEF_VALUE_CONTINUOUS_MODE_SPEED;
    public static volatile int iAccelAcc = DEF_VALUE_ACCEL_ACC;
    public static volatile int iMaxSpeed = DEF_VALUE_MAX_SPEED;
    public static volatile int iOverCurrentThresold = DEF_VALUE_OVERCURRENT_THRESHOLD;
    public static volatile int iStallThresold = DEF_VALUE_STALL_THRESHOLD;

    public static boolean bBTConnected = false;         //Estado conexión del manejo del BT

    public static volatile boolean active_01 = false;
    public static volatile boolean active_02 = false;
    public static volatile boolean active_03 = false;
    public static volatile boolean active_04 = false;
    public static volatile boolean active_05 = false;
    public static volatile boolean active_06 = false;

    /**
     * Display times in milliseconds. The warning popup closes after MILISG_SHOW_WARNING and the
     * info popup after MILISG_SHOW_INFO. The progress thread polls every
     * MILISG_UPDATE_PROGRESSBAR.
     */
    public static int MILISG_SHOW_WARNING = 3500;           /** //MUESTRA ERROR O ALARMA */
    public static int MILISG_SHOW_INFO = 2000;             /** //MUESTRA INFORMACION EN PANTALLA */
    public static int MILISG_NO_BOUND = 700;
    public static int MILISG_SEND_COMMANDS = 75;
    public static int MILISG_SEND_DEF_OPTIONS = 40;
    public static int MILISG_UPDATE_PROGRESSBAR = 250;    /** Progressbar */
    public static int MILISG_MIN_PRESSED = 25;


    /**
     * Rounds half-up through the decimal text of the float, so binary float error does not push a
     * value across the halfway point. For example, round(2.345f, 2) reads "2.345" and gives 2.35;
     * the result is then the nearest float to 2.35.
     */
    public float round(float d, int decimal)
    {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }


    /**
     * Applied to their labels by both custom dialogs.
     */
    static Typeface fontType1;  /** letras fuentes de todo proyecto **/

    /****************TLV IDEAS*********************/
    public static int get1ByteTLV(byte[] data)
    {
        if (data == null)
            return 0;
        // Layout is [?, length, tag, value...]. Masked like getDataTLV's bytes, so tags above 0x7F
        // come back as their unsigned value.
        return data[2] & 0xFF;//TAG
    }

    /**
     * Decodes the value of a TLV reply as an unsigned little-endian integer of up to four bytes.
     * The value bytes start at index 3, and data[1] counts the tag plus the value bytes. The array
     * must hold at least data[1] + 2 bytes; value bytes past the fourth are ignored.
     */
    public static int getDataTLV(byte[] data)
    {
        if (data == null)
            return 0;
        // A length below 2 leaves no value byte, so the result is 0. A length byte of 0x80 or more
        // reads as negative in Java and also gives 0.
        if (data[1] < 2)
            return 0;

        // Example: {x, 3, tag, 0x34, 0x12} gives b0 = 0x34 and b1 = 0x12, so the result is 0x1234,
        // which is 4660.
        int b0 = data[3];      //Lower byte first
        int b1 = (data[1] > 2) ? data[4] : 0;
        int b2 = (data[1] > 3) ? data[5] : 0;
        int b3 = (data[1] > 4) ? data[6] : 0;
        int result = (b3 & 0xFF) << 24;
        result     |= (b2 & 0xFF) << 16;
        result     |= (b1 & 0xFF) << 8;
        result     |= (b0 & 0xFF);
        return result;
    }

    /*************************** for config ********************/
    CustomDialogTextClass alarmDialog = null;             // Create custom dialogs
    CustomDialogTextClass warningDialog = null;
    CustomDialogTextClass infoDialog = null;
    CustomProgressBarClass cpbc = null;
    /**
     * Set to true by the UI-side check once the bar reaches 100; that ends the polling thread.
     */
    volatile boolean bFin = false;

    /**
     * Shows one popup for the most urgent state, checking in order: iErrorModule, then
     * iAlertModule, then busy or info. Only the first state that differs from MODULE_READY is
     * examined, so a lower-priority state waits while a higher one stays set.
     */
    void yourAtentionPlease()
    {
        String sErrorTitle = null;

        // iErrorModule is not reset here, so while it stays set each call shows the same alarm
        // again once the previous one is closed.
        if (iErrorModule != MODULE_READY)           //! alert!!
        {
            if (iErrorModule == DRIVER_DOES_NOT_ANSWER)
                sErrorTitle = getResources().getString(R.string.Error_01);

            else if (iErrorModule == OVERCURRENT)
                sErrorTitle = getResources().getString(R.string.Error_04);

            else if (iErrorModule == TERMAL_SHUTDOWN_ALARM)
                sErrorTitle = getResources().getString(R.string.Error_05);

            else if (iErrorModule == UNDER_VOLTAGE)
                sErrorTitle = getResources().getString(R.string.Error_07);

            else if (iErrorModule == BT_CONNECTION_LOST)
                sErrorTitle = getResources().getString(R.string.Error_10);

            else if (iErrorModule == BT_CONNECTION_BREAK)
                sErrorTitle = getResources().getString(R.string.Error_11);

            // An error code not listed above shows nothing, and it also suppresses any pending
            // alert or info, because those branches are skipped.
            if (sErrorTitle == null)
                return;

            String sTitle = getString(R.string.DialogTitle);

            // Only one alarm dialog at a time; one still showing blocks new ones.
            if(alarmDialog != null && alarmDialog.isShowing()) return;
            alarmDialog = new CustomDialogTextClass(this, DIALOG_ALARM, sTitle, sErrorTitle);
            alarmDialog.show();
        }
        else
        {
            if (iAlertModule != MODULE_READY)  // !alert!!
            {
                if (iAlertModule == TERMAL_WARNING)           //!warning!!!
                    sErrorTitle = getResources().getString(R.string.Error_06);

                else if (iAlertModule == STALL_BRIDGE_A)
                    sErrorTitle = getResources().getString(R.string.Error_08);

                else if  (iAlertModule == STALL_BRIDGE_B)
                    sErrorTitle = getResources().getString(R.string.Error_09);

                if (sErrorTitle == null)
                    return;

                String sTitle = getString(R.string.DialogTitle);

                // Unlike the alarm, this checks only for null. A warning the user closed early
                // still blocks new warnings until its timer clears the field.
                if(warningDialog != null) return;
                warningDialog = new CustomDialogTextClass(this, DIALOG_WARNNING, sTitle, sErrorTitle);
                warningDialog.show();
                // The warning closes on the timer thread after MILISG_SHOW_WARNING (3500 ms),
                // which clears warningDialog so the next warning can show.
                final Timer t1 = new Timer();                   // cierra el dialogo tras un tiempo
                t1.schedule(new TimerTask()
                {
                    public void run()
                    {
                        warningDialog.dismiss();
                        warningDialog =null;
                        t1.cancel(); //Terminate the timer thread
                    }
                }, MILISG_SHOW_WARNING);
            }
            else
            {
                // When choosing the text, the value 20 in iInfoModule takes precedence over the
                // busy state.
                if (iModuleBusy == MODULE_BUSY ||
                        iInfoModule == 20)           //!info!!!
                {
                    if (iInfoModule == 20)
                        sErrorTitle = getResources().getString(R.string.Error_02);

                    else if (iModuleBusy == MODULE_BUSY)
                        sErrorTitle = getResources().getString(R.string.Error_03);

                    if(sErrorTitle == null)
                        return;

                    // Cleared before the infoDialog check, so the info is used up even if an info dialog
                    // is already open.
                    iInfoModule = MODULE_READY; // prevent same information.

                    String sTitle = getString(R.string.DialogTitle);

                    // As with warnings, a new info popup waits until the timer has cleared
                    // infoDialog.
                    if(infoDialog != null) return;
                    infoDialog = new CustomDialogTextClass(this, DIALOG_INFO, sTitle, sErrorTitle);
                    infoDialog.show();
                    final Timer t1 = new Timer();                   // cierra el dialogo tras un tiempo
                    t1.schedule(new TimerTask()
                    {
                        public void run() { infoDialog.dismiss(); infoDialog = null;  t1.cancel(); }
                    }, MILISG_SHOW_INFO);
                }
            }
        }
    }

    /**
     * Progress percentage read by the polling thread. A value of 0 or less leaves the bar
     * unchanged; 100 or more finishes it.
     */
    volatile int progressBarStatus = 0;

    /**
     * Shows the progress dialog and sets up the bar for axis 1 with a range of 0 to 100. It then
     * starts a thread that, every MILISG_UPDATE_PROGRESSBAR ms, posts the current
     * progressBarStatus to the UI thread. It returns true right away, before the move ends; the
     * dialog is closed from the background thread.
     */
    public Boolean CreateMovProgressBars()
    {
        bFin = false;
        cpbc = new CustomProgressBarClass(DataModule.this, NUMBER_OF_AXIS);
        cpbc.show();
        // Looked up after show(), because the dialog's onCreate, which sets the layout, runs
        // during its first show.
        TextView tLabel = cpbc.findViewById(R.id.titlemultprogbar);
        if (tLabel != null) tLabel.setText(getString(R.string.ProgressBar_01));
        final ProgressBar[] mProgress = new ProgressBar[NUMBER_OF_AXIS + 1];

        // Index 0 of mProgress stays empty; only AXIS_1 is used.
        mProgress[AXIS_1] = cpbc.findViewById(R.id.prog1);
        mProgress[AXIS_1].setScaleY(2f);               //maximizo el progressbar
        mProgress[AXIS_1].setProgress(0);              // Main Progress
        mProgress[AXIS_1].setMax(100);                 // Maximum Progress
        progressBarStatus = 0;
        bFin = false;
        final Handler mHandler = new Handler();
        // This call's own dialog: a move started later replaces cpbc, and this thread must not
        // close that one.
        final CustomProgressBarClass cpbcThis = cpbc;

        new Thread(new Runnable()           // Start lengthy operation in a background thread
        {
            public void run()
            {
                // The posted check runs later on the UI thread, so the bFin test below usually
                // sees a finish one cycle late. Closing can therefore take an extra 250 ms with
                // the defaults.
                while (bFin == false)
                {
                    // Update the progress bar
                    try {
                        Thread.sleep(MILISG_UPDATE_PROGRESSBAR);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            // Values of 0 or less leave the bar where it is. Finished means the
                            // bar shows 100 (its max). bFin is written once, so the background
                            // thread never sees a passing value.
                            if (progressBarStatus > 0)
                                mProgress[AXIS_1].setProgress(progressBarStatus);
                            bFin = mProgress[AXIS_1].getProgress() >= 100;
                            if (bFin == true) {
                                TextView tLabel = cpbcThis.findViewById(R.id.titlemultprogbar);
                                tLabel.setText(R.string.ProgressBar_02);
                            }
                        }
                    });
                    if (bFin)            // on finished operations -> close
                    {
                        try {
                            // Keeps the finished bar and its done label on screen for five poll
                            // periods, 1250 ms with the defaults, before closing.
                            Thread.sleep(MILISG_UPDATE_PROGRESSBAR * 5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cpbcThis.dismiss();
                        cpbcThis.cancel();
                        return;
                    }
                }
            }
        }).start();
        return true;

    }

    /** * Utility method to Disable device Rotation */
    public static void disableRotation(Activity activity)
    {
        // Locks the screen to its present orientation, including the upside-down variants.
        // Rotation 0 or 90 keeps the normal portrait or landscape, and 180 or 270 keeps the
        // reverse one. For example, a device held in landscape at rotation 270 is locked to
        // reverse landscape.
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
        {
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)
        {
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /***
     Utility method to Enable device Rotation
     **/
    public static void enableRotation(Activity activity)
    {
        // Clears the lock so the system chooses the orientation again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
