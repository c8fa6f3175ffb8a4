/*
 * Turns raw forecast codes into app values and display text. Substring keywords become
 * WeatherCondition values, and day codes or indexes become ForecastDay values. Those values then
 * map to drawable ids, colour ids and short or long labels in Arabic, French or English.
 * buildSpeechText is the one composite path: it rounds the wind speed with roundToMultiple, picks
 * a long description by language, appends temperatures, then names the wind through compassPoint
 * and a per-language direction translator. The date helpers shift or format "yyyy-MM-dd" strings
 * by forecast-day offsets and fall back to the current time when a date does not parse. The only
 * state is static maps built once at class load, and no method here changes them, so calls need no
 * set order.
 */
package app.core.registry;

import app.weather.AppSettings;
import app.weather.DayPeriod;
import app.weather.ForecastDay;
import app.weather.MoonPhase;
import app.weather.WeatherCondition;
import app.weather.WindDirection;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.seltevex.meteotunisiearabic.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import app.weather.detail.AlertType;

/**
 * Declared abstract and holding only static members, so it acts as a namespace of helpers and is
 * not instantiated.
 */
public abstract class WeatherText {
	
	/**
	 * Built once at class load by createCityMap and holds a single entry whose key and value are
	 * the same string.
	 */
	private static final HashMap<String, String> cityNames = createCityMap();
	/**
	 * Filled by createAccentTable at class load; the raw Vector holds Strings, so a reader must
	 * cast what get returns.
	 */
	private static final Vector accentFoldTable = createAccentTable();
	/**
	 * Built once at class load by createWindNameMap; nothing in this class adds to or removes from
	 * it afterwards.
	 */
	private static final HashMap<String, WindDirection> windNameMap =	createWindNameMap();
	
	
	
	private static HashMap<String, String> createCityMap() {
		HashMap <String, String> cityMap = new HashMap<String,String>();
		cityMap.put("Riyad", "Riyad");
		return cityMap;
	}
	

	/**
	 * Appends each string at the next index, so position i holds the i-th string listed; the list
	 * has 65 entries, indexes 0 to 64, and get past 64 throws ArrayIndexOutOfBoundsException.
	 */
	private static Vector createAccentTable() {
		int index = 0;
		Vector vector = new Vector();

		vector.add(index++, new String("A"));
		vector.add(index++, new String("A"));
		vector.add(index++, new String("A"));
		vector.add(index++, new String("A"));
		vector.add(index++, new String("A"));
		vector.add(index++, new String("A"));
		vector.add(index++, new String("AE"));
		vector.add(index++, new String("C"));
		vector.add(index++, new String("E"));
		vector.add(index++, new String("E"));
		vector.add(index++, new String("E"));
		vector.add(index++, new String("E"));
		vector.add(index++, new String("I"));
		vector.add(index++, new String("I"));
		vector.add(index++, new String("I"));
		vector.add(index++, new String("I"));
		vector.add(index++, new String("D"));
		vector.add(index++, new String("N"));
		vector.add(index++, new String("O"));
		vector.add(index++, new String("O"));
		vector.add(index++, new String("O"));
		vector.add(index++, new String("O"));
		vector.add(index++, new String("O"));
		vector.add(index++, new String("*"));
		vector.add(index++, new String("0"));
		vector.add(index++, new String("U"));
		vector.add(index++, new String("U"));
		vector.add(index++, new String("U"));
		vector.add(index++, new String("U"));
		vector.add(index++, new String("Y"));
		vector.add(index++, new String("?"));
		vector.add(index++, new String("B"));
		vector.add(index++, new String("a"));
		vector.add(index++, new String("a"));
		vector.add(index++, new String("a"));
		vector.add(index++, new String("a"));
		vector.add(index++, new String("a"));
		vector.add(index++, new String("a"));
		vector.add(index++, new String("ae"));
		vector.add(index++, new String("c"));
		vector.add(index++, new String("e"));
		vector.add(index++, new String("e"));
		vector.add(index++, new String("e"));
		vector.add(index++, new String("e"));
		vector.add(index++, new String("i"));
		vector.add(index++, new String("i"));
		vector.add(index++, new String("i"));
		vector.add(index++, new String("i"));
		vector.add(index++, new String("d"));
		vector.add(index++, new String("n"));
		vector.add(index++, new String("o"));
		vector.add(index++, new String("o"));
		vector.add(index++, new String("o"));
		vector.add(index++, new String("o"));
		vector.add(index++, new String("o"));
		vector.add(index++, new String("/"));
		vector.add(index++, new String("0"));
		vector.add(index++, new String("u"));
		vector.add(index++, new String("u"));
		vector.add(index++, new String("u"));
		vector.add(index++, new String("u"));
		vector.add(index++, new String("y"));
		vector.add(index++, new String("?"));
		vector.add(index++, new String("y"));
		vector.add(index++, new String("y"));
		return vector;
	}
	
	
	/**
	 * Matches the code by substring in a fixed order, so the first test that hits decides the
	 * result, and later, shorter keys only see strings the earlier ones let through. Matching is
	 * case-sensitive, a null argument throws NullPointerException, and a string that matches
	 * nothing keeps the CLEAR default. For example "chancerainquestion" returns
	 * CHANCE_OF_RAIN_QUESTION because that test runs before the plain "chancerain" one.
	 */
	public static WeatherCondition parseCondition(final String conditionStr) {
        WeatherCondition condition = WeatherCondition.CLEAR;
        // Tested first, so any code containing "mist" is MIST whatever else it holds.
        if (conditionStr.contains("mist")) {
            condition = WeatherCondition.MIST;
        }
        else if (conditionStr.contains("dustlowquestion")) {
            condition = WeatherCondition.DUST_LOW_QUESTION;
        }
        else if (conditionStr.contains("dustlow")) {
            condition = WeatherCondition.DUST_LOW;
        }
        else if (conditionStr.contains("dusthighquestion")) {
            condition = WeatherCondition.DUST_HIGH_QUESTION;
        }
        else if (conditionStr.contains("dusthigh")) {
            condition = WeatherCondition.DUST_HIGH;
        }
        else if (conditionStr.contains("chancerainquestion")) {
            condition = WeatherCondition.CHANCE_OF_RAIN_QUESTION;
        }
        else if (conditionStr.contains("chanceflurries")) {
            condition = WeatherCondition.Flurries;
        }
        else if (conditionStr.contains("chancerain")) {
            condition = WeatherCondition.CHANCE_OF_RAIN;
        }
        else if (conditionStr.contains("chancesleet")) {
            condition = WeatherCondition.SLEET;
        }
        else if (conditionStr.contains("snowquestion")) {
            condition = WeatherCondition.SNOW_QUESTION;
        }
        else if (conditionStr.contains("chancesnow")) {
            condition = WeatherCondition.CHANCE_OF_SNOW;
        }
        else if (conditionStr.contains("chancetstormswithout")) {
            condition = WeatherCondition.chancetstormswithout;
        }
        else if (conditionStr.contains("chancetstormsquestion")) {
            condition = WeatherCondition.chancetstorms_question;
        }
        else if (conditionStr.contains("chancetstorms")) {
            condition = WeatherCondition.chancetstorms;
        }
        else if (conditionStr.contains("mostlyclear")) {
            condition = WeatherCondition.MOSTLY_SUNNY;
        }
        else if (conditionStr.contains("clear")) {
            condition = WeatherCondition.CLEAR;
        }
        else if (conditionStr.contains("partlycloudy")) {
            condition = WeatherCondition.PARTLY_CLOUDY;
        }
        else if (conditionStr.contains("quitecloudy")) {
            condition = WeatherCondition.QUITE_CLOUDY;
        }
        else if (conditionStr.contains("partlysunny")) {
            condition = WeatherCondition.QUITE_CLOUDY;
        }
        else {
            // The tests continue in a nested block with the same order rule, e.g. "mostlycloudy"
            // is tested before the bare "cloudy".
            if (conditionStr.contains("mostlysunny")) {
                condition = WeatherCondition.MOSTLY_SUNNY;
            }
            else if (conditionStr.contains("fog")) {
                condition = WeatherCondition.FOG;
            }
            else if (conditionStr.contains("mostlycloudy")) {
                condition = WeatherCondition.MOSTLY_CLOUDY;
            }
            else if (conditionStr.contains("hazy")) {
                condition = WeatherCondition.HAZY;
            }
            else if (conditionStr.contains("flurries")) {
                condition = WeatherCondition.Flurries;
            }
            else if (conditionStr.contains("cloudy")) {
                condition = WeatherCondition.CLOUDY;
            }
            else if (conditionStr.contains("tstorms")) {
                condition = WeatherCondition.THUNDERSTORM;
            }
            else if (!conditionStr.contains("sunny")) {
                if (conditionStr.contains("sleet")) {
                    condition = WeatherCondition.SLEET;
                }
                else if (conditionStr.contains("somerainquestion")) {
                    condition = WeatherCondition.SOME_RAIN_QUESTION;
                }
                else if (conditionStr.contains("somerain")) {
                    condition = WeatherCondition.SOME_RAIN;
                }
                else if (conditionStr.contains("fewshowers")) {
                    condition = WeatherCondition.FEW_SHOWERS;
                }
                else if (conditionStr.contains("heavyrainstorm")) {
                    condition = WeatherCondition.HEAVY_RAIN_STORM;
                }
                else if (conditionStr.contains("heavyrain")) {
                    condition = WeatherCondition.HEAVY_RAIN;
                }
                else if (conditionStr.contains("rain")) {
                    condition = WeatherCondition.RAIN;
                }
                else if (conditionStr.contains("snowmixed")) {
                    condition = WeatherCondition.SNOW_MIXED;
                }
                else if (conditionStr.contains("snowshowersquestion")) {
                    condition = WeatherCondition.SNOW_SHOWERS_QUESTION;
                }
                else if (conditionStr.contains("snowshowers")) {
                    condition = WeatherCondition.SNOW_SHOWERS;
                }
                else if (conditionStr.contains("snow")) {
                    condition = WeatherCondition.SNOW;
                }
            }
        }
        return condition;
    }
	
	
	/**
	 * Exact, case-sensitive match on "DAY2" to "DAY14". Any other string, including "DAY1" and
	 * "day2", returns DAY_ONE, and null throws NullPointerException.
	 */
	public static ForecastDay parseForecastDay(final String dayCode) {
		ForecastDay forecastDay = ForecastDay.DAY_ONE;
		if (dayCode.equals("DAY2"))
			forecastDay = ForecastDay.DAY_TWO;
		else if (dayCode.equals("DAY3"))
			forecastDay = ForecastDay.DAY_THREE;
		else if (dayCode.equals("DAY4"))
			forecastDay = ForecastDay.DAY_FOUR;
		else if (dayCode.equals("DAY5"))
			forecastDay = ForecastDay.DAY_FIVE;
		else if (dayCode.equals("DAY6"))
			forecastDay = ForecastDay.DAY_SIX;
		else if (dayCode.equals("DAY7"))
			forecastDay = ForecastDay.DAY_SEVEN;
		else if (dayCode.equals("DAY8"))
			forecastDay = ForecastDay.DAY_EIGHT;
		else if (dayCode.equals("DAY9"))
			forecastDay = ForecastDay.DAY_NINE;
		else if (dayCode.equals("DAY10"))
			forecastDay = ForecastDay.DAY_TEN;
		else if (dayCode.equals("DAY11"))
			forecastDay = ForecastDay.DAY_ELEVEN;
		else if (dayCode.equals("DAY12"))
			forecastDay = ForecastDay.DAY_TWELVE;
		else if (dayCode.equals("DAY13"))
			forecastDay = ForecastDay.DAY_THIRTEEN;
		else if (dayCode.equals("DAY14"))
			forecastDay = ForecastDay.DAY_FOURTEEN;
		return forecastDay;
	}
	
	
	/**
	 * Divides by 1.6 in float and truncates toward zero, so 100 km/h gives 62 (62.5) and 15 gives
	 * 9 (9.375).
	 */
	public static int kmhToMph(final int kmh) {
	    return (int) (kmh/1.6f);
	}
	
	
	/**
	 * Rounds num to the nearest multiple: 23 with multiple 5 gives 23 / 5 = 4.6, rounded to 5,
	 * times 5 = 25; 22 gives 4.4, then 4, then 20.
	 */
	public static long roundToMultiple(final double num , final int multiple) {
	    
	    double quotient = num/multiple;
	    
	    // Math.round on a double rounds halves upward, so 22.5 gives 4.5 → 5 → 25 and -7.5 gives
	    // -1.5 → -1 → -5. The long result is the multiple itself, not the quotient.
	    return Math.round(quotient) * multiple;
	}
	
