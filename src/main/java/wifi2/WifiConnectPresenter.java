/*
 * Drives the Wi-Fi connect dialog. setScanResult works out from the scan result whether the
 * network is secured (PSK or WEP) and whether a saved configuration already holds its key;
 * bindView, onShow and onPasswordChanged push that state into the WifiConnectView. onConnect hands
 * the scan result, with the typed password if there is one, to HotspotActions. setScanResult must
 * run before bindView or onConnect, since both read the scan result and the flags.
 */
package wifi2;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import hotspot.HotspotActions;
import app.wifi.SecurityType;
import app.wifi.WifiNetwork;

public class WifiConnectPresenter
{
  private final WifiConnectView view;
  private final HotspotActions wifiRepository;
  private ScanResult scanResult;
  private boolean secured;
  private boolean hasSavedPassword;

  public WifiConnectPresenter(WifiConnectView view, HotspotActions wifiRepository)
  {
    this.view = view;
    this.wifiRepository = wifiRepository;
  }

  public void setScanResult(ScanResult scanResult)
  {
    this.scanResult = scanResult;
    WifiNetwork wifiNetwork = WifiNetwork.fromScanResult(scanResult);
    WifiConfiguration config = this.wifiRepository.createConfiguration(wifiNetwork);
    boolean hasSavedPassword;
    if (config != null)
    {
      // WEP counts as saved when the first WEP key slot is set, PSK when the pre-shared key is
      // set.
      hasSavedPassword = (wifiNetwork.securityType == SecurityType.WEP &&
                            config.wepKeys[0] != null) ||
                           (wifiNetwork.securityType == SecurityType.PSK &&
                              config.preSharedKey != null);
    }
    else
    {
      hasSavedPassword = false;
    }
    // Any other security type is treated as open.
    this.secured = wifiNetwork.securityType == SecurityType.PSK ||
                     wifiNetwork.securityType == SecurityType.WEP;
    this.hasSavedPassword = hasSavedPassword;
  }

  public void bindView()
  {
    if (!secured)
    {
      this.view.hidePasswordSection();
    }
    else if (!hasSavedPassword)
    {
      this.view.clearPasswordHint();
    }
    this.view.setSsid(this.scanResult.SSID);
  }

  public void onCancel() {}

  public void onPasswordVisibilityChanged(boolean isChecked)
  {
    // A checked box calls hidePassword, which the dialog implements by removing the mask;
    // unchecked restores the mask.
    if (isChecked)
    {
      this.view.hidePassword();
    }
    else
    {
      this.view.showPassword();
    }
  }

  public void onPasswordChanged()
  {
    updateConnectEnabled();
  }

  public void onShow()
  {
    updateConnectEnabled();
  }

  public void onConnect()
  {
    if (this.secured)
    {
      // An empty password on a secured network connects with the saved configuration.
      if (this.view.getPassword().length() > 0)
      {
        this.wifiRepository.connectWithPassword(this.scanResult,
                                                this.view.getPassword());
      }
      else
      {
        this.wifiRepository.connect(this.scanResult);
      }
    }
    else
    {
      this.wifiRepository.connect(this.scanResult);
    }
  }

  // A saved network may connect with an empty password; otherwise at least 8 characters are needed.
  private void updateConnectEnabled()
  {
    boolean enabled;
    if (!this.secured)
    {
      enabled = true;
    }
    else if (this.hasSavedPassword && this.view.getPassword().length() == 0)
    {
      enabled = true;
    }
    else
    {
      // A 7-character password leaves Connect disabled; 8 characters enable it.
      enabled = this.view.getPassword().length() >= 8;
    }
    this.view.setConnectEnabled(enabled);
  }

  public interface WifiConnectView
  {
    void setConnectEnabled(boolean enabled);

    String getPassword();

    void hidePasswordSection();

    void clearPasswordHint();

    void showPassword();

    void hidePassword();

    void setSsid(String ssid);
  }
}
