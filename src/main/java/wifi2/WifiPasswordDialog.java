/*
 * Android dialog fragment showing an SSID, a password field and a show-password checkbox,
 * implementing WifiConnectPresenter.WifiConnectView so the presenter can drive it. The scan result
 * travels in the fragment arguments: onCreateScope builds the presenter, onInitData passes it the
 * scan result, and onCreateDialog wires the widgets' listeners to presenter callbacks.
 * onCreateDialog calls bindView, so the presenter must already exist with its scan result set by
 * then.
 */
package wifi2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.ScopedDialogFragment;
import app.settings.ScreenState;

public class WifiPasswordDialog extends ScopedDialogFragment
        implements WifiConnectPresenter.WifiConnectView
{
  private WifiConnectPresenter presenter;
  private EditText password;
  private TextView ssid;
  private CheckBox showPassword;
  private LinearLayout passwordLayout;

  public static WifiPasswordDialog newInstance(ScanResult scanResult)
  {
    WifiPasswordDialog res = new WifiPasswordDialog();
    Bundle args = new Bundle();
    // Stored under the same key that onInitData reads back.
    args.putParcelable("scanResult", scanResult);
    res.setArguments(args);
    return res;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    FragmentActivity activity = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    View view = View.inflate(activity, LayoutIds.wifiConnectLayout, null);
    ssid = view.findViewById(ViewIds.ssidText);
    password = view.findViewById(ViewIds.passwordInput);
    passwordLayout = view.findViewById(ViewIds.passwordLayout);
    showPassword = view.findViewById(ViewIds.showPasswordCheckbox);
    showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        presenter.onPasswordVisibilityChanged(isChecked);
      }
    });
    password.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // Every edit re-evaluates whether Connect is enabled.
        presenter.onPasswordChanged();
      }

      @Override
      public void afterTextChanged(Editable s) {}
    });
    // Applies the presenter's flags to the freshly inflated views before they go into the dialog.
    presenter.bindView();
    builder.setView(view);
    builder.setPositiveButton(StringIds.connect, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        presenter.onConnect();
      }
    });
    builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        presenter.onCancel();
      }
    });
    builder.setCancelable(true);
    Dialog result = builder.create();
    // The positive button only becomes available once the dialog is shown, so the first enable
    // check runs here.
    result.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface dialog)
      {
        presenter.onShow();
      }
    });
    Window window = result.getWindow();
    // Keeps the soft keyboard hidden when the dialog opens.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    return result;
  }

  @Override
  protected void onInitData(ActivityBundle startArgs, Bundle sessionData)
  {
    ScanResult argScanResult = getArguments().getParcelable("scanResult");
    this.presenter.setScanResult(argScanResult);
  }

  @Override
  protected void onCreateScope(ScreenState screenState, ActivityBundle startArgs)
  {
    this.presenter = new WifiConnectPresenter(this,
                                              screenState.sessionInfo.hotspotActions);
  }

  @Override
  public void setConnectEnabled(boolean enabled)
  {
    AlertDialog alertDialog = (AlertDialog) getDialog();
    // Does nothing when the fragment has no dialog.
    if (alertDialog == null) return;
    Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    okButton.setEnabled(enabled);
  }

  @Override
  public String getPassword()
  {
    return this.password.getText().toString();
  }

  @Override
  public void hidePasswordSection()
  {
    this.passwordLayout.setVisibility(View.GONE);
  }

  @Override
  public void clearPasswordHint()
  {
    // Leaves the password field with no hint text.
    this.password.setHint("");
  }

  @Override
  public void showPassword()
  {
    // Masks the text; the presenter calls this when the checkbox is unchecked.
    this.password.setTransformationMethod(PasswordTransformationMethod.getInstance());
  }

  @Override
  public void hidePassword()
  {
    // With no transformation the password shows as plain text.
    this.password.setTransformationMethod(null);
  }

  @Override
  public void setSsid(String ssid)
  {
    this.ssid.setText(ssid);
  }
}
