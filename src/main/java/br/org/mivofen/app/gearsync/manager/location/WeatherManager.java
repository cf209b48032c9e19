/*
 * Fetches current weather for the device's position and keeps the latest result as a
 * calendar-style event. getWeather() gets a position through LocationManager.getParkingLocation,
 * then getWeather(listener, data) runs an HttpTaskWeather that downloads an XML feed in the
 * background, reads temperature and weather text inside the currentconditions element and returns
 * the result on the main thread. The listener built in getWeather() turns a result that has
 * weather text into a CalendarEventBO with display and spoken temperature strings and stores it
 * through setCurrentWeather, which getCurrentWeather reads back.
 */
package br.org.mivofen.app.gearsync.manager.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.model.WeatherBO;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Process-wide singleton holding the application context and the most recent weather event.
 */
@SuppressWarnings("Convert2Diamond")
public class WeatherManager {

    /**
     * Null until a fetch with weather text has finished; each later success replaces it.
     */
    private CalendarEventBO mCurrentWeather;
    private HttpTaskWeather mTaskWeather;
    /**
     * The placeholders are latitude and longitude, both passed as strings, then an integer
     * language id.
     */
    private static final String URL_ACCUWEATHER = "http://samsungmobile.accu-weather.com/widget/samsungmobile/weather-data.asp?latitude=%1$s&longitude=%2$s&langid=%3$d";
    /**
     * Maps a language code to the feed's language id; codes not listed fall back to 1 in
     * doInBackground. For example "pt" gives 23 and "fr" gives 1.
     */
    private static HashMap<String, Integer> LANG_ID = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put("en", 1);
            put("es", 2);
            put("pt", 23);
        }
    };

    private Context mContext;

    public static WeatherManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private WeatherManager() {
        mContext = ServiceFacadeFactory.getInstance().getAndroidServiceFacade().getApplicationContext();
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final WeatherManager INSTANCE = new WeatherManager();
    }

    public void setCurrentWeather(CalendarEventBO data) {
        mCurrentWeather = data;
    }

    public CalendarEventBO getCurrentWeather() {
        return mCurrentWeather;
    }

    public void getWeather(IWeatherListener listener, WeatherBO data) {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once; the argument order latitude, longitude, language must match what doInBackground
        // reads.
        mTaskWeather = new HttpTaskWeather();
        mTaskWeather.setListener(listener);
        mTaskWeather.execute(data.getLatitude(), data.getLongitude(), data.getLanguage());
    }

    public void getWeather() {
        LocationManager.getInstance().getParkingLocation(new GetParkingLocationCallback() {
            @Override
            public void onResult(ParkingLocationBO parkingLocation) {

                // The language code of the current configuration locale, for example "en", picks
                // both the feed language and the temperature unit.
                final String language = mContext.getResources().getConfiguration().locale.getLanguage();

                // Without a position no request is made and the stored weather stays as it was.
                if (parkingLocation.getGpsData() != null) {
                    WeatherBO weather = new WeatherBO();
                    weather.setLatitude(String.valueOf(parkingLocation.getGpsData().getLatitude()));
                    weather.setLongitude(String.valueOf(parkingLocation.getGpsData().getLongitude()));
                    weather.setLanguage(language);

                    WeatherManager.getInstance().getWeather(new IWeatherListener() {

                        @Override
                        public void updateWeather(WeatherBO w) {
                            LogUtils.log(w.toString());
                            // The task always returns an object, so a failed download or parse
                            // shows up here as missing weather text, and the previous event is
                            // kept.
                            if (w.getWeather() != null) {
                                LogUtils.log("Weather was added");
                                CalendarEventBO event = new CalendarEventBO();
                                event.setAllDay(false);
                                event.setStartDate(0L);
                                event.setTitle(w.getWeather());
                                event.setStartDateToDisplay(getWeatherDateToDisplay(w, language));
                                event.setStartDateToSpeak(getWeatherDateToSpeak(w, language));

                                WeatherManager.getInstance().setCurrentWeather(event);
                            } else {
                                LogUtils.log("Weather fail");
                            }
                        }

                    }, weather);
                } else {
                    LogUtils.log("Weather fail");
                }
            }
        });
    }

    private String getWeatherDateToDisplay(WeatherBO w, String language) {
        LogUtils.log("Language read: " + language);
        // English, compared against "en", shows getTemperature with °F; every other language uses
        // getTemperatureC with °C, so "pt" with a value of 22 gives "22°C".
        return language.equals(Locale.ENGLISH.toString()) ? w.getTemperature() + "°F" : w.getTemperatureC() + "°C";
    }

    private String getWeatherDateToSpeak(WeatherBO w, String language) {
        LogUtils.log("Language read: " + language);
        long temp;

        // Same language choice as the display text, but the spoken string is the localized
        // weather_text prefix followed by the number and a bare degree sign, such as " 72°" for
        // English.
        if (language.equals(Locale.ENGLISH.toString()))
            temp = w.getTemperature();
        else
            temp = w.getTemperatureC();

        return mContext.getString(R.string.weather_text) + " " + temp + "°";
    }

    /**
     * Static, so it keeps no reference to the manager; the result goes back only through
     * mListener.
     */
    private static class HttpTaskWeather extends AsyncTask<String, Void, WeatherBO> {

        private IWeatherListener mListener;

        @Override
        protected WeatherBO doInBackground(String... args) {

            WeatherBO dataWeather = new WeatherBO();
            dataWeather.setLatitude(args[0]);
            dataWeather.setLongitude(args[1]);
            dataWeather.setLanguage(args[2]);

            int langID = 1; // English if the language has not been found

            String code = dataWeather.getLanguage();

            if (LANG_ID.get(code) != null) {
                langID = LANG_ID.get(code);
            }

            // ASCII digits whatever the phone's locale: the service reads langid as a plain number.
            String connectUrl = String.format(Locale.US, URL_ACCUWEATHER, dataWeather.getLatitude(),
                    dataWeather.getLongitude(), langID);

            InputStream in = null;
            try {
                in = new URL(connectUrl).openStream();

                // True between the opening and closing currentconditions tags; only child elements
                // met while it is set are read.
                boolean currentCond = false;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(in, "utf-8");
                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String sTag = xpp.getName();
                        if (sTag.equals(TAGS.CURRENT_CONDITIONS)) {
                            currentCond = true;
                        } else if (currentCond) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() at the loop's end moves past it; an element with
                            // nested child elements makes it throw.
                            String value = xpp.nextText();
                            if (value != null && value.length() != 0) {
                                // A temperature such as "21.6" is stored as 22; text that is not a
                                // number throws NumberFormatException and ends the parse.
                                if (sTag.equals(TAGS.TEMPERATURE)) {
                                    // The feed may give a decimal part; it is rounded.
                                    dataWeather.setTemperature(Math.round(Double.parseDouble(value)));
                                } else if (sTag.equals(TAGS.WEATHER_TEXT)) {
                                    dataWeather.setWeather(value);
                                }
                            } else {
                                LogUtils.log(sTag + " doesn't have text value");
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xpp.getName().equals(TAGS.CURRENT_CONDITIONS)) {
                            currentCond = false;
                        }
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException | IOException | NumberFormatException e) {
                e.printStackTrace();
            }

            // Closing is its own step after parsing, so it also runs after a caught parse failure.
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return dataWeather;
        }

        @Override
        protected void onPostExecute(WeatherBO result) {
            // Runs on the main thread; a task with no listener drops its result.
            if (mListener != null) {
                mListener.updateWeather(result);
            }
        }

        public void setListener(IWeatherListener listener) {
            mListener = listener;
        }
    }

    /**
     * Element names are compared with equals, so matching is case-sensitive.
     */
    private static class TAGS {
        static final String CURRENT_CONDITIONS = "currentconditions";
        static final String TEMPERATURE = "temperature";
        static final String WEATHER_TEXT = "weathertext";
    }

}
