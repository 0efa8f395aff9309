-- The DC widget template clock.wid, made with: sqlite3 clock.wid < clock.sql
-- Read by the app's db/ModelDao (dc_model, by column position) and db/ItemParamDao
-- (dc_model_param): a rounded background, the time in the AndroidClock font (AndroidClock.ttf
-- beside it: Android's clock digits, Apache License 2.0, copied from the Android fonts Robolectric
-- unpacks), the solar and the lunar date, the month calendar (two-letter weekday names: the
-- control package's calendars read their Style), the current temperature with its unit (the
-- weather of the place chosen in the weather settings) and a button that adds an event. Colours
-- are signed ARGB.
PRAGMA page_size = 512;
CREATE TABLE dc_model (id INTEGER PRIMARY KEY, name TEXT, width REAL, height REAL, unit TEXT,
  resolution REAL, color_system TEXT, type TEXT, ord INTEGER);
CREATE TABLE dc_model_setting (model_id INTEGER, name TEXT, value TEXT);
CREATE TABLE dc_model_param (id INTEGER PRIMARY KEY, model_id INTEGER, name TEXT, text TEXT,
  x INTEGER, y INTEGER, width INTEGER, height INTEGER, font TEXT, fore_color INTEGER,
  alignment INTEGER, outline INTEGER, outline_width INTEGER, outline_color INTEGER,
  shadow INTEGER, shadow_color INTEGER, shadow_angle INTEGER, shadow_width INTEGER, value TEXT,
  type TEXT, has_image TEXT, image BLOB, z_order INTEGER, item_group INTEGER, params TEXT);
INSERT INTO dc_model VALUES (1, 'Clock and month', 400, 400, 'pixel', 160, 'RGB', 'widget', 1);
-- For a rectangle, font holds the fill flag and fore_color the fill colour; params numbers are
-- strings, as the app parses them as whole numbers from the text.
INSERT INTO dc_model_param VALUES (1, 1, 'background', NULL, 0, 0, 400, 400, '1', -534761392,
  0, 0, 0, 0, 0, 0, 0, 0, NULL, 'rec', '0', NULL, 0, 0, '{"radius":"28"}');
-- Alignment 4 is the middle centre; Style is JSON kept as a string.
INSERT INTO dc_model_param VALUES (2, 1, 'time', '', 20, 15, 360, 110, 'AndroidClock,72,0', -1,
  4, 0, 0, 0, 1, -16777216, 45, 2, NULL, 'label', NULL, NULL, 1, 0,
  '{"Type":"time","Style":"{\"Format\":\"HH:mm\",\"SubType\":\"solar\"}"}');
INSERT INTO dc_model_param VALUES (3, 1, 'date', '', 20, 125, 360, 32, 'sans-serif,20,1', -11649,
  4, 0, 0, 0, 0, 0, 0, 0, NULL, 'label', NULL, NULL, 2, 0,
  '{"Type":"time","Style":"{\"Format\":\"EEEE, dd/MM/yyyy\",\"SubType\":\"solar\"}"}');
INSERT INTO dc_model_param VALUES (4, 1, 'lunar date', '', 20, 157, 360, 28, 'sans-serif,16,0', -5192482,
  4, 0, 0, 0, 0, 0, 0, 0, NULL, 'label', NULL, NULL, 3, 0,
  '{"Type":"time","Style":"{\"Format\":\"Âm lịch {ld}/{LM} năm {lyyyy}\",\"SubType\":\"lunar\"}"}');
INSERT INTO dc_model_param VALUES (5, 1, 'month', '', 20, 192, 360, 196, 'sans-serif,15,0', -1,
  4, 0, 0, 0, 0, 0, 0, 0, NULL, 'label', NULL, NULL, 4, 0,
  '{"Type":"month_calendar","Style":"{\"Func\":\"substr\",\"FuncFormular\":\"substr(0,2)\"}"}');
-- A round "+" button at the top right: its shape's Action names the tap (WidgetDCUtils: "insert"
-- opens the event editor on a new event for today).
INSERT INTO dc_model_param VALUES (6, 1, 'add event', NULL, 348, 14, 36, 36, '1', 1090519039,
  0, 0, 0, 0, 0, 0, 0, 0, NULL, 'rec', '0', NULL, 5, 0, '{"radius":"18","Style":"{\"Action\":\"insert\"}"}');
INSERT INTO dc_model_param VALUES (7, 1, 'add event sign', '+', 348, 14, 36, 36, 'sans-serif,24,1', -1,
  4, 0, 0, 0, 0, 0, 0, 0, NULL, 'label', NULL, NULL, 6, 0, NULL);
-- Alignment 3 is the middle left; FuncValue 0 is the current weather (1-3 the forecast's days).
INSERT INTO dc_model_param VALUES (8, 1, 'temperature', '', 20, 14, 110, 36, 'sans-serif,20,1', -1,
  3, 0, 0, 0, 0, 0, 0, 0, NULL, 'label', NULL, NULL, 7, 0,
  '{"Type":"weather","Style":"{\"FuncValue\":\"0\",\"SubType\":\"temp\",\"IncludeUnit\":1}"}');