	/**
	 * Assembles a spoken sentence in three parts: the condition description, a temperature phrase,
	 * then the wind direction and speed, each built from fragments chosen by lang. Text fragments
	 * test "FR" and "EN", with Arabic for anything else. The direction step tests "FR" and "AR",
	 * with English for anything else. So an unrecognised lang yields Arabic text with an English
	 * direction. windDegrees goes through compassPoint, so it must be zero or more, and period
	 * must not be null.
	 */
	public static String buildSpeechText(WeatherCondition condition, int maxTempCelsius, int minTempCelsius , int windSpeedKh, int windDegrees,String period ,String lang) {
	    // Wind speed is reported to the nearest 5 km/h, e.g. 23 becomes 25 and 12 becomes 10.
	    int kmh = (int)roundToMultiple(windSpeedKh, 5);
		String ctxt = "";
        String htxt = "";
        String mtxt = "";
        String wtxt = "";
        String stxt = "";
        // Degree and unit suffixes shared by FR and EN; only the Arabic branch overrides them.
        String dtxt = "°  ";
        String utxt = " km/h ";
		// Starts with the Arabic long description; only the FR and EN branches below replace it.
		String ktxt = getArabicDescription(condition, "");
		// For FR and EN both the fragments and ktxt are swapped. htxt and ctxt form the noon
		// phrase, and mtxt forms the phrase for other periods.
		if ("FR".equals(lang)) {
		    htxt = ". Température maximale ";
		    ctxt = "°   et la température minimale ";
		    mtxt = ". La température minimale ";
		    wtxt = ". Vent soufflant du ";
		    stxt = " à une vitesse de ";
		    ktxt = getFrenchDescription(condition, "");
		}
		else if ("EN".equals(lang)) {
		    htxt = ". High temperature ";
		    ctxt = "°   and low temperature ";
		    mtxt = ". Low temperature ";
		    wtxt = ". Wind  ";
		    stxt = " with speed ";
		    ktxt = getEnglishDescription(condition, "");
		  
		}
		else  {
		    htxt = ".  درجات الحرارة العظمى ";
		    ctxt = "° مئوية  ودرجات الحرارة الدنيا ";
		    mtxt = ".  درجات الحرارة الدنيا ";
		    stxt = " بسرعة تتراوح ما بين ";
		    wtxt = ". الرياح تهب ";
		    dtxt = "° مئوية ";
		    utxt = " \u0643\u0644\u0645/\u0633\u0627\u0639\u0629 ";
		}
		// Only the period "12:00:00" gets both the high and the low, joined by ctxt; any other
		// period mentions the low alone. Math.round on an int widens it to float and rounds back,
		// leaving ordinary temperatures unchanged, e.g. 31 stays 31.
		if (period.equals("12:00:00")) {
		    ktxt = ktxt+htxt+Math.round(maxTempCelsius)+ ctxt+Math.round(minTempCelsius)+dtxt;
		}
		else {
		    ktxt = ktxt+mtxt+Math.round(minTempCelsius)+ dtxt;
		}
		// This test uses "AR" rather than "EN", so English direction names go to EN and to any
		// other code.
		if ("FR".equals(lang)) {
		    ktxt = ktxt+ wtxt+toFrenchDirection(compassPoint(windDegrees));
		}
		else if ("AR".equals(lang)) {
		    ktxt = ktxt+ wtxt+toArabicDirection(compassPoint(windDegrees));
		}
		else  {
		    ktxt = ktxt+ wtxt+toEnglishDirection(compassPoint(windDegrees));
		}
		// The rounded speed and unit come last, so the sentence ends with the unit text and its
		// trailing space.
		ktxt = ktxt+stxt+ kmh+ utxt;
	    return ktxt;
	}
	
	
	   
