/*
 * Draws a heat-map overlay in which each data entry gets a child view holding a glow bitmap. The
 * glow's colour and opacity follow the entry's count relative to the highest count among the
 * hot-spot points. A background thread running j builds a 256-colour palette (f), then a 150-pixel
 * radial glow (g), then one recoloured glow per percentage 0 to 100 into n. a(c[]) stores the hot
 * spots and finds the maximum, and a(ArrayList) stores the entries. d() syncs the children with
 * those entries and removes any not marked in that pass, and c() clears both inputs.
 */
package com.growingio.android.sdk.circle.a;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.circle.as;

import java.util.ArrayList;
import java.util.HashMap;

public class i extends as {
    /**
     * Percentage scale: b(int) divides by this, while a(int) multiplies by 100.
     */
    private final int c_3 = 100;
    /**
     * Glow bitmap side in pixels; e and f are half of it, 75, used as the glow radius and centre.
     */
    private final int d = 150;
    private final int e = d / 2;
    private final int f = d / 2;
    /**
     * Palette width of 256, so any alpha byte from 0 to 255 can index it.
     */
    private final int g = 256;
    /**
     * Ceiling for pixel alpha in a(Bitmap, float): 200 out of 255.
     */
    private final int h = 200;
    private final int i_2 = 15;
    /**
     * l holds the latest data list, d() works on the snapshot m, and n caches glow bitmaps under
     * Integer keys 0 to 100.
     */
    private ArrayList l = new ArrayList();
    private ArrayList m = new ArrayList();
    private HashMap n = new HashMap();
    private Context p;
    /**
     * Children this view added, so d() removes only those.
     */
    private ArrayList o = new ArrayList();
    private Bitmap j;
    private int[] b;
    private Runnable q = new j(this);
    private com.growingio.android.sdk.b.c[] k;
    /**
     * Highest count found by e(); it is 0 when there are no points.
     */
    private int a;
    Runnable r = new k(this);

    /**
     * 获取0-100的百分比值
     *
     * @return 0~100
     */
    private int a(int x) {
        // With no maximum the midpoint 50 is used, which avoids division by zero. Otherwise
        // integer division applies: x 10 with max 40 gives 25, and x equal to the max gives 100.
        if (a == 0) return 50;
        return 100 * x / a;
    }

    /**
     * 给bitmap应用透明度
     *
     * @param sourceImg 源图
     * @param alpha 透明度系数
     * @return 处理后的sourceImg
     */
    private Bitmap a(Bitmap sourceImg, float alpha) {
        final int width = sourceImg.getWidth();
        final int height = sourceImg.getHeight();
        final int length = width * height;
        int[] argb = new int[length];
        sourceImg.getPixels(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < length; ++i) {
            // Scales each pixel's alpha, e.g. 255 at factor 0.7 gives 178.
            int a = (int) (((argb[i] >> 24) & 0xff) * alpha);
            // The scaled alpha picks the palette colour, so denser spots move from blue toward
            // red, while the stored alpha is capped at 200. At factor 1.0 an opaque pixel gets
            // colour b[255] with alpha 200; palette b must already be built.
            argb[i] = ((a > h ? h : a) << 24) | (b[a] & 0xffffff);
        }
        sourceImg.setPixels(argb, 0, width, 0, 0, width, height);
        return sourceImg;
    }

    private Bitmap a(e heatData) {
        // Returns null while the background fill has not reached this percentage; d() then skips
        // the entry until a later call.
        int percent = a(heatData.b);
        return (Bitmap) n.get(percent);
    }

    private void a(Context context) {
        this.p = context;
        setBackgroundColor(0x33000000);

        // j builds the palette, the glow and all 101 cached bitmaps on a new thread, so the
        // constructor returns before n is filled.
        new Thread(q).start();
        com.growingio.android.sdk.utils.i.a(r, (long) i_2);
    }

    private void a(View child) {
        o.add(child);
        addView(child);
    }

    @TargetApi(11)
    public i(Context context) {
        super(context);
        a(context);
    }

