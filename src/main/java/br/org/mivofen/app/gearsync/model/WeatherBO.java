package br.org.mivofen.app.gearsync.model;

/**
 * Model object for the weather response.
 *
 */
public class WeatherBO {
	
	private String language;
	private String latitude;
	private String longitude;
	private long temperature;
	private String weather;
	
	public void WeatherBO() {
		weather  = null;
	}
	
	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * @return the weather
	 */
	public String getWeather() {
		return weather;
	}
	
	/**
	 * @return the temperature in celsius
	 */
	public long getTemperatureC() {
		// temperature is held in Fahrenheit and the conversion rounds up. For example, 33°F gives
		// 5/9.0 = 0.56, returned as 1, and 0°F gives -17.78, returned as -17, because ceil rounds
		// toward positive infinity.
		return (long) Math.ceil(((temperature - 32) * 5)/9.0);
	}
	/**
	 * @return the temperature in Fahrenheit
	 */
	public long getTemperature() {
		return temperature;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param weather the weather to set
	 */
	public void setWeather(String weather) {
		this.weather = weather;
	}

	/**
	 * @param temperature the temperature to set
	 */
	public void setTemperature(long temperature) {
		this.temperature = temperature;
	}
	
	@Override
	public String toString() {
		// super.toString() appends Object's class name and hash code. language is not included.
		return "WeatherBO{" +
				"latitude=" + latitude +
				", longitude=" + longitude +
				", temperature=" + getTemperature() +
				", weather='" + weather + '\'' +
				"} " + super.toString();
	}
}
