package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.bean.AccountBean;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppProperties;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** J16 account, registration and avatar; J17 contact groups up to the registration gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy shadows cannot decode an image Uri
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
  public void uploadedAvatarIsStoredAndShown() throws Exception {
    StubServer.start();
    // A registered user, saved as the registration's success path saves one.
    AccountBean user = new AccountBean();
    user.setUsername("Tester");
    user.setEmail("tester@mail.example");
    user.setCode("A1B2C3");
    // The home screens of earlier tests point the settings at their own app on each sync tick.
    AppProperties.init(main);
    new AccountInfor(main).save(user);

    AccountActivity account = openAccountScreen(R.id.imvAvatar);
    account.findViewById(R.id.imvEditAvatar).performClick();
    IntentForResult edit = shadowOf(account).getNextStartedActivityForResult();
    EditAvatarActivity editor = Robolectric.buildActivity(EditAvatarActivity.class, edit.intent).setup().get();
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

    // The cropper asks for an image, gets a magenta one and crops it.
    IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
    Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
    IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
    shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(magentaImage()));
    cropper.findViewById(android.R.id.button1).performClick();
    shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

    editor.onSaveClick(null);
    waitFor(editor::isFinishing);
    List<Map<String, String>> uploads = StubServer.kept("avatars");
    assertEquals("tester@mail.example", uploads.get(uploads.size() - 1).get("id"));
    shadowOf(account).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

    // The main menu shows the stored avatar; the account screen opened again fetches it.
    AccountActivity again = openAccountScreen(R.id.imvAvatar);
    assertTrue(isMagenta(menu().findViewById(R.id.imvAvatar)));
    waitFor(() -> isMagenta(again.findViewById(R.id.imvAvatar)));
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

  private static Uri magentaImage() throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.MAGENTA);
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return Uri.fromFile(file);
  }

  private static boolean isMagenta(ImageView view) {
    Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
    int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    return Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) > 200;
  }
}
