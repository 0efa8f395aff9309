/*
 * Drive the account screen through AppDriver on a freshly launched MainActivity, reached from the
 * main menu's popup as an unregistered user. Each test fills name, email and code, then checks one
 * path: a bad email, a failed registration, no network, the purchase screen, the hidden avatar
 * edit, or the prompt that contact groups show. Every path must end with the user still
 * unregistered or held at the registration gate.
 */
package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bralevex.calendardc.business.AccountInfor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J16 account and registration, the avatar up to the registration gate; J17 contact groups up to the registration gate. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  private MainActivity main;

  /**
   * Runs before every test, so each one starts on a just-launched MainActivity that is kept for
   * the menu and preference checks.
   */
  @Before
  public void launch() {
    main = AppDriver.launch().get();
  }

  @Test
  public void invalidEmailGetsTheCodesMessage() {
    AccountActivity account = openAccountScreen();
    // The message is read at once, with no wait, so the email check must happen on the tap itself.
    fill(account, "not-an-email");
    AppDriver.touch(account.findViewById(R.id.btnSave));
    assertEquals(account.getString(R.string.error00005), AppDriver.message());
  }

  @Test
  public void saveEndsInTheRegistrationErrorAndLeavesTheUserUnregistered() throws Exception {
    AccountActivity account = openAccountScreen();
    fill(account, "tester@mail.example");
    AppDriver.touch(account.findViewById(R.id.btnSave));
    String error = account.getString(R.string.warning_register_error);
    // The registration result arrives after the tap, so the shown message is polled until the
    // error appears.
    AppDriver.waitFor(() -> error.equals(AppDriver.message()));
    // A failed save must leave the registered check false and no code stored in dc_setting.prop.
    assertFalse(AccountInfor.checkRegistered(account));
    assertEquals("", main.getSharedPreferences("dc_setting.prop", Context.MODE_PRIVATE).getString("code", ""));
  }

  @Test
  public void saveOnAPhoneWithoutMobileRadioOrWifiGetsTheNoNetworkMessage() {
    AccountActivity account = openAccountScreen();
    fill(account, "tester@mail.example");
    ShadowConnectivityManager network = shadowOf(account.getSystemService(ConnectivityManager.class));
    // With mobile info removed and Wi-Fi disconnected, neither network is usable, and the save
    // stops with the no-network message.
    network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    network.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
        ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
    AppDriver.touch(account.findViewById(R.id.btnSave));
    assertEquals(account.getString(R.string.main_sync_nonetwork), AppDriver.message());
  }

  @Test
  public void purchaseScreenFindsNoBillingAndGrantsNothing() {
    AccountActivity account = openAccountScreen();
    fill(account, "tester@mail.example");
    account.findViewById(R.id.btnReceiveCode).performClick();
    // The purchase button starts PaymentActivity for a result, with request code 11.
    IntentForResult payment = shadowOf(account).getNextStartedActivityForResult();
    assertEquals(11, payment.requestCode);
    // Opened from the captured intent; idling the main looper lets the pay screen's posted work
    // finish before its button is read.
    PaymentActivity pay = AppDriver.open(PaymentActivity.class, payment.intent);
    ShadowLooper.idleMainLooper();

    Button btnPay = pay.findViewById(R.id.btnPay);
    assertEquals(pay.getString(R.string.pro_version), btnPay.getText().toString());
    AppDriver.touch(btnPay);
    // The pay tap ends in error00016, and the user must still not be registered.
    assertEquals(pay.getString(R.string.error00016), AppDriver.message());
    assertFalse(AccountInfor.checkRegistered(pay));
  }

  @Test
  public void avatarEditStopsAtTheRegistrationGate() {
    AccountActivity account = openAccountScreen();
    // GONE, not just invisible: an unregistered user gets no avatar edit button.
    assertEquals(View.GONE, account.findViewById(R.id.imvEditAvatar).getVisibility());
  }

  @Test
  public void contactGroupsStopAtTheRegistrationGate() {
    // Cleared first, so the only started activity found below is the one that the confirmation
    // opens.
    shadowOf(main).clearNextStartedActivities();
    AppDriver.menu(main, R.string.menu_group_contact);
    assertEquals(main.getString(R.string.ask_00002), AppDriver.message());
    AppDriver.confirm();

    // Confirming the prompt must open AccountActivity and start nothing after it.
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  /** Opens the main menu and taps its account view (tvReg: the user is not registered). */
  private AccountActivity openAccountScreen() {
    AppDriver.touch(main.findViewById(R.id.btnMenu));
    // The menu is a popup window, so tvReg is found through the latest popup and not through the
    // activity's own views.
    AppDriver.touch(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvReg));
    return AppDriver.next(AccountActivity.class);
  }

  /**
   * The name and code stay fixed, so the email is the only value that a test varies.
   */
  private static void fill(AccountActivity account, String email) {
    ((EditText) account.findViewById(R.id.edtUsername)).setText("Tester");
    ((EditText) account.findViewById(R.id.edtEmail)).setText(email);
    ((EditText) account.findViewById(R.id.edtCode)).setText("A1B2C3");
  }
}
