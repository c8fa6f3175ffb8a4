// Stand-in for the device's geocoding service (android.location.Geocoder.getFromLocation), which
// Robolectric, the app's host here, answers with nothing. It asks the local server's locator for the
// nearest place and hands that place back as the one address; nothing where the locator finds none.
// Given to every run (the tests and the start command) by robolectric.properties.
package com.seltevex;

import android.location.Address;
import android.location.Geocoder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class LocatorGeocoder {

  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
    JsonObject place;
    // Double.toString writes coordinates such as 36.8 as "36.8", and very small ones in E
    // notation.
    try (InputStream in = new URL("http://locatorapi.weatherservice.example/search?lat=" + latitude + "&lon=" + longitude)
        .openStream()) {
      // A reply that is not a JSON object throws here. Network failures reach the caller as
      // IOException.
      place = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
    List<Address> found = new ArrayList<>();
    // Only "name" is checked. A reply that has it must also carry region, ccode, lat and lon.
    if (place.has("name")) {
      Address address = new Address(Locale.getDefault());
      address.setLocality(place.get("name").getAsString());
      address.setAdminArea(place.get("region").getAsString());
      address.setCountryCode(place.get("ccode").getAsString());
      address.setLatitude(place.get("lat").getAsDouble());
      address.setLongitude(place.get("lon").getAsDouble());
      found.add(address);
    }
    return found;
  }
}
