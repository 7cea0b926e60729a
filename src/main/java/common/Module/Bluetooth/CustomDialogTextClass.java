/*
 * Custom popup dialog that picks its layout from a dialog type and fills a title label and a
 * message label, both in the project font. The constructor only keeps the type, title and text;
 * they are applied in onCreate. The labels therefore exist only once the dialog has been shown,
 * and SetText and SetTitle do nothing before that.
 */
package common.Module.Bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialogTextClass extends Dialog implements android.view.View.OnClickListener
{
    private int iDialogType = 0;
    private Activity c;
    public Dialog d;
    public Button ok;
    private TextView TwLabelAxisN;
    private TextView TwLabelInfo1;

    private String Title;
    private String myText;



    /**
     * The type stays 0 here, which matches no dialog constant, so onCreate falls back to the
     * warning layout and both labels get null text.
     */
    public CustomDialogTextClass(Activity a)
    {
        super(a);
        c = a;
    }

    public CustomDialogTextClass(Activity a, int iDType, String sTitle, String sMyText)
    {
        super(a);
        c = a;
        iDialogType = iDType;
        Title = sTitle;
        myText = sMyText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only the alarm layout has an OK button wired to onClick; the warning type and any other
        // type, including DIALOG_INFO, use the warning layout with no button handler.
        if (iDialogType == DataModule.DIALOG_ALARM)
        {
            this.setContentView(R.layout.customdialogalarm);
            ok = findViewById(R.id.btn_ok);
            ok.setOnClickListener(this);
        }
        else if (iDialogType == DataModule.DIALOG_WARNNING)
        {
            this.setContentView(R.layout.customdialogwarnning);
        }
        else
            this.setContentView(R.layout.customdialogwarnning);

        TwLabelAxisN = findViewById(R.id.txt_axis);
        TwLabelInfo1 = findViewById(R.id.txt_dia);

        // Each label is checked for null because a layout may not contain it.
        if (TwLabelAxisN != null) TwLabelAxisN.setTypeface(DataModule.fontType1);
        if (TwLabelInfo1 != null) TwLabelInfo1.setTypeface(DataModule.fontType1);
        if (TwLabelAxisN != null) TwLabelAxisN.setText(Title);
        if (TwLabelInfo1 != null) TwLabelInfo1.setText(myText);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_ok:
                dismiss();
                break;

            default:
                break;
        }
        dismiss();
    }

    public void SetText(String sMyText)
    {
        if (TwLabelInfo1 != null) TwLabelInfo1.setText(sMyText);
    }

    public void SetTitle(String sTitle)
    {
        if (TwLabelAxisN != null) TwLabelAxisN.setText(sTitle);
    }
}