	    /**
	     * Computes c × 1.8 + 32 in double and truncates toward zero: 25 gives 77, 1 gives 33
	     * (33.8), and -1 gives 30 (30.2).
	     */
	    public static int celsiusToFahrenheit(final int c) {
	        return (int) ((c * 1.8) + 32);
	    }
	    
	    /**
	     * Compares by reference, so a null time returns false rather than throwing.
	     */
	    public static  boolean isEveningOrNight(DayPeriod time) {
	        return (time == DayPeriod.EVENING || time == DayPeriod.NIGHT) ;
	    }
	    
	   
	    /**
	     * Maps a condition to a drawable, choosing a day or night variant when one exists; several
	     * conditions have a single icon whatever isDay says. The switch throws
	     * NullPointerException on a null condition.
	     */
	    public static int getConditionIconRes(WeatherCondition condition,boolean isDay) {
	        switch (condition) {
	        case CHANCE_OF_RAIN_QUESTION: {
	            if(isDay)return R.drawable.day_chancerain_question;
	            else return R.drawable.night_chancerain_question;
	        }
	        case CHANCE_OF_SNOW: {
	            return R.drawable.snow;
	        }
	       
	        case CHANCE_OF_RAIN: {
	            if(isDay)return R.drawable.day_chancerain;
	            else return R.drawable.night_chancerain;
	        }
	        case SOME_RAIN_QUESTION: {
               return R.drawable.pluieeparse_question;
	        }
	        case FEW_SHOWERS: {
	            if(isDay)return R.drawable.rareaverses;
	            else return R.drawable.night_fewshwoers;
	        }
	        
	        case SOME_RAIN: {
	            return R.drawable.pluieeparse;
	        }
	        case HEAVY_RAIN_STORM: {
	            return R.drawable.heavyrain_storm;
	        }
	        case HEAVY_RAIN: {
	            return R.drawable.heavyrain;
	        }
	        case RAIN: {
	            return R.drawable.rain;
	        }
	        
	        case SNOW_MIXED: {
	            return R.drawable.snowmixed;
	        }
	       
	        case chancetstormswithout: {
	            if(isDay)return R.drawable.day_chancestorm_without;
	            else return R.drawable.night_chancestorm_without;
	        }
	        case chancetstorms:{
	            if(isDay)return R.drawable.day_chancestorm;
	            else return R.drawable.night_chancestorm;
	        }
	        case chancetstorms_question : {
	            if(isDay)return R.drawable.day_chancestorm_question;
	            else return R.drawable.night_chancestorm_question;
	        }
	        case THUNDERSTORM: {
	            return R.drawable.storm;
	        }
	        case MIST: {
	            if(isDay) return R.drawable.day_mist;
	            else return R.drawable.night_mist;
	        }
	        case QUITE_CLOUDY: {
	            if(isDay) return R.drawable.day_quitecloudy;
	            else return R.drawable.night_quitecloudy;
	        }
	        case MOSTLY_CLOUDY: {
	            if(isDay) return R.drawable.day_mostlycloudy;
	            else return R.drawable.night_mostlycloudy;
	        }
	        case PARTLY_CLOUDY: {
	            if(isDay) return R.drawable.day_partlycloudy;
	            else return R.drawable.night_partlycloudy;
	        }
	        case DUST_HIGH_QUESTION: {
	            return R.drawable.dust_high_question;
	        }
	        case DUST_HIGH: {
	            return R.drawable.dust_high;
	        }
	        case DUST_LOW: {
	            return R.drawable.dust_low;
	        }
	        case DUST_LOW_QUESTION: {
	            return R.drawable.dust_low_question;
	        }
	        case CLOUDY: {
	            return R.drawable.cloudy;
	        }
	        case FOG: {
	            return R.drawable.fog;
	        }
	        case SNOW: {
	            return R.drawable.snow;
	        }
	        case SNOW_SHOWERS_QUESTION: {
	            if(isDay) return R.drawable.day_somesnow_question;
	            else return R.drawable.snow_question;
	        }
	        case SNOW_SHOWERS: {
	            if(isDay) return R.drawable.day_somesnow;
	            else return R.drawable.night_somesnow;
	        }
	        case CLEAR: {
	            if(isDay) return R.drawable.day_clear;
	            else return R.drawable.night_clear;
	        }
	        
	        case MOSTLY_SUNNY: {
	            if(isDay) return R.drawable.day_mostlyclear;
               else return R.drawable.night_mostlyclear;
	        }
	        // Conditions without a case take the partly-cloudy icons. These include SLEET,
	        // Flurries, HAZY and SNOW_QUESTION, which parseCondition can return.
	        default: {
	            
	            if(isDay) return R.drawable.day_partlycloudy;
	            else return R.drawable.night_partlycloudy;
	            
	        }
	        }
	    }
	
	

	
	/**
	 * Keys mix English names and abbreviations with ones that write west as O. Sixteen-point names
	 * fold onto eight directions plus VARIABLE, not always symmetrically: NNW goes to NORTH while
	 * NNE goes to NORTH_EAST, and SSE goes to SOUTH while SSO goes to SOUTH_WEST. Lookups are
	 * case-sensitive. A key not listed here, such as W or SW, gets null from get.
	 */
	private static HashMap<String, WindDirection > createWindNameMap() {
		HashMap <String, WindDirection> windNameMap = new HashMap<String, WindDirection>();
		windNameMap.put("East", WindDirection.EAST);
		windNameMap.put("N", WindDirection.NORTH);
		windNameMap.put("North", WindDirection.NORTH);
		windNameMap.put("NW", WindDirection.NORTH_WEST);
		windNameMap.put("NNW", WindDirection.NORTH); 
		windNameMap.put("NNE", WindDirection.NORTH_EAST); 
		windNameMap.put("NE", WindDirection.NORTH_EAST); 
		windNameMap.put("ENE", WindDirection.EAST); 
		windNameMap.put("NNO", WindDirection.NORTH_WEST); 
		windNameMap.put("NO", WindDirection.NORTH_WEST);
		windNameMap.put("ONO", WindDirection.WEST);
		windNameMap.put("S", WindDirection.SOUTH); 
		windNameMap.put("E",  WindDirection.EAST); 
		windNameMap.put("O",  WindDirection.WEST);
		windNameMap.put("SO", WindDirection.SOUTH_WEST);
		windNameMap.put("SE", WindDirection.SOUTH_EAST);
		windNameMap.put("OSO", WindDirection.WEST);
		windNameMap.put("SSO", WindDirection.SOUTH_WEST); 
		windNameMap.put("SSE", WindDirection.SOUTH); 
		windNameMap.put("ESE", WindDirection.SOUTH_EAST); 
		
		windNameMap.put("South", WindDirection.SOUTH);
		windNameMap.put("SSW", WindDirection.SOUTH);
		windNameMap.put("Variable", WindDirection.VARIABLE);
		windNameMap.put("WNW", WindDirection.WEST);
		windNameMap.put("WSW", WindDirection.WEST);
		return windNameMap;
		
	}
	
	
	private static final HashMap<WindDirection, Integer> windDirCache = newWindDirCache();
	private static final HashMap<WindDirection, Integer> dayCache = newDayCache();
	private static final HashMap<WindDirection, Integer> iconCache = newIconCache();
	
	  
	private static HashMap<WindDirection, Integer> newWindDirCache() {
		return new HashMap<WindDirection, Integer>();
	}
	  
	private static HashMap<WindDirection, Integer> newDayCache() {
		
		return new HashMap<WindDirection, Integer>();
	}
	  
	private static HashMap<WindDirection, Integer> newIconCache() {
		
		return new HashMap<WindDirection, Integer>();
	}
	
	/**
	 * Converts a bearing in degrees to one of the sixteen compass-point abbreviations the
	 * direction translators below expect.
	 */
	public static String compassPoint(double bearing) {
      
        // N appears at both ends, so a bearing from 348.75 up to just under 360 rounds to index 16
        // and still reads N.
        String[] bearings = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N", };
        // The bearing is scaled to tenths of a degree and wrapped at 3600, so 360° and above fold
        // back, and each point spans 225 tenths (22.5°). Example: 100° gives 1000 / 225 = 4.44,
        // rounded to 4, which is E; 200° gives 2000 / 225 = 8.89, rounded to 9, which is SSW. A
        // negative bearing gives a negative index, so the bearing must be zero or more.
        return bearings[(int) Math.round(((bearing * 10 % 3600) / 225))];
    }

