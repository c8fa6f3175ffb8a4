/*
 * Builds the settings screen from a preference XML resource and shows the current temperature
 * unit, wind unit and ad consent mode as summaries. onCreatePreferences loads the resource and
 * writes the first summaries, then registers the fragment as a shared-preferences listener. From
 * then on, onSharedPreferenceChanged rewrites the summary for whichever key changed. A change to
 * the ads choice is also written to the consent SDK. The ads category is removed when AppSettings
 * reports not personalized.
 */
package app.settings;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.seltevex.meteotunisiearabic.R;

public class SettingsFragment extends PreferenceFragmentCompat  implements SharedPreferences.OnSharedPreferenceChangeListener{
    Preference temperaturePref;
    Preference windPref;
    Preference cityPref;
    Preference adsPref;
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Returns early once the fragment is detached, because the summary updates below need the
        // fragment's resources.
        if (isDetached()) {return;}
        if (key.equals("temperature")){
            String temperature =  sharedPreferences.getString("temperature", "c");
            if (getActivity() != null) {
                temperaturePref.setSummary(getResources().getString(R.string.temperature_string)+" : "+temperature);
            }

        } else if (key.equals("wind")){
            String wind = sharedPreferences.getString("wind", "c");
            if (getActivity() != null) {
                windPref.setSummary(getResources().getString(R.string.wind_string)+" : "+wind);
            }
        } else if (key.equals("adsproperty")){
            String ads = sharedPreferences.getString("adsproperty", "pads");
            if (getActivity() != null) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
                // A missing value falls back to "pads" and so counts as personalized; any other
                // stored value, for example "npads", sets NON_PERSONALIZED.
                if ("pads".equals(ads)) {
                    consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                    adsPref.setSummary(getResources().getString(R.string.pads_string));
                } else {
                    consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    adsPref.setSummary(getResources().getString(R.string.npads_string));
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        // The preferences are kept in fields so the listener can update their summaries later;
        // findPreference gives null for a key absent from the XML, and setSummary would then
        // throw.
        temperaturePref = getPreferenceScreen().findPreference("temperature");
        temperaturePref.setSummary(getResources().getString(R.string.temperature_string) + " : " + getPreferenceScreen().getSharedPreferences().getString("temperature","C"));
        windPref = getPreferenceScreen().findPreference("wind");
        windPref.setSummary(getResources().getString(R.string.wind_string) + " : "+getPreferenceScreen().getSharedPreferences().getString("wind","Kmph"));
        cityPref = getPreferenceScreen().findPreference("TunisiaCityIdString");
        adsPref = getPreferenceScreen().findPreference("adsproperty");

        // The ads summary comes from the consent SDK's stored status, not from the preference
        // value; any status other than PERSONALIZED, such as UNKNOWN, shows the non-personalized
        // text.
        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        if (consentInformation.getConsentStatus().equals(ConsentStatus.PERSONALIZED)) {
            adsPref.setSummary(getResources().getString(R.string.pads_string));
        } else {
            adsPref.setSummary(getResources().getString(R.string.npads_string));
        }
        // Registering for changes in the preferences
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // The service registered under WeatherPresenter's class name is used here as AppSettings.
        AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
        // Ads settings block
        if (!appSettings.isPersonalized()) {
            // The category key "adsproperties" differs from the "adsproperty" list key read above.
            Preference categoryAds = getPreferenceScreen().findPreference("adsproperties");
            getPreferenceScreen().removePreference(categoryAds);
        }



    }

}
