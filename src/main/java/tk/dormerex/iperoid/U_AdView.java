/*
 * Ties a banner ad view to an activity's lifecycle. onCreate finds the view by the id given to the
 * constructor, shows it once an ad loads, collapses it when loading fails, and sends one ad
 * request. onDestroy pauses and destroys the view. onCreate must run after the activity's content
 * view is set, because the lookup needs the view to be in the layout.
 */
package tk.dormerex.iperoid;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class U_AdView implements I_Activable {

    private static final boolean hideBeacausePro = false;
    private Activity activity;
    private int adViewResource = 0;
    private AdView mAdView;
    private AdRequest mAdRequest;


    public U_AdView(Activity _activity, int _adViewResource){
        adViewResource = _adViewResource;
        activity = _activity;
    }

    @Override
    public void onCreate() {
        // inizializza le pubblicità.
        mAdView = activity.findViewById(adViewResource);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
            }
        });
        mAdRequest = new AdRequest.Builder().build();
        mAdView.loadAd(mAdRequest);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // mette in pausa e distrugge l' adview.
        if (mAdView != null) {
            // The view is paused before it is destroyed. Clearing both fields afterwards means a
            // second onDestroy fails the null check and does nothing.
            mAdView.pause();
            mAdView.destroy();
            mAdRequest = null;
            mAdView = null;
        }
    }


}
