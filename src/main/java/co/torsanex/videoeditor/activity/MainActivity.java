/*
 * Start screen: loads a banner ad, sets up a rate-app prompt on each resume with its show, dismiss
 * and click reported to analytics, and routes the single button either to an interstitial ad or to
 * the video picker.
 */
package co.torsanex.videoeditor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.torsanex.videoeditor.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import fr.nicolaspomepuy.discreetapprate.AppRate;

public class MainActivity extends GenericActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private Button showAdButton;
    private InterstitialAd interstitialAd;
    private boolean interstitialReady = false;

    @Override protected void onResume() {
        super.onResume();
        // Set up again on every resume; each prompt callback is sent as a Rating event.
        AppRate.with(this)
                .a(true)
                .a(3)
                .a(new AppRate.OnShowListener() {
                    @Override
                    public void a(AppRate instance, View view) {
                        trackEvent("Rating", "show");
                    }

                    @Override
                    public void a() {
                        trackEvent("Rating", "dismiss");
                    }

                   @Override
                    public void b() {
                        trackEvent("Rating", "click");
                    }
                })
                .a();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        showAdButton = (Button) findViewById(R.id.show_ad_button);
        showAdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOrPicker();
            }
        });

        // Ads are set up only after setContentView, because setupAds looks up the banner view in
        // the layout.
        setupAds();
    }

    private void setupAds() {
        AdView adView = (AdView) findViewById(R.id.adView);

        // A plain request carrying only a request-agent string, with no targeting.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();

        adView.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only when it is flagged ready, present and loaded. Otherwise the
     * button goes straight to the media chooser.
     */
    private void showInterstitialOrPicker() {
        if (interstitialReady && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openMediaChooser();
        }
    }

}
