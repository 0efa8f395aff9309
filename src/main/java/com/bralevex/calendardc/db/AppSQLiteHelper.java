/*
 * Creates, upgrades and backs up the app's SQLite file "dcevent.db", and holds the table names and
 * CREATE statements that other data classes use. On a new install onCreate runs the CREATE
 * statements and then refills the category table with fixed rows through CategorySource. On an
 * older file onUpgrade checks the live schema with columnExist and tableExist and adds only what
 * is missing. onConfigure turns on write-ahead logging for every connection, which is why the
 * backup method checkpoints the log before it copies the file byte for byte.
 */
package com.bralevex.calendardc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class AppSQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "dcevent.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on files with a lower version; onUpgrade
	 * never reads the version numbers, so each of its steps must be safe to run again.
	 */
	private static final int DATABASE_VERSION = 33;

	public static final String TABLE_EVENT = "dc_user_event";
	public static final String TABLE_NOTE = "note";
	public static final String TABLE_ACTION_DATE_EVENT = "action_date_event";
	public static final String TABLE_CATEGORY = "dc_category_list";
	public static final String TABLE_IMAGE = "dc_image";

	public static final String TABLE_CONTACT = "dc_contact";
	public static final String TABLE_LANGUAGE = "dc_language";

	/**
	 * Defaults of action 1, changed 0 and user_event_id -1 fill rows whose inserts leave those
	 * columns out.
	 */
	public final static String CREATE_TABLE_EVENT_ACTION = "CREATE TABLE  if not exists "
			+ TABLE_ACTION_DATE_EVENT
			+ "("
			+ "action_date_event_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "date_event_id integer NOT NULL, "
			+ "                         date TEXT, "
			+ "                         server_action_date_event_id integer, action integer(1) default (1), "
			+ "                         changed integer(1) default (0), user_event_id integer default (-1) )";

	public static final String CREATE_IMAGE_TABLE = "CREATE TABLE  if not exists "
			+ TABLE_IMAGE + "(" + "image_name text, image_data BLOB" + ");";
	public static final String CREATE_IMG_TABLE = "CREATE TABLE  if not exists "
			+ TABLE_IMAGE + "(" + "image_name text, image_data BLOB" + ");";
	/**
	 * Older files get data, date_minus, org_event_id and owner from onUpgrade, so a column added
	 * here for new installs also needs its own existence check and ALTER there.
	 */
	public static final String DATABASE_TABLE_EVENT = "create table if not exists "
			+ TABLE_EVENT
			+ "(id integer primary key autoincrement, user_event_id integer, "
			+ " type integer, "
			+ " time text,  from_date text,  to_date text,  months text, "
			+ " days text,  dates text,  repeating_times text,  delay_time text,  content text, "
			+ " icon_type integer,  sending_type text, "
			+ "status integer,  key_event text, "
			+ " email_list text, "
			+ " change_id integer, repeat_id integer, "
			+ " sending_sms text, mobile_list text, other_app_id integer, editable integer, time_zone text, "
			+ " duration integer, alert_type integer, alert_time integer, alert_time_type integer, "
			+ " category_uuid text, data text, date_minus integer, org_event_id int, owner text)";

	private static final String CREATE_TABLE_LANGUAGE = "create table if not exists "
			+ TABLE_LANGUAGE + "(lang text)";

	/**
	 * Because the key is the pair (param, param_type), one param name can hold one value per type,
	 * and a second insert of the same pair fails on the primary key.
	 */
	public static final String TABLE_AP_PARAM = "create table if not exists ap_param ( param      TEXT,param_type TEXT,value      TEXT,PRIMARY KEY (param, param_type))";

	/**
	 * [left] is bracket-quoted because LEFT is an SQL keyword; the DEFAULT ('') string follows
	 * format_content TEXT, so the default belongs to that column.
	 */
	public static final String CREATE_TABLE_NOTE = "CREATE TABLE if not exists "
			+ AppSQLiteHelper.TABLE_NOTE
			+ " ("
			+ "    id             INTEGER PRIMARY KEY autoincrement,"
			+ "    content        TEXT,"
			+ "    font           TEXT,"
			+ "    fore_color     INTEGER,"
			+ "    back_color     INTEGER,"
			+ "    status         TEXT,"
			+ "    top            INTEGER,"
			+ "    [left]         INTEGER,"
			+ "    width          INTEGER,"
			+ "    height         INTEGER,"
			+ "    position       INTEGER,"
			+ "    public_note_id INTEGER,"
			+ "    sync           TEXT,"
			+ "    format_content TEXT"
			+ "    DEFAULT ('')," + "     uuid TEXT" + " )";

	/**
	 * status defaults to 1 and the seed rows never set it, so all of them pass the "status = 1"
	 * filter in CategorySource.getList.
	 */
	public static final String CREATE_TABLE_CATEGORY = "CREATE TABLE  if not exists "
			+ AppSQLiteHelper.TABLE_CATEGORY
			+ "("
			+ "  category_uuid text,"
			+ "  category_code text,"
			+ "  category_name text,"
			+ "  image_code text,"
			+ "  image_url text,"
			+ "  readable integer default 0,"
			+ "  type integer, status int default 1)";

	/**
	 * Passed to CategorySource during seeding and used for the package name and external folder in
	 * the backup.
	 */
	private Context context;

	public AppSQLiteHelper(Context contexts) {
		super(contexts, DATABASE_NAME, null, DATABASE_VERSION);
		context = contexts;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_TABLE_EVENT);
		db.execSQL(CREATE_TABLE_LANGUAGE);
		db.execSQL(CREATE_TABLE_EVENT_ACTION);
		db.execSQL(CREATE_TABLE_NOTE);
		db.execSQL(TABLE_AP_PARAM);
		db.execSQL(CREATE_IMAGE_TABLE);
		// createCategory catches its own exceptions, so a seeding failure still leaves onCreate
		// successful, with the category table partly filled or empty.
		createCategory(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			if (!AppSQLiteHelper.columnExist(db, TABLE_EVENT, "data")) {
				db.execSQL("ALTER TABLE " + TABLE_EVENT
						+ " ADD COLUMN data text ");

			}
			if (!AppSQLiteHelper.columnExist(db, TABLE_EVENT, "date_minus")) {
				db.execSQL("ALTER TABLE " + TABLE_EVENT
						+ " ADD COLUMN date_minus text ");
			}
			if (!AppSQLiteHelper.columnExist(db, TABLE_EVENT, "org_event_id")) {
				db.execSQL("ALTER TABLE " + TABLE_EVENT
						+ " ADD COLUMN org_event_id text ");
			}
			if (!AppSQLiteHelper.columnExist(db, TABLE_EVENT, "owner")) {
				db.execSQL("ALTER TABLE " + TABLE_EVENT
						+ " ADD COLUMN owner text ");
			}
			if (!AppSQLiteHelper.columnExist(db, TABLE_NOTE, "uuid")) {
				// If the note table does not exist, columnExist returns false and this ALTER
				// throws; this inner catch stops that exception from reaching the outer one, so
				// the next step still creates the table with uuid included.
				try {
					db.execSQL("ALTER TABLE " + TABLE_NOTE
							+ " ADD COLUMN uuid text ");
				} catch (Exception e) {
				}
			}
			if (!tableExist(db, TABLE_NOTE)) {
				db.execSQL(CREATE_TABLE_NOTE);
			}
		} catch (Exception e) {
			Log.i("onUpgrade", e.toString());
		}
	}

	/**
	 * Looks the name up in sqlite_master; a cursor that is already after the last row right after
	 * moveToFirst means no match. Any exception also gives false, and the cursor is closed in
	 * every case.
	 */
	public static boolean tableExist(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { tableName });
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Selects rows where the column equals its own name as a string, so a missing column makes the
	 * query throw and gives false. When the query runs, the result is true if no row holds that
	 * text and false if any row does; for example, column "owner" with no row whose owner is
	 * "owner" gives true.
	 */
	public static boolean columnExist(SQLiteDatabase db, String tableName,
			String columnName) {
		Cursor cursor = null;
		try {
			// The query throws when the column is missing
			cursor = db.query(tableName, new String[] { columnName }, columnName
					+ " = @param ", new String[] { columnName }, null, null,
					null);
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		db.enableWriteAheadLogging();
	}

	/**
	 * Drops and rebuilds the table, then inserts fixed rows with the database passed in. Each name
	 * is null, so the display name comes later from image_code. Rows with codes "0" to "28" use
	 * iconN.png; in the rest, code, image_code and file name share one word.
	 */
	private void createCategory(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
			db.execSQL(CREATE_TABLE_CATEGORY);
			// Only the insert overload that takes db is used, so the rows go through the
			// connection onCreate was given.
			CategorySource catSrc = new CategorySource(context);
			// Arguments are uuid, code, name, image_code, image_url, readable 1, type 0.
			catSrc.insert(db,
					"fa424a5b-6286-4289-b143-deb2ef500b87",
					"0", null, "go_home", "icon0.png", 1, 0);
			catSrc.insert(db,
					"aa76e268-6337-4d57-b54b-efd4268d4f2b",
					"1", null, "stock", "icon1.png", 1, 0);
			catSrc.insert(db,
					"58aa3b7a-2715-4109-bf04-d9f2ddc60517",
					"2", null, "event", "icon2.png", 1, 0);
			catSrc.insert(db,
					"28e33280-cab3-45b5-9316-3a72685aeb98",
					"3", null, "surf_web", "icon3.png", 1, 0);
			catSrc.insert(db,
					"e7b5f5b5-9f0b-4433-8f6f-bb31b2b70685",
					"4", null, "note", "icon4.png", 1, 0);
			catSrc.insert(db,
					"fc08a627-614d-45be-83f3-1899eff25a0b",
					"5", null, "shopping", "icon5.png", 1, 0);
			catSrc.insert(db,
					"41172dc9-41ed-496f-8cc0-5cb5dbd4540d",
					"6", null, "sport", "icon6.png", 1, 0);
			catSrc.insert(db,
					"aa4628b2-7d64-4826-8f63-8abb2988224b",
					"7", null, "cafe", "icon7.png", 1, 0);
			catSrc.insert(db,
					"08807140-2cdb-4cd2-b504-af861c984c34",
					"8", null, "birthday", "icon8.png", 1, 0);

			catSrc.insert(db,
					"a1de2a32-0f3b-4337-8523-bc0a7cbd2a4e",
					"9", null, "doctor", "icon9.png", 1, 0);
			catSrc.insert(db,
					"43b71b3b-8d9f-4f98-9488-96415ab2aa12",
					"10", null, "phone", "icon10.png", 1, 0);
			catSrc.insert(db,
					"13813434-8f70-467a-ba8f-ec3e5f55b064",
					"11", null, "work", "icon11.png", 1, 0);
			catSrc.insert(db,
					"a6f6ea53-81d6-4f56-b60f-b2827186506f",
					"12", null, "meeting", "icon12.png", 1, 0);
			catSrc.insert(db,
					"304e9f1f-f545-464f-aeb8-4c4fdb0a15c4",
					"13", null, "drive", "icon13.png", 1, 0);
			catSrc.insert(db,
					"551bb5ed-cce5-4c6b-bc4c-82eaabf10c2e",
					"14", null, "save", "icon14.png", 1, 0);
			catSrc.insert(db,
					"0b67c46c-0514-4f62-bebc-7f66ea415bce",
					"15", null, "music", "icon15.png", 1, 0);
			catSrc.insert(db,
					"88013389-2972-43c9-ab01-0abd68a068ab",
					"16", null, "photograph", "icon16.png", 1, 0);
			catSrc.insert(db,
					"abfead2e-76ae-410b-992a-c5f428eac64a",
					"17", null, "airport", "icon17.png", 1, 0);
			catSrc.insert(db,
					"269e7f75-7c64-47c6-99c8-d487d4249e21",
					"18", null, "on_boat", "icon18.png", 1, 0);

			catSrc.insert(db,
					"facbad72-7540-44dd-bd0e-921448dd2679",
					"19", null, "cook", "icon19.png", 1,
					0);
			catSrc.insert(db,
					"32186b8c-516c-423d-86a3-0d6d9aca5e7e",
					"20", null, "noel", "icon20.png", 1, 0);
			catSrc.insert(db,
					"4e02e124-dee4-4e51-bb35-13b1ac076d26",
					"21", null, "love", "icon21.png", 1, 0);
			catSrc.insert(db,
					"a45af869-d7af-4599-a92d-91bdcefa60de",
					"22", null, "eat", "icon22.png", 1,
					0);
			catSrc.insert(db,
					"82103856-6a2f-4c2f-993d-4d2d801d533e",
					"23", null, "train", "icon23.png", 1, 0);
			catSrc.insert(db,
					"ef723c01-e713-4c91-9b8d-79c72235e6dc",
					"24", null, "game", "icon24.png", 1, 0);
			catSrc.insert(db,
					"12a41664-cefd-4a61-a3f1-82ce72630f50",
					"25", null, "computer", "icon25.png", 1, 0);
			catSrc.insert(db,
					"b233e5ec-f64f-4d45-ae98-1a1c85ec40bb",
					"26", null, "notification", "icon26.png", 1, 0);
			catSrc.insert(db,
					"8e826924-1e8d-44bb-9751-35bf0598064d",
					"27", null, "vacation", "icon27.png", 1, 0);
			catSrc.insert(db,
					"4aa9e0c4-dd20-4801-a1a9-e03bc8580055",
					"28", null, "wedding", "icon28.png", 1, 0);
			catSrc.insert(db,
					"cab5a8b5-8804-49a3-bb46-4286ab034c16",
					"animal", null, "animal", "animal.png", 1, 0);
			catSrc.insert(db,
					"bc99c15f-3b9b-4259-aec2-8ef2392c4e20",
					"beer", null, "beer", "beer.png", 1, 0);
			catSrc.insert(db,
					"7cb5f8d6-a55d-4d2f-873e-453fd2b5a6a1",
					"bill", null, "bill", "bill.png", 1, 0);
			catSrc.insert(db,
					"7abf9b11-7382-49bf-92a3-2d27fb6aa68c",
					"car_garage", null, "car_garage", "car_garage.png", 1, 0);
			catSrc.insert(db,
					"f9802988-00de-4276-bcf6-dd602b219572",
					"cash_withdraw", null, "cash_withdraw",
					"cash_withdraw.png", 1, 0);
			catSrc.insert(db,
					"77984b61-8407-470a-8873-c62290f7a814",
					"cemetery", null, "cemetery", "cemetery.png", 1, 0);
			catSrc.insert(db,
					"51102835-e50c-4ef3-90c5-e6390a813547",
					"child", null, "child", "child.png", 1, 0);
			catSrc.insert(db,
					"72086639-a52f-4db9-8a8f-9ab370320917",
					"church", null, "church", "church.png", 1, 0);
			catSrc.insert(db,
					"ef8b5233-2f1b-45ef-ad4f-160fc26b764b",
					"film", null, "film", "film.png", 1, 0);
			catSrc.insert(db,
					"3535a98d-0e19-48e5-9d1c-26fd631ffcd1",
					"gardening", null, "gardening", "gardening.png", 1, 0);
			catSrc.insert(db,
					"3f4b59bb-2907-40b0-ad32-38c1e0d09f67",
					"go_to_school", null, "go_to_school", "go_to_school.png",
					1, 0);
			catSrc.insert(db,
					"4c745e8f-5fca-44a1-bd86-e65709ccf961",
					"have_baby", null, "have_baby", "have_baby.png", 1, 0);

			catSrc.insert(db,
					"eb57383f-a7e9-4c50-bdcf-8f897012f090",
					"home_repair", null, "home_repair", "home_repair.png", 1, 0);
			catSrc.insert(db,
					"a985ae41-f192-44ef-b988-710f58d637e8",
					"housekeeping", null, "housekeeping", "housekeeping.png",
					1, 0);
			catSrc.insert(db,
					"aad540be-2248-4728-82e1-5bdaad05f276",
					"insurance", null, "insurance", "insurance.png",
					1, 0);
			catSrc.insert(db,
					"aba2c1a5-1795-417a-a3a6-055c83452685",
					"interview", null, "interview", "interview.png", 1, 0);
			catSrc.insert(db,
					"04dfe79b-b56a-41c5-bb53-9e1cdc75e65b",
					"learn_school", null, "learn_school", "learn_school.png",
					1, 0);
			catSrc.insert(db,
					"795b6e1d-0902-468e-9992-ce5c965161e2",
					"library", null, "library", "library.png", 1, 0);
			catSrc.insert(db,
					"ce5de7c0-a698-47fa-8c8d-432391e987fd",
					"maintenance", null, "maintenance", "maintenance.png", 1,
					0);
			catSrc.insert(db,
					"6f0738d0-ffe9-4513-868c-de9ae8560946",
					"pagoda", null, "pagoda", "pagoda.png", 1, 0);
			catSrc.insert(db,
					"0274cf7a-bc0e-4127-b8ab-20c2a50144d1",
					"parking", null, "parking", "parking.png", 1, 0);
			catSrc.insert(db,
					"d7c47b3b-7f37-4afb-8f66-ff40bb88ab1a",
					"payment", null, "payment", "payment.png", 1, 0);
			catSrc.insert(db,
					"7ab22c8e-50e4-4d56-8f48-59f63cc066ea",
					"pill", null, "pill", "pill.png", 1, 0);
			catSrc.insert(db,
					"e9b9fbc2-4d07-43e6-afd0-1a3d0fd32108",
					"restaurant", null, "restaurant", "restaurant.png", 1,
					0);
			catSrc.insert(db,
					"afc072c0-5e0c-4f91-a37a-4ca969382406",
					"plan", null, "plan", "plan.png", 1, 0);
			catSrc.insert(db,
					"b2778274-2086-4f99-a819-76805e90efd6",
					"pollerblade", null, "pollerblade", "pollerblade.png", 1,
					0);
			catSrc.insert(db,
					"5db4f960-7910-4bba-b606-71fca4ad2cc8",
					"receive_money", null, "receive_money", "receive_money.png",
					1, 0);
			catSrc.insert(db,
					"b4a832e9-e87d-4bb3-9922-2583ff00d51b",
					"refuel", null, "refuel", "refuel.png", 1, 0);

			catSrc.insert(db,
					"d970a5e1-3e87-480f-82b4-c764cfb9c400",
					"report", null, "report", "report.png", 1, 0);
			catSrc.insert(db,
					"4c6c807d-bea2-4ddd-b727-84095a92b155",
					"send_email", null, "send_email", "send_email.png", 1, 0);
			catSrc.insert(db,
					"b81fcb4e-39d7-4646-8661-bc3d7c8aeeb4",
					"sleeping", null, "sleeping", "sleeping.png", 1, 0);
			catSrc.insert(db,
					"8ec4b3d5-87ef-4396-b700-013ab68720aa",
					"soccer", null, "soccer", "soccer.png", 1, 0);
			catSrc.insert(db,
					"162f2c4f-9218-4027-905c-7c05efda12ef",
					"student_female", null, "student_female",
					"student_female.png", 1, 0);
			catSrc.insert(db,
					"6cb7a538-d888-46cc-833c-d24c04bd4a80",
					"student_male", null, "student_male", "student_male.png",
					1, 0);
			catSrc.insert(db,
					"9c83f3d6-bd26-41e9-bad0-a751e3efd27e",
					"tennis", null, "tennis", "tennis.png", 1, 0);
			catSrc.insert(db,
					"b66a1217-ede1-40b6-8ffa-aae49349aa65",
					"tooth_brush", null, "tooth_brush", "tooth_brush.png", 1,
					0);
			catSrc.insert(db,
					"869c53af-914e-4fe3-9cd6-bd9c9c3c5460",
					"toy", null, "toy", "toy.png", 1, 0);
			catSrc.insert(db,
					"995f325d-923a-4375-b86e-42845373beb9",
					"wakeup", null, "wakeup", "wakeup.png", 1, 0);
			catSrc.insert(db,
					"3ae4cef6-352b-4ce3-bc6f-33630925814c",
					"watch_tv", null, "watch_tv", "watch_tv.png", 1, 0);
			catSrc.insert(db,
					"241ab8ac-8fb1-4473-a932-472cfc5c5199",
					"yoga", null, "yoga", "yoga.png", 1, 0);

		} catch (Exception e) {
			// The first failing insert stops the rest, and the rows already inserted remain;
			// String.valueOf keeps a null message from breaking the log call.
			Log.i("", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Copies the named file from <data>/data/<package>/databases/ to the app's own folder on
	 * external storage, which other apps cannot read, with a "backup_" prefix. For example,
	 * "dcevent.db" becomes "backup_dcevent.db".
	 * FileOutputStream truncates, so an earlier backup of that name is overwritten.
	 */
	public void copyDatabaseToMemoryCard(String fromDatabaseName) {
		try {
			File sd = context.getExternalFilesDir(null);
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				// File collapses the doubled separators, so this resolves to
				// <data>/data/<package>/databases/<name>.
				String currentDBPath = "//data//" + context.getPackageName()
						+ "//databases//" + fromDatabaseName;
				String backupDBPath = "backup_" + fromDatabaseName;
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					// Only this helper's own file is checkpointed; any other name is copied as it
					// is on disk.
					if (DATABASE_NAME.equals(fromDatabaseName)) {
						// Move pending write-ahead-log pages into the main file before copying it.
						Cursor walCursor = getWritableDatabase().rawQuery(
								"PRAGMA wal_checkpoint(FULL)", null);
						try {
							walCursor.moveToFirst();
						} finally {
							walCursor.close();
						}
					}
					FileChannel src = null;
					FileChannel dst = null;
					try {
						src = new FileInputStream(currentDB)
								.getChannel();
						dst = new FileOutputStream(backupDB)
								.getChannel();
						// Copies the whole source from position 0 into the freshly truncated
						// target.
						dst.transferFrom(src, 0, src.size());
					} finally {
						// The nested finally closes dst even when closing src throws.
						try {
							if (src != null)
								src.close();
						} finally {
							if (dst != null)
								dst.close();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a null external directory or an I/O error, only prints a
			// stack trace, so the caller cannot tell whether a backup was written.
			e.printStackTrace();
		}
	}
}
