/*
 * Wraps a MoPub interstitial in the same string-state cycle as the other providers. request loads
 * from void into loading, step polls isReady to reach ready, launch parks a ready ad in
 * pause_before, and display shows it as showing_ad. No method here moves the state back to void
 * after an ad; ad events go to the host activity registered as listener in init. init must run
 * before request, step's polling, or on_destroy, since it creates the interstitial.
 */
package com.ixsavio.operationlib;

import android.util.Log;

import com.ixsavio.utils.Chrono;
import com.mopub.mobileads.MoPubInterstitial;

class MopubProvider extends AdProvider {

    private MoPubInterstitial mopub_interstitial;

    MopubProvider(AdMachine m, String n, int p) {
        super(m, n, p);
    }

    public boolean display() {
        if (Params.enable_mopub) {
            if (check_state("pause_before")) {
                // Rechecks readiness at show time; when not ready it reports the error to the
                // server and leaves the state in pause_before.
                if (mopub_interstitial.isReady()) {
                    set_state("showing_ad");

                    Chrono.get("wait_between_ad").reset();
                    ad_machine.first_ad_showed = true;

                    mopub_interstitial.show();
                } else {
                    GenericOperationView.the_view.send_to_server("mopub ad error, not ready");
                    return false;
                }
            } else return false;
        }
        return true;
    }

    /**
     * MoPub ads are never shown through the immediate path.
     */
    public boolean immediate_display() {
        return false;
    }

    public boolean init() {
        set_state("void");
        if (Params.enable_mopub) {
            mopub_interstitial = new MoPubInterstitial(ad_machine.mother, ad_machine.mother.mopub_interstitial_id());
            mopub_interstitial.setInterstitialAdListener(ad_machine.mother);
        }
        return true;
    }

    public boolean is_active() {
        return check_state("pause_before") || check_state("showing_ad");
    }

    public boolean launch() {
        if (ad_machine.free_of_ad() && Params.enable_mopub && ad_machine.ad_authorized()) {

            if (mopub_interstitial == null) {
                Log.i("ad", "error mopub_interstitial is null");
            } else if (!ad_machine.first_ad_showed || !(Chrono.get("wait_between_ad").elapsed() < Params.get_minimum_time_between_ad())) {
                if (check_state("ready")) {
                    if (mopub_interstitial.isReady()) {
                        set_state("pause_before");
                        Chrono.get("wait_between_ad").reset();

                        if (!ad_machine.first_ad_showed) display();
                    }
                }
            }
        }
        return false;
    }

    public void on_destroy() {
        // Releases the interstitial when MoPub is enabled; init must have created it first.
        if (Params.enable_mopub) mopub_interstitial.destroy();
    }

    public boolean request() {
        // Loads only from void, so a repeated request while loading or ready is refused with
        // false.
        if (Params.enable_mopub && check_state("void")) {
            set_state("loading");
            mopub_interstitial.load();
            return true;
        } else return false;
    }

    public boolean step() {
        super.step();
        // Loading completes asynchronously; poll readiness each step
        if (check_state("loading") && mopub_interstitial != null && mopub_interstitial.isReady()) {
            set_state("ready");
        }
        return true;
    }
}