	/**
	 * Replaces each letter of a compass abbreviation with a word in turn, so NNE becomes three
	 * space-padded words. The order does not matter because no replacement text contains a later
	 * capital letter that would be replaced again.
	 */
	public static String toArabicDirection(String windDirection) {
		
		windDirection = windDirection.replace("N", " شمالية ");
		windDirection = windDirection.replace("E", " شرقية ");
		windDirection = windDirection.replace("S", " جنوبية ");
		windDirection = windDirection.replace("W", " غربية ");
		 
		return windDirection;
	}
	/**
	 * Uses the same letter-by-letter replacement as the Arabic version, e.g. "SSW" becomes " South
	 * South  West " with doubled spaces between words.
	 */
	public static String toEnglishDirection(String windDirection) {
		
		windDirection = windDirection.replace("N", " North ");
		windDirection = windDirection.replace("E", " East ");
		windDirection = windDirection.replace("S", " South ");
		windDirection = windDirection.replace("W", " West ");
		 
		return windDirection;
	}
	
	/**
	 * Uses French words but still looks for W as compassPoint produces it, so an O-style
	 * abbreviation such as "NO" comes out as " Nord O".
	 */
	public static String toFrenchDirection(String windDirection) {
		
		windDirection = windDirection.replace("N", " Nord ");
		windDirection = windDirection.replace("E", " Est ");
		windDirection = windDirection.replace("S", " Sud ");
		windDirection = windDirection.replace("W", " Ouest ");
		 
		return windDirection;
	}
	   
   
   
	/**
	 * Prefixes the condition's long Arabic phrase to period and returns the result, so period acts
	 * as a suffix; buildSpeechText passes an empty one. Conditions without a case return period
	 * unchanged.
	 */
	public static String getArabicDescription(final WeatherCondition condition, String period) {
        switch (condition) {
            

            case CLEAR: {
                period = "أجواء صافية عموما"+ period;
                break;
            }
            case PARTLY_CLOUDY: {
                period = "أجواء غائمة جزئيا"+ period;
                break;
            }
           
            case QUITE_CLOUDY:{
            	period = "أجواء غالبا غائمة"+ period;
            	break;
            }
            case MOSTLY_SUNNY:{
            	period = "أجواء قليلة السحب إلى صافية"+ period;
            	break;
            }
            case MOSTLY_CLOUDY: {
                period = "أجواء غالبا غائمة"+ period;
                break;
            }
            case CLOUDY: {
                period = "غائم عموما"+ period;
                break;
            }
            case CHANCE_OF_RAIN: {
                period = "إحتمال زخات محلية من المطر "+ period;
                break;
            }
            case RAIN: {
                period = "جو ماطر عموما"+ period;
                break;
            }
            case HEAVY_RAIN: {
                period = "أمطار قوية"+ period;
                break;
            }
            case SOME_RAIN: {
                period = " أمطار متفرقة محتملة"+ period;
                break;
            }
            case FEW_SHOWERS: {
                period = "زخات متفرقة محتملة "+ period;
                break;
            }
            case SNOW: {
                period = "إحتمال ثلوج"+ period;
                break;
            }
            case CHANCE_OF_SNOW: {
                period = " إحتمال تساقط ثلوج "+ period;
                break;
            }
            case THUNDERSTORM: {
                period = "عواصف رعدية"+ period;
                break;
            }
            
            case chancetstorms : {
                period = "عواصف رعدية محتملة"+ period;
                break;
            }
            case chancetstorms_question: {
                period = "عواصف رعدية محتملة"+ period;
                break;
            }
            
            case DUST_HIGH: {
                period = "غبار وأتربة مثارة"+ period;
                break;
            }
            case DUST_LOW: {
                period = "أتربة مثارة"+ period;
                break;
                
            }
            case DUST_HIGH_QUESTION: {
                period = "غبار وأتربة مثارة"+ period;
                break;
            }
            case DUST_LOW_QUESTION: {
                period = "أتربة مثارة"+ period;
                break;
            }
            case SNOW_SHOWERS: {
                period = "إحتمال ثلوج"+ period;
                break;
            }
            case SNOW_SHOWERS_QUESTION: {
                period = "إحتمال ثلوج"+ period;
                break;
            }
            case CHANCE_OF_RAIN_QUESTION: {
                period = " أمطار متفرقة محتملة"+ period;
                break;
            }
            case SNOW_MIXED: {
                period = " أمطار مخلوطة بالثلوج "+ period;
                break;
            }
            case MIST: {
                period = "ضباب"+ period;
                break;
            }
            case FOG: {
                period = "ضباب"+ period;
                break;
            }
            
            case HEAVY_RAIN_STORM: {
                period = "عواصف رعدية وأمطار قوية"+ period;
                break;
            }
            case chancetstormswithout: {
                period = "عواصف رعدية "+ period;
                break;
            }
            
            case SOME_RAIN_QUESTION: {
                period = " أمطار متفرقة محتملة "+ period;
                break;
            }
           
            case SNOW_QUESTION: {
                period = " إحتمال تساقط ثلوج "+ period;
                break;
            }
            // SLEET, Flurries and HAZY, which parseCondition can produce, have no case here and
            // reach this branch.
            default: {
               
                
            }
        }
        return period;
        
    }
	
