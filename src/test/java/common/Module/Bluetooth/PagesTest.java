package common.Module.Bluetooth;

import static common.Module.Bluetooth.Bench.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import board.Board;

@RunWith(RobolectricTestRunner.class)
public class PagesTest
{
    AndroidBluetooth main;
    Board board;

    /** Connects the main screen to the board and opens the page behind one of its menu buttons. */
    <T extends Activity> T page(int menuButton, Class<T> page) throws Exception
    {
        main = launch().get();
        board = connect(main);
        main.findViewById(menuButton).performClick();
        return open(main, page);
    }

    /** Types on the keypad into this field; Robolectric's host leaves focus to the test. */
    static void keys(Activity keypad, View field, String digits)
    {
        shadowOf(keypad).setCurrentFocus(field);
        for (char c : digits.toCharArray())
            key((ViewGroup) keypad.getWindow().getDecorView(), String.valueOf(c)).performClick();
    }

    static View key(ViewGroup parent, String text)
    {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof Button && text.contentEquals(((Button) v).getText()))
                return v;
            View found = v instanceof ViewGroup ? key((ViewGroup) v, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses + or - on the rotating page and waits until the board has finished the move. */
    void turn(rotating_movment page, int button) throws Exception
    {
        int moves = board.received.size();
        touch(page.findViewById(button), MotionEvent.ACTION_DOWN);
        touch(page.findViewById(button), MotionEvent.ACTION_UP);
        until(() -> board.received.size() >= moves + 2 && !page.bRebound && page.iOptCount == 0
                && DataModule.iModuleBusy == 1 && page.progressBarStatus == 100);
    }

    /** Types 45° 30' on the angle keypad and presses Enter. */
    KbdAngle enterAngle() throws Exception
    {
        KbdAngle keypad = page(R.id.button1, KbdAngle.class);
        keys(keypad, keypad.tv1, "45");
        keys(keypad, keypad.tv2, "30");
        keypad.findViewById(R.id.button56).performClick();
        until(() -> board.got(DataModule.LOAD_DEGREES, 45) && board.got(DataModule.LOAD_MINUTES, 30));
        return keypad;
    }

    @Test
    public void angleKeypadSendsTheAngleAndOpensTheRotatingPage() throws Exception
    {
        enterAngle();
        assertTrue(board.got(DataModule.LOAD_MODE, DataModule.ANGLE_MODE));
        open(main, rotating_movment.class);
    }

    @Test
    public void angleKeypadRules()
    {
        launch();
        ActivityController<KbdAngle> controller = Robolectric.buildActivity(KbdAngle.class).setup();
        KbdAngle keypad = controller.get();
        keys(keypad, keypad.tv1, "12");
        keys(keypad, keypad.tv2, "653");
        assertEquals("60'", keypad.tv2.getText().toString());
        // A key with no field focused is dropped.
        keys(keypad, null, "7");
        assertEquals("12°", keypad.tv1.getText().toString());

        // Values survive recreation.
        controller.recreate();
        keypad = controller.get();
        assertEquals("12°", keypad.tv1.getText().toString());
        assertEquals("60'", keypad.tv2.getText().toString());

        // Tapping a field clears it.
        keypad.tv1.performClick();
        assertEquals("0°", keypad.tv1.getText().toString());
        assertEquals(0, DataModule.lComposedDeg);
    }

    @Test
    public void divisionsKeypadSendsTheCountAndOpensTheRotatingPage() throws Exception
    {
        KbdDivisions keypad = page(R.id.button2, KbdDivisions.class);
        keys(keypad, keypad.tv5, "36");
        keypad.findViewById(R.id.button56).performClick();
        until(() -> board.got(DataModule.LOAD_DIVISIONS, 36));
        assertTrue(board.got(DataModule.LOAD_MODE, DataModule.DIVISIONS_MODE));
        open(main, rotating_movment.class);
    }

    @Test
    public void divisionsCountSurvivesRecreation()
    {
        launch();
        ActivityController<KbdDivisions> controller = Robolectric.buildActivity(KbdDivisions.class).setup();
        keys(controller.get(), controller.get().tv5, "24");
        controller.recreate();
        assertEquals("24 div", controller.get().tv5.getText().toString());
        assertEquals(24, DataModule.lComposedDivisions);
    }

    @Test
    public void rotatingPageTurnsTheAngleAndShowsTheTotal() throws Exception
    {
        KbdAngle keypad = enterAngle();
        rotating_movment page = open(main, rotating_movment.class);
        touch(page.findViewById(R.id.button52), MotionEvent.ACTION_DOWN);
        until(() -> board.got(DataModule.START, 1) && board.got(DataModule.LOAD_DIRECTION, DataModule.FORDWARD));
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing() && !page.bRebound);
        assertEquals("Total girado: 45°  30'", text(page, R.id.TextView01));

        // Exit closes the page and the keypad and brings back the main screen.
        touch(page.findViewById(R.id.button56), MotionEvent.ACTION_DOWN);
        until(keypad::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals(AndroidBluetooth.class.getName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
    }

    /** Connects, loads a move as a keypad would, and opens the rotating page. */
    rotating_movment rotating(int mode, long degrees, long minutes, long divisions) throws Exception
    {
        main = launch().get();
        board = connect(main);
        DataModule.iMode = mode;
        DataModule.lComposedDeg = degrees;
        DataModule.lComposedMinu = minutes;
        DataModule.lComposedDivisions = divisions;
        return Robolectric.buildActivity(rotating_movment.class).setup().get();
    }

    @Test
    public void rotatingPageCarriesMinutesResetsAndGoesHome() throws Exception
    {
        rotating_movment page = rotating(DataModule.ANGLE_MODE, 0, 50, 0);
        turn(page, R.id.button52);
        turn(page, R.id.button52);
        assertEquals("Total girado: 1°  40'", text(page, R.id.TextView01));
        // Each move's progress dialog closes, also when the next move starts right after it.
        until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        turn(page, R.id.button51);
        assertEquals("Total girado: 0°  50'", text(page, R.id.TextView01));
        turn(page, R.id.button51);
        assertEquals("Total girado: 0°  0'", text(page, R.id.TextView01));
        assertTrue(board.got(DataModule.LOAD_DIRECTION, DataModule.REVERSE));

        touch(page.findViewById(R.id.button54), MotionEvent.ACTION_DOWN);
        until(() -> board.got(DataModule.RESET_POS, 1) && !page.bRebound);
        assertEquals("Total girado:  0° 0'", text(page, R.id.TextView01));

        turn(page, R.id.button52);
        touch(page.findViewById(R.id.button53), MotionEvent.ACTION_DOWN);
        until(() -> board.got(DataModule.GO_HOME, 1));
        assertTrue(board.got(DataModule.IS_MOTOR_IN_ORIGIN, 1));
    }

    @Test
    public void rotatingPageCountsDivisionsAndOnlyAlertsWhileBusy() throws Exception
    {
        // With no divisions entered, a press turns nothing and counts nothing.
        rotating_movment page = rotating(DataModule.DIVISIONS_MODE, 0, 0, 0);
        touch(page.findViewById(R.id.button52), MotionEvent.ACTION_DOWN);
        touch(page.findViewById(R.id.button52), MotionEvent.ACTION_UP);
        until(() -> !page.bRebound);
        DataModule.lComposedDivisions = 8;
        turn(page, R.id.button52);
        assertEquals("Total girado:  1  div", text(page, R.id.TextView01));
        assertTrue(board.got(DataModule.LOAD_DIVISIONS, 8));

        board.send(DataModule.IS_MODULE_BUSY, DataModule.MODULE_BUSY);
        until(() -> DataModule.iModuleBusy == DataModule.MODULE_BUSY);
        int sent = board.received.size();
        touch(page.findViewById(R.id.button52), MotionEvent.ACTION_DOWN);
        until(() -> "Módulo ocupado".equals(MainScreenTest.shownText()));
        Thread.sleep(300);
        until(() -> true);
        assertEquals(sent, board.received.size());
        assertEquals("Total girado:  1  div", text(page, R.id.TextView01));
    }

    @Test
    public void continuousPageTurnsWhileHeld() throws Exception
    {
        continuous_movment page = page(R.id.button3, continuous_movment.class);
        View plus = page.findViewById(R.id.button61), minus = page.findViewById(R.id.button62);
        touch(plus, MotionEvent.ACTION_DOWN);
        until(() -> board.got(DataModule.START, 1) && page.iOptCount == 0);
        assertTrue(board.got(DataModule.LOAD_MODE, DataModule.CONTINOUS_MODE));
        assertTrue(board.got(DataModule.LOAD_DIRECTION, DataModule.FORDWARD));
        touch(plus, MotionEvent.ACTION_UP);
        until(() -> board.got(DataModule.STOP, DataModule.CONTINOUS_MODE));

        // Away from the origin, home asks the board and sends it back.
        touch(page.findViewById(R.id.button66), MotionEvent.ACTION_DOWN);
        until(() -> board.got(DataModule.GO_HOME, 1));
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing() && !page.bReboundProtect);

        touch(minus, MotionEvent.ACTION_DOWN);
        until(() -> board.got(DataModule.LOAD_DIRECTION, DataModule.REVERSE) && page.iOptCount == 0);
        touch(minus, MotionEvent.ACTION_UP);
        touch(page.findViewById(R.id.button67), MotionEvent.ACTION_DOWN);
        until(() -> board.got(DataModule.RESET_POS, 1));

        // A tap let go partway through the sequence: the next press sends it whole, in order.
        until(() -> !page.bReboundProtect);
        touch(plus, MotionEvent.ACTION_DOWN);
        until(() -> page.iOptCount > 0);
        touch(plus, MotionEvent.ACTION_UP);
        until(() -> board.received.size() > 0 && board.received.get(board.received.size() - 1)[0] == DataModule.STOP);
        int from = board.received.size();
        touch(plus, MotionEvent.ACTION_DOWN);
        until(() -> board.received.size() >= from + 3);
        int[] heads = {DataModule.LOAD_MODE, DataModule.LOAD_DIRECTION, DataModule.START};
        for (int i = 0; i < 3; i++)
            assertEquals(heads[i], board.received.get(from + i)[0]);
        touch(plus, MotionEvent.ACTION_UP);
    }

    @Test
    public void configurationPageShowsSavesAndRestoresTheSettings() throws Exception
    {
        configuration page = page(R.id.button4, configuration.class);
        TextView[] fields = {page.et1, page.et2, page.et3, page.et4, page.et5, page.et6};
        String[] defaults = {"40", "650", "2000", "750", "3380", "2030"};
        until(() -> "2030".equals(page.et6.getText().toString()));
        for (int i = 0; i < 6; i++)
            assertEquals(defaults[i], fields[i].getText().toString());

        page.et2.setText("700");
        // A field left empty is no change.
        page.et1.setText("");
        page.findViewById(R.id.ConfigButton01).performClick();
        assertTrue(page.isFinishing());
        until(() -> board.setting(1) == 700);
        for (char store : DataModule.OptionTags)
            assertEquals(store == DataModule.STORE_SPEED_CONTINUOUS_MODE,
                    board.received.stream().anyMatch(f -> f[0] == store));

        main.findViewById(R.id.button4).performClick();
        configuration again = open(main, configuration.class);
        until(() -> "700".equals(again.et2.getText().toString()));
        again.findViewById(R.id.ConfigButton02).performClick();
        until(() -> "650".equals(again.et2.getText().toString()));
        assertEquals(650, board.setting(1));
    }
}
