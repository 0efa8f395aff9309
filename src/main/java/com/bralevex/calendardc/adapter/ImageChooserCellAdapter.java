/*
 * Shows a grid of background image thumbnails and marks the selected one with a check image. Each
 * cell is built once and kept in cellList by position; a change of selection removes the old and
 * new cells from that cache, so the next getView rebuilds them with the right check state. The
 * selection starts from the stored "BackgroundImage" property. A tap toggles it, tells the hosting
 * BackgroundImageChooserActivity when an image is chosen and refreshes the grid.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bralevex.calendardc.BackgroundImageChooserActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;

public class ImageChooserCellAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] imgList;
    private final SparseArray<ImageView> checkerList = new SparseArray<>();
    private final SparseArray<View> cellList = new SparseArray<>();
    private String imageSelected = "";
    /**
     * Position of the cell last drawn or tapped as selected, or -1 when none is known; it names
     * the cell to drop from the cache on the next change.
     */
    private int lastPosition = -1;

    public ImageChooserCellAdapter(Context context, String[] imgFileNameList) {
        super(context, R.layout.image_chooser_cell, imgFileNameList);
        this.context = context;
        this.imgList = imgFileNameList;

        imageSelected = AppProperties.getValue("BackgroundImage");

        // A missing or empty stored value falls back to "bg0.jpg".
        if (imageSelected == null || imageSelected.isEmpty()) {
            imageSelected = "bg0.jpg";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cached cell is returned as it is, so convertView is ignored and a cell's check state
        // changes only after the cell is removed from cellList.
        View cell = cellList.get(position);

        if (cell != null) {
            return cell;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cell = inflater.inflate(R.layout.image_chooser_cell, parent, false);

        ImageView imvImage = (ImageView) cell.findViewById(R.id.imvImage);
        ImageView imvChecker = (ImageView) cell.findViewById(R.id.imvChecker);

        checkerList.put(position, imvChecker);
        imvImage.setTag(position);
        // Each thumbnail is read from the assets folder under images/thumb, using the same file
        // name as the full image.
        imvImage.setImageBitmap(AppUtil.getBitmapFromAsset(context, "images/thumb/" + imgList[position]));
        if (imageSelected.equals(imgList[position])) {
            imvChecker.setVisibility(View.VISIBLE);
            lastPosition = position;
        }
        else {
            imvChecker.setVisibility(View.GONE);
        }

        imvImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onImageTouch(v, event);
                }
                // Taking the down lets the up of the same tap come here.
                return event.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
        });

        cellList.put(position, cell);

        return cell;
    }

    public String getImageSelected() {
        return imageSelected;
    }

    public void setImageSelected(String imageSelected) {
        // Dropping the cached cells of the old and new selection makes them rebuild with the new
        // selection. Removing -1 has no effect.
        cellList.remove(lastPosition);
        lastPosition = -1;
        for (int i = 0; i < imgList.length; i++) {
            if (imgList[i].equals(imageSelected)) {
                cellList.remove(i);
                lastPosition = i;
            }
        }
        this.imageSelected = imageSelected;
    }

    private void onImageTouch(View v, MotionEvent event) {
        int position = (Integer) v.getTag();
        String imgName = imgList[position];
        // Tapping the selected image clears the selection to an empty string, and tapping another
        // image selects it. For example, with position 2 selected, a tap on 5 drops cells 5 and 2
        // and sets lastPosition to 5, and the refresh redraws 2 without the check and 5 with it.
        if (imgName.equals(imageSelected)) {
            imageSelected = "";
        }
        else {
            imageSelected = imgName;
        }

        cellList.remove(position);
        cellList.remove(lastPosition);
        lastPosition = position;

        // Here the context must be the chooser activity; it is told only when an image is chosen,
        // not when the selection is cleared.
        if (!imageSelected.isEmpty()) {
            ((BackgroundImageChooserActivity) context).unSelectOutsideAppImage();
        }

        this.notifyDataSetChanged();
    }
}
