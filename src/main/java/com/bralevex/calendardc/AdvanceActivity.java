/*
 * Builds a grid menu of ten feature entries and sends each tap to the screen for that entry.
 * onCreate pairs the labels in the advance_category string array with a fixed AdvanceItem order
 * and icon set, adjusts the first label and icon to the current year, and gives the cell array to
 * a CategoryCell adapter. gridCategory_onItemClick dispatches on the tapped cell's AdvanceItem;
 * two entries first pass through checkRegistered, which shows an upgrade dialog to unregistered
 * accounts. After a tap that passes that check, the clickable flag is cleared, and onResume sets
 * it again, so later taps are ignored until this screen comes back to the front.
 */
package com.bralevex.calendardc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bralevex.calendardc.adapter.CategoryCell;
import com.bralevex.calendardc.bean.CategoryCellBean;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.enumeration.AdvanceItem;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppUtil;

import java.util.Date;

public class AdvanceActivity extends RootActivity {

    private GridView gridCategory = null;
    /**
     * One cell per grid position; the click handler reads each cell's AdvanceItem back from here
     * by position.
     */
    private CategoryCellBean[] cellData = null;

    /**
     * Cleared after a dispatched tap and set again in onResume; while false, grid taps do nothing.
     */
    private boolean clickable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_activity_layout);

        gridCategory = (GridView) findViewById(R.id.gridCategory);
        // This order fixes the type of each grid position, so it must match the order of
        // R.array.advance_category and the icon assignments below.
        AdvanceItem[] type = new AdvanceItem[]{
                AdvanceItem.TUVI2020, AdvanceItem.TUVI_TRONDOI, AdvanceItem.LICH_VANSU, AdvanceItem.NGAY_TOT, AdvanceItem.VANKHAN,
                AdvanceItem.TRACUU_AMLICH, AdvanceItem.GIAIMA_GIACMO, AdvanceItem.CUNG_HOANGDAO, AdvanceItem.WIDGET, AdvanceItem.WALLPAPER
        };
        // Sized from type rather than from the string array, so the loop below must never see more
        // labels than there are types.
        cellData = new CategoryCellBean[type.length];

        String[] advCategories = getResources().getStringArray(R.array.advance_category);
        VietDate d2Year = new VietDate(new Date());
        // This is the year used both in the first label and in choosing the first icon.
        int year = d2Year.getYear(1);
        // Indexes type[i] and cellData[i] by label position, so the resource array needs exactly
        // ten entries: more would overrun type, and fewer would leave cells null when icons are
        // set below.
        for (int i = 0; i < advCategories.length; i++) {
            String cate = advCategories[i];
            if (i == 0) {
                // Only the first label gets the current year, e.g. a label containing 2020 shows
                // 2025 when year is 2025.
                cate = cate.replace("2020", String.valueOf(year));
            }
            CategoryCellBean cell = new CategoryCellBean("", cate, type[i]);
            cellData[i] = cell;
        }
        // Twelve icons in cycle order, picked by the year's offset from 2020.
        int[] iconImage = new int[]{
                R.drawable.tuvi_ty, R.drawable.tuvi_suu,
                R.drawable.tuvi_dan, R.drawable.tuvi_mao,
                R.drawable.tuvi_thin, R.drawable.tuvi_ti,
                R.drawable.tuvi_ngo, R.drawable.tuvi_mui,
                R.drawable.tuvi_than, R.drawable.tuvi_dau,
                R.drawable.tuvi_tuat, R.drawable.tuvi_hoi
        };
        // Worked example: year 2025 gives (2025 - 2020) % 12 = 5, so tuvi_ti; year 2032 gives 12 %
        // 12 = 0, so tuvi_ty again.
        cellData[0].setIconId(iconImage[(year - 2020) % 12]);
        cellData[1].setIconId(R.drawable.tuvi);
        cellData[2].setIconId(R.drawable.ngu_hanh);
        cellData[3].setIconId(R.drawable.good_calendar_58);
        cellData[4].setIconId(R.drawable.vankhan_96);
        cellData[5].setIconId(R.drawable.tra_cuu_am_duong);
        cellData[6].setIconId(R.drawable.dream_100);
        cellData[7].setIconId(R.drawable.zodiac);
        cellData[8].setIconId(R.drawable.widget_144);
        cellData[9].setIconId(R.drawable.wallpaper);

        //hold data into adapter
        CategoryCell adapter = new CategoryCell(this, cellData);
        gridCategory.setAdapter(adapter);
        gridCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                gridCategory_onItemClick(parent, v, position, id);
            }
        });
    }

    private void gridCategory_onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (!clickable) return;

        // VANKHAN and GIAIMA_GIACMO both open AdvanceCategoryActivity in "list" mode; that
        // activity reads category_name, category_list and category_type from these extras.
        if (cellData[position].getType().equals(AdvanceItem.VANKHAN)) {
            Intent intent = new Intent(this, AdvanceCategoryActivity.class);
            intent.putExtra("category_name", cellData[position].getName());
            intent.putExtra("category_list", "list");           //List van khan
            intent.putExtra("category_type", cellData[position].getType());
            startActivityForResult(intent, 18);
        } else if (cellData[position].getType().equals(AdvanceItem.TUVI2020)) {
            AppUtil.openActivity(this, TuVi2020Activity.class);
        } else if (cellData[position].getType().equals(AdvanceItem.TUVI_TRONDOI)) {
            AppUtil.openActivity(this, TuViActivity.class);
        } else if (cellData[position].getType().equals(AdvanceItem.LICH_VANSU)) {
            // An unregistered account returns here before clickable is cleared, so the grid stays
            // tappable while the upgrade dialog is shown.
            boolean registered = this.checkRegistered();
            if (!registered) {
                return;
            }
            AppUtil.openActivity(this, LichVanSuActivity.class);
        } else if (cellData[position].getType().equals(AdvanceItem.NGAY_TOT)) {
            boolean registered = this.checkRegistered();
            if (!registered) {
                return;
            }
            AppUtil.openActivity(this, NgayTotActivity.class);
        } else if (cellData[position].getType().equals(AdvanceItem.TRACUU_AMLICH)) {
            AppUtil.openActivity(this, Solar2LunarActivity.class);

        } else if (cellData[position].getType().equals(AdvanceItem.CUNG_HOANGDAO)) {
            AppUtil.openActivity(this, CungHoangDaoActivity.class);
        } else if (cellData[position].getType().equals(AdvanceItem.GIAIMA_GIACMO)) {
            Intent intent = new Intent(this, AdvanceCategoryActivity.class);
            intent.putExtra("category_name", cellData[position].getName());
            intent.putExtra("category_list", "list");           //List category
            intent.putExtra("category_type", cellData[position].getType());
            // Passed on to the list adapter as the icon used by the next screen.
            intent.putExtra("default_drawable_icon", R.drawable.dreaming);
            startActivityForResult(intent, 18);
        } else if (cellData[position].getType().equals(AdvanceItem.WIDGET)) {
            // WIDGET and WALLPAPER open the same activity and differ only in the category_list
            // value.
            Intent intent = new Intent(this, WidgetMartActivity.class);
            intent.putExtra("category_name", cellData[position].getName());
            intent.putExtra("category_list", "widget");           //List category
            intent.putExtra("category_type", cellData[position].getType());
            startActivityForResult(intent, 22);
        } else if (cellData[position].getType().equals(AdvanceItem.WALLPAPER)) {
            Intent intent = new Intent(this, WidgetMartActivity.class);
            intent.putExtra("category_name", cellData[position].getName());
            intent.putExtra("category_list", "wallpaper");           //List category
            intent.putExtra("category_type", cellData[position].getType());
            startActivityForResult(intent, 22);
        }
        // Reached for every tap not stopped by the registration check, including a type that
        // matches no branch.
        clickable = false;
    }

    /**
     * Returns true at once for a registered account; otherwise it shows the dialog and returns
     * false without waiting, so the caller's choice never depends on the button the user presses.
     */
    private boolean checkRegistered() {
        if (!AccountInfor.checkRegistered(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
            builder.setTitle("CalendarDC");
            builder.setMessage(myRes.getString(R.string.upgrade_warning));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming opens AccountActivity; this screen stays underneath it.
                    AppUtil.openActivity(AdvanceActivity.this, AccountActivity.class);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            // DialogButtonStyle is attached as the show listener, so it runs when the dialog
            // appears rather than at build time.
            alert.setOnShowListener(new DialogButtonStyle(alert));
            alert.show();
            return false;
        }
        return true;
    }

    public void btnCancel_click(View view) {
        // Behaves like the back key, closing this screen.
        this.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables taps whenever this screen returns to the front, e.g. after a launched screen
        // closes.
        clickable = true;
    }
}
