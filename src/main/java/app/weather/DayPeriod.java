package app.weather;

/** Part of a forecast day; DAY marks a daytime hourly slot. */
public enum DayPeriod {
    MORNING, NOON, EVENING, NIGHT, DAY
}
