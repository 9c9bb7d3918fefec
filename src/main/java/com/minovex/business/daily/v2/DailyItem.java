package com.minovex.business.daily.v2;

/** One row of the daily list: the title card, a month header, a picture or the placeholder. */
public abstract class DailyItem {
}
