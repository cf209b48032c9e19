/*
 * Callback for receiving weather data once a fetch has finished.
 */
package br.org.mivofen.app.gearsync.manager.location;

import br.org.mivofen.app.gearsync.model.WeatherBO;

public interface IWeatherListener {
    void updateWeather(WeatherBO data);
}
