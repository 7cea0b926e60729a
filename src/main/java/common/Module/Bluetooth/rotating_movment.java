/*
 * An Android screen that turns a motor by a set step, either degrees and minutes or a number of
 * divisions, and keeps a running total of the turning. All six buttons share one touch listener
 * guarded by a debounce flag. The left and right buttons call Rotate, which updates the total and
 * then has a daemon Timer send the step to the PCB handler, each command twice. Replies come back
 * to the nested Handler, which rewrites the total when progress reaches 100 and sets iModuleBusy
 * to MODULE_READY. Totals and direction survive recreation through the saved-state Bundle.
 */
package common.Module.Bluetooth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The mode, step amounts, status flags and most handlers used here are not declared in this class
 * and are reached through DataModule.
 */
public class rotating_movment extends DataModule {

    /**
     * Dispatches replies on msg.what. Every message is dropped while active_05 is false, which
     * onStop sets, so nothing touches the views after the screen stops.
     */
    public class myKeyBoardHandler05 extends Handler {
        public void handleMessage(Message msg) {
            if (!active_05)
                return;
            switch (msg.what) {
                case IS_MOTOR_IN_ORIGIN:
                    // Only an arg1 of 0 acts. It sends GO_HOME, shows the progress bars and zeroes
                    // the shown total for the current mode. Any other arg1 does nothing.
                    if (msg.arg1 == 0) {
                        mHandlerPCB.obtainMessage(SEND_COMMAND, GO_HOME, 1, null).sendToTarget();
                        CreateMovProgressBars();
                        if (iMode == ANGLE_MODE) {
                            // The chained assignment zeroes the int minutes first, then the long
                            // degrees.
                            lTotalDegRotated = iTotalMinuRotated = 0;
                            T1 = new StringBuilder();
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
                            T1.append("  ");
                            T1.append(lTotalDegRotated);
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
                            T1.append(" ");
                            T1.append(iTotalMinuRotated);
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
                            tv1.setText(T1);
                        }
                        else if (iMode == DIVISIONS_MODE) {
                            lTotalDivsRotated = 0;
                            T1 = new StringBuilder();
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
                            T1.append(" ");
                            T1.append(lTotalDivsRotated);
                            T1.append("  ");
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.Divisions));
                            tv1.setText(T1);
                        }
                    }
                    break;
                case AUTO_POPUP_UPDATE:
                    progressBarStatus = msg.arg1;
                    // Values above 99 are clamped, so a report of 105 counts as done. A report of
                    // exactly 99 stays 99 and does not finish the move.
                    if (progressBarStatus > 99)
                        progressBarStatus = 100;
                    // Only a finished move rewrites the total line and frees the module. Lower
                    // values just update progressBarStatus.
                    if (progressBarStatus == 100) {                        //movimento concluido
                        if (iMode == ANGLE_MODE) {
                            T1 = new StringBuilder();
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
                            T1.append(" ");
                            T1.append(lTotalDegRotated);
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
                            T1.append("  ");
                            // Minutes share the sign of the degrees, so they show without it
                            // unless there are no whole degrees.
                            T1.append(lTotalDegRotated == 0 ? iTotalMinuRotated : Math.abs(iTotalMinuRotated));
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
                            tv1.setText(T1);
                        }
                        else {
                            T1 = new StringBuilder();
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
                            T1.append("  ");
                            T1.append(lTotalDivsRotated);
                            T1.append("  ");
                            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.Divisions));
                            tv1.setText(T1);
                        }
                        iModuleBusy = MODULE_READY;                                               //libertar o modulo
                    }
                    break;
                // Alarm, alert and info answers all get the same attention call.
                case AUTO_ANSWER_ALARM:
                case AUTO_ANSWER_ALERT:
                case AUTO_ANSWER_INFO:
                    yourAtentionPlease();
                    break;
                case ANDROID_MACHINE_ERROR:
                    // On a lost or broken Bluetooth link, this returns to the AndroidBluetooth
                    // activity with CLEAR_TOP so the activities above it are removed, then ends
                    // this screen. Other error codes only raise attention.
                    if (msg.arg1 == BT_CONNECTION_LOST || msg.arg1 == BT_CONNECTION_BREAK) {
                        Intent intent = new Intent(AndroidBluetooth.getMAcontext(), AndroidBluetooth.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    else
                        yourAtentionPlease();
                    break;
            }
        }
    }

    private ImageButton button1, button2, button3, button4, button5, button6;
    private TextView  tv1, tv2;
    StringBuilder T1;

    /**
     * Minutes part of the running angle total. Rotate keeps its sign the same as the degrees, or
     * lets it carry the sign when the degrees are zero.
     */
    private int iTotalMinuRotated;
    /**
     * Whole-degree part of the running angle total. It goes negative after net reverse turning.
     */
    private long lTotalDegRotated;
    /**
     * Net count of division moves. It changes by one per press, whatever lComposedDivisions is.
     */
    private long lTotalDivsRotated = 0;
    /**
     * Turning direction: 0 until a rotate button sets REVERSE or FORDWARD. Rotate sends it to the
     * PCB.
     */
    private int iSentidoGiro;
    /**
     * This is written on a Timer thread and read on the UI thread, hence volatile.
     */
    volatile boolean bRebound = false;                                                         //usado para evitar rebound do contacto

    /**
     * Builds the views, routes all buttons to one listener, zeroes the totals and shows the total
     * line and the step line for the current mode. disableRotation here is paired with
     * enableRotation in onStop.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rotating_movment);
        // This publishes the handler, so any code that posts to mHandlerKB05 reaches this screen.
        mHandlerKB05 = new myKeyBoardHandler05();

        tv1 = findViewById(R.id.TextView01);
        tv2 = findViewById(R.id.TextView02);

        button1 = findViewById(R.id.button51);
        button2 = findViewById(R.id.button52);
        button3 = findViewById(R.id.button53);
        button4 = findViewById(R.id.button54);
        button5 = findViewById(R.id.button55);
        button6 = findViewById(R.id.button56);

        button1.setOnTouchListener(ButtonOnTouchListener1);
        button2.setOnTouchListener(ButtonOnTouchListener1);
        button3.setOnTouchListener(ButtonOnTouchListener1);
        button4.setOnTouchListener(ButtonOnTouchListener1);
        button5.setOnTouchListener(ButtonOnTouchListener1);
        button6.setOnTouchListener(ButtonOnTouchListener1);

        iTotalMinuRotated = iSentidoGiro = 0;
        lTotalDivsRotated = lTotalDegRotated = 0;
        // The flag is set before any text is drawn, so replies that come in during setup are
        // handled.
        active_05 = true;                                       //activa o handler
        tv1.setTextColor(Color.BLACK);
        tv2.setTextColor(Color.BLACK);

        // The step line shows the angle as lComposedDeg degrees and lComposedMinu minutes.
        // Divisions mode shows lComposedDivisions instead.
        if (iMode == ANGLE_MODE) {
            T1 = new StringBuilder();
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
            T1.append("  ");
            T1.append(lTotalDegRotated);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
            T1.append(" ");
            T1.append(iTotalMinuRotated);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
            tv1.setText(T1);
            T1.setLength(0);
            T1 = new StringBuilder();
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.degstorotate));
            T1.append("  ");
            T1.append(lComposedDeg);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
            T1.append("  ");
            T1.append(lComposedMinu);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
            tv2.setText(T1);
        }
        else if (iMode == DIVISIONS_MODE) {
            T1 = new StringBuilder();
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
            T1.append(" ");
            T1.append(lTotalDivsRotated);
            T1.append("  ");
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.Divisions));
            tv1.setText(T1);
            T1.setLength(0);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.divstorotate));
            T1.append("  ");
            T1.append(lComposedDivisions);
            T1.append("  ");
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.Divisions));
            tv2.setText(T1);
        }

        disableRotation(this);
    }

    /**
     * Stores direction, both angle totals, the division total and lComposedDivisions.
     * onRestoreInstanceState reads them back under the same keys.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("MyiSentidoGiro", iSentidoGiro);
        outState.putInt("MyiTotalMinuRotated", iTotalMinuRotated);
        outState.putLong("MylTotalDegRotated", lTotalDegRotated);
        outState.putLong("MylComposedDivisions", lComposedDivisions);
        outState.putLong("MylTotalDivsRotated", lTotalDivsRotated);
    }

    /**
     * Reads the five saved values back and redraws both lines, so a recreated screen shows the
     * same totals as before.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        iSentidoGiro = savedInstanceState.getInt("MyiSentidoGiro");
        iTotalMinuRotated = savedInstanceState.getInt("MyiTotalMinuRotated");
        lTotalDegRotated = savedInstanceState.getLong("MylTotalDegRotated");
        lComposedDivisions = savedInstanceState.getLong("MylComposedDivisions");
        lTotalDivsRotated = savedInstanceState.getLong("MylTotalDivsRotated");

        if (iMode == ANGLE_MODE) {
            T1 = new StringBuilder();
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
            T1.append("  ");
            T1.append(lTotalDegRotated);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
            T1.append("  ");
            T1.append(iTotalMinuRotated);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
            tv1.setText(T1);
            T1.setLength(0);
            T1 = new StringBuilder();
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.degstorotate));
            T1.append("  ");
            T1.append(lComposedDeg);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
            T1.append("  ");
            T1.append(lComposedMinu);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
            tv2.setText(T1);
        }
        else if (iMode == DIVISIONS_MODE) {
            T1 = new StringBuilder();
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
            T1.append(" ");
            T1.append(lTotalDivsRotated);
            T1.append("  ");
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.Divisions));
            tv1.setText(T1);
            T1.setLength(0);
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.divstorotate));
            T1.append("  ");
            T1.append(lComposedDivisions);
            T1.append("  ");
            T1.append(AndroidBluetooth.getMAcontext().getString(R.string.Divisions));
            tv2.setText(T1);
        }
    }

    /**
     * Clears the busy state and the bounce flag, so the first touch after the screen comes back is
     * neither refused as busy nor dropped as a bounce.
     */
    public void onStart() {
        super.onStart();
        active_05 = true;
        iModuleBusy = MODULE_READY;                                        //libertar o modulo
        bRebound = false;
    }

    /**
     * With the flag cleared, the handler ignores PCB replies until onStart or onResume sets it
     * again.
     */
    public void onStop() {
        super.onStop();
        active_05 = false;
        enableRotation(this);
    }

    protected void onResume() {
        super.onResume();
        active_05 = true;
    }

    private View.OnTouchListener ButtonOnTouchListener1 = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event)   {
            // While the flag is set, every event is refused, including ACTION_UP. That window
            // starts at each accepted touch-down.
            if (bRebound) return false;                           //ignora toques durante o tempo de rebound
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // The flag is set before the timer is scheduled, so a second down on any button
                // inside MILISG_NO_BOUND ms is dropped.
                bRebound = true;
                // A new daemon Timer is made on each touch-down. It fires once, then ends its
                // thread.
                final Timer timR = new Timer(true);
                // Clears the bounce flag and stops its own timer after one run.
                TimerTask tak1 = new TimerTask() {                //liberta o rebound
                    @Override
                    public void run() {
                        bRebound = false;
                        timR.cancel();
                    }
                };
                timR.schedule(tak1, MILISG_NO_BOUND);               //executa uma vez apos MILISG_NO_BOUND
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only these two buttons move the motor. A move is refused, with an attention
                // call, unless the error and info statuses are MODULE_READY and the module is not
                // busy.
                if (v == button1 || v == button2)  {         //botoes direito e esquerdo permitidos
                    if (iErrorModule != MODULE_READY || iInfoModule != MODULE_READY || iModuleBusy == MODULE_BUSY) {
                        yourAtentionPlease();                       //nao permite que o motor seja movido
                        return false;
                    }
                    if (v == button1) {
                        iSentidoGiro = REVERSE;
                        button1.setPressed(true);
                    }
                    else {
                        iSentidoGiro = FORDWARD;
                        button2.setPressed(true);
                    }
                    Rotate();
                    // Returning true here skips the ACTION_UP block below for this event.
                    return true;                                            //retorna logo por button down
                }
                else if (v == button3){
                    // Asks the PCB whether the motor is at origin. The reply is handled in the
                    // IS_MOTOR_IN_ORIGIN case of the handler.
                    button6.setPressed(true);
                    mHandlerPCB.obtainMessage(SEND_COMMAND, IS_MOTOR_IN_ORIGIN, 1, null).sendToTarget();
                }
                else if (v == button4) {
                    button5.setPressed(true);
                    // The local totals are zeroed right after RESET_POS is posted, without waiting
                    // for a reply.
                    mHandlerPCB.obtainMessage(SEND_COMMAND, RESET_POS, 1, null).sendToTarget();
                    if (iMode == ANGLE_MODE) {
                        lTotalDegRotated = iTotalMinuRotated = 0;
                        T1 = new StringBuilder();
                        T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
                        T1.append("  ");
                        T1.append(lTotalDegRotated);
                        T1.append(AndroidBluetooth.getMAcontext().getString(R.string.degree_symbol));
                        T1.append(" ");
                        T1.append(iTotalMinuRotated);
                        T1.append(AndroidBluetooth.getMAcontext().getString(R.string.minutes_symbol));
                        tv1.setText(T1);
                    }
                    else if (iMode == DIVISIONS_MODE) {
                        lTotalDivsRotated = 0;
                        T1 = new StringBuilder();
                        T1.append(AndroidBluetooth.getMAcontext().getString(R.string.TotalRotated));
                        T1.append(" ");
                        T1.append(lTotalDivsRotated);
                        T1.append("  ");
                        T1.append(AndroidBluetooth.getMAcontext().getString(R.string.Divisions));
                        tv1.setText(T1);
                    }
                }
                else if (v == button6) {
                    // Tells the screen of the current mode, mHandlerKB02 for angle or mHandlerKB03
                    // for divisions, to go home before this screen ends.
                    if (iMode == ANGLE_MODE)                          //avisa a atividade do modo e termina
                        mHandlerKB02.obtainMessage(EXIT_TO_HOME, 0).sendToTarget();
                    else if (iMode == DIVISIONS_MODE)
                        mHandlerKB03.obtainMessage(EXIT_TO_HOME, 0).sendToTarget();
                    finish();
                }
                else if (v == button5)
                    finish();
            }
            // Releases the pressed look of buttons 1, 2, 5 and 6. Every ACTION_UP is consumed,
            // even for buttons 3 and 4.
            if (event.getAction() == MotionEvent.ACTION_UP ){
                if (v == button1) button1.setPressed(false);
                else if (v == button2) button2.setPressed(false);
                else if (v == button6) button6.setPressed(false);
                else if (v == button5) button5.setPressed(false);
                return true;
            }
            // Other actions, such as moves, are not consumed.
            return false;             //repassa para o listener
        }
    };

    /**
     * Adds or subtracts one step to the running total, then sends the step to the PCB. Forward
     * example: a total of 10°50' plus a step of 0°20' gives 70 minutes, which is 60 or more, so
     * the total becomes 11°10'. Reverse example: a total of 1°10' minus 0°30' gives -20 minutes
     * with 1 degree. The sign rule then makes it 0°40'.
     */
    void Rotate() {
        // With a zero amount for the current mode, nothing turns: the total stays, no progress
        // bars are made and nothing is sent to the PCB handler.
        if ((iMode == ANGLE_MODE && lComposedDeg == 0 && lComposedMinu == 0) || (iMode == DIVISIONS_MODE && lComposedDivisions == 0)) return;

        if (iMode == ANGLE_MODE) {
            if (iSentidoGiro == FORDWARD) {
                iTotalMinuRotated += lComposedMinu;                 //atualiza o total de minutos rodados
                // Only one carry of 60 is done, which is enough when the step's minutes are under
                // 60.
                if (iTotalMinuRotated >= 60) {                      //passou 60 mins ?
                    iTotalMinuRotated -= 60;                        //soma um grau e retirar 60 mins
                    lTotalDegRotated++;
                }
                lTotalDegRotated += lComposedDeg;                   //atualiza os graus totais sempre
            }
            else if (iSentidoGiro == REVERSE) {
                iTotalMinuRotated -= lComposedMinu;                 //atualiza o total de minutos rodados
                 // From 0°10', a reverse step of 0°30' leaves -20 minutes and 0 degrees. No borrow
                 // happens, and the handler shows -20 because the degrees are zero.
                 if (iTotalMinuRotated <= -60) {                    //passou -60 mins ?
                     iTotalMinuRotated += 60;                       //subtrai um grau e soma 60 mins
                     lTotalDegRotated--;
                }
                lTotalDegRotated -= lComposedDeg;                   //atualiza os graus totais rodados
            }
            // Minutes take the sign of the degrees, so degrees and minutes add up to the angle.
            if (lTotalDegRotated > 0 && iTotalMinuRotated < 0) {
                iTotalMinuRotated += 60;
                lTotalDegRotated--;
            }
            else if (lTotalDegRotated < 0 && iTotalMinuRotated > 0) {
                iTotalMinuRotated -= 60;
                lTotalDegRotated++;
            }
        }
        else {
            if (iSentidoGiro == FORDWARD) {
                // The division total counts presses, one per move, not lComposedDivisions.
                lTotalDivsRotated++;                                //atualiza o total de divisoes rodados
            }
            else if (iSentidoGiro == REVERSE) {
                lTotalDivsRotated--;                                //atualiza o total de divisoes rodadas
            }
        }

        // The progress bars are created before any command is sent. The handler's
        // AUTO_POPUP_UPDATE case then fills them.
        CreateMovProgressBars();                                //cria as barras de progresso

        // A direction of 0 stops here, after the total and the bars were already handled.
        if (iSentidoGiro == 0) return;

        if (iMode == ANGLE_MODE) {
            if (iMode == ANGLE_MODE) {
                //envia cada comando duas vezes ao PCB
                final Timer t = new Timer(true);
                // The first run is after 10 ms, then one every MILISG_SEND_COMMANDS ms. Ticks 0 to
                // 9 send mode, degrees, minutes, direction and START, each twice. Tick 10 resets
                // the counter and cancels the timer. Step values are read when each tick runs, not
                // when the button was pressed.
                t.schedule(new TimerTask() {
                    public void run() {
                        if (iOptCount == 0) {
                            mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_MODE, iMode, null).sendToTarget();     // send mode
                        } else if (iOptCount == 1) {
                            mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_MODE, iMode, null).sendToTarget();     // send mode
                        } else if (iOptCount == 2) {
                            // The long step values are cast to int to fit the message's arg2.
                            mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DEGREES, (int) lComposedDeg, null).sendToTarget();
                        } else if (iOptCount == 3) {
                            mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DEGREES, (int) lComposedDeg, null).sendToTarget();
                        } else if (iOptCount == 4) {
                            mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_MINUTES, (int) lComposedMinu, null).sendToTarget();
                        } else if (iOptCount == 5) {
                            mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_MINUTES, (int) lComposedMinu, null).sendToTarget();
                        } else if (iOptCount == 6) {
                            mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DIRECTION, iSentidoGiro, null).sendToTarget();
                        } else if (iOptCount == 7) {
                            mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DIRECTION, iSentidoGiro, null).sendToTarget();
                        } else if (iOptCount == 8) {
                            mHandlerPCB.obtainMessage(SEND_COMMAND, START, 1, null).sendToTarget();
                        } else if (iOptCount == 9) {
                            mHandlerPCB.obtainMessage(SEND_COMMAND, START, 1, null).sendToTarget();
                        } else {
                            // Resetting here leaves iOptCount at 0 for the next Rotate call, which
                            // starts its sequence from tick 0.
                            iOptCount = 0;
                            t.cancel();
                            return;
                        }
                        iOptCount++;
                    }
                }, 10, MILISG_SEND_COMMANDS);
            }
        }
        else if (iMode == DIVISIONS_MODE) {
            //envia cada comando duas vezes ao PCB
            final Timer t = new Timer(true);
            // Same scheme with four pairs: mode, divisions, direction and START over ticks 0 to 7.
            // Tick 8 resets the counter and stops the timer.
            t.schedule(new TimerTask() {
                public void run() {
                    if (iOptCount == 0) {
                        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_MODE, iMode, null).sendToTarget();     // send mode
                    } else if (iOptCount == 1) {
                        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_MODE, iMode, null).sendToTarget();     // send mode
                    } else if (iOptCount == 2) {
                        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DIVISIONS, (int) lComposedDivisions, null).sendToTarget();
                    } else if (iOptCount == 3) {
                        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DIVISIONS, (int) lComposedDivisions, null).sendToTarget();
                    } else if (iOptCount == 4) {
                        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DIRECTION, iSentidoGiro, null).sendToTarget();
                    } else if (iOptCount == 5) {
                        mHandlerPCB.obtainMessage(SEND_COMMAND, LOAD_DIRECTION, iSentidoGiro, null).sendToTarget();
                    } else if (iOptCount == 6) {
                        mHandlerPCB.obtainMessage(SEND_COMMAND, START, 1, null).sendToTarget();
                    } else if (iOptCount == 7) {
                        mHandlerPCB.obtainMessage(SEND_COMMAND, START, 1, null).sendToTarget();
                    } else {
                        iOptCount = 0;
                        t.cancel();
                        return;
                    }
                    iOptCount++;
                }
            }, 10, MILISG_SEND_COMMANDS);
        }
    }

    /**
     * Index of the next command in the current send sequence. It is read and advanced on the Timer
     * thread, and returns to 0 only when a sequence ends.
     */
    int iOptCount = 0;
}
