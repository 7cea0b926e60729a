/*
 * Shows a dialog listing the names of the bonded Bluetooth devices and returns the chosen row. A
 * pick sets RESULT_OK with the row index in the "position" extra and finishes. Cancelling the
 * dialog also finishes, with no result set.
 */
package common.Module.Bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Set;

public class ListPairedDevicesActivity extends Activity
{
    BluetoothAdapter bluetoothAdapter = null;
    /**
     * Index of the chosen row, in the iteration order of the bonded-device set.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        
        // The array has one slot per bonded device; with none, the dialog opens with an empty
        // list.
        final CharSequence [] items = new String[pairedDevices.size()]; // items es un ARRAY de Strings
        
        if (pairedDevices.size() > 0) 
        {
            // si hay algun dispositivo a emparejado
            int i = 0;
            // Rows follow the set's iteration order, so a caller that maps "position" back to a
            // device must use the same order.
            for (BluetoothDevice btdev : pairedDevices) 
            {
                // A name not known yet shows as "null", as in the main screen's list.
                items[i] = String.valueOf(btdev.getName());
                i++;
            }
        }
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Dispositivos pareados:");
        builder.setCancelable(true);
        builder.setIcon(R.drawable.rotarytable);
        builder.setItems(items, new DialogInterface.OnClickListener() 
        {
    	    public void onClick(DialogInterface dialog, int which)
            {
                // Shows a short toast with the chosen name, then closes the dialog.
                Toast.makeText(getApplicationContext(), "Has elegido la opcion: " + items[which], Toast.LENGTH_SHORT).show();
                dialog.cancel();
                position = which;     
                
                Intent retData = new Intent();
                retData.putExtra("position", position);
                // Only a pick sets RESULT_OK.
                setResult(RESULT_OK, retData);

                finish();
            }
        });
        // Closing the dialog without a pick ends the activity too, with no result.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                finish();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();      
        
    }
}
