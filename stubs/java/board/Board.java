package board;

import static common.Module.Bluetooth.DataModule.*;

import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the rotary-table board, a device that can't run here. It sits at the other end
 * of the RFCOMM socket that the app opens under Robolectric and answers the app's 5-byte frames
 * (head byte, then a 32-bit value, low byte first) from its own state: the six settings, the
 * move that the app loads, and where the table stands from its origin, in minutes of arc.
 */
public class Board
{
    static final int FULL_TURN = 360 * 60;
    static final int STEP_MS = 60;

    private final InputStream fromApp;
    private final OutputStream toApp;
    /** Every frame goes to the app from this one thread, which lives as long as the board. */
    private final ScheduledExecutorService out = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "board-out");
        t.setDaemon(true);
        return t;
    });
    /** The frames the app has sent, each {head, value}, in order. */
    public final List<int[]> received = Collections.synchronizedList(new ArrayList<>());

    /** Worm ratio, continuous speed, acceleration, max speed, overcurrent, stall. */
    private final int[] settings = {DEF_VALUE_WORM_RATIO, DEF_VALUE_CONTINUOUS_MODE_SPEED,
            DEF_VALUE_ACCEL_ACC, DEF_VALUE_MAX_SPEED, DEF_VALUE_OVERCURRENT_THRESHOLD, DEF_VALUE_STALL_THRESHOLD};
    private int mode, degrees, minutes, divisions, direction;
    private int position, last;
    private long turningSince = -1;
    private volatile boolean moving;

    public Board(BluetoothSocket socket)
    {
        ShadowBluetoothSocket link = Shadow.extract(socket);
        fromApp = link.getOutputStreamSink();
        toApp = link.getInputStreamFeeder();
        Thread in = new Thread(this::listen, "board-in");
        in.setDaemon(true);
        in.start();
    }

    /** Sends one frame of the test's choosing, such as a status. */
    public void send(int head, int value)
    {
        out.execute(() -> write(head, value));
    }

    public int setting(int index)
    {
        return settings[index];
    }

    public boolean got(int head, int value)
    {
        synchronized (received) {
            return received.stream().anyMatch(f -> f[0] == head && f[1] == value);
        }
    }

    private void listen()
    {
        byte[] f = new byte[5];
        int n = 0;
        while (true) {
            try {
                int r = fromApp.read(f, n, 5 - n);
                if (r < 0)
                    return;
                n += r;
            } catch (IOException e) {
                // The app's last writing thread has ended; a later write comes from another one.
                sleep(10);
                continue;
            }
            if (n < 5)
                continue;
            n = 0;
            int value = (f[1] & 0xff) | (f[2] & 0xff) << 8 | (f[3] & 0xff) << 16 | (f[4] & 0xff) << 24;
            received.add(new int[] {f[0] & 0xff, value});
            take(f[0] & 0xff, value);
        }
    }

    private void take(int head, int value)
    {
        // The rotating page sends each command twice, and the two may arrive far apart: a start
        // right after a start is the same press and turns the table once.
        boolean again = head == START && last == START;
        last = head;
        if (again)
            return;
        if (head == LOAD_CONFIGURATION_FROM_MODULE) {
            for (int i = 0; i < settings.length; i++)
                send(ANSWER_WORM_RATIO + i, settings[i]);
        }
        else if (head >= STORE_WORM_RATIO && head <= STORE_STALL_THRESHOLD)
            settings[head - STORE_WORM_RATIO] = value;
        else if (head == LOAD_MODE) mode = value;
        else if (head == LOAD_DEGREES) degrees = value;
        else if (head == LOAD_MINUTES) minutes = value;
        else if (head == LOAD_DIVISIONS) divisions = value;
        else if (head == LOAD_DIRECTION) direction = value;
        else if (head == START && mode == CONTINOUS_MODE)
            turningSince = System.currentTimeMillis();
        else if (head == STOP && turningSince >= 0) {
            // The continuous speed setting counts minutes of arc a second; any turn moves the table.
            long turned = Math.max(1, (System.currentTimeMillis() - turningSince) * settings[1] / 1000);
            turn((int) (turned % FULL_TURN));
            turningSince = -1;
        }
        else if (head == START && (mode == ANGLE_MODE || mode == DIVISIONS_MODE)) {
            turn(mode == ANGLE_MODE ? degrees * 60 + minutes : FULL_TURN / divisions);
            progress();
        }
        else if (head == IS_MOTOR_IN_ORIGIN)
            send(IS_MOTOR_IN_ORIGIN, position == 0 && turningSince < 0 ? 1 : 0);
        else if (head == GO_HOME && !moving) {
            position = 0;
            progress();
        }
        else if (head == RESET_POS)
            position = 0;
    }

    private void turn(int amount)
    {
        int signed = direction == REVERSE ? -amount : amount;
        position = Math.floorMod(position + signed, FULL_TURN);
    }

    /** Reports a move in four steps up to 100. */
    private void progress()
    {
        moving = true;
        for (int step = 1; step <= 4; step++) {
            int percent = step * 25;
            out.schedule(() -> {
                write(AUTO_POPUP_UPDATE, percent);
                if (percent == 100)
                    moving = false;
            }, step * STEP_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void write(int head, int value)
    {
        byte[] f = {(byte) head, (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
        try {
            toApp.write(f);
            toApp.flush();
        } catch (IOException e) {
            // The app has stopped reading: the link is gone.
        }
    }

    private static void sleep(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
