package com.minovex.business.daily.v2;

/** Keeps the place of today's picture in the list while it shows in the title card. */
public class DailyPlaceItem extends DailyItem {
}