	/**
	 * English counterpart of getArabicDescription with the same suffix contract; an unlisted
	 * condition such as SLEET, Flurries or HAZY returns period unchanged.
	 */
	public static String getEnglishDescription(final WeatherCondition condition, String period) {
        switch (condition) {
            case CLEAR: {
                period = "Clear sky" + period;
                break;
                
            }
            case PARTLY_CLOUDY: {
            	period = "Partly cloudy" + period;
                break;
            }
           
            case QUITE_CLOUDY:{
            	period = "Mostly cloudy" + period;
            	break;
            }
            case MOSTLY_SUNNY:{
            	period = "Few clouds" + period;
            	break;
            }
            case MOSTLY_CLOUDY: {
                period = "Cloudy" + period;
                break;
            }
            case CLOUDY: {
                period = "Cloudy" + period;
                break;
                
            }
            case CHANCE_OF_SNOW: {
                period = "Chance snow showers" + period;
                break;
            }
            case CHANCE_OF_RAIN: {
                period = "Chance of rain showers" + period;
                break;
            }
            case RAIN: {
                period = "Rain" + period;
                break;
            }
            case HEAVY_RAIN: {
                period = "Heavy rain" + period;
                break;
                
                
            }
            case SOME_RAIN: {
                period = "chance of light rain" + period;
                break;
                
            }
            case FEW_SHOWERS: {
                period = "Chance of light rain" + period;
                break;
            }
            case SNOW: {
            	period = "Chance of snow" + period;
                break;
            }
            case THUNDERSTORM: {
                period = "Thunderstorms" + period;
                break;
                
            }
             
            case chancetstorms: {
                period = "Chance of thunderstomrs" + period;
                break;
            }
            case chancetstorms_question: {
                period = "Chance of thunderstomrs" + period;
                break;
            }
            
            case DUST_HIGH: {
                period = "Dust" + period;
                break;
            }
            case DUST_LOW: {
                period = "windy and dust" + period;
                break;
                
            }
            case SNOW_SHOWERS: {
                period = "Snow showers" + period;
                break;
            }
            case CHANCE_OF_RAIN_QUESTION: {
                period = "Chance of rain" + period;
                break;
                
            }
            case SNOW_MIXED: {
                period = "Snow and rain" + period;
                break;
            }
            case MIST: {
                period = "Fog" + period;
                break;
            }
            
            case DUST_LOW_QUESTION: {
                period = "windy and dust" + period;
                break;
                
            }
            case DUST_HIGH_QUESTION: {
                period = "Dust" + period;
                break;
            }
            case SNOW_QUESTION: {
                period = "Chance of snow" + period;
                break;
                
            }
            case SNOW_SHOWERS_QUESTION: {
                period = "Chance of snow" + period;
                break;
            }
            case HEAVY_RAIN_STORM: {
                period = "Heavy rain" + period;
                break;
            }
            case chancetstormswithout: {
                period = "Chance of thunderstorm" + period;
                break;
            }
            case FOG: {
                period = "Fog" + period;
                break;
                
            }
            case SOME_RAIN_QUESTION: {
                period = "light rain" + period;
                break;
                
            }

            default: {
            	period = "" + period;
            	break;
                
            }
        }
        
        return period;
       
        
    }	
	
	
	
	
	
/**
 * French counterpart with the same suffix contract and the same pass-through default for unlisted
 * conditions.
 */
public static String getFrenchDescription(final WeatherCondition condition, String period) {
        
        switch (condition) {
            case CLEAR: {
                period = "Ciel Dégagé" + period;
                break;
            }
            case PARTLY_CLOUDY: {
                period = "Ciel partiellement nuageux" + period;
                break;
            }
           
            case QUITE_CLOUDY:{
            	period = "Ciel assez nuageux" + period;
            	break;
            }
            case MOSTLY_SUNNY:{
            	period = "Ciel peu nuageux" + period;
            	break;
            }
            case MOSTLY_CLOUDY: {
                period = "Ciel nuageux" + period;
                break;
            }
            case CLOUDY: {
                period = "Ciel couvert" + period;
                break;
            }
            case CHANCE_OF_SNOW: {
                period = "Risque d\'averses de neige" + period;
                break;
            }
            case CHANCE_OF_RAIN: {
                period = "Risque d\'averses de pluie" + period;
                break;
            }
            case RAIN: {
                period = "Temps pluvieux" + period;
                break;
            }
            case HEAVY_RAIN: {
                period = "Des pluies assez fortes" + period;
                break;
                
            }
            case SOME_RAIN: {
                period = "Risque de pluies faibles" + period;
                break;
            }
            case FEW_SHOWERS: {
                period = "Risque de pluies faibles" + period;
                break;
            }
            case THUNDERSTORM: {
                period = "Temps orageux " + period;
                break;
            }
            case SNOW: {
                period = "Risque de neige" + period;
                break;
            }
            case HEAVY_RAIN_STORM: {
                period = "Des pluies fortes" + period;
                break;
            }
            case chancetstormswithout: {
                period = "Un risque d\'orages" + period;
                break;
            }
            case chancetstorms: {
                period = "Risque Orages" + period;
                break;
            }
            case chancetstorms_question: {
                period = "Risque Orages" + period;
                break;
            }
            
            case DUST_HIGH: {
                period = "Risque de tempête sable" + period;
                break;
            }
            case DUST_LOW: {
                period = "Vent et poussière" + period;
                break;
                
            }
            case SNOW_SHOWERS: {
                period = "Risque Neige" + period;
                break;
            }
            case CHANCE_OF_RAIN_QUESTION: {
                period = "Un risque d\'averses de pluies" + period;
                break;
                
            }
            case SNOW_MIXED: {
                period = "Pluie et  neige melée " + period;
                break;
            }
            case MIST: {
                period = "Brouillard ou brume" + period;
                break;
            }
            
            case DUST_LOW_QUESTION: {
                period = "Vent et poussière" + period;
                break;
                
            }
            case DUST_HIGH_QUESTION: {
                period = "Risque de tempête sable" + period;
                break;
            }
            case SNOW_QUESTION: {
                period = "Risque de neige" + period;
                break;
                
            }
            case SNOW_SHOWERS_QUESTION: {
                period = "Risque Neige" + period;
                break;
            }
            
            case SOME_RAIN_QUESTION: {
              period = "risque de pluie ou de bruine"+ period;
              break;
            }
            case FOG: {
                period = "Brouillard ou brume" + period;
                break;
                
            }
            default: {
            	period = "" + period;
                break;
            }
            
        }
        return period; 
    }
	
	
	/**
	 * Chooses the short label by language code. "AR" and "FR" select their tables, and every other
	 * value, null included, falls to English because the literal is the receiver of equals.
	 */
	public static String getDescription(final WeatherCondition condition, String lang) {
        
		String description;
		if("AR".equals(lang))
			description = getArabicShortDescription(condition);
		else if ("FR".equals(lang))
			description = getFrenchShortDescription(condition);
		else description = getEnglishShortDescription(condition);
		return description;
    }
	
	/**
	 * Returns a short Arabic label for the condition; the switch throws NullPointerException on
	 * null.
	 */
	public static String getArabicShortDescription(final WeatherCondition condition) {
      
		// This starting value is never returned: every case, default included, overwrites it.
		String period = "ضباب";
		switch (condition) {
            case CLEAR: {
                period = "صافي";
                break;
            }
            case PARTLY_CLOUDY: {
                period = "غائم جزئيا";
                break;
            }
           
            case QUITE_CLOUDY:{
            	period = "غائم جزئيا";
            	break;
            }
            case MOSTLY_SUNNY:{
            	period = "قليل السحب";
            	break;
            }
            case MOSTLY_CLOUDY: {
                period = " غالبا غائم";
                break;
            }
            case CLOUDY: {
                period = "غائم عموما";
                break;
            }
            case CHANCE_OF_SNOW: {
                period = "ثلوج";
                break;
            }
            case CHANCE_OF_RAIN: {
                period = "إحتمال زخات";
                break;
            }
            case RAIN: {
                period = "أمطار";
                break;
            }
            case HEAVY_RAIN: {
                period = "أمطار قوية";
                break;
                
            }
            case SOME_RAIN: {
                period = "أمطار متفرقة";
                break;
            }
            case FEW_SHOWERS: {
                period = "زخات متفرقة";
                break;
            }
            case SNOW: {
                period = "إحتمال ثلوج";
                break;
            }
            case THUNDERSTORM: {
                period = "عواصف رعدية";
                break;
                
            }
             
            case chancetstorms: {
                period = "عواصف رعدية";
                break;
            }
            case chancetstorms_question: {
                period = "عواصف رعدية";
                break;
            }
            case DUST_LOW_QUESTION: {
        		period = "أتربة ";
        		break;
                
            }
            case DUST_LOW: {
                period = "أتربة ";
                break;
                
            }
            case DUST_HIGH_QUESTION: {
        		period = "غبار ";
        		break;
                
            }
            case DUST_HIGH: {
                period = "غبار";
                break;
            }
            case SNOW_SHOWERS: {
                period = "إحتمال ثلوج";
                break;
            }
            case CHANCE_OF_RAIN_QUESTION: {
                period = " أمطار متفرقة";
                break;
            }
            case SNOW_MIXED: {
                period = " أمطار ثلوج ";
                break;
            }
            case MIST: {
                period = "ضباب";
                break;
            }
            
            case HEAVY_RAIN_STORM: {
                period = "عواصف رعدية";
                break;
            }
            case chancetstormswithout: {
                period = "عواصف رعدية";
                break;
            }
            
            case SOME_RAIN_QUESTION: {
              period = " أمطار متفرقة";
              break;
            }
            case FOG: {
                period = "ضباب";
                break;
                
            }
            case SNOW_SHOWERS_QUESTION: {
                period = "إحتمال ثلوج";
                break;
            }
            case SNOW_QUESTION: {
                period = "إحتمال ثلوج";
                break;
            }
            default: {
                period =  "";
            }
        }
		return period;
        
    }
	
	
	