    final void d() {
        // Works on the copy m so l can be replaced during the pass; entries without a view get one
        // from the cached bitmap, and views with no parent are added again.
        m.clear();
        m.addAll(l);
        int count = m.size();
        // A fresh object each pass marks the children kept this time; tags are compared by
        // identity, so marks from earlier passes never match.
        Object tagFlag = new Object();
        for (int i = 0; i < count; i++) {
            e heatData = (e) m.get(i);
            if (heatData.e == null) {
                Bitmap heatBitmap = a(heatData);
                if (heatBitmap != null) {
                    heatData.a(p, heatBitmap);
                    a(heatData.e);
                }
            }
            if (heatData.e != null && heatData.e.getParent() == null) a(heatData.e);
            // Only entries whose c() returns true get b() and the mark, so their views survive the
            // removal loop below.
            if (heatData.e != null && heatData.c()) {
                heatData.b();
                heatData.e.setTag(84159249, tagFlag);
            }
        }

        // 去除不可见的child
        count = o.size();
        // Removing shrinks o, so j and count step back to recheck the element that moved into this
        // slot; removing index 2 of 5 rechecks index 2 with count 4.
        for (int j = 0; j < count; j++) {
            View child = (View) o.get(j);
            if (child.getTag(84159249) != tagFlag) {
                b(child);
                j--;
                count--;
            }
        }
    }

    /*
     * 缓存0-100整数百分比的Bitmap
     */
    void b(int percent) {
        // Maps percent 0 to 100 linearly onto an alpha factor from 0.4 to 1.0, e.g. 50 gives 0.7.
        float alpha = (float) percent / c_3 * 0.6f + 0.4f; // 40%~100%
        // Each percentage is built once, and later calls for it do nothing.
        if (!n.containsKey(percent)) {
            Bitmap copy = Bitmap.createBitmap(j);
            n.put(percent, a(copy, alpha));
        }
    }

    private void b(View child) {
        o.remove(child);
        removeView(child);
    }

    private void e() {
        a = 0;
        // Scans every path point of every hot spot for the largest b() value; an empty array
        // leaves a at 0, which a(int) turns into 50 percent.
        for (int i = 0, count = k.length; i < count; i++) {
            com.growingio.android.sdk.b.c hotSpot = k[i];
            com.growingio.android.sdk.b.d[] pathPoints = hotSpot.c();
            for (com.growingio.android.sdk.b.d point : pathPoints) {
                int count2 = point.b();
                if (count2 > a) a = count2;
            }
        }
    }

    /*
     * 生成色盘，256种颜色，渐变色
     */
    final void f() {
        // A 256x1 strip; with stops at 0.25, 0.55, 0.85 and 1, the first quarter clamps to the
        // first colour.
        Bitmap bitmap = Bitmap.createBitmap(g, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        LinearGradient gradient = new LinearGradient(0, 0, g, 1, new int[]{
                0xFF0000FF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000}, new float[]{0.25F, 0.55F, 0.85F, 1F}, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawLine(0, 0, g, 1, paint);
        canvas.save(31);
        canvas.restore();
        b = new int[g];
        // Reads the strip into b, so index n holds the colour at column n.
        bitmap.getPixels(b, 0, g, 0, 0, g, 1);
    }

    /*
     * 生成和绘制辉光gradient，放射性渐变就行，范围1radius
     */
    final void g() {
        // Centred at 75,75 with radius 75 inside the 150x150 bitmap; opaque out to 15% of the
        // radius, then fading to transparent at the edge.
        RadialGradient gradient = new RadialGradient(f, f, e,
                new int[]{0xFF000000, 0xFF000000, 0x00000000}, new float[]{0F, 0.15F, 1F},
                Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
        RectF oval = new RectF(0, 0, d, d);
        // j must exist before b(int) runs, which is why j's run calls g() before the percentage
        // loop.
        j = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(j);
        canvas.drawOval(oval, paint);
    }

    public void a() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the contents of l; the change takes effect on the next d().
     */
    public void a(ArrayList list) {
        l.clear();
        l.addAll(list);
    }

    /**
     * The array must be non-null; the maximum is recomputed at once, and an empty array shows a
     * no-data toast.
     */
    public void a(com.growingio.android.sdk.b.c models[]) {
        k = models;
        e();
        if (models.length == 0)
            Toast.makeText(com.growingio.android.sdk.collection.c.l().i(), "当前页面尚无热图数据", Toast.LENGTH_SHORT).show();
    }

    public void b() {
        setVisibility(View.GONE);
    }

    public void c() {
        // After this reset, the next d() marks nothing, so it removes every child it added.
        k = new com.growingio.android.sdk.b.c[0];
        l.clear();
    }
}
