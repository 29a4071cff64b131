/*
 * Abstract adapter that hands loading and initialization to the SdkLoader in field a. It shows the
 * ScarAd stored under a placement in map b. Field a must be assigned before a or b is called, or
 * they throw NullPointerException. This class only reads b.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.ScarAd;
import loader.LoadListener;
import loader.SdkLoader;

/**
 * Base adapter that forwards loading to the SDK loader and shows the ad stored for a placement.
 */
public abstract class j_2 implements f_2 {

    protected SdkLoader a;
    protected d_2 d;

    /**
     * Maps placement to ScarAd. It is a ConcurrentHashMap, so lookups can happen while other
     * threads write.
     */
    protected Map b = new ConcurrentHashMap<String, ScarAd>();

    protected ScarAd c;

    public j_2(d_2 errorHandler) {
        this.d = errorHandler;
    }

    @Override
    public void a(Context ctx, String[] ids, String[] signals, LoadListener listener) {
        a.load(ctx, ids, signals, listener);
    }

    @Override
    public void b(Context ctx, LoadListener listener){
        a.initialize(ctx, listener);
    }

    @Override
    public void c(Activity activity, String adUnitId, String placement){
        ScarAd ad = (ScarAd) b.get(placement);
        // A missing placement is reported through d as a b_2.f error that carries the placement
        // and ad unit id.
        if(ad==null){
            d.handleError(b_2.f(placement, adUnitId, "Could not find ad for placement \'"+placement+"\'."));
        } else {
            c = ad;
            k_2.a(
                    new Runnable() {
                        @Override
                        public void run() {
                            // This reads field c when the runnable runs, not the local ad. If
                            // another call has replaced c by then, the newer ad is shown.
                            j_2.this.c.show(activity);
                        }
                    }
            );
        }
    }
}
