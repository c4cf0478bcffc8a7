/*
 * Checks the base layer's text helpers against fixed inputs: DateUtils.format with date patterns,
 * DurationFormatter.format on millisecond lengths, and EmailValidator.isValid. setUp pins the JVM
 * defaults to UTC and Locale.US so that formatted dates do not depend on the machine running the
 * test. tearDown restores the saved zone and locale so that later tests see the defaults they
 * started with.
 */
package com.brivanix.kuaiya.ws.base.time;

import com.brivanix.kuaiya.ws.base.util.DurationFormatter;
import com.brivanix.kuaiya.ws.base.validate.EmailValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The text rules of the base layer: dates in file details, messages and screen-record file names,
 * recording lengths, and the feedback email check (android.util.Patterns, hence Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * Epoch milliseconds whose UTC reading is 2020-01-02 03:04:05.678; the 678 milliseconds feed
     * the SSS field of the file-name pattern below.
     */
    private static final long JAN_2_2020_03_04_05_678_UTC = 1577934245678L;

    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    @Test
    public void formatsDatesWithThePattern() {
        assertEquals("1970-01-01 00:00", DateUtils.format(0L, "yyyy-MM-dd HH:mm"));
        assertEquals("2020-01-02 03:04", DateUtils.format(JAN_2_2020_03_04_05_678_UTC, "yyyy-MM-dd HH:mm"));
        assertEquals("2020_01_02__03_04_05__678",
                DateUtils.format(JAN_2_2020_03_04_05_678_UTC, "yyyy_MM_dd__HH_mm_ss__SSS"));
    }

    @Test
    public void formatsDurationsAsMinutesAndSeconds() {
        // Lengths are truncated to whole seconds, so 59999 ms prints 00:59, not 01:00. Minutes
        // never roll over into hours, so 3725000 ms (62 min 5 s) prints 62:05.
        assertEquals("00:00", DurationFormatter.format(0));
        assertEquals("00:59", DurationFormatter.format(59999));
        assertEquals("01:01", DurationFormatter.format(61000));
        assertEquals("62:05", DurationFormatter.format(3725000));
    }

    @Test
    public void acceptsOnlyWellFormedEmails() {
        assertTrue(EmailValidator.isValid("user@example.com"));
        // Null and empty input both return false rather than throwing.
        assertFalse(EmailValidator.isValid(null));
        assertFalse(EmailValidator.isValid(""));
        assertFalse(EmailValidator.isValid("user@"));
        assertFalse(EmailValidator.isValid("user.example.com"));
    }
}
