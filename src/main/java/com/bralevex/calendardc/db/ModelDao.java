/*
 * Lists the models stored in a separate database file whose path is given when the object is
 * built. getModels opens that file, reads every row of dc_model in ord order, turns each row into
 * a Model by column position, and closes the file in a finally block. Rows that fail to convert
 * are dropped silently. A failure in opening or querying is printed, and whatever was collected is
 * still returned.
 */
package com.bralevex.calendardc.db;

import android.content.Context;
import android.database.Cursor;

import com.bralevex.calendardc.bean.Model;

import java.sql.SQLException;
import java.util.ArrayList;

public class ModelDao extends DBUtil {
    private static final String TABLE_SETTING = "dc_model_setting";
    private static final String TABLE = "dc_model";
    private static final String IMAGE = "image";
    private String modelPath;

    /**
     * Context for get data from Activity or database
     */
    public ModelDao(Context context, String path) {
        super(context);
        this.modelPath = path;
    }

    public void openDB() throws Exception {
        // Opens the database at modelPath rather than the default one.
        open(modelPath);
    }

    public ArrayList<Model> getModels() {

        ArrayList<Model> items = new ArrayList<Model>();
        try {
            openDB();
            // Using a null projection returns every column, so cursorToBean depends on the column
            // order of dc_model.
            Cursor cursor = database.query(TABLE, null,
                    null, null, null, null, "ord");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                try {
                    Model item = cursorToBean(cursor);
                    items.add(item);
                } catch (Exception e) {
                }
                cursor.moveToNext();
            }
            // Close the cursor
            cursor.close();
        } catch (Exception ex) {
            System.out.println("Error read template: " + ex.getMessage());
        } finally {
            close();
        }
        return items;
    }

    /**
     * Create Model object from cursor data.
     *
     * @param cursor data from database.
     * @return a Model.
     * @throws SQLException
     */
    private Model cursorToBean(Cursor cursor) throws SQLException {
        Model model = new Model();
        // Columns 0 to 8 map in order to id, name, width, height, unit, resolution, colour system,
        // type and ord.
        model.setModelId(cursor.getInt(0));
        model.setName(cursor.getString(1));
        model.setWidth(cursor.getFloat(2));
        model.setHeight(cursor.getFloat(3));
        model.setUnit(cursor.getString(4));
        model.setResolution(cursor.getFloat(5));
        model.setColorSystem(cursor.getString(6));
        model.setType(cursor.getString(7));
        model.setOrd(cursor.getInt(8));
        return model;
    }

}
