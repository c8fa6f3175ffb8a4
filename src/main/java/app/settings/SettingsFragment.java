package app.settings;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.c_2;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.seltevex.meteotunisiearabic.R;

/**
 * Settings screen. It listens for preference changes so the summaries and the ad consent status
 * follow edits made while the screen is open.
 */
public class SettingsFragment extends c_2  implements SharedPreferences.OnSharedPreferenceChangeListener{
    Preference temperaturePref;
    Preference windPref;
    Preference cityPref;
    Preference adsPref;
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Change callbacks can arrive after the fragment has left its activity. Returning early
        // keeps the handler from reaching resources then.
        if (isDetached()) {return;}
        if (key.equals("temperature")){
            String temperature =  sharedPreferences.getString("temperature", "c");
            // getResources and ConsentInformation need an attached activity, so every branch
            // checks for one first.
            if (getActivity() != null) {
                temperaturePref.A0(getResources().getString(R.string.temperature_string)+" : "+temperature);
            }

        } else if (key.equals("wind")){
            String wind = sharedPreferences.getString("wind", "c");
            if (getActivity() != null) {
                windPref.A0(getResources().getString(R.string.wind_string)+" : "+wind);
            }
        } else if (key.equals("adsproperty")){
            // A missing key falls back to "pads" and so counts as personalized. Any other stored
            // value selects non-personalized consent.
            String ads = sharedPreferences.getString("adsproperty", "pads");
            if (getActivity() != null) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
                if ("pads".equals(ads)) {
                    consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                    adsPref.A0(getResources().getString(R.string.pads_string));
                } else {
                    consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    adsPref.A0(getResources().getString(R.string.npads_string));
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {
        l(R.xml.preferences);
        temperaturePref = p().I0("temperature");
        temperaturePref.A0(getResources().getString(R.string.temperature_string) + " : " + p().F().getString("temperature","C"));
        windPref = p().I0("wind");
        windPref.A0(getResources().getString(R.string.wind_string) + " : "+p().F().getString("wind","Kmph"));
        cityPref = p().I0("TunisiaCityIdString");
        adsPref = p().I0("adsproperty");

        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        // The summary shows the personalized text only for PERSONALIZED; every other consent state
        // gets the non-personalized text.
        if (consentInformation.b().equals(ConsentStatus.PERSONALIZED)) {
            adsPref.A0(getResources().getString(R.string.pads_string));
        } else {
            adsPref.A0(getResources().getString(R.string.npads_string));
        }
        // Registering for changes in the preferences
        p().F().registerOnSharedPreferenceChangeListener(this);

        AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
        // Ads settings block
        if (!appSettings.isPersonalized()) {
            Preference categoryAds = p().I0("adsproperties");
            p().P0(categoryAds);
        }



    }

}
