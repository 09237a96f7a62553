/*
 * Drives AdColony interstitials through a string-state cycle kept by AdProvider. request moves
 * void to loading, the listener's onRequestFilled stores the ad and moves to ready, launch moves
 * ready to pause_before, and display moves pause_before to showing_ad before showing it. Closing,
 * clicking, leaving the app and expiry send the state back to void. Timing is shared with other
 * providers through the named Chrono timers wait_between_ad and wait_between_adcolony and through
 * ad_machine.first_ad_showed. init must run before request, since it builds the listener that
 * request hands to AdColony.
 */
package com.ixsavio.operationlib;

import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.ixsavio.utils.Chrono;

class AdColonyProvider extends AdProvider {

    /**
     * Static across all instances, so AdColony.configure runs once per process however many
     * providers call init.
     */
    static boolean app_init = false;
    String zone_id;
    AdColonyInterstitial adcolony_interstitial;
    AdColonyInterstitialListener adcolony_listener;

    AdColonyProvider(AdMachine m, String n, String id, int p) {
        super(m, n, p);
        zone_id = id;
    }

    /**
     * Shows only an ad that launch parked in pause_before; it resets the shared wait_between_ad
     * timer and marks the first ad as shown, so later launches must respect the minimum gap.
     */
    public boolean display() {
        if (Params.enable_adcolony) {
            if (check_state("pause_before")) {
                set_state("showing_ad");

                Chrono.get("wait_between_ad").reset();
                ad_machine.first_ad_showed = true;

                adcolony_interstitial.show();
            } else return false;
        }
        return true;
    }

    public boolean immediate_display() {
        // Bypasses pause_before entirely. It needs a ready ad, no other ad active, authorization,
        // and more than Params.adcolony_delay since the AdColony timer was last reset, which
        // request, fill, open, close and click all do.
        if (ad_machine.free_of_ad() && Params.enable_adcolony && ad_machine.ad_authorized() && Chrono.get("wait_between_adcolony").elapsed() > Params.adcolony_delay) {
            if (check_state("ready")) {
                set_state("showing_ad");
                Chrono.get("wait_between_ad").reset();
                adcolony_interstitial.show();
                return true;
            }
        }
        return false;
    }

    public boolean init() {
        set_state("void");
        if (Params.enable_adcolony) {
            Chrono.get("wait_between_adcolony").reset();
            if (!AdColonyProvider.app_init) {
                // Uses the app, zone and regular zone ids supplied by the host activity held by
                // ad_machine.
                AdColony.configure(ad_machine.mother, ad_machine.mother.adcolony_app_id(), ad_machine.mother.adcolony_zone_id(), ad_machine.mother.adcolony_regular_zone_id());
                AdColonyProvider.app_init = true;
            }

            adcolony_listener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial adcolony_interstitial) {
                    // Keeps the filled ad in the outer field, which launch null-checks and display
                    // shows.
                    AdColonyProvider.this.adcolony_interstitial = adcolony_interstitial;
                    set_state("ready");
                    Chrono.get("wait_between_adcolony").reset();
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    Chrono.get("wait_between_ad").reset();
                    Chrono.get("wait_between_adcolony").reset();
                }

                @Override
                public void onLeftApplication(AdColonyInterstitial ad) {
                    Chrono.get("wait_between_ad").reset();
                    Chrono.get("wait_between_adcolony").reset();
                    GenericOperationView.the_view.send_to_server("adcolony left_application");
                    AdColonyProvider.this.set_state("void");
                }


                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    Chrono.get("wait_between_ad").reset();
                    Chrono.get("wait_between_adcolony").reset();
                    AdColonyProvider.this.set_state("void");
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    // An expired ad can no longer be shown, so the provider drops back to void
                    // rather than staying ready.
                    AdColonyProvider.this.set_state("void");
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    Chrono.get("wait_between_ad").reset();
                    Chrono.get("wait_between_adcolony").reset();
                    GenericOperationView.the_view.send_to_server("adcolony click");
                    AdColonyProvider.this.set_state("void");
                }
            };
        }
        return true;
    }

    public boolean is_active() {
        return check_state("pause_before") || check_state("showing_ad");
    }

    public boolean launch() {
        boolean ret = false;
        if (ad_machine.free_of_ad() && Params.enable_adcolony && ad_machine.ad_authorized()) {

            if (adcolony_interstitial == null) {
                Log.i("ad", "error adcolony_interstitial is null");
            } else if (!ad_machine.first_ad_showed || !(Chrono.get("wait_between_ad").elapsed() < Params.get_minimum_time_between_ad())) {
                if (check_state("ready")) {
                    Chrono.get("wait_between_ad").reset();
                    set_state("pause_before");
                    ret = true;
                    // The very first ad is shown at once; later ones wait in pause_before for a
                    // separate display call.
                    if (!ad_machine.first_ad_showed) display();
                }
            }
        }
        return ret;
    }

    public boolean request() {
        if (!Params.enable_adcolony) return false;

        set_state("loading");

        // The result arrives later through adcolony_listener, so the state stays loading until
        // onRequestFilled moves it to ready.
        AdColony.requestInterstitial(zone_id, adcolony_listener);
        Chrono.get("wait_between_adcolony").reset();
        return true;
    }

    public boolean step() {
        super.step();
        return true;
    }

}
