package common.Module.Bluetooth;

import static common.Module.Bluetooth.Bench.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import board.Board;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    static String shownText()
    {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.txt_dia)).getText().toString() : null;
    }

    @Test
    public void opensWithItsTextsAndMenu()
    {
        bond();
        AndroidBluetooth main = launch().get();
        assertEquals("Bluetooth activado", main.stateBluetooth.getText().toString());
        assertEquals("No conectado", main.receivedvalue.getText().toString());
        assertEquals(Color.RED, main.receivedvalue.getCurrentTextColor());
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        Class<?>[] pages = {KbdAngle.class, KbdDivisions.class, continuous_movment.class, configuration.class};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void bluetoothStateText()
    {
        ActivityController<AndroidBluetooth> off = launch();
        AndroidBluetooth main = off.get();
        assertEquals("Bluetooth desactivado", main.stateBluetooth.getText().toString());
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Bluetooth activado correctamente", main.stateBluetooth.getText().toString());
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("No se activó el Bluetooth", main.stateBluetooth.getText().toString());

        bond();
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
        assertEquals("Bluetooth buscando dispositivos", launch().get().stateBluetooth.getText().toString());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("Este equipo no tiene Bluetooth", launch().get().stateBluetooth.getText().toString());
    }

    @Test
    public void connectsToTheBoard() throws Exception
    {
        AndroidBluetooth main = launch().get();
        Board board = connect(main);
        until(() -> board.got('m', 1) && board.got('l', 1));
        assertEquals("Conectado", main.receivedvalue.getText().toString());
        assertFalse(main.btnBthConnection.isEnabled());
    }

    @Test
    public void checkedMistakesEnableTheButtonAgain() throws Exception
    {
        AndroidBluetooth main = launch().get();
        bond();
        main.btnBthConnection.performClick();
        assertTrue(ShadowToast.showedToast("No hay dispositivos emparejados"));
        assertTrue(main.btnBthConnection.isEnabled());

        // A bonded device whose name is not known yet is passed over.
        bond(null, "Otro");
        main.btnBthConnection.performClick();
        assertTrue(ShadowToast.showedToast("No se encontró el módulo entre los dispositivos emparejados"));
        assertTrue(main.btnBthConnection.isEnabled());

        BluetoothDevice[] devices = bond("Otro", MODULE);
        devices[1].createRfcommSocketToServiceRecord(SPP).close();
        for (int attempt = 1; attempt <= 2; attempt++) {
            ShadowToast.reset();
            main.btnBthConnection.performClick();
            until(() -> ShadowToast.showedToast("No se pudo conectar con el módulo"));
            assertTrue(main.btnBthConnection.isEnabled());
            assertEquals("No conectado", main.receivedvalue.getText().toString());
        }

        // The third press lists the bonded devices; the tapped one is connected.
        ShadowBluetoothDevice.reset();
        Board board = board(devices[1]);
        main.btnBthConnection.performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Elija el módulo", shadowOf(list).getTitle().toString());
        assertEquals("\n " + MODULE + "\n", shadowOf(list).getItems()[1].toString());
        shadowOf(list).clickOnItem(1);
        until(() -> board.got('{', 1));
        assertEquals("Conectado", main.receivedvalue.getText().toString());
    }

    @Test
    public void boardStatusShowsItsDialog() throws Exception
    {
        AndroidBluetooth main = launch().get();
        Board board = connect(main);
        board.send(DataModule.AUTO_ANSWER_ALARM, DataModule.OVERCURRENT);
        until(() -> "Sobrecorriente en el motor".equals(shownText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertNull(shownText());
        // A later alarm shows again once the first is closed.
        board.send(DataModule.AUTO_ANSWER_ALARM, DataModule.UNDER_VOLTAGE);
        until(() -> "Tensión de alimentación baja".equals(shownText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // Warnings and information close by themselves.
        board.send(DataModule.AUTO_ANSWER_ALARM, 1);
        board.send(DataModule.AUTO_ANSWER_ALERT, DataModule.TERMAL_WARNING);
        until(() -> "Driver a punto de apagarse por temperatura".equals(shownText()));
        until(() -> shownText() == null);
        board.send(DataModule.AUTO_ANSWER_ALERT, 1);
        board.send(DataModule.AUTO_ANSWER_INFO, 20);
        until(() -> "Módulo en modo CNC".equals(shownText()));
        until(() -> shownText() == null);
    }

    @Test
    public void linkDropShowsTheAlarmAndFreesTheButton() throws Exception
    {
        ActivityController<AndroidBluetooth> controller = launch();
        AndroidBluetooth main = controller.get();
        connect(main);
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        until(() -> "Se perdió la conexión Bluetooth".equals(shownText()));
        assertTrue(main.btnBthConnection.isEnabled());
        assertEquals("No conectado", main.receivedvalue.getText().toString());
        assertFalse(DataModule.bBTConnected);
    }

    @Test
    public void linkDropTakesAnOpenPageBackToTheMainScreen() throws Exception
    {
        ActivityController<AndroidBluetooth> controller = launch();
        AndroidBluetooth main = controller.get();
        connect(main);
        main.findViewById(R.id.button4).performClick();
        configuration page = open(main, configuration.class);
        controller.pause().stop();
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        until(page::isFinishing);
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(AndroidBluetooth.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.btnBthConnection.isEnabled());
    }

    @Test
    public void readerKeepsFramesInStepWhenOneArrivesSplit() throws Exception
    {
        AndroidBluetooth main = launch().get();
        connect(main);
        OutputStream toApp = shadowOf(main.btSocket).getInputStreamFeeder();
        toApp.write(new byte[] {DataModule.ANSWER_WORM_RATIO, 77, 0});
        toApp.flush();
        Thread.sleep(200);
        toApp.write(new byte[] {0, 0, DataModule.ANSWER_SPEED_CONTINUOUS_MODE, 88, 0, 0, 0});
        until(() -> DataModule.iWormRatio == 77 && DataModule.iContinousSpeedRatio == 88);

        // At the end of the stream the reader stops, and nothing crashes.
        Throwable[] crash = new Throwable[1];
        Thread reader = main.sendBytesThread;
        reader.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        toApp.close();
        reader.join(5000);
        assertFalse(reader.isAlive());
        assertNull(crash[0]);
    }

    @Test
    public void keepsItsLinkAcrossRotation() throws Exception
    {
        ActivityController<AndroidBluetooth> controller = launch();
        AndroidBluetooth main = controller.get();
        Board board = connect(main);
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertSame(main, controller.get());
        assertEquals("Conectado", ((TextView) main.findViewById(R.id.CheckConnection)).getText().toString());
        assertFalse(((Button) main.findViewById(R.id.BthConnection)).isEnabled());
        board.send(DataModule.ANSWER_WORM_RATIO, 55);
        until(() -> DataModule.iWormRatio == 55);
        // The logo on screen after the turn still follows the link.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        until(() -> main.btnBthConnection.isEnabled());
        assertEquals(R.drawable.bthanimatedstart,
                shadowOf(main.findViewById(R.id.BthIm).getBackground()).getCreatedFromResId());
    }
}
