package com.melsadex.join.homed.helper;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The day arithmetic of the EPG and look-back screens and the episode labels of daily shows. A
 * fixed zone without summer time keeps the results the same on every machine.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeHelperTest {

    private TimeZone zone;

    @Before
    public void fixZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void epgDayPageSpansOneLocalDayAndIsLabelledWithIt() {
        // EpgFragment asks for [getUTCMillisecond(d), getUTCMillisecond(d + 1)) and titles the
        // page getDateWithoutYearString_h(d); d runs from -7 (look-back) to 2.
        long start = TimeHelper.getUTCMillisecond(-7);
        long end = TimeHelper.getUTCMillisecond(-6);
        assertEquals(24 * 3600, end - start);
        // Local midnight in UTC+8 is 16:00 UTC.
        assertEquals(16 * 3600, start % (24 * 3600));
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date(start * 1000)),
                TimeHelper.getDateWithoutYearString_h(-7));

        // Page 0 is today: it holds the current moment.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        long todayStart = TimeHelper.getUTCMillisecond(0);
        assertEquals(start + 7 * 24 * 3600, todayStart);
        assertEquals(true, now >= todayStart && now < TimeHelper.getUTCMillisecond(1));
    }

    @Test
    public void dailyShowEpisodeLabelsOfALookBackEvent() {
        // event_idx is an episode number, yyyyMMdd, or a UTC second; 1700000000 is
        // 2023-11-15 06:13:20 in UTC+8.
        EventDetail bySecond = new Gson().fromJson("{\"event_idx\":\"1700000000\"}", EventDetail.class);
        assertEquals("20231115", bySecond.getShowEvent_idx());
        assertEquals("11-15", bySecond.getPlayShowEvent_idx());

        EventDetail byDay = new Gson().fromJson("{\"event_idx\":\"20231115\"}", EventDetail.class);
        assertEquals("20231115", byDay.getShowEvent_idx());
        assertEquals("11-15", byDay.getPlayShowEvent_idx());

        EventDetail episode = new Gson().fromJson("{\"event_idx\":\"12\"}", EventDetail.class);
        assertEquals("12", episode.getShowEvent_idx());
        assertEquals("12", episode.getPlayShowEvent_idx());
    }
}
