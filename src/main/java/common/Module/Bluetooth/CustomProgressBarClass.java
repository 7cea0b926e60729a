/*
 * Dialog that hosts the progress bar layout for a movement, with its title in the project font;
 * DataModule.CreateMovProgressBars finds the bar and drives it. With an axis count of 0, as the
 * one-argument constructor leaves it, onCreate sets no layout and the dialog shows empty.
 */
package common.Module.Bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CustomProgressBarClass  extends Dialog implements android.view.View.OnClickListener
{
    private int iNofAxis = 0; //en 1, 2 o 3 axis
    private Activity c;
    public Dialog d;
    public Button ok;

    public CustomProgressBarClass(Activity a)
    {
        super(a);
        c = a;
    }


    public CustomProgressBarClass(Activity a, int iAxis)
    {
        super(a);
        c = a;
        iNofAxis = iAxis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(iNofAxis == 0) return;
        this.setContentView(R.layout.multprogbar01);

        TextView title1 = findViewById(R.id.titlemultprogbar);
        if (title1 != null) title1.setTypeface(DataModule.fontType1);
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
    }
}