	/**
	 * Short English label; conditions without a case, such as SLEET, Flurries and HAZY, return an
	 * empty string.
	 */
	public static String getEnglishShortDescription(final WeatherCondition condition) {
      
		// Overwritten on every path, default included.
		String period = "Fog";
		switch (condition) {
            case CLEAR: {
                period = "Clear";
                break;
            }
            case PARTLY_CLOUDY: {
                period = "Partly cloudy";
                break;
            }
           
            case QUITE_CLOUDY:{
            	period = "Mostly cloudy";
            	break;
            }
            case MOSTLY_SUNNY:{
            	period = "Few clouds";
            	break;
            }
            case MOSTLY_CLOUDY: {
                period = "Cloudy";
                break;
            }
            case CLOUDY: {
                period = "Cloudy";
                break;
            }
            case CHANCE_OF_SNOW: {
                period = "Chance Snow";
                break;
            }
            case CHANCE_OF_RAIN: {
                period = "Rain showers";
                break;
            }
            case RAIN: {
                period = "Rain";
                break;
            }
            case HEAVY_RAIN: {
                period = "Heavy rain";
                break;
                
            }
            case SOME_RAIN: {
                period = "Light rain";
                break;
            }
            case FEW_SHOWERS: {
                period = "Light rain";
                break;
            }
            case SOME_RAIN_QUESTION: {
                period = "Light rain";
                break;
            }
            case SNOW: {
            	period = "Chance snow";
                break;
            }
            case THUNDERSTORM: {
                period = "Thunderstorms";
                break;
                
            }
             
            case chancetstorms: {
                period = "Thunderstomrs";
                break;
            }
            case chancetstorms_question: {
                period = "Tthunderstomrs";
                break;
            }
            
            case DUST_HIGH: {
                period = "Dust";
                break;
            }
            case DUST_LOW: {
                period = "windy/dust";
                break;
                
            }
            case SNOW_SHOWERS: {
                period = "Snow showers";
                break;
            }
            case CHANCE_OF_RAIN_QUESTION: {
                period = "Chance rain";
                break;
                
            }
            case SNOW_MIXED: {
                period = "Snow/rain";
                break;
            }
            case MIST: {
                period = "Fog";
                break;
            }
            
            case DUST_LOW_QUESTION: {
                period = "windy/dust";
                break;
                
            }
            case DUST_HIGH_QUESTION: {
                period = "Dust";
                break;
            }
            case SNOW_QUESTION: {
                period = "Chance snow";
                break;
                
            }
            case SNOW_SHOWERS_QUESTION: {
                period = "Chance snow";
                break;
            }
            case HEAVY_RAIN_STORM: {
                period = "Heavy rain";
                break;
            }
            case chancetstormswithout: {
                period = "Thunderstorm";
                break;
            }
            case FOG: {
                period = "Fog";
                break;
                
            }

            default: {
            	period = "";
                break;
            }
        }
		return period;
        
    }
	
	
	
	/**
	 * Short French label with the same empty-string default for unlisted conditions; the initial
	 * value is overwritten on every path.
	 */
	public static String getFrenchShortDescription(final WeatherCondition condition) {
		String period = "Brouillard";
      
		switch (condition) {
            case CLEAR: {
                period = "Dégagé";
                break;
            }
            case PARTLY_CLOUDY: {
                period = "Peu nuageux";
                break;
            }
           
            case QUITE_CLOUDY:{
            	period = "Assez Nuageux";
            	break;
            }
            case MOSTLY_SUNNY:{
            	period = "Peu nuageux";
            	break;
            }
            case MOSTLY_CLOUDY: {
                period = "Nuageux";
                break;
            }
            case CLOUDY: {
                period = "Couvert";
                break;
            }
            case CHANCE_OF_SNOW: {
                period = "Risque Neige";
                break;
            }
            case CHANCE_OF_RAIN: {
                period = "Risque Averses";
                break;
            }
            case RAIN: {
                period = "Pluie";
                break;
            }
            case HEAVY_RAIN: {
                period = "Pluies fortes";
                break;
                
            }
            case SOME_RAIN: {
                period = " Pluies faibles";
                break;
            }
            case FEW_SHOWERS: {
                period = "Pluies faibles";
                break;
            }
            case SNOW: {
           	 period = "Risque Neige";
               break;
           }
            case THUNDERSTORM: {
                period = "Orages";
                break;
                
            }
             
            case chancetstorms: {
                period = "Risque Orages";
                break;
            }
            case chancetstorms_question: {
                period = "Risque Orages";
                break;
            }
            
            case DUST_HIGH: {
                period = "Tempête sable";
                break;
            }
            case DUST_LOW: {
                period = "Poussière";
                break;
                
            }
            case SNOW_SHOWERS: {
                period = "Risque Neige";
                break;
            }
            case CHANCE_OF_RAIN_QUESTION: {
                period = "Risque Pluie";
                break;
                
            }
            case SNOW_MIXED: {
                period = "Pluie Neige";
                break;
            }
            case MIST: {
                period = "Brouillard";
                break;
            }
            
            case DUST_LOW_QUESTION: {
                period = "Poussière";
                break;
                
            }
            case DUST_HIGH_QUESTION: {
                period = "Tempête sable";
                break;
            }
            case SNOW_QUESTION: {
                period = "Risque Neige";
                break;
                
            }
            case SNOW_SHOWERS_QUESTION: {
                period = "Risque Neige";
                break;
            }
            case FOG: {
                period = "Brouillard";
                break;
            }
            case HEAVY_RAIN_STORM: {
                period = "Pluies Fortes";
                break;
            }
            case SOME_RAIN_QUESTION: {
              period = "Risque Pluie";
              break;
            }
            case chancetstormswithout: {
                period = "Risques Orages";
                break;
            }

            default: {
            	period = "";
                break;
            }
        }
		return period;
        
    }
    
    
    /**
     * Returns the same drawable for any humidity value; the argument does not affect the result.
     */
    public static int humidityIconRes(int hum) {
        
        return R.drawable.rhnumber;
        
    }
    
    /**
     * Density is the display's scale from density-independent pixels to physical pixels, e.g. 2.0
     * makes 10 dp span 20 px.
     */
    public static float getScreenDensity(Context c) {
        return c.getResources().getDisplayMetrics().density;
        
    }
    
    /**
     * Returns one drawable for every phase.
     */
    public static int moonPhaseIconRes(MoonPhase phase) {
        return R.drawable.moon3;
    }
    
    
    /**
     * Bands are: above 60 red, 41 to 60 orange, 11 to 29 yellow. Every other speed keeps the green
     * default, including 30 to 40, 10 and below, and negatives. For example 35 stays green while
     * 25 turns yellow.
     */
    public static int windArrowRes(int speed) {
       
        int  res = R.drawable.windarrow_green;
        if(speed > 60)
            res = R.drawable.windarrow_red;
        else if (speed <= 60 && speed > 40)
            res = R.drawable.windarrow_orange;
        else if (speed < 30 && speed > 10)
            res = R.drawable.windarrow_yellow;
       
        return res;
    }
    
    
    /**
     * Thresholds are tested from the top: pop 85 gives pop100, 65 gives pop75, 45 gives pop50 and
     * 25 gives pop25. Anything under 20, negatives included, gives pop0. The initial value is
     * always replaced.
     */
    public static int precipIconRes(int pop) {
        int res = R.drawable.pop100;
        
         if (pop >= 80) {
            res = R.drawable.pop100;
        }
        else if (pop >= 60) {
            res = R.drawable.pop75;
        }
        else if (pop >= 40) {
            res = R.drawable.pop50;
        }
        else if (pop >= 20) {
            res = R.drawable.pop25;
        }
        else {
            res = R.drawable.pop0;
        }
        return res;
    }
    
    /**
     * Indexes 1 to 9 pick their own drawable, and 10 to 14 keep uvindex10 from the initialiser.
     * Zero, negatives and 15 or more take uvindex0.
     */
    public static int uvIconRes(int uvId) {
    	
        int res = R.drawable.uvindex10;
        switch(uvId)
        {
        
        case 1:
        	res = R.drawable.uvindex1;
        	break;
        case 2:
        	res = R.drawable.uvindex2;
        	break;
        case 3:
        	res = R.drawable.uvindex3;
        	break;
        case 4:
        	res = R.drawable.uvindex4;
        	break;
        case 5:
        	res = R.drawable.uvindex5;
        	break;
        case 6:
        	res = R.drawable.uvindex6;
        	break;
        case 7:
        	res = R.drawable.uvindex7;
        	break;
        case 8:
        	res = R.drawable.uvindex8;
        	break;
        case 9:
        	res = R.drawable.uvindex9;
        	break;
        // These cases only break, so they return the uvindex10 initial value.
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        	break;
        // Covers 0, negatives and every value above 14.
        default:
        	 res = R.drawable.uvindex0;
        	break;
        }
        
        return res;
    }
    
    
    /**
     * Steps one forecast day forward, from CURRENT up to DAY_NINE. DAY_TEN and any other value
     * return null, so callers must check the result before using it.
     */
    public static ForecastDay nextForecastDay(ForecastDay forecastDay) {
    	
    	switch(forecastDay) {
        case CURRENT:  return ForecastDay.DAY_ONE;
        case DAY_ONE:  return ForecastDay.DAY_TWO;
        case DAY_TWO:  return ForecastDay.DAY_THREE;
        case DAY_THREE:  return ForecastDay.DAY_FOUR;
        case DAY_FOUR:  return ForecastDay.DAY_FIVE;
        case DAY_FIVE:  return ForecastDay.DAY_SIX;
        case DAY_SIX:  return ForecastDay.DAY_SEVEN;
        case DAY_SEVEN:  return ForecastDay.DAY_EIGHT;
        case DAY_EIGHT:  return ForecastDay.DAY_NINE;
        case DAY_NINE:  return ForecastDay.DAY_TEN;
		default:  return null;
    	}
        
    }
    
    
    
