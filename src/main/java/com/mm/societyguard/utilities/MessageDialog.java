/*
 * Shows a dialog without a system title that has its own title line, up to two message lines and
 * up to two text buttons, all set through the constructor. onCreate inflates the layout, hides
 * each text view whose string is null or empty, and shows and wires only the requested buttons.
 * Each button passes its click to the single ButtonClickListener, which receives the clicked view
 * and can tell No from Yes by its ID. Closing the dialog after a click is left to the listener.
 */
package com.mm.societyguard.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mm.societyguard.R;

public class MessageDialog extends Dialog
{
  private String message1;
  private String message2;
  private String yesText;
  private String noText;
  private boolean showYesButton = false;
  private boolean showNoButton = false;
  private String title;
  private Context context;
  public ButtonClickListener clickListener;

  public MessageDialog(Context context, ButtonClickListener clickListener, String title, String message1, String message2, String noText, String yesText, boolean showNoButton, boolean showYesButton)
  {
    super(context);
    this.context = context;
    this.clickListener = clickListener;
    this.title = title;
    this.message1 = message1;
    this.message2 = message2;
    this.noText = noText;
    this.yesText = yesText;
    this.showNoButton = showNoButton;
    this.showYesButton = showYesButton;
  }

  /**
   * Makes the button visible; a button never passed here keeps the visibility the layout gives it.
   */
  public void bindButton(TextView button)
  {
    button.setVisibility(View.VISIBLE);
    button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        MessageDialog.this.clickListener.onButtonClick(v);
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The window feature has to be requested before setContentView, or Android throws. The
    // layout's own title view takes the place of the system title.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_heade_and_message);
    TextView titleTextView = (TextView) findViewById(R.id.txtDialogTitle);
    TextView messageTextView1 = (TextView) findViewById(R.id.txtMessage1);
    TextView messageTextView2 = (TextView) findViewById(R.id.txtMessage2);
    TextView btnTextNo = (TextView) findViewById(R.id.txtNo);
    TextView btnTextYes = (TextView) findViewById(R.id.txtYes);
    View buttonDivider = findViewById(R.id.viewBetweenButton);

    if (title == null || title.isEmpty())
    {
      titleTextView.setVisibility(View.GONE);
    }
    else
    {
      titleTextView.setVisibility(View.VISIBLE);
      titleTextView.setText(title);
    }

    if (message1 == null || message1.isEmpty())
    {
      messageTextView1.setVisibility(View.GONE);
    }
    else
    {
      messageTextView1.setVisibility(View.VISIBLE);
      messageTextView1.setText(message1);
    }

    if (message2 == null || message2.isEmpty())
    {
      messageTextView2.setVisibility(View.GONE);
    }
    else
    {
      messageTextView2.setVisibility(View.VISIBLE);
      messageTextView2.setText(message2);
    }

    // The divider between buttons shows only when both buttons do.
    if (showNoButton)
    {
      bindButton(btnTextNo);
      btnTextNo.setText(noText);
      buttonDivider.setVisibility(showYesButton ? View.VISIBLE : View.GONE);
    }
    else
    {

      buttonDivider.setVisibility(View.GONE);
    }

    if (showYesButton)
    {
      bindButton(btnTextYes);
      btnTextYes.setText(yesText);
    }
  }

  /**
   * Called on the main thread for each click on a shown button.
   */
  public static abstract interface ButtonClickListener
  {
    public abstract void onButtonClick(View view);
  }
}
