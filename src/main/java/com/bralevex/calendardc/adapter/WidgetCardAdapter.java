/*
 * Builds one card view per widget item and keeps each card for reuse, so every position is
 * inflated at most once per adapter instance. getView sizes the image button, fills in the name
 * and author, and chooses between the buy button and the free/apply button. All three click
 * targets open the purchase screen with the item, the category and the selected widget id.
 * Thumbnails come from a static cache keyed by widget code. On a cache miss, GetImageFromUrl
 * downloads, scales and rounds the image on a background thread, then caches it and sets it as the
 * button background on the UI thread.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.WidgetBundlePurchaseActivity;
import com.bralevex.calendardc.bean.WidgetItemResponse;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class WidgetCardAdapter extends BaseAdapter {
    /**
     * Shared by every adapter instance for the life of the process; entries are only ever added,
     * and both readers and the writer (getView and onPostExecute) run on the UI thread.
     */
    private final static HashMap<String, BitmapDrawable> avatarCache = new HashMap<>();

    private Context mContext;

    private List<WidgetItemResponse> list;

    /**
     * Sized once from the item count at construction. A non-null slot is returned as-is by
     * getView, so the recycled view argument is never used.
     */
    private View[] cellList;

    private String category;

    private Integer cardHeight;
    private Integer cardWidth;

    /**
     * Null until setSelectedWidgetId is called; it is read when a card is clicked, not when the
     * card is built.
     */
    private Integer selectedWidgetId;

    public WidgetCardAdapter(Context context,
                             String category,
                             List<WidgetItemResponse> items,
                             Integer cardWidth,
                             Integer cardHeight){
        mContext = context;
        list = items;
        cellList = new View[items.size()];
        this.category = category;
        // The stored height is 20 less than the value passed in (300 becomes 280), and it is used
        // both for the button size and for the scaled bitmap.
        this.cardHeight = cardHeight - 20;
        this.cardWidth = cardWidth;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A cached cell already has its listeners and either its image or a pending download, so
        // it is returned without rebinding.
        final View cell = cellList[position];
        if (cell != null) {
            return cell;
        }

        LayoutInflater mInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = mInflater.inflate(R.layout.widget_card, null);

        final Button imgImage = vi.findViewById(R.id.imgImage);

        ViewGroup.LayoutParams layoutParams = imgImage.getLayoutParams();
        layoutParams.width = cardWidth;
        layoutParams.height = cardHeight;
        imgImage.setLayoutParams(layoutParams);

        // Placeholder text that stays on the button until a bitmap is applied; a failed download
        // leaves it in place.
        imgImage.setText("loading...");

        final TextView tvName = vi.findViewById(R.id.tvName);
        final TextView tvAuthor = vi.findViewById(R.id.tvAuthor);
        final Button btnBuy = vi.findViewById(R.id.btnBuy);
        final Button btnFree = vi.findViewById(R.id.btnFree);

        WidgetItemResponse widgetItem = list.get(position);
        String widgetCode = widgetItem.getCode();

        // Each view carries the item, but btnDownload_click reads the item only from imgImage's
        // tag.
        btnBuy.setTag(widgetItem);
        btnFree.setTag(widgetItem);
        imgImage.setTag(widgetItem);

        tvName.setText(widgetItem.getName());

        // An empty author hides the author line entirely instead of showing the formatted string
        // with a blank name.
        if (widgetItem.getAuthor().isEmpty()) {
            tvAuthor.setVisibility(View.GONE);
        }
        else {
            tvAuthor.setText(mContext.getString(R.string.widget_author, widgetItem.getAuthor()));
        }

        // Free (free=1) shows the free button with its layout text; owned (paid=1) shows the same
        // button relabelled as apply; with both 0 only the buy button remains.
        if (widgetItem.getFree() == 1 || widgetItem.getPaid() == 1) {
            btnBuy.setVisibility(View.GONE);

            if (widgetItem.getPaid() == 1) {
                btnFree.setText(R.string.widget_apply);
            }
        }
        else {
            btnFree.setVisibility(View.GONE);
        }

        // All three listeners pass imgImage, so the intent always carries the item tagged on the
        // image button, whichever view was tapped.
        imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDownload_click(imgImage);
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDownload_click(imgImage);
            }
        });

        btnFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDownload_click(imgImage);
            }
        });

        // On a cache hit the drawable is reused and no request is made; otherwise the item's image
        // path is fetched asynchronously.
        if (avatarCache.containsKey(widgetCode)) {
            imgImage.setBackground(avatarCache.get(widgetCode));
            imgImage.setText("");
        } else {
            new WidgetCardAdapter.GetImageFromUrl(imgImage, widgetCode).execute(widgetItem.getImgPath());
        }

        // Stored only after every listener and image request is set up, so a later getView for
        // this position returns a fully bound card.
        cellList[position] = vi;

        return vi;
    }

    /**
     * Starts the purchase activity with the item, the adapter's category and the current
     * selectedWidgetId, which may still be null.
     */
    private void btnDownload_click(Button btn) {
        Intent intent = new Intent(mContext, WidgetBundlePurchaseActivity.class);
        intent.putExtra("widget_item", (WidgetItemResponse) btn.getTag());
        intent.putExtra("category", category);
        intent.putExtra("com.bralevex.calendardc.widget.ACTION_WIDGET_ASSIGN_MODEL", selectedWidgetId);
        mContext.startActivity(intent);
    }

    public void setSelectedWidgetId(Integer selectedWidgetId) {
        this.selectedWidgetId = selectedWidgetId;
    }

    /**
     * Holds the target button and the widget code, so the finished bitmap is applied to that
     * button and cached under that code.
     */
    class GetImageFromUrl extends AsyncTask<String, Void, Bitmap> {
        Button imvAvatar;

        private String code;

        public GetImageFromUrl(Button imvAvatar, String code) {
            this.imvAvatar = imvAvatar;
            this.code = code;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;

            // Every argument is downloaded in turn and only the last bitmap is returned; getView
            // passes exactly one path.
            for (String src : strings) {
                // Paths starting with "http" are used as full URLs. Any other path is appended to
                // the fixed base, so "img/a.png" becomes the base URL followed by "img/a.png".
                if (src.startsWith("http")) {
                    bitmap = downloadImage(src);
                }
                else {
                    String url = "https://widget.calendar.example/";
                    String urlImg = url + src;
                    bitmap = downloadImage(urlImg);
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Nothing is cached on failure, and because the cell itself is cached, this adapter
            // does not retry the download for that position.
            if (result == null) {
                return;
            }

            imvAvatar.setText("");

            BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), result);

            // Caching under the widget code lets other positions and later adapters with the same
            // code skip the download.
            avatarCache.put(code, drawable);

            imvAvatar.setBackground(drawable);
        }

        private Bitmap downloadImage(String urlAdress) {
            Bitmap bm = null;

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

            InputStream is = null;
            try {
                // In the "widget" category a thumbnail folder is inserted before the file name, so
                // ".../img/a.png" becomes ".../img/thumbnail/a.png".
                if (category.equals("widget")) {
                    int indexUrlFile = urlAdress.lastIndexOf("/");
                    String filename = urlAdress.substring(indexUrlFile + 1);
                    String pathname = urlAdress.substring(0, indexUrlFile);
                    urlAdress = pathname + "/thumbnail/" + filename;
                }

                is = getHttpConnection(urlAdress);
                // A null stream means the response was not HTTP 200 or the connection failed
                // inside getHttpConnection.
                if (is == null) {
                    return null;
                }

                byte[] inputData = StreamUtil.readStreamToByteArray(is);
                // decodeByteArray returns null for bytes that are not a decodable image, which
                // ends the download with no result.
                bm = BitmapFactory.decodeByteArray(inputData, 0, inputData.length);
                if (bm == null) {
                    return null;
                }

                // Scaled to exactly the card's width and reduced height, so the aspect ratio is
                // not preserved.
                bm = Bitmap.createScaledBitmap(bm, cardWidth, cardHeight, true);

                int radius = 30;
                // Rounds the corners with a 30-pixel radius on both axes.
                bm = ImageUtil.getRoundedCornerBitmap(bm, radius, radius);

                is.close();
            } catch (IOException e) {
                // keep whatever bitmap was produced so far
            } finally {
                StreamUtil.closeQuietly(is);
            }

            return bm;
        }

        /**
         * URL parsing and openConnection sit outside the try, so their IOException reaches
         * downloadImage's catch. Any exception inside the try, including a failed cast for a
         * non-HTTP scheme, is printed and turned into a null return.
         */
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream inputStream = null;
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();

            try {
                if (urlString.startsWith("https://")) {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                    httpsConn.setRequestMethod("GET");
                    httpsConn.connect();

                    // Only a 200 response yields a stream; redirects and errors return null.
                    if (httpsConn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        inputStream = httpsConn.getInputStream();
                    }
                } else {
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();

                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = httpConn.getInputStream();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return inputStream;
        }
    }
}
