package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.util.AppMain;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


/** J16 account and registration, the avatar up to the registration gate; J17 contact groups up to the registration gate. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
  private MainActivity main;

  @Before
  public void startApp() {
    // Each test starts as a new process would, with no account loaded.
    AppMain.account = null;
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void invalidEmailGetsTheCodesMessage() {
    AccountActivity account = openAccountScreen(R.id.tvReg);
    fill(account, "not-an-email");
    touch(account.findViewById(R.id.btnSave));
    assertEquals(account.getString(R.string.error00005), latestMessage());
  }

  @Test
  public void saveEndsInTheRegistrationErrorAndLeavesTheUserUnregistered() {
    AccountActivity account = openAccountScreen(R.id.tvReg);
    fill(account, "tester@mail.example");
    touch(account.findViewById(R.id.btnSave));
    String error = account.getString(R.string.warning_register_error);
    waitFor(() -> error.equals(latestMessage()));
    assertFalse(AccountInfor.checkRegistered(account));
    assertEquals("", settings().getString("code", ""));
  }

  @Test
  public void purchaseScreenFindsNoBillingAndGrantsNothing() {
    AccountActivity account = openAccountScreen(R.id.tvReg);
    fill(account, "tester@mail.example");
    account.findViewById(R.id.btnReceiveCode).performClick();
    IntentForResult payment = shadowOf(account).getNextStartedActivityForResult();
    assertEquals(11, payment.requestCode);
    PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
    ShadowLooper.idleMainLooper();

    Button btnPay = pay.findViewById(R.id.btnPay);
    assertEquals(pay.getString(R.string.pro_version), btnPay.getText().toString());
    touch(btnPay);
    assertEquals(pay.getString(R.string.error00016), latestMessage());
    assertFalse(AccountInfor.checkRegistered(pay));
  }

  @Test
  public void avatarEditStopsAtTheRegistrationGate() {
    AccountActivity account = openAccountScreen(R.id.tvReg);
    assertEquals(View.GONE, account.findViewById(R.id.imvEditAvatar).getVisibility());
  }

  @Test
  public void contactGroupsStopAtTheRegistrationGate() {
    touch(main.findViewById(R.id.btnMenu));
    menuItem(main.getString(R.string.menu_group_contact)).performClick();
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.ask_00002), shadowOf(ask).getMessage().toString());
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  /** Opens the main menu and taps its account view (tvReg or, when registered, imvAvatar). */
  private AccountActivity openAccountScreen(int viewId) {
    touch(main.findViewById(R.id.btnMenu));
    touch(menu().findViewById(viewId));
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(AccountActivity.class, next).setup().get();
  }

  private SharedPreferences settings() {
    return main.getSharedPreferences("dc_setting.prop", Context.MODE_PRIVATE);
  }

  private static View menu() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
  }

  private static View menuItem(String title) {
    ListView list = menu().findViewById(R.id.lvViewType);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.txtText);
      if (text.getText().toString().equals(title)) {
        return text;
      }
    }
    throw new AssertionError("no menu item " + title);
  }

  private static void fill(AccountActivity account, String email) {
    ((EditText) account.findViewById(R.id.edtUsername)).setText("Tester");
    ((EditText) account.findViewById(R.id.edtEmail)).setText(email);
    ((EditText) account.findViewById(R.id.edtCode)).setText("A1B2C3");
  }

  /** A finger down and, if the view takes it, up again. */
  private static void touch(View view) {
    if (view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0))) {
      view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
  }

  private static String latestMessage() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    return dialog == null ? null : shadowOf(dialog).getMessage().toString();
  }

  /** Lets the app's background tasks run until the condition holds (10 s at most). */
  private static void waitFor(BooleanSupplier condition) {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue(condition.getAsBoolean());
  }
}
