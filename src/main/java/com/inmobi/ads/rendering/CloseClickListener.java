package com.inmobi.ads.rendering;

import android.view.View;

import com.inmobi.ia;

/**
 * Internal click listener that handles a close request of the ad activity
 */
final class CloseClickListener implements View.OnClickListener{

    final InMobiAdActivity activity;

    CloseClickListener(InMobiAdActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.b();
        // Only exceptions from activity.k.b() are logged and swallowed; activity.b() runs first
        // and is not guarded.
        try {
            activity.k.b();
        } catch (Exception e) {
            ia.a(ia.a.c, "InMobi", "SDK encountered unexpected error in processing close request");
        }
    }
}
