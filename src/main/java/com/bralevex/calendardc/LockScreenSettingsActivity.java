/*
 * Lets the user preview a downloaded calendar widget drawn over a chosen wallpaper, apply it for
 * the lock screen, or turn it off again. A single background thread downloads the widget's .dc
 * file, and the main-thread handler then hides the progress bar and redraws or saves. Drawing
 * reads the widget id and database path from stored parameters, paints every template item onto a
 * bitmap sized from the first model, and pastes that bitmap, scaled, onto a wallpaper copy at
 * twice the screen size. The fields wallpaper, selectedPosition, list and previewImage carry state
 * between these steps.
 */
package com.bralevex.calendardc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bralevex.calendardc.bean.Model;
import com.bralevex.calendardc.bean.WallpaperBitmapHolder;
import com.bralevex.calendardc.control.DCRectangle;
import com.bralevex.calendardc.control.DrawItem;
import com.bralevex.calendardc.control.GlowLabel;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.db.ImageTable;
import com.bralevex.calendardc.db.ItemParamDao;
import com.bralevex.calendardc.db.ModelDao;
import com.bralevex.calendardc.services.DCWidgetDownloadService;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.FontLoader;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.util.Toasty;
import com.bralevex.calendardc.util.WidgetUtils;
import com.bralevex.calendardc.widget.WidgetDCProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LockScreenSettingsActivity extends RootActivity {

	private static final String TAG = "LockScreenSettingsActivity";

	private String widgetCode;
	private String wallpaperPath;
	/**
	 * Holds "top", "center" or "bottom". onCreate replaces it with the stored LockScreenPos value
	 * when a saved wallpaper exists.
	 */
	private String selectedPosition = "center"; // default
	private Bitmap wallpaper;
	/**
	 * Template items, read from the template database on the first loadTemplate call and reused on
	 * every later redraw in this activity.
	 */
	private ArrayList<DrawItem> list = null;
	/**
	 * Stays null until the first successful draw. Once it is set, changing the position redraws
	 * the preview at once.
	 */
	private Drawable previewImage = null;

	private ProgressBar progressBar;
	private CheckBox rbTop, rbCenter, rbBottom;
	private ImageView imgMockup;
	private TextView tvTime;

	/**
	 * With one thread, downloads started from the preview and from Apply run one at a time, in the
	 * order they were submitted. onDestroy shuts it down.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Posts download results back to the main thread, because views may only be changed there.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	private ActivityResultLauncher<Intent> galleryLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockscreen_settings);


		// ánh xạ UI
		progressBar = findViewById(R.id.progressBar);
		rbTop = findViewById(R.id.rbTop);
		rbCenter = findViewById(R.id.rbCenter);
		rbBottom = findViewById(R.id.rbBottom);
		tvTime = findViewById(R.id.tvTime);

		// event chọn vị trí
		rbTop.setOnClickListener(v -> updatePosition("top"));
		rbCenter.setOnClickListener(v -> updatePosition("center"));
		rbBottom.setOnClickListener(v -> updatePosition("bottom"));


		registerGalleryLauncher();

		// The mockup first shows whatever bitmap WallpaperBitmapHolder holds, until drawLockScreen
		// replaces the background.
		Drawable myDrawable = new BitmapDrawable(getResources(), WallpaperBitmapHolder.getBitmap());

		imgMockup = findViewById(R.id.imgMockup);
		imgMockup.setBackground(myDrawable);

		// event for button click
		View btnApplyTemplate = findViewById(R.id.btnApplyTemplate);
		btnApplyTemplate.setOnClickListener(v -> applyFullTemplate());

		View btnPickGallery = findViewById(R.id.btnPickGallery);
		btnPickGallery.setOnClickListener(v -> {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			galleryLauncher.launch(intent);
		});
		View btnDisableWidget = findViewById(R.id.btnDisableWidget);
		btnDisableWidget.setOnClickListener(v -> disableWidgetLogic());

		View btnHelp = findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(v -> showGuideScreen());

		// get widget code
		widgetCode = (String) getIntent().getSerializableExtra("widgetCode");
		wallpaperPath = (String) getIntent().getSerializableExtra("wallpaperPath");

		try {
			ImageTable imgTbl = new ImageTable(LockScreenSettingsActivity.this);
			byte[] wp = imgTbl.getImage("lockscreen_wallpaper");
			// Without a stored wallpaper, setup stops here: the position stays "center" and no
			// template is downloaded. The user must pick a gallery image before a preview or Apply
			// works.
			if (wp == null) {
				return;
			}
			wallpaper = ImageUtil.getImage(wp);
			ApParamDao dbApp = new ApParamDao(LockScreenSettingsActivity.this);
			selectedPosition = dbApp.getParam("widgetdc", "LockScreenPos");
			// An empty stored position means none was saved yet.
			if (selectedPosition.isEmpty()) {
				selectedPosition = "center"; // mặc định
			}
			// Cập nhật UI ban đầu
			updatePosition(selectedPosition);
			getWidgetTemplate();
		} catch (Exception ex) {
		}
	}

	private void registerGalleryLauncher() {
		// Registering in onCreate meets the Activity Result API rule that launchers are registered
		// before the activity is started.
		galleryLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// A cancelled pick or a result with no data is ignored.
					if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
						Uri selectedImageUri = result.getData().getData();
						handleSelectedImage(selectedImageUri);
					}
				});
	}

	private void updatePosition(String val) {
		selectedPosition = val;
		// The three boxes act as one radio group: a known value checks exactly one box, and any
		// other value unchecks all three.
		rbTop.setChecked(val.equals("top"));
		rbCenter.setChecked(val.equals("center"));
		rbBottom.setChecked(val.equals("bottom"));
		if (previewImage != null) {
			drawLockScreen();
		}
	}

	private void handleSelectedImage(Uri mImageFile) {
		Bitmap bm = null;
		try {
			bm = getBitmapFromUri(mImageFile);
			if (bm != null) {
				WindowManager wm = (WindowManager)
						getSystemService(Context.WINDOW_SERVICE);
				Rect screen = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					WindowMetrics metrics = wm.getCurrentWindowMetrics();
					screen = metrics.getBounds();
				} else {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
				}

				//determine the size of background bitmap
				wallpaper = ImageUtil.getResizedBitmap(bm, screen.width() * 2, screen.height() * 2);
				getWidgetTemplate();
				// This draws at once with whatever template items are already loaded. The download
				// started by the previous line draws again when it finishes.
				drawLockScreen();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toasty.show(LockScreenSettingsActivity.this, R.string.fail_download_wallpaper, Toast.LENGTH_LONG);
		} finally {
			// The full-size decoded bitmap is recycled after resizing. From here on, wallpaper
			// holds the result of getResizedBitmap.
			if (bm != null) {
				try {
					bm.recycle();
				} catch (Exception ex) {
				}
			}
		}
	}


	private Bitmap getBitmapFromUri(Uri uri) throws IOException {
		Bitmap bm = null;
		// On API 28 and above, ImageDecoder is used with software allocation, so the pixels stay
		// in ordinary memory for the later copy, resize and canvas drawing. Older versions decode
		// straight from the content stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
			bm = ImageDecoder.decodeBitmap(source,
					(decoder, info, src) -> {
						decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
					});
		} else {
			final InputStream inputStream = getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(inputStream);
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return bm;
	}

	private void getWidgetTemplate() {
		try {
			String url;
			//download dc file
			String widget = widgetCode + ".dc";
			url = "https://widget.app.example/download/dcwidget/" + widget;
			Calendar rightNow = Calendar.getInstance();
			// Adding the current millisecond count gives each download its own file name, so a new
			// download does not reuse an earlier file.
			String fileDC = widgetCode + "_" + rightNow.getTimeInMillis() + ".dc";

			progressBar.setVisibility(View.VISIBLE);
			executor.execute(() -> {
				//Background work
				String result = new DCWidgetDownloadService(getApplicationContext(), url, fileDC, widgetCode, 0).download();

				// UI Thread work here
				handler.post(() -> {
					progressBar.setVisibility(View.GONE);
					// Only the exact string "Success" counts as a successful download. Any other
					// result shows the failure toast.
					if (result.equals("Success")) {
						try {
							drawLockScreen();
						} catch (Exception ex) {
							Toasty.show(LockScreenSettingsActivity.this, R.string.fail_download_widget, Toast.LENGTH_SHORT);
						}
					} else {
						Toasty.show(LockScreenSettingsActivity.this, R.string.fail_download_widget, Toast.LENGTH_SHORT);
					}
				});
			});
		} catch (Exception ex) {
			Toasty.show(LockScreenSettingsActivity.this, R.string.fail_download_widget, Toast.LENGTH_LONG);
		}
	}

	private void drawLockScreen() {
		Bitmap bLockScreen = null;
		Bitmap bCanvas = null;
		Bitmap bResultScaled = null;
		try {
			// tạo background từ wallpaper đã chọn
			WindowManager wm = (WindowManager)
					getSystemService(Context.WINDOW_SERVICE);
			Rect screen = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				WindowMetrics metrics = wm.getCurrentWindowMetrics();
				screen = metrics.getBounds();
			} else {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
			}

			// The canvas is twice the screen size. For example, 1080x2400 becomes 2160x4800.
			int canvasWidth = screen.width() * 2;
			int canvasHeight = screen.height() * 2;

			// The stored wallpaper is copied as mutable, because Canvas needs a mutable bitmap,
			// and so each redraw starts from the clean wallpaper. A null config makes
			// requireNonNull throw, and the outer catch shows the failure toast.
			bLockScreen = wallpaper.copy(Objects.requireNonNull(wallpaper.getConfig()), true);
			bLockScreen = ImageUtil.getResizedBitmap(bLockScreen, canvasWidth, canvasHeight);

			//draw on canvas
			Canvas lockCanvas = new Canvas(bLockScreen);

			bCanvas = createCanvasBitmap(LockScreenSettingsActivity.this, getResources().getConfiguration().getLocales().get(0).getLanguage());
			// No widget is selected, so nothing is drawn and the preview stays as it was.
			if (bCanvas == null) {
				bLockScreen.recycle();
				bLockScreen = null;
				return;
			}
			// failures while placing the widget are only logged
			try {
				// The widget fills the canvas width less 200 px, and its height keeps the aspect
				// ratio. On a 2160 px canvas with a 400x200 widget, the width is 1960 and the
				// height 1960*200/400 = 980.
				int width = canvasWidth - 200;
				int height = width * bCanvas.getHeight() / bCanvas.getWidth();
				bResultScaled = ImageUtil.getResizedBitmap(bCanvas, width, height);
				bCanvas.recycle();
				bCanvas = null;

				int x = 0;
				int y = 200;
				// The widget is centred horizontally: x = (2160-1960)/2 = 100.
				x += (bLockScreen.getWidth() - bResultScaled.getWidth()) / 2;
				// The default y of 200 is used for "top" and for any value other than "center" or
				// "bottom". With a 4800 px canvas and a 980 px widget, center gives (4800-980)/2 =
				// 1910 and bottom gives 4800-980-400 = 3420.
				if (selectedPosition.equals("center")) {
					y = (bLockScreen.getHeight() - bResultScaled.getHeight()) / 2;
				}
				if (selectedPosition.equals("bottom")) {
					y = bLockScreen.getHeight() - bResultScaled.getHeight() - 400;
				}
				// Vẽ bitmap widget lên canvas
				lockCanvas.drawBitmap(bResultScaled, x, y, null);
				// bLockScreen is not recycled, because the preview drawable keeps using it.
				previewImage = new BitmapDrawable(getResources(), bLockScreen);
				imgMockup.setBackground(previewImage);

				Date now = Calendar.getInstance().getTime();
				tvTime.setText(StringUtil.format(now, "HH:mm"));
			} catch (Exception ex) {
				Log.e(TAG, "drawLockScreen: ", ex);
			}
		} catch (Exception ex) {
			Toasty.show(LockScreenSettingsActivity.this, "Fail to present the widget", Toast.LENGTH_LONG);
		} finally {
			// Only the intermediate widget bitmaps are freed here, on both success and failure.
			if (bCanvas != null) {
				if (!bCanvas.isRecycled()) {
					bCanvas.recycle();
				}
			}
			if (bResultScaled != null) {
				if (!bResultScaled.isRecycled()) {
					bResultScaled.recycle();
				}
			}
		}
	}

	/**
	 * this method read selected widget and return Bitmap
	 *
	 * @return the rendered widget, or null when no widget is selected
	 * @throws Exception
	 */
	private Bitmap createCanvasBitmap(Context ctx, String lang) throws Exception {
		//read config
		String path = "";
		String timerID = "";
		int pageID = 0;
		int width = 10;
		int height = 10;
		ApParamDao dbApp = new ApParamDao(ctx);
		ModelDao dbDC = null;
		try {
			// widget_0 stores the selected widget id, and path_<id> stores the path of its
			// template database. If either is empty, the method returns null.
			timerID = dbApp.getParam("widgetdc", "widget_0");
			path = dbApp.getParam("widgetdc", "path_" + timerID);
			if (timerID.isEmpty() || path.isEmpty()) {
				return null;
			}
			// If an exception happens from here on, the outer catch keeps the 10x10 default and
			// whatever id and path were read, and drawing still goes ahead.
			dbDC = new ModelDao(ctx, path);

			//read page data
			ArrayList<Model> list = dbDC.getModels();
			// A template with no models has no page to draw, so the method returns null.
			if (list.isEmpty()) {
				return null;
			}
			Model p = list.get(0);
			pageID = p.getModelId();
			int resolution = (int) (p.getResolution());
			// Width and height are converted from the model's unit to pixels at its resolution. A
			// failed height keeps 10 px. A failed width falls to the outer catch and keeps 10x10.
			width = AppUtil.convertToPixel(p.getWidth(), p.getUnit(), resolution);
			try {
				height = AppUtil.convertToPixel(p.getHeight(), p.getUnit(), resolution);
			} catch (Exception ex) {
				// keep the default height
			}

		} catch (Exception ex) {
			// keep the default size
		} finally {
			// The model database is closed on every path, including the early null returns.
			if (dbDC != null) {
				dbDC.close();
			}
		}

		//create shared bitmap
		Bitmap bResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bResult);
		// Every template item is painted onto this ARGB_8888 bitmap, which then becomes the widget
		// image.
		loadTemplate(ctx, canvas, path, pageID, timerID, lang);
		return bResult;
	}

	private void loadTemplate(Context ctx, Canvas canvas, String path, int pageID, String timerID, String lang) throws Exception {
		ItemParamDao dbObjects = new ItemParamDao(ctx);
		try {
			// Fonts and items are loaded only on the first call. Later redraws reuse the cached
			// list.
			if (list == null) {
				//load custom fonts
				ApParamDao dbApp = new ApParamDao(ctx);
				try {
					String fontFolder = dbApp.getParam("widgetdc", "folder_" + timerID);
					HashMap<String, Typeface> fontList = FontLoader.loadFontsFromInternalStorage(ctx, fontFolder);
					for (String name : fontList.keySet()) {
						// Fonts with a name already in AppUtil.fontList are not replaced.
						if (!AppUtil.fontList.containsKey(name)) {
							AppUtil.fontList.put(name, fontList.get(name));
						}
					}
				} catch (Exception ex) {
				}

				dbObjects.open(path);
				list = dbObjects.getItems(pageID);
			}
			// One timestamp is taken for the whole pass, so every item shows the same moment.
			Date now = new Date();
			for (int i = 0; i < list.size(); i++) {
				try {
					DrawItem item = list.get(i);
					item.setContext(ctx);
					item.setAppLang(lang);
					// Time-dependent text and rectangle parameters are refreshed for that moment
					// before each item is painted.
					if (list.get(i) instanceof GlowLabel) {
						GlowLabel lb = (GlowLabel) list.get(i);
						lb.formatText(now);
					} else {
						if (item instanceof DCRectangle) {
							DCRectangle r = (DCRectangle) item;
							r.formatParams(now);
						}
					}
					item.onPaint(canvas);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} finally {
			dbObjects.close();
		}
	}

	private void applyFullTemplate() {
		try {
			String url;
			// Apply needs a wallpaper, loaded in onCreate or picked from the gallery. Without one,
			// only an alert is shown.
			if (wallpaper == null) {
				AppUtil.showAlertDialog(LockScreenSettingsActivity.this, "CalendarDC", R.string.wallpaper_not_available);
				return;
			}
			//download dc file
			String source = widgetCode + ".dc";
			url = "https://widget.app.example/download/dcwidget/" + source;
			Calendar rightNow = Calendar.getInstance();
			String fileDC = widgetCode + "_" + rightNow.getTimeInMillis() + ".dc";

			progressBar.setVisibility(View.VISIBLE);
			executor.execute(() -> {
				//Background work
				String result = new DCWidgetDownloadService(getApplicationContext(), url, fileDC, widgetCode, 0).download();

				// UI Thread work here
				handler.post(() -> {
					progressBar.setVisibility(View.GONE);
					// Nothing is saved unless the download succeeded.
					if (result.equals("Success")) {
						ImageTable imgTbl = new ImageTable(LockScreenSettingsActivity.this);
						ApParamDao dbApp = new ApParamDao(LockScreenSettingsActivity.this);
						try {
							//save wallpaper
							byte[] bytes = ImageUtil.convertBitmapToByteArray(wallpaper);
							// The wallpaper bytes are stored under the key that onCreate and
							// disableWidgetLogic read back.
							imgTbl.insertImage("lockscreen_wallpaper", bytes);

							//save position
							dbApp.updateParam("widgetdc", "LockScreenPos", selectedPosition);
							WidgetUtils.updateLockScreenTime(LockScreenSettingsActivity.this);
							// The cached lock screen time is cleared after updateLockScreenTime
							// runs.
							WidgetDCProvider.lockScreenTime = "";

							Toasty.show(LockScreenSettingsActivity.this, R.string.apply_widget_lsc_success, Toast.LENGTH_LONG);

							AppUtil.notifyWidgetToChange(LockScreenSettingsActivity.this);
							// After a successful apply, the user may be offered weather setup.
							setupWeather();
						} catch (Exception ex) {
							Toasty.show(LockScreenSettingsActivity.this, R.string.apply_widget_lsc_fail, Toast.LENGTH_LONG);
						}
					} else {
						Toasty.show(LockScreenSettingsActivity.this, R.string.apply_widget_lsc_fail, Toast.LENGTH_SHORT);
					}
				});
			});

		} catch (Exception ex) {
			Toasty.show(LockScreenSettingsActivity.this, R.string.apply_widget_lsc_fail, Toast.LENGTH_LONG);
		}
	}

	private void setupWeather() {
		try {
			ApParamDao dbApp = new ApParamDao(LockScreenSettingsActivity.this);
			String name = dbApp.getParam("Weather", "province");
			// If a weather province is already stored, no prompt is shown.
			if (!name.isEmpty()) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(LockScreenSettingsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle("CalendarDC");
			builder.setMessage(myRes.getString(R.string.widget_weather_ask));
			builder.setCancelable(true);
			builder.setPositiveButton(
					R.string.agree,
					(dialog, id) -> {
						openWeatherSetting();
					});

			builder.setNegativeButton(
					R.string.cancel,
					(dialog, id) -> dialog.cancel());

			AlertDialog alert = builder.create();
			// The lighting filter tints the dialog background before it is shown. A missing window
			// makes requireNonNull throw, and the empty catch then drops the prompt without
			// notice.
			Objects.requireNonNull(alert.getWindow()).getDecorView().getBackground().setColorFilter(
					new LightingColorFilter(Color.BLACK, Color.parseColor("#ffffff")));
			alert.setOnShowListener(new DialogButtonStyle(alert));
			alert.show();
		} catch (Exception ex) {
		}
	}

	private void openWeatherSetting() {
		AppUtil.openWeatherScreen(this);
	}

	/**
	 * Removes widget_0 and restores the saved wallpaper. Failure is reported if restoring the
	 * wallpaper fails.
	 */
	private void disableWidgetLogic() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LockScreenSettingsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("CalendarDC");
		builder.setMessage(myRes.getString(R.string.turnoff_widget_lsc_ask));
		builder.setCancelable(true);
		builder.setPositiveButton(
				R.string.agree,
				(dialog, id) -> {
					ApParamDao dbApp = new ApParamDao(LockScreenSettingsActivity.this);
					ImageTable imgTbl = new ImageTable(LockScreenSettingsActivity.this);
					try {
						//remove widget and restore the saved wallpaper
						dbApp.deleteParam("widgetdc", "widget_0");
						byte[] wp = imgTbl.getImage("lockscreen_wallpaper");
						// With no saved wallpaper, only the widget is removed, and the success
						// toast is still shown.
						if (wp != null) {
							try {
								wallpaper = ImageUtil.getImage(wp);
								updateWallpaper(wallpaper);
							} catch (Exception ex) {
								// The error is rethrown unchecked so the outer catch reports the
								// failure.
								throw new RuntimeException(ex);
							}
						}
						Toasty.show(LockScreenSettingsActivity.this, R.string.turnoff_widget_lsc_success, Toast.LENGTH_LONG);
					} catch (Exception ex) {
						Toasty.show(LockScreenSettingsActivity.this, R.string.turnoff_widget_lsc_fail, Toast.LENGTH_LONG);
					}
				});

		builder.setNegativeButton(
				R.string.cancel,
				(dialog, id) -> dialog.cancel());

		AlertDialog alert = builder.create();
		Objects.requireNonNull(alert.getWindow()).getDecorView().getBackground().setColorFilter(
				new LightingColorFilter(Color.BLACK, Color.parseColor("#ffffff")));
		alert.setOnShowListener(new DialogButtonStyle(alert));
		alert.show();
	}

	/**
	 * Sets the whole bitmap (no crop), allows backup, and applies it to the lock screen only. Any
	 * failure is passed on to the caller as an unchecked exception.
	 */
	private void updateWallpaper(Bitmap bitmap) {
		WallpaperManager wm = WallpaperManager.getInstance(this);
		// Đặt wallpaper với Bitmap
		try {
			wm.setBitmap(
					bitmap, // Bitmap cần đặt làm wallpaper
					null, // Khu vực hiển thị (null để đặt toàn màn hình)
					true, // Cho phép sao lưu wallpaper
					WallpaperManager.FLAG_LOCK // Áp dụng cho màn hình khóa
			);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}


	private void showGuideScreen() {
		Intent intent = new Intent(LockScreenSettingsActivity.this, WidgetHelpDetailActivity.class);
		// The help screen gets its title and the address of the tutorial page as intent extras.
		intent.putExtra("help_name", getText(R.string.widget_lsc_tutorial));
		intent.putExtra("content_url", "https://widget.app.example/widget/v2.11/../help/widget_lsc_tutorial.html");
		startActivity(intent);
	}

	public void btnCancel_click(View view) {
		try {
			// The wallpaper is recycled before the activity closes.
			if (wallpaper != null) {
				wallpaper.recycle();
			}
		} catch (Exception ex) {
		}
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// shutdown lets a running download finish but accepts no new tasks.
		executor.shutdown();
		super.onDestroy();
	}
}
