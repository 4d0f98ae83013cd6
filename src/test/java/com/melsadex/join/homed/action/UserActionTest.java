/*
 * Checks how UserActionParam turns the static Config session into one record string, and how
 * UserActionCollecter stores such strings and hands them back. A record reads
 * "\n<?><[service,time,user,region,device]>", optionally followed by "<|>" and "<(name,value)>"
 * pairs joined by "<&>". Every test overwrites Config session fields, so keepSession saves them
 * and closes the shared store before each test, and restoreSession puts the fields back and closes
 * the store again afterwards.
 */
package com.melsadex.join.homed.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * The user action record (UserActionParam) and its store (UserActionCollecter) that the report
 * job sends from.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActionTest {

    /**
     * Copies of the Config session fields that the tests overwrite, so restoreSession can put back
     * exactly what each test found.
     */
    private int islogin;
    private long userId, deviceId;
    private String guestDeviceId;
    private boolean touristV2;

    @Before
    public void keepSession() {
        islogin = Config.islogin;
        userId = Config.user_id;
        deviceId = Config.deviceid;
        guestDeviceId = Config.guest_deviceid;
        touristV2 = Config.isUseTouristV2;
        // A shared store left by an earlier test would point at that test's files.
        UserActionCollecter.getInstance(RuntimeEnvironment.getApplication()).closeDB();
    }

    @After
    public void restoreSession() {
        Config.islogin = islogin;
        Config.user_id = userId;
        Config.deviceid = deviceId;
        Config.guest_deviceid = guestDeviceId;
        Config.isUseTouristV2 = touristV2;
        UserActionCollecter.getInstance(RuntimeEnvironment.getApplication()).closeDB();
    }

    /** The five base fields of a record "\n<?><[service,time,user,region,device]>...". */
    private static String[] baseFields(String record) {
        assertTrue(record, record.startsWith("\n<?><["));
        // Offset 6 is the length of "\n<?><[" (one newline plus five signs), and the limit -1
        // keeps trailing empty fields. For example "\n<?><[0301,5,1001,0,77]>" yields
        // ["0301","5","1001","0","77"].
        return record.substring(6, record.indexOf("]>")).split(",", -1);
    }

    @Test
    public void signedInRecordCarriesServiceTimeUserAndDeviceAndItsParameters() {
        Config.islogin = 1;
        Config.user_id = 1001;
        Config.deviceid = 77;
        // Clock readings taken around fillBasePara and getString; the record's time field has to
        // fall between them.
        long before = Calendar.getInstance().getTimeInMillis();
        UserActionParam search = new UserActionParam();
        search.fillBasePara(UserActionParam.SERVICE_ID_SEARCH);
        search.putPara("keyword", "news");
        search.putPara("label", "100");
        search.putPara("resultid", "");
        String record = search.getString();
        long after = Calendar.getInstance().getTimeInMillis();

        String[] base = baseFields(record);
        assertEquals("0122", base[0]);
        long time = Long.parseLong(base[1]);
        assertTrue(time >= before && time <= after);
        assertEquals("1001", base[2]);
        assertEquals("0", base[3]);
        assertEquals("77", base[4]);
        // Parameters follow "<|>", joined by "<&>"; an empty value is sent as 0.
        String params = record.substring(record.indexOf("]>") + 2);
        assertTrue(params, params.startsWith("<|>"));
        // Compared as sets because the order of the pairs is not asserted; the empty resultid
        // shows up as 0.
        assertEquals(new HashSet<String>(Arrays.asList("<(keyword,news)>", "<(label,100)>", "<(resultid,0)>")),
                new HashSet<String>(Arrays.asList(params.substring(3).split("<&>"))));

        UserActionParam launch = new UserActionParam();
        launch.fillBasePara(UserActionParam.SERVICE_ID_ON);
        // A record without parameters ends at "]>". The unpredictable time is read back as the
        // second comma-separated piece of the record itself.
        assertEquals("\n<?><[0301," + launch.getString().split(",")[1] + ",1001,0,77]>", launch.getString());
    }

    @Test
    public void guestRecordNamesTheGuestAndNoSessionGivesNoRecord() {
        // islogin 0 with tourist v2: the user field becomes "guest_" plus the app's device id, and
        // the device field becomes guest_deviceid.
        Config.islogin = 0;
        Config.isUseTouristV2 = true;
        Config.guest_deviceid = "g77";
        UserActionParam param = new UserActionParam();
        param.fillBasePara(UserActionParam.SERVICE_ID_VOD);
        String[] base = baseFields(param.getString());
        assertEquals("guest_" + DeviceUtils.getDeviceId(BaseApplication.sApp), base[2]);
        assertEquals("g77", base[4]);

        // With islogin -1 there is no session, so getString gives null even though a parameter was
        // added.
        Config.islogin = -1;
        UserActionParam none = new UserActionParam();
        none.fillBasePara(UserActionParam.SERVICE_ID_VOD);
        none.putPara("videoid", "v1");
        assertNull(none.getString());
    }

    @Test
    public void collecterCountsStoredRecordsAndHandsThemOutInOrder() {
        UserActionCollecter store = UserActionCollecter.getInstance(RuntimeEnvironment.getApplication());
        // addAction returns the number of records now stored: 1, 2, then 3.
        assertEquals(1, store.addAction("\n<?><[0301,1,1001,0,77]>"));
        assertEquals(2, store.addAction("\n<?><[0122,2,1001,0,77]><|><(keyword,news)>"));
        assertEquals(3, store.addAction("\n<?><[0302,3,1001,0,77]>"));

        // getActions(2) returns the two oldest records in the order they were added.
        List<String> firstTwo = store.getActions(2);
        assertEquals(Arrays.asList("\n<?><[0301,1,1001,0,77]>", "\n<?><[0122,2,1001,0,77]><|><(keyword,news)>"),
                firstTwo);

        // After clear the store is empty, and the count starts again at 1.
        assertTrue(store.clear());
        assertEquals(0, store.getActions(20).size());
        assertEquals(1, store.addAction("\n<?><[0301,4,1001,0,77]>"));
    }
}
