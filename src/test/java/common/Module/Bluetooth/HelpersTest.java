package common.Module.Bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
    @Test
    public void listPairedDevicesReturnsTheTappedPosition()
    {
        Bench.bond(null, Bench.MODULE);
        ListPairedDevicesActivity list = Robolectric.buildActivity(ListPairedDevicesActivity.class).setup().get();
        assertEquals(Bench.MODULE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void choosePairedDeviceKeepsTheTappedPosition()
    {
        Bench.bond("Otro", Bench.MODULE);
        ChoosePairedDevice chooser = new ChoosePairedDevice(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, chooser.getListPos());
    }

    @Test
    public void textDialogShowsAndChangesItsTitleAndText()
    {
        CustomDialogTextClass dialog = new CustomDialogTextClass(Robolectric.buildActivity(Activity.class).setup().get(),
                DataModule.DIALOG_ALARM, "Título", "Texto");
        dialog.show();
        TextView title = dialog.findViewById(R.id.txt_axis), text = dialog.findViewById(R.id.txt_dia);
        assertEquals("Título", title.getText().toString());
        assertEquals("Texto", text.getText().toString());
        dialog.SetTitle("Otro título");
        dialog.SetText("Otro texto");
        assertEquals("Otro título", title.getText().toString());
        assertEquals("Otro texto", text.getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dataModuleHelpers()
    {
        assertEquals(2.35f, new DataModule().round(2.345f, 2), 0f);

        byte[] frame = {0, 3, (byte) DataModule.ANDROID_MACHINE_ERROR, (byte) 0xE8, 0x03};
        assertEquals(DataModule.ANDROID_MACHINE_ERROR, DataModule.get1ByteTLV(frame));
        assertEquals(1000, DataModule.getDataTLV(frame));
        assertEquals(0, DataModule.getDataTLV(new byte[] {0, 1, 0x10, 5}));
    }

    @Test
    public void rotationLocksToTheCurrentOrientationAndIsReleased()
    {
        Activity portrait = Robolectric.buildActivity(Activity.class).setup().get();
        DataModule.disableRotation(portrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
        DataModule.enableRotation(portrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, portrait.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        DataModule.disableRotation(landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
    }
}
