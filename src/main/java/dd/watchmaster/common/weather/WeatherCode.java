/*
 * Maps each weather condition to two icon numbers, one for day and one for night, which the two
 * getters return.
 */
package dd.watchmaster.common.weather;

public enum WeatherCode {

    /**
     * Each night value is the day value negated, so RAIN gives 9 and -9, while NOAVALIABLE uses 0
     * for both.
     */
    NOAVALIABLE(0, 0),
    CLEAR_SKY(1, -1),
    FEW_CLOUDS(2, -2),
    SCTTERED_CLOUDS( 3, -3),
    BROKEN_CLOUDS( 4, -4),
    SHOWER_RAIN( 10, -10),
    RAIN(9, -9),
    THUNDER_STORM (11, -11),
    SNOW( 13, -13),
    MIST( 50, -50);

    private final int dayIcon;
    private final int nightIcon;

    private WeatherCode(int dayIcon, int nightIcon) {
        this.dayIcon = dayIcon;
        this.nightIcon = nightIcon;
    }

    public int getDayIcon() {
        return dayIcon;
    }

    public int getNightIcon() {
        return nightIcon;
    }

}
