package com.inmobi.ads.rendering;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Stand-in for the InMobi ad SDK's interstitial activity (the ad service is not rebuilt): it shows
 * a blank ad with a close control whose listener is the app's CloseClickListener.
 */
public class InMobiAdActivity extends Activity {
    /**
     * The ad's view.
     */
    AdView k;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.k = new AdView(this);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new CloseClickListener(this));
        this.k.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(this.k);
    }

    /**
     * Closes the ad.
     */
    void b() {
        finish();
    }

    static class AdView extends FrameLayout {
        boolean closed;

        AdView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        /**
         * Records the close.
         */
        void b() {
            this.closed = true;
        }
    }
}
