/*
 * Shows the child items of one parent widget or wallpaper item in a swipeable pager and lets the
 * user buy, restore, download or apply them. onCreate reads the parent item and a category of
 * "widget" or "wallpaper" from the Intent, sets up the buy, apply and free buttons from the item's
 * free flag and a locally stored purchase marker, and starts DataAsyncTask, whose result array
 * feeds WidgetSlidePagerAdapter. The adapter records each fragment it creates in mPageReferenceMap
 * by position, and the download and apply handlers look up the page at currentPage there to find
 * the item or image to act on. Paid items go through PurchaseProcess; purchaseSuccess then stores
 * the marker, consumes the purchase and reports it with TransactionAsyncTask. Free or bought
 * widgets are fetched by DCWidgetDownloadService or FileDownloader, and wallpapers by
 * WallpaperDownloader. Two static fields, shared by every instance in the process, cap how many
 * widget downloads start within a minute.
 */
package com.bralevex.calendardc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralevex.calendardc.bean.WallpaperBitmapHolder;
import com.bralevex.calendardc.bean.WidgetItemResponse;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.dialogs.QuestionDialog;
import com.bralevex.calendardc.layout.WidgetPagerFragment;
import com.bralevex.calendardc.services.DCWidgetDownloadService;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.PurchaseProcess;
import com.bralevex.calendardc.util.StreamUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.util.Toasty;
import com.bralevex.calendardc.util.WidgetUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WidgetBundlePurchaseActivity extends RootActivity {
    private final static String TAG = "WidgetBundlePurchaseAct";
    /**
     * Child items of parentItem, assigned on DataAsyncTask's background thread; null until that
     * finishes, and getCount reports 0 pages while it is null.
     */
    private WidgetItemResponse[] list = null;
    /**
     * Taken from the "widget_item" Intent extra; its free flag, code and price code drive the
     * button setup and the purchase.
     */
    private WidgetItemResponse parentItem = null;
    private TextView tvNotification;
    private WrapContentHeightViewPager pagerGrid;
    private Button btnIndicator;
    private Button btnHelp;
    private Button btnRestore;
    private Button btnBuy;
    private Button btnApply;
    private Button btnFree;
    private RelativeLayout layoutMain;
    private RelativeLayout layoutGuide;
    private PagerAdapter mPagerAdapter = null;
    /**
     * Position-to-fragment lookup kept in step with the adapter: getItem adds an entry and
     * destroyItem removes it, so a position whose fragment does not exist yet, or was destroyed,
     * maps to null.
     */
    private final SparseArray<WidgetPagerFragment> mPageReferenceMap = new SparseArray<WidgetPagerFragment>();
    /**
     * Index of the selected pager page, updated by onPageSelected and used as the key into
     * mPageReferenceMap.
     */
    private int currentPage = 0;
    /**
     * Either "wallpaper" or "widget"; it is compared with equals directly, so the Intent must
     * supply it.
     */
    private String category;
    /**
     * Wallpaper of the item whose fragment the adapter created most recently, or empty when that
     * item has none; read by btnWallpaper_click and passed on by openLockScreenSetting.
     */
    private String wallpaperPath = "";
    private RelativeLayout layoutWallpaper;
    private Button btnWallpaper;
    private ProgressBar progressBar;
    /**
     * Document tree chosen by the user; onActivityResult sets it before starting FileDownloader,
     * which creates its output file inside it.
     */
    private Uri widgetFolder;
    /**
     * Created only for a paid item with no stored purchase marker, and null otherwise, which is
     * why btnCancel_click checks it.
     */
    private PurchaseProcess purchaseProcess;
    /**
     * Raised when Buy is pressed and lowered by purchaseCanceled, purchaseFail and
     * TransactionAsyncTask.onPostExecute; while it is raised the cancel button refuses to leave.
     */
    private boolean isPurchasing = false;
    /**
     * Start of the current one-minute download window; being static, it and downloadCount outlive
     * a single activity instance.
     */
    private static Calendar currentDownload = Calendar.getInstance();
    private static int downloadCount = 0;
    /**
     * Target size for wallpaper decoding, replaced by the display's pixel size in onCreate.
     */
    private int screenWidth = 1000;
    private int screenHeight = 1000;
    private TextView tvApplyingHint;
    private TextView tvWidgetSetupHint;
    /**
     * Widget id from an Intent extra, read in onResume; null when the screen was not opened for a
     * particular widget.
     */
    private Integer selectedWidgetId;

    /**
     * Binds views, reads the screen size, attaches the pager adapter, configures the header and
     * buttons for the category and purchase state, starts the list fetch and wires the click
     * handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_bundle_purchase_activity);

        TextView tvHeader = findViewById(R.id.tvHeader);
        layoutMain = findViewById(R.id.layoutMain);
        layoutGuide = findViewById(R.id.layoutGuide);
        pagerGrid = findViewById(R.id.pagerWidget);
        btnIndicator = findViewById(R.id.btnIndicator);
        btnRestore = findViewById(R.id.btnRestore);
        btnBuy = findViewById(R.id.btnBuy);
        btnFree = findViewById(R.id.btnFree);
        btnApply = findViewById(R.id.btnApply);
        btnHelp = findViewById(R.id.btnHelp);
        tvApplyingHint = findViewById(R.id.tvApplyingHint);
        tvWidgetSetupHint = findViewById(R.id.tvWidgetSetupHint);
        tvNotification = findViewById(R.id.tvNotification);
        layoutWallpaper = findViewById(R.id.layoutWallpaper);
        btnWallpaper = findViewById(R.id.btnWallpaper);

        progressBar = findViewById(R.id.progressBar);
        tvHeader.setText(R.string.widget_bundle_title);

        // The display size becomes the bound for calculateInSampleSize and the resize in
        // WallpaperDownloader.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The adapter is attached while list is still null, so the pager starts empty until
        // DataAsyncTask calls notifyDataSetChanged.
        mPagerAdapter = new WidgetSlidePagerAdapter(getSupportFragmentManager());
        pagerGrid.setAdapter(mPagerAdapter);
        pagerGrid.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Only wallpaper mode shows a page counter; for example selecting position 2 of 5
                // items shows "3/5". Widget mode shows the parent's name instead.
                if(category.equals("wallpaper"))
                    btnIndicator.setText((position + 1) + "/" + list.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Both extras are read as Serializable; a category missing here fails on the equals call
        // just below.
        parentItem = (WidgetItemResponse) getIntent().getSerializableExtra("widget_item");
        category = (String) getIntent().getSerializableExtra("category");

        btnHelp.setVisibility(View.GONE);
        if(category.equals("wallpaper")) {
            tvHeader.setText(R.string.widget_wallpaper);
            btnApply.setText(R.string.widget_apply_wallpaper);
            tvApplyingHint.setVisibility(View.GONE);
        }
        else {
            tvHeader.setText(R.string.widget_title);
            layoutGuide.setVisibility(View.VISIBLE);
            if(selectedWidgetId == null)
                btnApply.setText(R.string.widget_apply_widgy);
            // In widget mode the indicator later holds the parent's name, so its width is switched
            // to wrap content.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnIndicator.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            btnIndicator.setLayoutParams(layoutParams);
        }

        // A free value of 0 marks a paid item; any other value takes the last branch and only
        // shows the Free button.
        if(parentItem.getFree() == 0) {
            String payment = "";
            try {
                // The marker purchaseSuccess stores under "widget_" plus the code; an exception
                // leaves it empty, so the item is treated as not bought.
                payment = AppParam.getParam(this, category, "widget_" + parentItem.getCode());
            }catch (Exception e) {}

            if(payment.isEmpty()) {
                // Initial label; updatePrice replaces it with the store price once PurchaseProcess
                // delivers one.
                int price = parentItem.getFree();
                if(parentItem.getDiscountRate() != 0)
                    btnBuy.setText(getString(R.string.widget_buy_cost_discount, String.valueOf(price), String.valueOf(parentItem.getDiscountRate())) + "%");
                else
                    btnBuy.setText(getString(R.string.widget_buy_cost, String.valueOf(price)));
                btnBuy.setBackgroundResource(R.drawable.round_button_black);
                btnRestore.setBackgroundResource(R.drawable.round_button_gray);

                // updatePrice sends each label change through runOnUiThread, so it can be called
                // from any thread; the three other callbacks hand off to this activity's purchase
                // handlers.
                purchaseProcess = new PurchaseProcess(WidgetBundlePurchaseActivity.this, parentItem.getPriceCode()) {
                    @Override
                    public void updatePrice(String price) {
                        if(parentItem.getDiscountRate() != 0) {
                            String saleOff = String.valueOf(parentItem.getDiscountRate());
                            runOnUiThread(() -> btnBuy.setText(getString(R.string.widget_buy_cost_discount, price, saleOff) + "%"));
                        }
                        else {
                            // Without a discount, bundle items get their own price string and
                            // every other type uses the single-widget one.
                            if (parentItem.getType().equals("bundle")) {
                                runOnUiThread(() -> btnBuy.setText(getString(R.string.widget_buy_bundle_cost, price)));
                            } else {
                                runOnUiThread(() -> btnBuy.setText(getString(R.string.widget_buy_cost, price)));
                            }
                        }
                    }

                    @Override
                    public void handlePurchase(Purchase purchase, Object purchasedObject) {
                        // Only a WidgetItemResponse is acted on; setPurchasedObject below
                        // registers parentItem for this purchase.
                        if(purchasedObject instanceof WidgetItemResponse)
                            purchaseSuccess(purchase.getOrderId(), purchase.getPurchaseToken(), (WidgetItemResponse) purchasedObject);
                    }

                    @Override
                    public void handlePurchaseCanceled() {
                        purchaseCanceled();
                    }

                    @Override
                    public void handlePurchaseFail(int resultCode) {
                        purchaseFail(resultCode);
                    }
                };
                purchaseProcess.setPurchasedObject(parentItem);
                try {
                    // With an account email stored, Restore is hidden and Buy is centred; any
                    // exception here leaves both buttons as they were.
                    if (!WidgetUtils.getEmail(WidgetBundlePurchaseActivity.this).isEmpty())
                        displayAccountBuyButton();
                }catch (Exception e) {}
            }
            else {
                // Already bought: only Apply is shown.
                btnBuy.setVisibility(View.GONE);
                btnRestore.setVisibility(View.GONE);
                btnApply.setVisibility(View.VISIBLE);
                btnApply.setBackgroundResource(R.drawable.round_button_black);
            }
        }
        else {
            // Free item: Buy and Restore are hidden and the Free button takes their place.
            btnRestore.setVisibility(View.GONE);
            btnBuy.setVisibility(View.GONE);
            btnFree.setVisibility(View.VISIBLE);
            btnFree.setBackgroundResource(R.drawable.round_button_black);
        }

        // Starts the background fetch of the child items; the result arrives in
        // DataAsyncTask.onPostExecute.
        if(parentItem != null) {
            new DataAsyncTask().execute();
        }


        btnApply.setOnClickListener(view -> btnApply_click());
        btnRestore.setOnClickListener(view -> btnRestore_click());
        btnBuy.setOnClickListener(view -> btnBuy_click());
        btnFree.setOnClickListener(view -> btnFree_click());
        pagerGrid.setCurrentItem(0);
        btnWallpaper.setOnClickListener(view -> btnWallpaper_click());
    }

    /**
     * Runs on every return to the foreground, so the setup hint and a purchase recorded while away
     * are refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: The activity has returned to the foreground.");

        try {
            // Items of any widget type other than "dcwidget" never show the setup hint and return
            // before the purchase check below.
            if(parentItem != null && !"dcwidget".equals(parentItem.getWidgetType())) {
                tvWidgetSetupHint.setVisibility(View.GONE);
                return;
            }
            else {
                // selectedWidgetId is first assigned here, so code that runs before the first
                // onResume sees null.
                selectedWidgetId = (Integer) getIntent().getSerializableExtra("com.bralevex.calendardc.widget.ACTION_WIDGET_ASSIGN_MODEL");
                if(selectedWidgetId == null) {
                    tvWidgetSetupHint.setVisibility(View.GONE);
                }
                else {
                    ApParamDao apParamDao = new ApParamDao(this);
                    // The hint asks the user to set the widget up when no model is stored for this
                    // widget id under "widgetdc".
                    String param = apParamDao.getParam("widgetdc", "widget_" + selectedWidgetId);
                    if(param.isEmpty())
                        tvWidgetSetupHint.setVisibility(View.VISIBLE);
                    else
                        tvWidgetSetupHint.setVisibility(View.GONE);
                }
            }

            // A stored purchase marker turns Apply green and hides Buy; any exception just hides
            // the setup hint.
            String code = parentItem.getCode();
            String appCode = AppParam.getParam(this, category, "widget_" + code);
            if(!appCode.isEmpty()) {
                btnApply.setVisibility(View.VISIBLE);
                btnApply.setBackgroundResource(R.drawable.round_button_green);
                btnBuy.setVisibility(View.GONE);
            }
        }catch (Exception e) {
            e.printStackTrace();
            tvWidgetSetupHint.setVisibility(View.GONE);
        }
    }

    /**
     * Handles three request codes: 101 after the all-files access settings screen, 1001 with a
     * picked document tree, and 24, which re-checks the purchase marker on success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every code other than 24 is handled in this block and then returns.
        if (requestCode != 24) {
            // Check which request we're responding to
            if (requestCode == 101) {
                try {
                    // Code 101 only acts on Android 11 and later, where allowToProcess sends the
                    // user to the all-files access settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager())
                            downloadWidget();
                        else {
                            Toast.makeText(this, getString(R.string.fail_dont_have_permission_storage), Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e) {
                }
            }
            else if (requestCode == 1001) {
                try {
                    // Without RESULT_OK there is no tree Uri, so the folder error is shown and
                    // nothing is downloaded.
                    if (resultCode != RESULT_OK)
                    {
                        Toast.makeText(this, getString(R.string.fail_create_widget_folder), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Taking a persistable grant keeps read and write access to the chosen tree
                    // after the app restarts.
                    Uri uriTree = data.getData();
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(uriTree, takeFlags);
                    // The item on the selected page decides which file is fetched; any exception
                    // in this block is dropped without a message.
                    WidgetPagerFragment fragment = mPageReferenceMap.get(currentPage);
                    Calendar now = Calendar.getInstance();
                    String fileName = fragment.getItem().getCode() + ".kwgt";
                    String downloadUrl = "https://calendarhost.example/download/kwgt/" + fileName;
                    System.out.println(downloadUrl);
                    FileDownloader downloader = new FileDownloader();
                    // widgetFolder must be set before execute, because
                    // FileDownloader.doInBackground builds its target from it.
                    widgetFolder = uriTree;
                    // The timestamp keeps names distinct; code "abc" at time 123456 gives
                    // "abc_123456.kwgt".
                    String destinationFilePath = fragment.getItem().getCode() + "_" + now.getTimeInMillis() + ".kwgt";
                    downloader.execute(downloadUrl, destinationFilePath);
                }catch (Exception e) {
                }
            }
            return;
        }
        try {
            if (resultCode != RESULT_OK) {
                return;
            }
            else {
                // After a successful result for code 24, a stored marker switches to Apply;
                // otherwise an account email gives the centred Buy layout.
                String appCode = AppParam.getParam(this, category, "widget_" + parentItem.getCode());
                if(!appCode.isEmpty()) {
                    btnBuy.setVisibility(View.GONE);
                    btnApply.setVisibility(View.VISIBLE);
                    btnApply.setBackgroundResource(R.drawable.round_button_green);
                }
                else if(!WidgetUtils.getEmail(WidgetBundlePurchaseActivity.this).isEmpty()){
                    displayAccountBuyButton();
                }
            }
        }catch (Exception e) {
        }
    }

    /**
     * Maps the item's display type to a hint; null or any value other than the two checked gets
     * the general hint.
     */
    private void displayWidgetHint(String displayType) {
        if("home_screen".equals(displayType)) {
            tvApplyingHint.setText(R.string.widget_apply_hint_home);
        }
        else if("lock_screen".equals(displayType)) {
            tvApplyingHint.setText(R.string.widget_apply_hint_lock);
        }
        else {
            tvApplyingHint.setText(R.string.widget_apply_hint_all);
        }
    }

    /**
     * Passing 0 as the anchor removes the END_OF rule; with the margin cleared Buy centres on its
     * own, and Restore is hidden because an account is present.
     */
    private void displayAccountBuyButton() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnBuy.getLayoutParams();
        layoutParams.addRule(RelativeLayout.END_OF, 0);
        layoutParams.leftMargin = 0;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnBuy.setLayoutParams(layoutParams);
        btnRestore.setVisibility(View.GONE);
    }

    /**
     * Opens the help screen for the parent item's widget type; the view argument is not used.
     */
    public void btnHelp_click(View view)
    {
        Intent intent = new Intent(this, WidgetHelpActivity.class);
        intent.putExtra("type", parentItem.getWidgetType());
        startActivity(intent);
    }

    /**
     * Same screen as btnHelp_click; processWidgetSetup calls it with a null view.
     */
    public void btnGuide_click(View view)
    {
        Intent intent = new Intent(this, WidgetHelpActivity.class);
        intent.putExtra("type", parentItem.getWidgetType());
        startActivity(intent);
    }

    /**
     * Buy is hidden whenever purchaseProcess is not created, so the payment is only started for a
     * paid, unbought item.
     */
    private void btnBuy_click()
    {
        isPurchasing = true;
        try {
            // Any failure to start, such as missing product details, is reported as
            // BILLING_UNAVAILABLE through handlePurchaseFail, which also lowers isPurchasing.
            purchaseProcess.processPayment();
        } catch (Exception ex) {
            // Without product details (billing unavailable) the payment cannot start.
            purchaseProcess.handlePurchaseFail(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        }
    }

    /**
     * Apply and Free run the same flow; Apply is shown once an item is owned.
     */
    private void btnApply_click()
    {
        btnFree_click();
    }

    /**
     * Restores purchases for this category and parent code through AppUtil.
     */
    private void btnRestore_click()
    {
        AppUtil.restoreWidget(this, category, parentItem.getCode());
    }

    /**
     * Only works when Apply or Free is visible, meaning the item is free or owned; otherwise the
     * purchase-needed alert is shown, and an empty wallpaperPath does nothing.
     */
    private void btnWallpaper_click() {
        if(btnApply.getVisibility() == View.VISIBLE || btnFree.getVisibility() == View.VISIBLE) {
            if(wallpaperPath.isEmpty())
                return;
            WallpaperDownloader downloader = new WallpaperDownloader();
            downloader.execute(wallpaperPath);
        }
        else {
            AppUtil.showAlertDialog(this, "CalendarDC", R.string.widget_need_purchase);
        }
    }

    /**
     * Fetches one wallpaper image off the UI thread, scales it to the screen size and on the UI
     * thread hands it to downloadImage(Bitmap) to be set or saved.
     */
    class WallpaperDownloader extends AsyncTask<String, Void, Bitmap> {

        public WallpaperDownloader() {}

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap result = null;
            // Paths not starting with "http" get the widget host prefix; if several URLs are
            // passed, only the last result is returned.
            for (String url : urls) {
                if(url.startsWith("http"))
                    result = downloadImage(url);
                else
                    result = downloadImage("https://widget.calendarhost.example/" + url);
            }
            return result;
        }

        /**
         * One-pass decode at full resolution (sample size 1) followed by a resize, so the full
         * bitmap is held in memory until the resize ends.
         */
        private Bitmap downloadImage2(String imageUrl) {
            Bitmap mBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize =1;
            InputStream in = null;
            try {
                in = AppUtil.getHttpConnection(imageUrl);
                if (in == null){
                    return null;
                }
                mBitmap = BitmapFactory.decodeStream(in, null, options);
                mBitmap = ImageUtil.getResizedBitmap(mBitmap, screenWidth, screenHeight);
                in.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(in);
            }
            return mBitmap;
        }

        /**
         * Two-pass decode: read the bounds, pick a power-of-two sample size, decode in RGB_565,
         * then resize to the screen; returns null on an empty body, a decode failure or an
         * IOException.
         */
        private Bitmap downloadImage(String imageUrl) {
            InputStream in = null;
            try {
                in = AppUtil.getHttpConnection(imageUrl);
                if (in == null) {
                    return null;
                }

                // The body is buffered into a byte array because it is decoded twice, which a
                // network stream cannot provide.
                byte[] data = StreamUtil.readStreamToByteArray(in);
                if (data == null || data.length == 0) {
                    return null;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only pass fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
                options.inJustDecodeBounds = false;
                // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (mBitmap == null) return null;

                Bitmap scaledBitmap = ImageUtil.getResizedBitmap(mBitmap, screenWidth, screenHeight);
                // getResizedBitmap can return the same instance; recycling only when it differs
                // keeps the returned bitmap usable.
                if (scaledBitmap != mBitmap) {
                    mBitmap.recycle();
                    mBitmap = scaledBitmap;
                }

                return mBitmap;
            } catch (IOException e) {
                Log.e(TAG, "Failed to download image: " + imageUrl, e);
                return null;
            } finally {
                StreamUtil.closeQuietly(in);
            }
        }

        /**
         * Largest power of two for which half of each dimension divided by it still reaches the
         * requested size. For a 4320x7680 image and a 1080x1920 target, halves 2160 and 3840 pass
         * at 1 and 2, making 4, then fail at 4 (960 is less than 1920), so 4 is returned and the
         * image decodes at 1080x1920. An image already within bounds gets 1.
         */
        private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }

        /**
         * A null bitmap means the download or decode failed; otherwise the set-or-save dialog
         * opens, and an error while building it becomes a toast.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            if(result == null) {
                AppUtil.showAlertDialog(WidgetBundlePurchaseActivity.this, "CalendarDC", R.string.fail_download_wallpaper);
            }
            else {
                try {
                    WidgetBundlePurchaseActivity.this.downloadImage(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toasty.show(WidgetBundlePurchaseActivity.this, "Failed to set wallpaper", Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * For widgets, applies the download limit and then chooses by widget type and display type;
     * for wallpapers, sends the selected page's image to the set-or-save dialog.
     */
    private void btnFree_click()
    {
        // From a new window the reset puts the count at 1 and each download adds one, so after
        // five downloads the count is 6 and a sixth click within 60 seconds of the window start is
        // refused. Only downloadDCWidget and openLockScreenSetting add to the count.
        if(category.equals("widget")) {
            // More than 5 downloads within 60 seconds are refused
            if(downloadCount > 5
                    && DateUtil.addSecond(currentDownload.getTime(), 60).after(Calendar.getInstance().getTime())) {
                AppUtil.showAlertDialog(this, "CalendarDC", "You have downloaded too much. Please wait a moment before trying again.");
                return;
            }
            else if (!DateUtil.addSecond(currentDownload.getTime(), 60).after(Calendar.getInstance().getTime())) {
                // An expired window restarts here with the count at 1.
                downloadCount = 1;
                currentDownload = Calendar.getInstance();
            }

            tvNotification.setVisibility(View.GONE);
            WidgetPagerFragment fragment = mPageReferenceMap.get(currentPage);
            // dcwidget items go to home-screen setup, lock-screen settings, or a chooser when the
            // display type is neither of the two, null included.
            if("dcwidget".equals(fragment.getItem().getWidgetType())) {
                String displayType = fragment.getItem().getDisplayType();
                if("home_screen".equals(displayType)) {
                    processWidgetSetup();
                }
                else if("lock_screen".equals(displayType)) {
                    openLockScreenSetting();
                }
                else {
                    chooseScreenType();
                }
                return;
            }

            // Other widget types are saved as files: this dialog leads to the directory picker,
            // and the chosen folder comes back through onActivityResult, which starts
            // FileDownloader.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(WidgetBundlePurchaseActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertBuilder.setTitle("CalendarDC");
            alertBuilder.setMessage(myRes.getString(R.string.request_external_storage_permission));
            alertBuilder.setCancelable(true);

            alertBuilder.setPositiveButton(
                    R.string.confirm,
                    ((dialog, which) -> {
                        AppUtil.openDirectoryPicker(WidgetBundlePurchaseActivity.this);
                    })
            );

            alertBuilder.setNegativeButton(
                    R.string.cancel,
                    ((dialog, which) -> dialog.cancel()));

            AlertDialog alert = alertBuilder.create();
            // LightingColorFilter multiplies RGB by zero and adds white, so the dialog background
            // is drawn white whatever its own colour.
            Objects.requireNonNull(alert.getWindow()).getDecorView().getBackground().setColorFilter(new LightingColorFilter(
                    0xFF000000, Color.parseColor("#ffffff")));
            alert.setOnShowListener(new DialogButtonStyle(alert));
            alert.show();
        }
        else if(category.equals("wallpaper")) {
            // Wallpaper mode uses the bitmap the page fragment already holds, with no new
            // download.
            downloadImage(mPageReferenceMap.get(currentPage).getImage());
        }
    }

    /**
     * Offers the weather settings after a widget is installed, but only when no province is
     * stored; all exceptions are dropped so this never affects the success shown before it.
     */
    private void setupWeather() {
        try {
            ApParamDao apParamDao = new ApParamDao(this);
            String param = apParamDao.getParam("Weather", "province");
            if(!param.isEmpty())
                return;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(WidgetBundlePurchaseActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertBuilder.setTitle("CalendarDC");
            alertBuilder.setMessage(myRes.getString(R.string.widget_weather_ask));
            alertBuilder.setCancelable(true);

            alertBuilder.setPositiveButton(
                    R.string.agree,
                    ((dialog, which) -> {
                        openWeatherSetting();
                    })
            );

            alertBuilder.setNegativeButton(
                    R.string.cancel,
                    ((dialog, which) -> dialog.cancel()));

            AlertDialog alert = alertBuilder.create();
            Objects.requireNonNull(alert.getWindow()).getDecorView().getBackground().setColorFilter(new LightingColorFilter(
                    0xFF000000, Color.parseColor("#ffffff")));
            alert.setOnShowListener(new DialogButtonStyle(alert));
            alert.show();
        }catch (Exception e) {
        }
    }

    private void openWeatherSetting() {
        AppUtil.openWeatherScreen(this);
    }

    /**
     * The first dcwidget install offers the tutorial: accepting opens help and stores "1" so it is
     * not offered again, and declining goes straight to the download.
     */
    private void processWidgetSetup() {
        // The properties are opened before being read, and commit after setValue writes the flag
        // back.
        AppProperties.open();
        String isOpen = AppProperties.getValue("OpenSettingTutorial");
        if("1".equals(isOpen)) {
            downloadDCWidget();
            return;
        }
        // A finishing or destroyed activity cannot host the dialog, so nothing happens then; any
        // failure while showing it falls back to the download.
        if (isFinishing() || isDestroyed())
            return;
        try {
            (new QuestionDialog(this, R.string.widget_tutorial_ask) {
                public void accept() {
                    WidgetBundlePurchaseActivity.this.btnGuide_click((View) null);
                    AppProperties.setValue("OpenSettingTutorial", "1");
                    AppProperties.commit();
                }

                public void cancel() {
                    WidgetBundlePurchaseActivity.this.downloadDCWidget();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
            downloadDCWidget();
        }
    }

    /**
     * Counts toward the download limit, checks that the widget can be assigned, then runs
     * DCWidgetDownloadService on a worker thread and shows its status on the main thread.
     */
    private void downloadDCWidget() {
        downloadCount++;
        WidgetPagerFragment fragment = mPageReferenceMap.get(currentPage);
        ApParamDao apParamDao = new ApParamDao(this);
        try {
            // Looks for any "widgetdc" entry whose value is this item's code; with none and no
            // selectedWidgetId the user must create a widget first. An exception here skips the
            // check.
            String param = apParamDao.getParamByValue("widgetdc", fragment.getItem().getCode());
            if (param.isEmpty()) {
                if(selectedWidgetId == null) {
                    AppUtil.showAlertDialog(this, "CalendarDC", R.string.widget_must_created);
                    return;
                }
            }
        }catch (Exception ex) {}
        Calendar now = Calendar.getInstance();
        String fileName = fragment.getItem().getCode() + ".dc";
        final String downloadUrl = "https://widget.calendarhost.example/download/dcwidget/" + fileName;

        // The timestamped name keeps repeated downloads of the same code apart.
        final String destinationFilePath = fragment.getItem().getCode() + "_" + now.getTimeInMillis() + ".dc";
        progressBar.setVisibility(View.VISIBLE);
        final String code = fragment.getItem().getCode();
        // The download blocks, so it runs on a single-thread executor; the main-looper Handler
        // brings the status string back for the view updates.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler1 = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            String status = new DCWidgetDownloadService(getApplicationContext(), downloadUrl,
                    destinationFilePath, code, selectedWidgetId).download();
            handler1.post(() -> {
                progressBar.setVisibility(View.GONE);
                if (status.equals("Success")) {
                    tvWidgetSetupHint.setVisibility(View.GONE);
                    tvNotification.setVisibility(View.VISIBLE);
                    tvNotification.setText(R.string.widget_success_dc);
                    // On "Success" the hint is hidden, widgets are told to refresh, and the
                    // weather prompt may follow; "fail_folder" and any other status show separate
                    // toasts.
                    AppUtil.notifyWidgetToChange(this);
                    setupWeather();
                }
                else if(status.equals("fail_folder")) {
                    Toasty.show(this, getString(R.string.fail_create_widget_folder),Toast.LENGTH_SHORT);
                }
                else {
                    Toasty.show(this, getString(R.string.widget_fail),Toast.LENGTH_LONG);
                }
            });
        });
    }

    /**
     * Counts toward the download limit and opens LockScreenSettingsActivity with the selected
     * item's code and the current wallpaperPath.
     */
    private void openLockScreenSetting() {
        downloadCount++;
        WidgetPagerFragment fragment = mPageReferenceMap.get(currentPage);
        String widgetCode = fragment.getItem().getCode();

        Intent intent = new Intent(this, LockScreenSettingsActivity.class);
        intent.putExtra("widgetCode", widgetCode);
        intent.putExtra("wallpaperPath", wallpaperPath);
        // The bitmap goes through WallpaperBitmapHolder rather than the Intent, so the next screen
        // must read it from there.
        WallpaperBitmapHolder.setBitmap(fragment.getImage());
        startActivity(intent);
    }

    /**
     * Returns true only when storage access is already granted; otherwise it starts a prompt and
     * returns false, and the download must be started again after the grant. Android 11 and later
     * check all-files access; older versions check WRITE_EXTERNAL_STORAGE.
     */
    private boolean allowToProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            }
            else {
                requestManageExternalStoragePermission();
                return false;
            }
        }
        boolean result = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        if(result)
            return true;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(WidgetBundlePurchaseActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertBuilder.setTitle("CalendarDC");
        alertBuilder.setMessage(myRes.getString(R.string.request_external_storage_permission));
        alertBuilder.setCancelable(true);

        alertBuilder.setPositiveButton(
                R.string.confirm,
                ((dialog, which) -> {
                    // The runtime permission request uses the same code 101 as the settings
                    // screen.
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            101);
                })
        );

        alertBuilder.setNegativeButton(
                R.string.cancel,
                ((dialog, which) -> dialog.cancel()));

        AlertDialog alert = alertBuilder.create();
        alert.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(
                0xFF000000, Color.parseColor("#ffffff")));
        alert.setOnShowListener(new DialogButtonStyle(alert));
        alert.show();
        return false;
    }

    /**
     * Downloads the selected item's .kwgt file with FileDownloader, which writes into
     * widgetFolder; if no folder has been chosen its doInBackground returns "fail".
     */
    private void downloadWidget()
    {
        try {
            WidgetPagerFragment fragment = mPageReferenceMap.get(currentPage);
            Calendar now = Calendar.getInstance();
            String fileName = fragment.getItem().getCode() + ".kwgt";
            String downloadUrl = "https://calendarhost.example/download/kwgt/" + fileName;
            FileDownloader downloader = new FileDownloader();
            String destinationFilePath = fragment.getItem().getCode() + "_" + now.getTimeInMillis() + ".kwgt";
            downloader.execute(downloadUrl, destinationFilePath, getApplicationContext().getFilesDir().getAbsolutePath());
        }catch (Exception ex) {
            ex.printStackTrace();
            Toasty.show(WidgetBundlePurchaseActivity.this,getString(R.string.fail_download_widget), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the all-files access page for this package; if that fails, it falls back to the
     * general all-files access settings. Both use code 101 so onActivityResult can continue the
     * download.
     */
    private void requestManageExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, 101);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 101);
            }
        }
    }

    private void chooseScreenType() {
        String[] items = getResources().getStringArray(R.array.widget_screen_option);

        AlertDialog.Builder builder = new AlertDialog.Builder(WidgetBundlePurchaseActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The title is uppercased and centred with an AlignmentSpan covering the whole string.
        String titleText = getText(R.string.widget_option_title).toString().toUpperCase();
        Spannable spannable = new SpannableString(titleText);
        spannable.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0,
                titleText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setTitle(spannable);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dialog_item_centered, items);
        builder.setAdapter(adapter, (dialog, which) -> {
            // Option 0 runs home-screen setup and option 1 opens lock-screen settings; any other
            // index does nothing.
            switch (which) {
                case 0:
                    try {
                        processWidgetSetup();
                    }catch (Exception ex) {
                        Toasty.show(this, "Failed to perform", Toast.LENGTH_LONG);
                    }
                    break;
                case 1:
                    try {
                        openLockScreenSetting();
                    }catch (Exception ex) {
                        Toasty.show(this, "Failed to perform", Toast.LENGTH_LONG);
                    }
                    break;
            }
        });

        builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogButtonStyle(dialog));
        dialog.show();
    }

    /**
     * Lets the user set the bitmap as the home or lock wallpaper or save it to the gallery, then
     * shows a success message in tvNotification and a toast.
     */
    private void downloadImage(Bitmap bitmap) {
        String[] items = getResources().getStringArray(R.array.wallpaper_option);

        AlertDialog.Builder builder = new AlertDialog.Builder(WidgetBundlePurchaseActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        String titleText = getText(R.string.wallpaper_option_title).toString().toUpperCase();
        Spannable spannable = new SpannableString(titleText);
        spannable.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0,
                titleText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setTitle(spannable);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dialog_item_centered, items);
        builder.setAdapter(adapter, (dialog, which) -> {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(WidgetBundlePurchaseActivity.this);
            switch (which) {
                case 0:
                    try {
                        // A null crop uses the whole bitmap, false disables backup, and the flag
                        // picks the home screen here or the lock screen below.
                        wallpaperManager.setBitmap(bitmap, null, false, WallpaperManager.FLAG_SYSTEM);
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        Toasty.show(WidgetBundlePurchaseActivity.this, "Failed to set wallpaper", Toast.LENGTH_LONG);
                        return;
                    }
                    break;
                case 1:
                    try {
                        wallpaperManager.setBitmap(bitmap, null, false, WallpaperManager.FLAG_LOCK);
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        Toasty.show(WidgetBundlePurchaseActivity.this, "Failed to set wallpaper", Toast.LENGTH_LONG);
                        return;
                    }
                    break;
                case 2:
                    try {
                        // The selected item's wallpaper value is passed to saveImageToGallery with
                        // the bitmap.
                        ImageUtil.saveImageToGallery(WidgetBundlePurchaseActivity.this, bitmap, mPageReferenceMap.get(currentPage).getItem().getWallpaper());
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        Toasty.show(WidgetBundlePurchaseActivity.this, "Failed to set wallpaper", Toast.LENGTH_LONG);
                        return;
                    }
                    break;
            }
            // Each case that fails returns before this point, so only a completed action reaches
            // the success text; options 0 and 1 report a set wallpaper and the rest report a saved
            // photo.
            try {
                tvNotification.setVisibility(View.VISIBLE);
                if(which == 0 || which == 1) {
                    tvNotification.setText(R.string.wallpaper_success);
                    Toasty.show(WidgetBundlePurchaseActivity.this, getString(R.string.wallpaper_success), Toast.LENGTH_LONG);
                }
                else {
                    tvNotification.setText(R.string.wallpaper_save_photo);
                    Toasty.show(WidgetBundlePurchaseActivity.this, getString(R.string.wallpaper_save_photo), Toast.LENGTH_LONG);
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                Toasty.show(WidgetBundlePurchaseActivity.this, "Failed to set wallpaper", Toast.LENGTH_LONG);
            }
        });

        builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogButtonStyle(dialog));
        dialog.show();
    }

    /**
     * Leaving is refused while a purchase is under way; otherwise the billing process is ended
     * before going back.
     */
    public void btnCancel_click(View view) {
        if(isPurchasing) {
            AppUtil.showAlertDialog(this, "CalendarDC", getString(R.string.widget_purchase_inprogress));
            return;
        }

        if(purchaseProcess != null)
            purchaseProcess.endPurchasingProcess();
        onBackPressed();
    }

    /**
     * Lowering the flag lets the cancel button work again.
     */
    private void purchaseCanceled() {
        isPurchasing = false;
        AppUtil.showAlertDialog(this, "CalendarDC", getString(R.string.widget_purchase_cancel));
    }

    private void purchaseFail(int resultCode) {
        isPurchasing = false;
        // Result code 5 is not reported to the user; every other code is shown in an alert.
        if(resultCode != 5)
            AppUtil.showAlertDialog(this, "CalendarDC", "Fail with code: " + resultCode + "!");
    }

    /**
     * Stores the purchase marker and flags the parent list for refresh before consuming the
     * purchase; only an OK consume result posts the order to the server. isPurchasing stays raised
     * until TransactionAsyncTask finishes.
     */
    private void purchaseSuccess(String orderID, String purchaseToken, WidgetItemResponse itemO) {
        AppParam.setParam(WidgetBundlePurchaseActivity.this, category, "widget_" + itemO.getCode(), itemO.getCode());
        AppParam.widgetListRefresh = true; // Refresh parent widget list
        // A consumed purchase can be bought again through Play Billing, so ownership is kept in
        // the local marker and on the server.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        ConsumeResponseListener listener = (billingResult, s) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                try {
                    // The item's id goes out as parent_id together with its code and price code.
                    TransactionAsyncTask transAsyncTask = new TransactionAsyncTask(orderID, itemO.getCode(), itemO.getId(), itemO.getPriceCode(), category);
                    transAsyncTask.execute();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        };
        purchaseProcess.billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Fetches the children of parentItem from the server list endpoint and hands them to the
     * pager; any failure leaves list null for onPostExecute to handle.
     */
    class DataAsyncTask extends AsyncTask<String, String, Void> {

        public DataAsyncTask() {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            try
            {
                // App version, language, parent id, category, account email and device type go in
                // the map passed to postContent.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("version", AppUtil.getAppVersion(WidgetBundlePurchaseActivity.this));
                headers.put("lang", AppUtil.getAppLang(WidgetBundlePurchaseActivity.this));
                headers.put("parent_id", "" + parentItem.getId());
                headers.put("category", category);
                headers.put("email", WidgetUtils.getEmail(WidgetBundlePurchaseActivity.this));
                headers.put("device_type", "android");

                String result = AppUtil.postContent("https://widget.calendarhost.example/widget/v2.11/list.php", headers, 10000);
                // LOWER_CASE_WITH_UNDERSCORES maps JSON keys to fields, so a field named priceCode
                // is read from "price_code".
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                // Written on the worker thread and read in onPostExecute, which AsyncTask runs
                // after doInBackground completes.
                list = gson.fromJson(result, WidgetItemResponse[].class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            // A failed fetch becomes an empty array so length can be read below.
            if(list == null)
                list = new WidgetItemResponse[0];
            // An empty widget list falls back to the parent alone, so the pager still has one
            // page; an empty wallpaper list stays empty and shows "1/0".
            if(list.length == 0 && category.equals("widget"))
                list = new WidgetItemResponse[]{parentItem};
            if(category.equals("widget")) {
                btnIndicator.setText(parentItem.getName());
                displayWidgetHint(parentItem.getDisplayType());
            }
            else
                btnIndicator.setText("1/" + list.length);
            // Makes the adapter read getCount again and build pages from the new list.
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts one completed order to the server and, when the reply contains "success", stores a
     * transaction marker and switches the buttons to Apply.
     */
    class TransactionAsyncTask extends AsyncTask<String, String, String> {
        private final String orderId;
        private final String code;
        private final int parentId;
        private final String priceCode;
        private final String category;

        public TransactionAsyncTask(String orderId, String code, int parentId, String priceCode, String category)
        {
            this.orderId = orderId;
            this.code = code;
            this.parentId = parentId;
            this.priceCode = priceCode;
            this.category = category;
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("code", code);
                headers.put("parent_id", String.valueOf(parentId));
                headers.put("productIdentifier", priceCode);
                headers.put("transactionID", orderId);
                headers.put("email", WidgetUtils.getEmail(WidgetBundlePurchaseActivity.this));
                // The version comes from PackageManager; a lookup failure goes to the catch below
                // like any other error.
                headers.put("version", WidgetBundlePurchaseActivity.this.getPackageManager().getPackageInfo(WidgetBundlePurchaseActivity.this.getPackageName(), 0).versionName);
                headers.put("lang", AppUtil.getAppLang(WidgetBundlePurchaseActivity.this));
                // The current time in milliseconds serves as the request id.
                headers.put("req_id", String.valueOf((new Date()).getTime()));
                headers.put("device_type", "android");
                headers.put("p", "calendardc");

                String result = AppUtil.postContent("https://widget.calendarhost.example/widget/v2.11/add.php", headers, 10000);
                return result;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The exception message is returned, with "fail" when there is none, so
                // onPostExecute can show it in the error alert.
                return StringUtil.nvl(e.getMessage(), "fail");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            isPurchasing = false;

            // Any reply containing the substring "success" counts as accepted.
            if(result.contains("success")) {
                // Stores the order id under "widget_trans_" plus the id, in this task's own
                // category.
                AppParam.setParam(WidgetBundlePurchaseActivity.this, category, "widget_trans_" + orderId, orderId);

                btnApply.setVisibility(View.VISIBLE);
                btnApply.setBackgroundResource(R.drawable.round_button_green);
                btnBuy.setVisibility(View.GONE);
                btnRestore.setVisibility(View.GONE);
                // Asks the user to register an email, but only when none is stored.
                displayRegistrationDialog();
            }
            else {
                // The raw server reply or exception message is added under the restore error text.
                AppUtil.showAlertDialog(WidgetBundlePurchaseActivity.this, "CalendarDC", getString(R.string.widget_error_restore) + "\n" + result);
            }
        }
    }

    /**
     * Saves one file from a URL into the user-chosen document tree and reports the outcome as a
     * status string.
     */
    public class FileDownloader extends AsyncTask<String, Void, String> {

        /**
         * GETs params[0] and, on HTTP 200, creates a document named params[1] in widgetFolder and
         * copies the body into it. Returns "Success", "fail_folder" when the document cannot be
         * created, or "fail" on any other response or exception.
         */
        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0];
            String destinationFileName = params[1];

            try {
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    // createDocument needs a document Uri as parent, so the tree Uri is turned
                    // into the document Uri of the tree's root.
                    Uri folderUri = DocumentsContract.buildDocumentUriUsingTree(widgetFolder,
                            DocumentsContract.getTreeDocumentId(widgetFolder));

                    // Tạo file tại folder và nhận Uri của file mới
                    Uri fileUri = DocumentsContract.createDocument(getContentResolver(), folderUri, "application/octet-stream", destinationFileName);
                    // A null Uri means the folder refused the new file, which maps to the folder
                    // error toast.
                    if(fileUri == null)
                        return "fail_folder";
                    OutputStream outputStream = getContentResolver().openOutputStream(fileUri);

                    if (outputStream == null) {
                        throw new IOException("Unable to open output stream");
                    }

                    // Copies in 4 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    // Flush và đóng streams
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    return "Success";
                } else {
                    Log.e("FileDownloader", "Server returned HTTP response code: " + urlConnection.getResponseCode());
                    return "fail";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "fail";
            }
        }

        /**
         * Checks only the direct children of folder for a directory whose name equals
         * subFolderName exactly; a null or non-directory folder gives false.
         */
        public boolean subFolderExists(DocumentFile folder, String subFolderName) {
            if (folder == null || !folder.isDirectory()) return false;
            DocumentFile[] files = folder.listFiles();
            if (files == null) return false;
            for (DocumentFile file : files) {
                if (file.isDirectory() && file.getName() != null && file.getName().equals(subFolderName)) {
                    return true; // Tìm thấy sub-folder
                }
            }
            return false; // Không tìm thấy
        }

        /**
         * Same scan as subFolderExists, returning the Uri of the first matching child directory,
         * or null.
         */
        public Uri getSubFolderUri(DocumentFile folder, String subFolderName) {
            if (folder == null || !folder.isDirectory()) return null;
            DocumentFile[] files = folder.listFiles();
            if (files == null) return null;

            for (DocumentFile file : files) {
                if (file.isDirectory() && file.getName() != null && file.getName().equals(subFolderName)) {
                    // Nếu tìm thấy folder, trả về Uri của nó
                    return file.getUri();
                }
            }
            return null; // Trả về null nếu không tìm thấy
        }


        /**
         * Shows the widget success text, the folder error toast, or the general failure toast for
         * any other status.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.equals("Success")) {
                tvNotification.setVisibility(View.VISIBLE);
                tvNotification.setText(R.string.widget_success);
            }
            else if(result.equals("fail_folder")) {
                Toasty.show(WidgetBundlePurchaseActivity.this, getString(R.string.fail_create_widget_folder),Toast.LENGTH_SHORT);
            }
            else {
                Toasty.show(WidgetBundlePurchaseActivity.this, getString(R.string.widget_fail),Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Offers account registration after a purchase when no email is stored; confirming runs the
     * restore flow.
     */
    private void displayRegistrationDialog() {
        String email = WidgetUtils.getEmail(this);
        if(!email.isEmpty())
            return;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(WidgetBundlePurchaseActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertBuilder.setTitle("CalendarDC");
        alertBuilder.setMessage(myRes.getString(R.string.email_widget_ask));
        alertBuilder.setCancelable(true);

        alertBuilder.setPositiveButton(
                R.string.confirm,
                ((dialog, which) -> {
                    btnRestore_click();
                })
        );

        alertBuilder.setNegativeButton(
                R.string.cancel,
                ((dialog, which) -> dialog.cancel()));

        AlertDialog alert = alertBuilder.create();
        // The same white-background filter as the other confirmation dialogs.
        alert.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(
                0xFF000000, Color.parseColor("#ffffff")));
        alert.setOnShowListener(new DialogButtonStyle(alert));
        alert.show();
    }

    /**
     * Builds a WidgetPagerFragment per position from list and keeps mPageReferenceMap in step with
     * the fragments it creates and destroys.
     */
    private class WidgetSlidePagerAdapter extends FragmentStatePagerAdapter {
        public WidgetSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Besides building the fragment, updates the wallpaper button's visibility and
         * wallpaperPath from the item being created, which may be a neighbour of the visible page.
         */
        @Override
        public Fragment getItem(int position) {
            WidgetPagerFragment pagerFragment = new WidgetPagerFragment();
            Bundle args = new Bundle();
            // getCount is 0 while list is null, so this index is read only after DataAsyncTask has
            // set list.
            WidgetItemResponse item = list[position];
            args.putSerializable("item", item);
            if(item.getWallpaper() != null && !item.getWallpaper().isEmpty()) {
                layoutWallpaper.setVisibility(View.VISIBLE);
                wallpaperPath = item.getWallpaper();
            } else {
                layoutWallpaper.setVisibility(View.GONE);
                wallpaperPath = "";
            }

            mPageReferenceMap.put(position, pagerFragment);
            pagerFragment.setArguments(args);
            return pagerFragment;
        }

        /**
         * Empty override: the adapter's saved page state is not read back, so mPageReferenceMap is
         * filled only by getItem.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Zero pages until the list has loaded.
         */
        @Override
        public int getCount() {
            if(list != null)
                return list.length;
            return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry means a handler that looks up a destroyed position gets null.
            mPageReferenceMap.remove(position);
        }
    }
}
