/*
 * Background task for i that builds its palette, then its glow, then caches all 101 percentage
 * bitmaps, in that order.
 */
package com.growingio.android.sdk.circle.a;

class j implements Runnable {
    final i a;

    j(i heatview) {
        this.a = heatview;
    }

    @Override
    public void run() {
        a.f();
        a.g();
        for (int i = 0; i <= 100; i++)
            a.b(i);
    }
}
