/*
 * Shows a dialog listing the names of the devices already bonded with the default Bluetooth
 * adapter and records which row the user taps. The constructor builds and shows the dialog at once
 * and returns before any choice is made; the tap handler later shows a toast with the item, closes
 * the dialog and stores its index, which getListPos then reports.
 */
package common.Module.Bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Set;

public class ChoosePairedDevice
{
    /**
     * Index of the last tapped row; it stays 0 until a row is tapped, so 0 also stands for no
     * choice yet.
     */
    int position = 0;
    BluetoothAdapter bluetoothAdapter = null;

    public ChoosePairedDevice() { }

    public ChoosePairedDevice(final Context context)
    {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        int h = 0;
        final CharSequence[] items = new String[pairedDevices.size()];

        if (pairedDevices.size() > 0)
        {
            for (BluetoothDevice device : pairedDevices)
            {
                String deviceName = device.getName();
                items[h] = "\n "+ deviceName + "\n";
                h++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Dispositivos pareados:");
        builder.setCancelable(true);
        builder.setIcon(R.drawable.rotarytable);

        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                Toast.makeText(context, "Has elegido la opcion: " + items[item], Toast.LENGTH_SHORT).show();
                dialog.cancel();
                position = item;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    int getListPos()
    {
        return position;
    }
}
