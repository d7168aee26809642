/*
 * Holds a watch face's definition (size, raw objects, customs, functions, options) and turns it
 * into drawable objects and rendered frames. convertWatchObject builds the live BaseWatchObject
 * list from rawObjects and records which data feeds that list needs. draw asks each visible object
 * for draw data, hashes the result, and repaints an offscreen bitmap only when that hash changes,
 * caching rendered pixels per hash. Images and fonts load from the widget directory into memory
 * caches, and evicted bitmaps are reused as decode targets. setContext and setWidgetPath must
 * precede resource loading or activity launches, and updateBoundIfNecessary sets the scale used
 * for decoding and for tap coordinates.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.graphics.BitmapCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import dd.watchmaster.common.util.WmLogger;
import dd.watchmaster.common.watchface.ExpressionUtil;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

@Parcel
public class WatchData
{

    /**
     * Key in calendarMap for the calendar in the device's default time zone; getCalendar treats it
     * specially instead of as a zone ID.
     */
    public static final transient String DEFAULT_CALENDARMAP = "default";

    //Stats
    private static final transient String STAT_PHONE_BATTERY     = "battery_phone";
    private static final transient String STAT_WEATHER_FORECAST  = "forecast_weather";
    private static final transient String STAT_WEATHER_CURRENT   = "current_weather";

    /**
     * Stays true until the next draw finishes and forces a repaint even when the draw data hash is
     * unchanged.
     */
    private transient boolean forceDraw = true;
    /**
     * Hash of the previous frame's draw data, compared in draw to decide whether the frame
     * changed.
     */
    private transient int oldDatasHashCode;

    //PROPERTIES
    int version = 3;
    String type = "clock";
    public String title;
    public int width;
    public int height;
    public String viewProtection;
    public String hotwordGravity;
    public String statusBarGravity;

    public String customColor;
    public String customFont;

    /**
     * Serialized under the JSON key objects; these raw definitions are the persisted form, and the
     * transient objects list holds what convertWatchObject builds from them.
     */
    @SerializedName("objects")
    public ArrayList<RawWatchObject> rawObjects = new ArrayList<RawWatchObject>();
    public transient ArrayList<BaseWatchObject> objects = new ArrayList<BaseWatchObject>();
    public ArrayList<Custom> customs = new ArrayList<Custom>();
    public ArrayList<Function> functions = new ArrayList<Function>();

    public float customOpacity = 1.0f;
    /**
     * Null when the definition lists no options, which hasOption treats as having none.
     */
    public ArrayList<Option> option;

    /**
     * Per-instance cache of loaded Typefaces keyed by font name, filled by getFont.
     */
    public transient HashMap<String,Object> resources = new HashMap<String, Object>();
    /**
     * Calendars keyed by zone ID or DEFAULT_CALENDARMAP; getCalendar creates them lazily and
     * setCalendarMillis moves them together.
     */
    public transient HashMap<String, Calendar> calendarMap = new HashMap<String, Calendar>();

    /**
     * A negative value means no fixed time has been set, so draw stamps the calendars with the
     * current time on every frame.
     */
    public transient long tempTimeInMillis = -1;
    /**
     * Set by setActive when the face becomes active, together with the increment of
     * timeScreenOnCount.
     */
    public transient long timeScreenOn;
    public transient int timeScreenOnCount = 0;
    /**
     * eventTime, eventX, eventY and eventCount record the last tap that changed a custom value.
     */
    public transient long eventTime;
    public transient int eventX;
    public transient int eventY;
    public transient int eventCount = 0;
    public transient int tapCount = 0;

    /**
     * Design width divided by the current drawing width, set by updateBoundIfNecessary and zero
     * until it is called.
     */
    private transient float ratio;
    /**
     * Each flag is set by convertWatchObject when a raw object lists the matching feature.
     */
    private transient boolean needBattery = false;
    private transient boolean needWeatherCur = false;
    private transient boolean needWeatherFore = false;
    private transient boolean needHeartRateSensor = false;

    /**
     * Bitmaps evicted from mMemoryCache are held softly here so the garbage collector can still
     * reclaim them; getBitmapFromReusableSet offers them to BitmapFactory as decode targets.
     */
    private transient Set<SoftReference<Bitmap>> mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

    /**
     * Rendered frame pixels keyed by draw data hash, so a frame seen before is restored by copying
     * rather than redrawn. The limit is 10% of the maximum heap in KB; for example, a 256 MB heap
     * gives 26214.
     */
    private transient LruCache<Integer, java.nio.Buffer> bitmapLruCache = new LruCache<Integer, java.nio.Buffer>((int)(Runtime.getRuntime().maxMemory() / 1024 * 0.1))
    {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected int sizeOf(Integer key, java.nio.Buffer buffer)
        {
            // Sizes are counted in KB to match the limit's unit, and integer division makes a
            // buffer under 1 KB count as 0.
            return buffer.capacity()/1024;
        }
        @Override
        protected void entryRemoved(boolean evicted, Integer key, java.nio.Buffer oldValue, java.nio.Buffer newValue)
        {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // clear only resets position and limit; the memory itself is reclaimed by the garbage
            // collector once nothing refers to the buffer.
            oldValue.clear();
        }
    };
    /**
     * Decoded images keyed by path, with a :shadow suffix for alpha-only variants, limited to 20%
     * of the maximum heap in KB.
     */
    private transient LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int)(Runtime.getRuntime().maxMemory() / 1024 * 0.2))
    {
        @Override
        protected int sizeOf(String key, Bitmap bitmap)
        {
            int size = BitmapCompat.getAllocationByteCount(bitmap) / 1024;
            // Clamped to at least 1 so a tiny bitmap still counts toward the limit.
            return size < 1 ? 1 : size;
        }
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
        {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // Evicted bitmaps become candidates for inBitmap reuse in later decodes.
            mReusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
        }
    };

    //INJECTIONS
    private transient Context context;
    /**
     * Directory holding the face's image and font files; getBitmap and getFont resolve file names
     * relative to it.
     */
    @ParcelProperty("path") transient String widgetPath;

    //Setter Getter
    public void setContext(Context context) { this.context = context; }
    public void setWidgetPath(String path) { this.widgetPath = path; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public float getRatio() { return ratio; }
    public ArrayList<BaseWatchObject> getObjectList() { return objects; }
    public String getWidgetPath() { return widgetPath; }

    /**
     * Offscreen canvas, paint and bitmap that draw renders into before copying to the target
     * canvas. drawCacheInit discards them, so the next draw recreates them at that canvas's size.
     */
    transient Canvas localCanvas;
    transient Paint localPaint;
    transient Bitmap localBitmap;

    public Bitmap getLocalBitmap()
    {
        return localBitmap;
    }

    /**
     * Density pair passed to BitmapFactory so decoded images are scaled by roughly 1/ratio; both
     * are computed in updateBoundIfNecessary.
     */
    private transient int inDensity;
    private transient int inTargetDensity;

//Methods
    @Parcel
    public enum Option
    {
        fastforward,
        update_realtime,
        only_ambient,
    }

    public void add(BaseWatchObject object)
    {
        objects.add(object);
    }

    /**
     * Rebuilds the drawable list from rawObjects, replacing any previous contents. It also sets
     * the flags behind needBattery, the weather methods and needHeartRateSensor.
     */
    public void convertWatchObject()
    {
        objects.clear();
        needBattery = false;
        needWeatherCur = false;
        needWeatherFore = false;

        for(RawWatchObject raw : rawObjects)
        {
            BaseWatchObject object = raw.convert();
            objects.add(object);
            if(raw.containFeature(STAT_PHONE_BATTERY))
                needBattery = true;
            if(raw.containFeature(STAT_WEATHER_CURRENT))
                needWeatherCur = true;
            if(raw.containFeature(STAT_WEATHER_FORECAST))
                needWeatherFore = true;
            if(raw.containFeature("sensor_heart_rate"))
                needHeartRateSensor = true;
        }
    }

    public void convertRawObject()
    {
        rawObjects.clear();
        for(BaseWatchObject obj : objects)
            rawObjects.add(RawWatchObject.convert(obj));
    }

    /**
     * Builds rawObjects for a gray ambient face from the current objects, discarding any previous
     * raw list. Only objects whose ambient modes fall in amb_gray are kept, each kept object is
     * marked for every ambient mode, and a min hand becomes min_strict.
     */
    public void convertRawObjectForGray()
    {
        rawObjects.clear();
        for(BaseWatchObject obj : objects)
        {
            if(InstantData.ScreenStatus.amb_gray.contain(obj.ambientModes))
            {
                RawWatchObject raw = RawWatchObject.convert(obj);
                for(BaseWatchObject.AmbientMode mode : BaseWatchObject.AmbientMode.values())
                {
                    if(!raw.ambientModes.contains(mode))
                        raw.ambientModes.add(mode);
                }

                if(raw.hand == BaseWatchObject.ClockHand.min)
                    raw.hand = BaseWatchObject.ClockHand.min_strict;

                rawObjects.add(raw);
            }
        }
    }
    /**
     * Keeps the customs whose path is a prefix of at least one raw object's path, so the result
     * depends on rawObjects as it currently stands, for example after convertRawObjectForGray.
     * Example: custom path bg matches raw path bg/layer1.png. A null customs list yields null, not
     * an empty list.
     */
    public ArrayList<Custom> convertGrayCustoms()
    {
        if(customs == null)
            return null;

        ArrayList<Custom> customGrays = new ArrayList<>();

        for(Custom custom : customs)
        {
            boolean isGray = false;
            for(RawWatchObject object : rawObjects)
            {
                if(StringUtils.startsWith(object.path, custom.path))
                {
                    isGray = true;
                    break;
                }
            }

            if(isGray)
                customGrays.add(custom);
        }
        return customGrays;
    }

    /**
     * Returns the version of a freshly constructed instance, 3, not the version read into this
     * object.
     */
    public int getVersion()
    {
        return new WatchData().version;
    }

    /**
     * With defaults this yields a header line, type=clock and min_widget_version=3, with no
     * trailing newline.
     */
    public String getInfoIni()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("# Widget file Info\n");
        sb.append("type=" + type + "\n");
        sb.append("min_widget_version=" + version);
        return sb.toString();
    }

    /**
     * Drops every cached frame buffer; decoded images in mMemoryCache are untouched.
     */
    public void ClearData()
    {
        if(bitmapLruCache != null) bitmapLruCache.evictAll();
    }

    /**
     * Forces the next draw to repaint fully: forceDraw bypasses the hash check, and the offscreen
     * bitmap is recycled so draw allocates a new one matching the canvas. The method is
     * synchronized with draw, so the bitmap cannot be recycled during a frame.
     */
    public synchronized void drawCacheInit()
    {
        forceDraw = true;
        oldDatasHashCode = 0;
        if(localBitmap != null)
        {
            localBitmap.recycle();
            localBitmap = null;
        }

        localCanvas = null;

        ExpressionUtil.clearCache();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public synchronized void draw(Canvas canvas, boolean isRoundCanvas)
    {
        // Without a fixed time, the calendars follow the wall clock on each frame.
        if(tempTimeInMillis < 0)
            setCalendarMillis(System.currentTimeMillis());

        // The offscreen bitmap takes the size of the first canvas seen after drawCacheInit; a
        // canvas of another size requires another drawCacheInit call.
        if(localCanvas == null)
        {
            localBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            localCanvas = new Canvas(localBitmap);
            localPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            localPaint.setDither(false);
        }

        ArrayList<Pair<BaseWatchObject, BaseWatchObject.DrawData>> drawDatas = new ArrayList<Pair<BaseWatchObject, BaseWatchObject.DrawData>>();
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();

        for(BaseWatchObject obj : this.getObjectList())
        {
            // Only objects visible for the current screen state and shape, and with visible set to
            // View.VISIBLE, contribute draw data.
            if(InstantData.getInstance().isScreenVisibility(obj) && InstantData.getInstance().isShapeVisibility(obj) && obj.visible == View.VISIBLE)
            {
                BaseWatchObject.DrawData data = obj.drawProcess();
                if(data != null)
                {
                    drawDatas.add(new Pair<BaseWatchObject, BaseWatchObject.DrawData>(obj, data));
                    hashCodeBuilder.append(data.hashCode());
                }
            }
            // The separator is appended for every object, visible or not, so each data hash stays
            // tied to its object's position in the list.
            hashCodeBuilder.append('|');
        }

        //CHECK DRAW DATA CHANGED
        int datasHashCode = hashCodeBuilder.toHashCode();
        // A repaint is needed when the hash differs from the previous frame's or when frame
        // caching is off.
        boolean isChanged = (oldDatasHashCode != datasHashCode) || !InstantData.getInstance().useBitmapCache;
        if(!isChanged)
        {
            // Devices of these brands are always redrawn
            try
            {
                // Devices whose brand matches a fixed list are treated as changed; a failure while
                // reading the brand is swallowed and leaves isChanged as it was.
                String brand = Build.BRAND;
                if (brand != null && !brand.isEmpty())
                {
                    brand = brand.toLowerCase();
                    if (brand.contains("fossil") || brand.contains("tagheuer") || brand.contains("louisvuitton"))
                    {
                        isChanged = true;
                    }
                }
            }catch(Exception e){}
        }

        // Stored before drawing so the next frame compares against this one.
        oldDatasHashCode = datasHashCode;
        // Because isRoundCanvas is part of this condition, a round canvas repaints on every frame.
        if(forceDraw || isChanged || isRoundCanvas)
        {
            if(InstantData.getInstance().useBitmapCache)
            {
               // A cache hit restores the pixels of an identical earlier frame; a miss draws on
               // black and stores a copy of the result under this hash.
               java.nio.Buffer bitmapBuffer = bitmapLruCache.get(datasHashCode);
                if (bitmapBuffer == null)
                {
                    localCanvas.drawColor(Color.BLACK);
                    for(int i = 0 ; i<drawDatas.size(); i++)
                    {
                        localCanvas.save();
                        drawDatas.get(i).first.drawCanvas(localCanvas, drawDatas.get(i).second);
                        localCanvas.restore();
                    }

                    // Buffer sized to the bitmap's allocation; copyPixelsToBuffer leaves its
                    // position at the end.
                    ByteBuffer buffer = ByteBuffer.allocate(BitmapCompat.getAllocationByteCount(localBitmap));
                    localBitmap.copyPixelsToBuffer(buffer);
                    bitmapLruCache.put(datasHashCode, buffer);
                } else
                {
                    // Rewound because copyPixelsFromBuffer reads from the current position, which
                    // the earlier copy left at the end.
                    bitmapBuffer.position(0);
                    localBitmap.copyPixelsFromBuffer(bitmapBuffer);
                }
            }
            else
            {
                // Without the cache, the offscreen bitmap is cleared to transparent rather than
                // filled with black.
                localCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                for (int i = 0; i < drawDatas.size(); i++)
                {
                    localCanvas.save();
                    drawDatas.get(i).first.drawCanvas(localCanvas, drawDatas.get(i).second);
                    localCanvas.restore();
                }
            }
        }

        // On a round screen, the frame is painted through a shader into a rounded rect whose radii
        // are half the width and height, which clips it to an ellipse. Example: a 320 by 320
        // canvas gives radii of 160, a full circle.
        if(isRoundCanvas && InstantData.getInstance().isCurrentRound())
        {
            // Always true here, because isRoundCanvas is true in this branch.
            if(forceDraw || isChanged || isRoundCanvas)
            {
                BitmapShader shader = new BitmapShader(localBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);
                RectF rect = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());

                // In this branch this reduces to forceDraw, so the target is cleared only on a
                // forced redraw.
                if(forceDraw || !isRoundCanvas)
                    canvas.drawColor(Color.BLACK,  PorterDuff.Mode.CLEAR);
                canvas.drawRoundRect(rect, canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
            }
        }
        else
        {
            if(forceDraw || isChanged || isRoundCanvas)
            {
                if(forceDraw || !isRoundCanvas)
                    canvas.drawColor(Color.BLACK,  PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(localBitmap, 0.0f, 0.0f, localPaint);
            }
        }

        // Cleared after a complete pass, so a drawCacheInit forces exactly one full frame.
        forceDraw = false;
    }

    /**
     * Recomputes the scale when the drawing width changes. Example: design width 400 drawn into a
     * 320 pixel bound gives ratio 1.25, inDensity 342 and inTargetDensity 273, so images decode at
     * about 273/342 of their size. An unchanged ratio returns early and keeps the caches.
     */
    public void updateBoundIfNecessary(Rect bound)
    {
        float ratio = getWidth() / (float) bound.width();
        if(ratio == this.ratio)
            return;

        viewWidth = bound.width();
        this.ratio = ratio;

        // Discards the offscreen bitmap that was sized for the old bound.
        drawCacheInit();
        inDensity = (int)(getWidth() * 0.85626f);
        inTargetDensity = (int)(inDensity / this.ratio);
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; a missing
     * target shows a toast instead of propagating the exception.
     */
    private void startActivity(Intent intent)
    {
        if(intent == null)
            return;

        try
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, "Not Found Activity !!", Toast.LENGTH_SHORT).show();
        }
    }

    //DRAW TOOLS
    public Typeface getFont(String fontName)
    {
        // Tries the app's assets under font/ first, then the widget directory, and logs each
        // failure. The result is stored even when both attempts fail, but because get then yields
        // null, a missing font is retried on every call.
        Typeface font = (Typeface) resources.get(fontName);
        if(font == null)
        {
            try
            {
                font = Typeface.createFromAsset(context.getAssets(), "font/" + fontName);
            }
            catch (Exception e)
            {
                WmLogger.e(WmLogger.TAG.DRAW, e);
                try
                {
                    font = Typeface.createFromFile(getWidgetPath() + "/" + fontName);
                    WmLogger.i(WmLogger.TAG.UI,"WatchData getFont() - createFromFile Path : "+  getWidgetPath() + "/" + fontName);

                }catch (Exception ne)
                {
                    WmLogger.e(WmLogger.TAG.DRAW, ne);
                }
            }
            resources.put(fontName, font);
        }
        return font;
    }

    public Bitmap getImage(BaseWatchObject obj, String path)
    {
        return getBitmap(path, obj instanceof ShadowImageWatchObject);
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only measures the image so that a
     * large enough reusable bitmap can be chosen, and the second decodes into that bitmap when one
     * is found. Shadow requests are cached under their own key as alpha-only masks. A failed
     * decode returns null and is logged but not cached, so it is retried on the next call.
     */
    private Bitmap getBitmap(String path, boolean isShadow)
    {
        String imageKey = isShadow ? path + ":shadow" : path;
        Bitmap bitmap = mMemoryCache.get(imageKey);
        if (bitmap == null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;

            options.inMutable = true;
            options.inDensity = inDensity;
            options.inTargetDensity = inTargetDensity;

            BitmapFactory.decodeFile(getWidgetPath() + "/" + path, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;
            // outWidth and outHeight carry the measured size to canUseForInBitmap before the
            // decoder overwrites them.
            options.outWidth = imageWidth;
            options.outHeight = imageHeight;

            options.inDensity = inDensity;
            options.inTargetDensity = inTargetDensity;
            addInBitmapOptions(options);

            bitmap = BitmapFactory.decodeFile(getWidgetPath() + "/" + path, options);

            if(bitmap != null)
            {
                // extractAlpha returns a new bitmap, and only that mask is cached under the shadow
                // key.
                if(isShadow)
                    bitmap = bitmap.extractAlpha();

                mMemoryCache.put(imageKey, bitmap);
            }
            else
            {
                Log.e("WatchMaster", "[WD] Bitmap is Null : " + path);
            }

        }
        return bitmap;
    }
    private void addInBitmapOptions(BitmapFactory.Options options)
    {
        options.inMutable = true;
        Bitmap inBitmap = getBitmapFromReusableSet(options);
        if (inBitmap != null) {
            options.inBitmap = inBitmap;
        }
    }

    /**
     * Takes the first live, mutable bitmap that fits the pending decode and removes it from the
     * set, so it is handed out only once. Dead or immutable entries met along the way are dropped.
     * Iteration is synchronized on the set because its synchronized wrapper does not guard
     * iterators.
     */
    protected Bitmap getBitmapFromReusableSet(BitmapFactory.Options options)
    {
        Bitmap bitmap = null;

        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty())
        {
            synchronized (mReusableBitmaps)
            {
                final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
                Bitmap item;

                while (iterator.hasNext())
                {
                    item = iterator.next().get();

                    if (null != item && item.isMutable())
                    {
                        if (canUseForInBitmap(item, options))
                        {
                            bitmap = item;
                            iterator.remove();
                            break;
                        }
                    }
                    else
                    {
                        iterator.remove();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Before KitKat, a reuse target must match the decoded size exactly with inSampleSize 1; from
     * KitKat on it only needs enough bytes. Example: a 100 by 50 decode with a 4-byte candidate
     * config needs 20000 bytes.
     */
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            return candidate.getWidth() == targetOptions.outWidth && candidate.getHeight() == targetOptions.outHeight && targetOptions.inSampleSize == 1;
        }
        int byteCount = targetOptions.outWidth * targetOptions.outHeight * getBytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }
    /**
     * Unlisted configs count as 1 byte per pixel.
     */
    private static int getBytesPerPixel(Bitmap.Config config)
    {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        }
        else if (config == Bitmap.Config.RGB_565) {
            return 2;
        }
        else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        else {
            return 1;
        }
    }

    /**
     * Union of the resource file names over all raw objects, with duplicates collapsed by the set;
     * objects with null resources are skipped.
     */
    public HashSet<String> getAllResourceFileList()
    {
        HashSet<String> fileList = new HashSet<String>();
        for(RawWatchObject obj : rawObjects)
        {
            if(obj.resources != null)
            {
                for (String resource : obj.resources.values())
                    fileList.add(resource);
            }
        }
        return fileList;
    }

    /**
     * Pins the face to a fixed time; draw stops following the clock while tempTimeInMillis is
     * non-negative.
     */
    public void setTempTimeInMillis(long time)
    {
        this.tempTimeInMillis = time;
        setCalendarMillis(time);
    }

    /**
     * Moves every existing calendar to the given instant, creates a default-zone calendar if none
     * exists, and then reinitializes each function's formula value.
     */
    public void setCalendarMillis(long timeInMillis)
    {
        for(String key : calendarMap.keySet())
            calendarMap.get(key).setTimeInMillis(timeInMillis);

        if(calendarMap.containsKey(DEFAULT_CALENDARMAP) == false)
            calendarMap.put(DEFAULT_CALENDARMAP, Calendar.getInstance());

        if(functions != null && functions.size() > 0)
        {
            for (Function func : functions)
            {
                func.initFormularValue();
            }
        }
    }

    public Calendar getCalendar()
    {
        return getCalendar(DEFAULT_CALENDARMAP);
    }
    /**
     * Creates and caches one calendar per zone ID on first use, with DEFAULT_CALENDARMAP mapping
     * to the device's default zone. TimeZone.getTimeZone falls back to GMT for an unknown ID.
     */
    public Calendar getCalendar(String timezone)
    {
        if(calendarMap.containsKey(timezone))
            return calendarMap.get(timezone);

        Calendar calendar;

        if(WatchData.DEFAULT_CALENDARMAP.equals(timezone))
            calendar = Calendar.getInstance();
        else
            calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));

        calendarMap.put(timezone, calendar);

        return calendar;
    }
    public String getTitle()
    {
        return title;
    }

    /**
     * Compares keys with null-safe equality, so a null key matches a function whose key is null.
     */
    public boolean hasFunction(String key)
    {
        for(Function f : functions)
        {
            if(StringUtils.equals(f.getKey(), key))
                return true;
        }
        return false;
    }

    /**
     * Publishes the state as 1 or 0 through InstantData.globalActive, counts activations, forces a
     * full redraw, and tells every object it is ambient whenever the face is not active.
     */
    public void setActive(boolean isActive)
    {
        InstantData.getInstance().globalActive = isActive ? 1 : 0;
        if (isActive)
        {
            timeScreenOn = System.currentTimeMillis();
            timeScreenOnCount++;
        }

        drawCacheInit();
        onAmbientChanged(!isActive);
    }

    public void onPropertiesChanged(boolean burnInProtect, boolean lowBitAmbient)
    {
        for(BaseWatchObject watchObject : getObjectList())
            watchObject.onPropertiesChanged(burnInProtect, lowBitAmbient);
    }

    public void onAmbientChanged(boolean isAmbient)
    {
        for(BaseWatchObject watchObject : getObjectList())
            watchObject.onAmbientChanged(isAmbient);
    }

    /**
     * A null option list means no options are set.
     */
    public boolean hasOption(Option option)
    {
        if(this.option == null)
            return false;

        for(Option item : this.option)
        {
            if(item.equals(option))
                return true;
        }
        return false;
    }

    //for Option.tapable
    public void onSingleTap(int x, int y, long tapTime)
    {
        // Among visible tappable objects that contain the point, the last one in list order wins;
        // since draw paints in list order, that is the object drawn on top.
        tapCount++;
        ArrayList<BaseWatchObject> tappedObjects = new ArrayList<BaseWatchObject>();
        for(BaseWatchObject obj : this.getObjectList())
        {
            if(InstantData.getInstance().isScreenVisibility(obj) && InstantData.getInstance().isShapeVisibility(obj) && obj.visible == View.VISIBLE)
            {
                if(obj.hasOption(BaseWatchObject.Option.tapable) && obj.contains(x, y))
                    tappedObjects.add(obj);
            }
        }

        if(tappedObjects.size() > 0)
        {
            executeObjectFunction(tappedObjects.get(tappedObjects.size() - 1), x, y);
        }
    }

    private void executeObjectFunction(String key)
    {
        for(Function function : functions)
        {
            if(TextUtils.equals(key, function.getKey()) && !TextUtils.isEmpty(function.getChangeCustom()))
                Custom.updateCustomVisibility(this, null, function.getChangeCustom());
        }
    }

    /**
     * Runs every function whose key equals the object's functionKey. A changeCustom value is split
     * at its last colon into a custom path and a value, and it must contain a colon; for example,
     * bg/color:2 sets custom bg/color to 2. A class name and an action each start an activity, so
     * one function may launch two.
     */
    private void executeObjectFunction(BaseWatchObject obj, int x, int y)
    {
        for(Function function : functions)
        {
            if(TextUtils.equals(obj.functionKey, function.getKey()))
            {
                if(!TextUtils.isEmpty(function.getChangeCustom()))
                {
                    String changeCustom = function.getChangeCustom();
                    eventTime = System.currentTimeMillis();
                    // Tap coordinates are multiplied by ratio to convert them into the face's
                    // design coordinates.
                    eventX = (int) (x * ratio);
                    eventY = (int) (y * ratio);
                    eventCount++;

                    Custom changeTarget = Custom.findCustom(customs, changeCustom.substring(0,changeCustom.lastIndexOf(":")));
                    if(changeTarget != null)
                        changeTarget.setValue(changeCustom.substring(changeCustom.lastIndexOf(":")+1, changeCustom.length()));
                    Custom.updateCustomVisibility(this, null, changeCustom);
                }
                if(!TextUtils.isEmpty(function.getClassName()))
                {
                    Intent intent = new Intent();
                    intent.setClassName(function.getPackageName(), function.getClassName());
                    startActivity(intent);
                }
                if(!TextUtils.isEmpty(function.getAction()))
                {
                    Intent intent = new Intent(function.getAction());
                    startActivity(intent);
                }

            }
        }
    }

    //Stats
    public boolean needBattery()
    {
        return needBattery;
    }
    public boolean needForecaseWeahter()
    {
        return needWeatherFore;
    }
    public boolean needCurrentWeahter()
    {
        return needWeatherCur;
    }

    /**
     * Width of the current drawing bound, set by updateBoundIfNecessary and carried when the
     * object is parceled.
     */
    int viewWidth = 0;

    public boolean needHeartRateSensor()
    {
        return needHeartRateSensor;
    }
}
