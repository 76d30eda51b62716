/*
 * Draws avatars as circles: one URL gives a single circular image, and two or more give up to four
 * small circles laid out on a group background. setUrl splits a comma-separated string into
 * UrlData entries and loads each one, from the head cache first and otherwise by download when
 * loading is enabled. A static set of in-progress URLs, shared by every instance, stops the same
 * URL being downloaded twice at once. The download callback caches the decoded bitmap, stores it
 * on its UrlData and posts a redraw. onDraw recomputes each entry's rect from the view size and
 * then draws each bitmap through toCircle.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.cache.CacheEntry;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.cache.CacheManager.CacheType;
import com.evdavan.sdk.network.AuthApi;
import com.evdavan.sdk.network.NetworkTask;
import com.evdavan.sdk.network.NetworkTaskManager;
import com.evdavan.sdk.util.BitmapUtil;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomAsyncImageView extends ImageView {


    /**
     * Caps the number of tiles drawn. Entries past the fourth are still loaded, but they never get
     * a rect and are never drawn.
     */
    private static final int MAX_PHOTOS = 4;
    private static final Paint PAINT = new Paint();

    private Context mContext;
    private List<UrlData> mUrlDataList = new ArrayList<UrlData>();
    private String mTotalUrl;
    /**
     * Decoded once in init from the small avatar drawable. Group tiles whose bitmap is null or
     * recycled draw this instead.
     */
    private Bitmap mDefaultBitmap;

    /**
     * Holds the bitmap that mShader was built from. toCircle compares against it to decide whether
     * it must build a new shader; in group mode each tile can differ, so the shader may be rebuilt
     * for every tile.
     */
    private Bitmap mRawBitmap;

    private BitmapShader mShader;

    private Paint mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reused on every draw to scale the shader to the target circle.
     */
    private Matrix mMatrix = new Matrix();

    // URLs whose download is currently in progress
    private static Set<String> mUrlFilter = new HashSet<String>(20);

    /**
     * When false, a cache miss leaves the entry without a bitmap and no download starts.
     */
    private boolean isLoadImageEnable;

    public CustomAsyncImageView(Context context) {
        super(context);
        mContext = context;
        init();
    }


    public CustomAsyncImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        init();
    }

    public CustomAsyncImageView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init(){
        mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResourceHelper.getDrawableId(mContext, "lib_account_avatar_small"));
    }


    /**
     * The flag is stored before the loop because loadImage reads it. For example, "a,b" gives two
     * entries and starts both loads. "a,,b" gives three entries, and the empty one never loads but
     * still takes a tile. A null value leaves the list empty.
     */
    public void setUrl(String totalUrl, boolean isLoadImageEnable) {
        mUrlDataList.clear();
        mTotalUrl = totalUrl;
        this.isLoadImageEnable = isLoadImageEnable;
        if (mTotalUrl != null) {
            String[] urls = mTotalUrl.split(",");
            UrlData urlData;
            for (String url : urls) {
                urlData = new UrlData(url);
                mUrlDataList.add(urlData);
                loadImage(urlData);
            }
        }
        // Redraws at once so that bitmaps already found in the cache show without waiting for a
        // download.
        invalidate();
    }


    /**
     * A cache hit sets the bitmap right away. A miss starts a download only when loading is
     * enabled and the URL is not in mUrlFilter. The URL is added to the filter before the download
     * starts and is removed in the download's onEnd.
     */
    private void loadImage(UrlData urlData) {
        if (!TextUtils.isEmpty(urlData.mUrl)) {

            CacheEntry entry = CacheManager.getInstance(mContext).getCache(CacheType.TYPE_HEAD).get("head",urlData.mUrl);

            if (entry != null) {
               urlData.mBitmap = BitmapUtil.prepareBitmap(mContext, entry.getBitmap());
            } else {
                if(isLoadImageEnable && !StringUtil.isEmpty(urlData.mUrl) && !mUrlFilter.contains(urlData.mUrl)){
                    mUrlFilter.add(urlData.mUrl);
                    downloadImage(urlData);
                }
            }
        }
    }



    /**
     * Uses postInvalidate so the redraw is queued on the UI thread, whichever thread the callback
     * runs on.
     */
    private void updateImageView(UrlData urlData, Bitmap bitmap) {
        urlData.mBitmap = BitmapUtil.prepareBitmap(mContext, bitmap);
        postInvalidate();
    }

    /**
     * One URL takes the whole rect. Otherwise tiles are half the size less padding and border. For
     * a 100x100 rect, tileWidth = (100 - 20 - 4) >> 1 = 38. With two URLs, the tiles start at x
     * = 10 and x = 52, with y = 10 + 19 = 29.
     */
    private void setUrlDataRect(Rect rect){
        final int width = rect.width();
        final int height = rect.height();
        int left = rect.left;
        int top = rect.top;

        // A single entry fills the whole rect with no padding.
        if(mUrlDataList.size() == 1){
            mUrlDataList.get(0).setRect(left, top, width, height);
        }else{
            final int padding = 10;
            final int border = 2;
            final int halfWidth = width >> 1;
            final int halfHeight = height >> 1;
            int tileWidth = (width - (padding << 1) - (border << 1)) >> 1;
            int tileHeight = (height - (padding << 1) - (border << 1)) >> 1;

            if(mUrlDataList.size() == 2){
                mUrlDataList.get(0).setRect(left + padding, top + padding + (tileHeight >> 1), tileWidth, tileHeight);
                mUrlDataList.get(1).setRect(left + halfWidth + border, top + padding + (tileHeight >> 1), tileWidth, tileHeight);
            }else if(mUrlDataList.size() == 3){
                mUrlDataList.get(0).setRect(left + halfWidth - (tileWidth >> 1), top + padding, tileWidth, tileHeight);
                mUrlDataList.get(1).setRect(left + padding, top + halfHeight + border, tileWidth, tileHeight);
                mUrlDataList.get(2).setRect(left + halfWidth + border, top + halfHeight + border, tileWidth, tileHeight);
            }else if(mUrlDataList.size() >= MAX_PHOTOS){
                mUrlDataList.get(0).setRect(left + padding, top + padding, tileWidth, tileHeight);
                mUrlDataList.get(1).setRect(left + halfWidth + border, top + padding, tileWidth, tileHeight);
                mUrlDataList.get(2).setRect(left + padding, top + halfHeight + border, tileWidth, tileHeight);
                mUrlDataList.get(3).setRect(left + halfWidth + border, top + halfHeight + border, tileWidth, tileHeight);
            }
        }
    }


    /**
     * Draws the bitmap in a circle whose diameter is min(width, height), at the canvas origin. x
     * and y are scaled separately, so a non-square bitmap is stretched to fill the square: a
     * 200x100 bitmap in an 80px view scales by 0.4 and 0.8. A null bitmap draws nothing.
     */
    private void toCircle(Canvas canvas, Bitmap bitmap){
        if(bitmap != null){
            final int targetSize = Math.min(getWidth(), getHeight());
            float targetX = targetSize;
            float targetY = targetSize;

            // Reuse the shader while the bitmap is unchanged
            if(mShader == null || !bitmap.equals(mRawBitmap)){
                mRawBitmap = bitmap;
                mShader = new BitmapShader(mRawBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

            if(mShader != null){
                mMatrix.setScale(targetX / bitmap.getWidth(), targetY / bitmap.getHeight());
                mShader.setLocalMatrix(mMatrix);
            }
            mPaintBitmap.setShader(mShader);
            float targetHalfWidth = targetSize / 2f;
            canvas.drawCircle(targetHalfWidth, targetHalfWidth, targetHalfWidth, mPaintBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw, so the tile rects follow any change in the view's size.
        setUrlDataRect(new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + getMeasuredWidth(), getPaddingTop() + getMeasuredHeight()));

        // No URLs: only the background avatar shows, and any image bitmap is cleared.
        if(mUrlDataList.size() == 0){
            setBackgroundResource(ResourceHelper.getDrawableId(mContext, "lib_account_avatar_small"));
            setImageBitmap(null);
        }else if(mUrlDataList.size()  == 1){
            setBackgroundResource(ResourceHelper.getDrawableId(mContext, "lib_account_avatar_small"));
            // The circle is drawn over the avatar background. If the bitmap is still null, nothing
            // is drawn and the background shows.
            toCircle(canvas, mUrlDataList.get(0).mBitmap);
        }else{
            setBackgroundResource(ResourceHelper.getDrawableId(mContext, "lib_background_groupchat_head"));
            setImageBitmap(null);
            final int count = mUrlDataList.size() <= MAX_PHOTOS ? mUrlDataList.size() : MAX_PHOTOS;
            // toCircle draws at the origin in this size, so the canvas is moved and scaled onto
            // each tile's rect first.
            final float size = Math.min(getWidth(), getHeight());
            for (int i = 0; i < count; i++) {
                final UrlData urlData = mUrlDataList.get(i);
                canvas.save();
                canvas.translate(urlData.mRect.left, urlData.mRect.top);
                // Scales the full-size circle down to the tile. A 38px tile in a 100px view gives
                // a factor of 0.38.
                canvas.scale(urlData.mRect.width() / size, urlData.mRect.height() / size);
                if(urlData.mBitmap == null || urlData.mBitmap.isRecycled()){
                    toCircle(canvas, mDefaultBitmap);
                }else{
                    toCircle(canvas, urlData.mBitmap);
                }
                // Restoring undoes this tile's translate and scale, so the next tile starts from
                // the original canvas.
                canvas.restore();

            }

        }
    }


    /**
     * Holds one URL, the tile rect written on each onDraw, and the decoded bitmap once it is
     * loaded.
     */
    private class UrlData {
        String mUrl;
        Rect mRect;
        Bitmap mBitmap;

        private UrlData(String url) {
            this.mUrl = url;
            mRect = new Rect();
        }

        /**
         * Takes a width and height, not right and bottom, and converts them into the rect's edges.
         */
        public void setRect(int left, int top, int width, int height) {
            mRect.set(left, top, left + width, top + height);
        }
    }

    /**
     * The executor fetches the URL through AuthApi. onSuccess decodes the bytes, caches them under
     * the "head" key and updates the tile. onEnd removes the URL from the shared filter, so a
     * later loadImage can try again after a failure or empty data.
     */
    private void downloadImage(final UrlData urlData) {
        NetworkTask task = new NetworkTask();
        task.setRequestExecutor(new NetworkTaskManager.RequestExecutor() {
            @Override
            public ApiResponse onExecuteEvdavanNetworkInterface() {
                AuthApi authApi = new AuthApi(mContext);
                return authApi.download(urlData.mUrl);
            }
        });
        task.setCallback(new NetworkTaskManager.TaskCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                super.onSuccess(data);
                byte[] imageData = (byte[]) data.getData();
                // Empty or missing data returns without caching anything, so the tile keeps its
                // default image.
                if (imageData == null || imageData.length == 0) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap != null) {
                    CacheEntry entry = new CacheEntry();
                    entry.setBitmap(bitmap);
                    entry.setTime(System.currentTimeMillis());
                    CacheManager.getInstance(mContext).getCache(CacheType.TYPE_HEAD).put("head", urlData.mUrl,  entry);
                    updateImageView(urlData, bitmap);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mUrlFilter.remove(urlData.mUrl);
            }
        });
        NetworkTaskManager.getInstance().execute(mContext,task);

    }



    /**
     * A BitmapDrawable returns its own bitmap. A ColorDrawable gets a new ARGB_8888 bitmap the
     * size of its bounds, filled with its color; Bitmap.createBitmap throws when those bounds are
     * empty. Any other drawable gives null.
     */
    private Bitmap getBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            Rect bounds = drawable.getBounds();
            int width = bounds.right - bounds.left;
            int height = bounds.bottom - bounds.top;

            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            int color = colorDrawable.getColor();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color
                    .green(color), Color.blue(color));
        }
        return bitmap;
    }

}
