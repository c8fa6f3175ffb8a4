package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import app.map.view.WeatherDataItem;
import app.weather.City;
import app.weather.ForecastSlot;
import com.apps.managers.Cd;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.maps.MapFrame;
import com.google.gson.Gson;
import com.seltevex.meteotunisiearabic.R;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The start as the program joins it: Application, launcher SplashActivity, server data, MainActivity. */
@RunWith(AppTestRunner.class)
public class StartTest {

  @Test
  public void launcherOpensMainActivityWithTheServersDayMap() throws Exception {
    MainActivity main = AppStart.main().get();
    MapData sent = countryForecast();

    ViewGroup days = main.findViewById(R.id.real_view_switcher);
    // One page per day the server sends.
    assertEquals((int) sent.getDaysnumber(), days.getChildCount());

    // every day after the first starts at the morning: page 2 shows day 2's morning slot ("06")
    MapFrame secondDay = days.getChildAt(1).findViewById(R.id.mapLayout);
    Set<String> shown = new HashSet<>();
    for (int i = 0; i < secondDay.getChildCount(); i++) {
      View child = secondDay.getChildAt(i);
      if (!(child instanceof WeatherDataItem)) {
        continue;
      }
      // Private fields are read by name, so renaming "model" or "forecast" breaks this test.
      City city = (City) field(child, "model");
      ForecastSlot slot = (ForecastSlot) field(child, "forecast");
      Forecast f = cityOf(sent, city.getCityId());
      // Index 1 of getData() is the second day.
      Cd morning = f.getData().get(1).getCds().stream()
          .filter(cd -> cd.getHr().equals("06")).findFirst().get();
      assertEquals(f.getName(), Integer.parseInt(morning.getTp()), slot.getTemperature());
      shown.add(city.getCityId());
    }
    // Every city in the forecast is shown, each counted once.
    assertEquals(sent.getForecasts().size(), shown.size());
    assertTrue(shown.contains("84"));
  }

  static Forecast cityOf(MapData data, String id) {
    return data.getForecasts().stream().filter(f -> f.getCityid().equals(id)).findFirst().get();
  }

  static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** What the server sends for the country forecast, asked as the splash asks it. */
  static MapData countryForecast() throws Exception {
    HttpURLConnection c = (HttpURLConnection)
        new URL("http://ar.forecast.example/api/indexstore.php").openConnection();
    // setDoOutput makes the connection send a POST body, as the splash does.
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) {
      out.write("api=countryforecast".getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = c.getInputStream()) {
      return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), MapData.class);
    }
  }
}