    /**
     * ALERT maps to red, DISASTER to purple and every other type, NEWS included, to blue.
     * alertType is the receiver of equals, so null throws NullPointerException.
     */
    public static int alertColorRes(AlertType alertType) {
        return (alertType.equals(AlertType.ALERT)) ? R.color.red_color : (alertType.equals(AlertType.DISASTER)) ? R.color.purple_color : R.color.blue_color;
    }
    
    
    /**
     * Runs the same tests as alertColorRes with one more branch: NEWS gets green here, while other
     * types fall back to blue.
     */
    public static int alertBackgroundRes(AlertType alertType) {
        return (alertType.equals(AlertType.ALERT)) ? R.drawable.colored_rectangle_red: ((alertType.equals(AlertType.DISASTER)) ?  R.drawable.colored_rectangle_purple : ((alertType.equals(AlertType.NEWS)) ?  R.drawable.colored_rectangle_green    : R.drawable.colored_rectangle_blue ));
    }
    
    
    /**
     * Reads hours from characters 0-1 and minutes from characters 3-4 of each "HH:mm"-style
     * string, then returns end minus start in minutes. There is no wrap past midnight, so an end
     * earlier than the start gives a negative count. A string shorter than five characters throws
     * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public static int minutesBetween(String startDate, String endDate) {
    	int startHour = Integer.valueOf(startDate.substring(0, 2));
    	int endHour = Integer.valueOf(endDate.substring(0, 2));
    	
    	int startMin = Integer.valueOf(startDate.substring(3, 5));
    	int endMin = Integer.valueOf(endDate.substring(3, 5));
    	
    	// Example: "08:30" to "10:15" gives (10 - 8) × 60 + (15 - 30) = 120 - 15 = 105.
    	return   (endHour-startHour)*60 + (endMin-startMin);
    }
    
    
    /**
     * Formats forecastDate ("yyyy-MM-dd") plus dayOffset days as a French "EEE dd MMM" label. If
     * parsing fails, today's date is used instead.
     */
    public static String formatDayHeader(int dayOffset, String forecastDate) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.FRANCE);
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] days = new String[] { "","Lundi", "Mardi", "Mercredi", "Jeudi","Vendredi", "Samedi", "Dimanche" };
        String[] months = new String[] { "", "Jan", "Fév", "Mars", "Avr", "Mai","Juin", "Juil", "Aout", "Sept","Oct", "Nov", "Déc" };
        dfs.setShortWeekdays(days);
        dfs.setShortMonths(months);
        DateFormatSymbols frenchSymbols = new DateFormatSymbols(Locale.FRANCE);
        // Uses French locale symbols, so the weekday and month abbreviations come out in French.
        SimpleDateFormat f2 = new SimpleDateFormat("EEE dd MMM", frenchSymbols);
        Date d  = new Date();
		try {
			// A date in another pattern keeps today, as addDays does.
			d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(forecastDate);
		} catch (ParseException e1) {
			// Only the stack trace is printed; no exception reaches the caller.
			e1.printStackTrace();
		}
        
        // shift by the day offset plus two hours
        long time = d.getTime() + (dayOffset*1000*3600*24) + 2*1000*3600;
        // DateFormat.format accepts a Number as epoch milliseconds, so the shifted long is
        // formatted directly. Days are added as fixed 24-hour spans rather than calendar days. The
        // extra two hours keep a date parsed at midnight from slipping into the previous day when
        // a one-hour clock change falls inside the span.
        return f2.format(time);
    }
    
    /**
     * Maps EVENING, NIGHT, MORNING and NOON to string resources from mContext, and any other
     * period returns an empty string. A null dayPeriod throws NullPointerException because it is
     * the receiver of equals.
     */
    public static String getDayPartLabel(DayPeriod dayPeriod, Context mContext) {
		return (dayPeriod.equals(DayPeriod.EVENING)) ? mContext.getResources().getString(R.string.evening_string) 
				:	(dayPeriod.equals(DayPeriod.NIGHT) ? mContext.getResources().getString(R.string.night_string)
						: (dayPeriod.equals(DayPeriod.MORNING) ? mContext.getResources().getString(R.string.morning_string) 
							: ((dayPeriod.equals(DayPeriod.NOON) ? mContext.getResources().getString(R.string.day_string) : ""))));
    }
    
    
    /**
     * Maps a zero-based index to a forecast day: 0 gives DAY_ONE, and so on up to 13, which gives
     * DAY_FOURTEEN.
     */
    public static ForecastDay forecastDayFromIndex(int index) {
        switch (index) {
            case 0: {
                return ForecastDay.DAY_ONE;
            }
            case 1: {
                return ForecastDay.DAY_TWO;
            }
            case 2: {
                return ForecastDay.DAY_THREE;
            }
            case 3: {
                return ForecastDay.DAY_FOUR;
            }
            case 4: {
                return ForecastDay.DAY_FIVE;
            }
            case 5: {
                return ForecastDay.DAY_SIX;
            }
            case 6: {
                return ForecastDay.DAY_SEVEN;
            }
            case 7: {
                return ForecastDay.DAY_EIGHT;
            }
            case 8: {
                return ForecastDay.DAY_NINE;
            }
            case 9: {
                return ForecastDay.DAY_TEN;
            }
            case 10: {
                return ForecastDay.DAY_ELEVEN;
            }
			case 11: {
				return ForecastDay.DAY_TWELVE;
			}
			case 12: {
				return ForecastDay.DAY_THIRTEEN;
			}
			case 13: {
				return ForecastDay.DAY_FOURTEEN;
			}

			// Any index outside 0 to 13, negative or too large, falls back to DAY_ONE rather than
			// failing.
			default: {
                return ForecastDay.DAY_ONE;
            }
        }
    }

	/**
	 * Buckets degrees into eight directions using ranges that exclude the lower bound and include
	 * the upper one. 0 to 11, anything above 350, negatives and values over 360 all stay NORTH. At
	 * the boundaries, 56 is NORTH_EAST and 57 is EAST, and 198 is SOUTH while 199 is SOUTH_WEST.
	 * The buckets differ in width, e.g. SOUTH covers 169 to 198 while EAST covers 57 to 110.
	 */
	public static WindDirection windDirectionFromDegrees(int windDegrees) {
		WindDirection windDirection = WindDirection.NORTH;
		if(windDegrees > 11 && windDegrees <= 56)
			windDirection = WindDirection.NORTH_EAST;
		else if(windDegrees > 56 && windDegrees <= 110)
			windDirection = WindDirection.EAST;
		else if(windDegrees > 110 && windDegrees <= 168)
			windDirection = WindDirection.SOUTH_EAST;
		else if(windDegrees > 168 && windDegrees <= 198)
			windDirection = WindDirection.SOUTH;
		else if(windDegrees > 198 && windDegrees <= 245)
			windDirection = WindDirection.SOUTH_WEST;
		else if(windDegrees > 245 && windDegrees <= 290)
			windDirection = WindDirection.WEST;
		else if(windDegrees > 290 && windDegrees <= 350)
			windDirection = WindDirection.NORTH_WEST;
		
		return windDirection;
	}

	/**
	 * Returns the "yyyy-MM-dd" date of the given forecast day, counted from the settings' forecast
	 * date. CURRENT and DAY_ONE both return the base date itself, and DAY_n adds n - 1 days.
	 */
	public static String getForecastDate(ForecastDay forecastDay, AppSettings appSettings) {
		
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
	    Date date = new Date();
	    
	    try {
			// If the stored date does not parse, the stack trace is printed and date keeps the
			// current time, so the result is counted from today.
			date = format.parse(appSettings.getForecastDate());
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_ONE, CURRENT and any value not listed reach default and keep a shift of 0.
		int shift = 0;
	    // The calendar and the formatter both use the default time zone, so a date parsed at
	    // midnight formats back to the same day before the shift.
	    Calendar c = Calendar.getInstance();
	    c.setTime(date);
	    
	    switch(forecastDay) {
	    case DAY_TWO : shift = 1; break;
	    case DAY_THREE: shift = 2; break;
	    case DAY_FOUR: shift = 3; break;
	    case DAY_FIVE: shift = 4; break;
	    case DAY_SIX: shift = 5; break;
	    case DAY_SEVEN: shift = 6; break;
	    case DAY_EIGHT: shift = 7; break;
	    case DAY_NINE: shift = 8; break;
	    case DAY_TEN: shift = 9; break;
	    case DAY_ELEVEN: shift = 10; break;
	    case DAY_TWELVE: shift = 11; break;
	    case DAY_THIRTEEN: shift = 12; break;
	    case DAY_FOURTEEN: shift = 13; break;
		default: break;
	    }
	    // Calendar.add carries the shift across month and year ends, e.g. DAY_FOURTEEN adds 13
	    // days.
	    c.add(Calendar.DATE, shift);
	    return  format.format(c.getTime());
		
	}
	
	/**
	 * Matches the three-letter uppercase French weekday codes exactly and returns the matching
	 * string resource. Any other value, including lowercase codes or null, returns an empty
	 * string.
	 */
	public static String translateDayName(String dayOfWeek,Resources res) {
		return ("DIM".equals(dayOfWeek)) ? res.getString(R.string.sunday_string)
				: ("SAM".equals(dayOfWeek)) ? res.getString(R.string.saturday_string)
				: ("LUN".equals(dayOfWeek)) ? res.getString(R.string.monday_string)
				: ("MAR".equals(dayOfWeek)) ? res.getString(R.string.tuesday_string)
				: ("MER".equals(dayOfWeek)) ? res.getString(R.string.wesnesday_string)
				: ("JEU".equals(dayOfWeek)) ? res.getString(R.string.thursday_string)
				: ("VEN".equals(dayOfWeek)) ? res.getString(R.string.friday_string) : "";
	
	}
	
	
	/**
	 * Builds wrap-content RelativeLayout params from a position string matched by substring. For
	 * example "BOTTOM_RIGHT" aligns to the parent's bottom and right, with a 10 dp bottom margin
	 * and a 15 dp right margin.
	 */
	public static RelativeLayout.LayoutParams createLayoutParams(String position,Resources mResources) {
		
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// BOTTOM wins over TOP when both appear, since the TOP test is an else branch. Matching is
		// case-sensitive, and a string with neither word sets no vertical rule or margin.
		if(position.contains("BOTTOM")) {
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// applyDimension converts 10 dp to pixels for this display and the cast truncates; at
			// density 1.5 this gives 15 px.
			relativeLayoutParams.bottomMargin= (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mResources.getDisplayMetrics()));
		} 	else if(position.contains("TOP")) {
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayoutParams.topMargin= (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mResources.getDisplayMetrics()));
		}
		
		// RIGHT wins over LEFT in the same way. The 15 dp side margin at density 1.5 is 22.5 px,
		// truncated to 22.
		if(position.contains("RIGHT")) {
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeLayoutParams.rightMargin= (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mResources.getDisplayMetrics()));
		} else if(position.contains("LEFT")) {
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relativeLayoutParams.leftMargin= (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mResources.getDisplayMetrics()));
		}
		
		return relativeLayoutParams;
		
	}
	
	
	/**
	 * Reads the month from characters 5-6 of a "yyyy-MM-dd" string and returns its string
	 * resource. A two-digit value outside 01 to 12 falls back to January, and a string shorter
	 * than seven characters throws StringIndexOutOfBoundsException.
	 */
	public static String monthName(String startDate,Resources mResources) {
		String month = startDate.substring(5, 7);
		return ("01".equals(month)) ? mResources.getString(R.string.jan_string)
				: ("02".equals(month)) ? mResources.getString(R.string.feb_string)
				: ("03".equals(month)) ? mResources.getString(R.string.mar_string)
				: ("04".equals(month)) ? mResources.getString(R.string.apr_string)
				: ("05".equals(month)) ? mResources.getString(R.string.may_string)
				: ("06".equals(month)) ? mResources.getString(R.string.jun_string)
				: ("07".equals(month)) ? mResources.getString(R.string.jul_string)
				: ("08".equals(month)) ? mResources.getString(R.string.aug_string)
				: ("09".equals(month)) ? mResources.getString(R.string.sep_string)
				: ("10".equals(month)) ? mResources.getString(R.string.oct_string)
				: ("11".equals(month)) ? mResources.getString(R.string.nov_string)
				: ("12".equals(month)) ? mResources.getString(R.string.dec_string)
				: mResources.getString(R.string.jan_string);
	}


	/**
	 * CURRENT gets a fixed French label. DAY_ONE through DAY_FOURTEEN use formatDayHeader with
	 * offset n - 1 from forecastDate, and any other value returns an empty string.
	 */
	public static String getDayLabel(ForecastDay forecastDay, String forecastDate) {
			switch(forecastDay) {
		    case CURRENT : return "Maintenant"; 
		    case DAY_ONE : return formatDayHeader(0, forecastDate);
		    case DAY_TWO: return formatDayHeader(1, forecastDate);
		    case DAY_THREE: return WeatherText.formatDayHeader(2, forecastDate);
		    case DAY_FOUR: return WeatherText.formatDayHeader(3, forecastDate);
		    case DAY_FIVE: return WeatherText.formatDayHeader(4, forecastDate);
		    case DAY_SIX: return WeatherText.formatDayHeader(5, forecastDate);
		    case DAY_SEVEN: return WeatherText.formatDayHeader(6, forecastDate);
		    case DAY_EIGHT: return WeatherText.formatDayHeader(7, forecastDate);
		    case DAY_NINE: return WeatherText.formatDayHeader(8, forecastDate);
		    case DAY_TEN: return WeatherText.formatDayHeader(9, forecastDate);
		    case DAY_ELEVEN: return WeatherText.formatDayHeader(10, forecastDate);
		    case DAY_TWELVE: return WeatherText.formatDayHeader(11, forecastDate);
		    case DAY_THIRTEEN: return WeatherText.formatDayHeader(12, forecastDate);
		    case DAY_FOURTEEN: return WeatherText.formatDayHeader(13, forecastDate);
			
			default : return "";
		}
		
	}


	/**
	 * Uses the device's default locale, unlike the other date helpers. If the date does not parse,
	 * the count starts from today. A negative day count moves backward.
	 */
	public static String addDays(int days, String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		try {
			// SimpleDateFormat is lenient by default, so a value such as month 13 rolls into the
			// next year instead of failing; only text that does not fit the pattern throws.
			d = format.parse(date);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar c = Calendar.getInstance(); 
		c.setTime(d); 
		// DAY_OF_YEAR behaves like DATE here: moving past the year's last day rolls the year
		// forward.
		c.add(Calendar.DAY_OF_YEAR, days);
		
		
		return format.format(c.getTime());
		
		
	}


	/**
	 * Returns the day after date as "yyyy-MM-dd", parsing and formatting with a French locale.
	 */
	public static String nextDay(String date) {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
		Calendar c = Calendar.getInstance();
		// If parsing fails, c still holds the current time from getInstance, so the result is
		// tomorrow's date.
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Adding one DATE rolls the month and year over as needed.
		c.add(Calendar.DATE, 1);
		
		
		return format.format(c.getTime());
		
	}

			
}
