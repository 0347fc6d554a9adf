/*
 * Exercises DataObjectDao against a real SQLite database opened through DBOpenHelper under
 * Robolectric. Before each test the helper is opened and the five tables the tests use are
 * emptied, and after each test the helper is closed, so rows do not carry over between tests. The
 * tests cover inserting and reading by id and the difference between add and saveOrUpdate on an
 * existing key. They also cover the @CustomAnno(canOverwrite=false) rule, a local row id later
 * replaced by a server id, fields without a column, and sums and maxima over SportCommonBean.
 */
package com.raldefen.yinghuo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.CustomAnno;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.bean.common.SkipDataBean;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.info.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import app.dao.DataObjectDao;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DataObjectDaoTest {

    /**
     * getInstance runs when the test object is built, before openDb; every DAO call below comes
     * after openDb has opened the database.
     */
    private final DataObjectDao dao = DataObjectDao.getInstance();

    @Before
    public void openDb() {
        // Opens or creates the database through the application context; the returned helper is
        // not needed here.
        DBOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        // Probe is not in this list; its test creates and empties that table itself.
        for (String table : new String[] {"AccessBean", "MusicBean", "UserInfo", "SportCommonBean", "SkipDataBean"}) {
            dao.deleteAllFromTable(table);
        }
    }

    @After
    public void closeDb() {
        // Closing the helper makes each test open it anew in openDb.
        DBOpenHelper.closeHelper();
    }

    /** Tables keyed by their own id: given id, long id, autoincrement id; @CustomAnno(canOverwrite=false) is not stored. */
    @Test
    public void beanKeyedByIdIsSavedAndReadBack() {
        // 1000 is the id passed to the constructor, which is why getById looks up "1000".
        MusicBean music = new MusicBean("Easy Breeze", "/music/a.mp3", 2, 1, 1000, "1");
        music.isPlay = true;
        music.flag = 3;
        dao.add(music);
        MusicBean storedMusic = (MusicBean) dao.getById("1000", MusicBean.class);
        assertEquals("Easy Breeze", storedMusic.resName);
        assertEquals("1", storedMusic.status);
        // isPlay and flag were set before add but read back as false and 0, so neither is stored.
        assertFalse(storedMusic.isPlay);
        assertEquals(0, storedMusic.flag);

        UserInfo user = new UserInfo();
        // An id beyond the int range checks that a long key survives the round trip.
        user.id = 5000000001L;
        user.nickName = "小明";
        user.birthYear = 2012;
        dao.add(user);
        user.nickName = "小红";
        dao.add(user);
        // The second add with the same id did not replace the row: the stored nickname is still
        // 小明.
        UserInfo unchanged = (UserInfo) dao.getById("5000000001", UserInfo.class);
        assertEquals("小明", unchanged.nickName);
        // saveOrUpdate writes the new nickname into the existing row. birthYear still reads back 0
        // rather than 2012, so it is not kept, and the table still holds one row.
        dao.saveOrUpdate(user);
        UserInfo updated = (UserInfo) dao.getById("5000000001", UserInfo.class);
        assertEquals(5000000001L, updated.getId());
        assertEquals("小红", updated.nickName);
        assertEquals(0, updated.birthYear);
        assertEquals(1, dao.count(UserInfo.class));

        LoginResponseBean.AccessBean access = new LoginResponseBean.AccessBean();
        access.accessToken = "token-1";
        access.tokenType = "Bearer ";
        access.userId = 5000000001L;
        dao.add(access);
        // AccessBean's id comes from autoincrement, and add writes it back into the object, so it
        // is positive.
        assertTrue(access.getId() > 0);
        LoginResponseBean.AccessBean storedAccess =
                (LoginResponseBean.AccessBean) dao.getTopByOrder("", "id", LoginResponseBean.AccessBean.class);
        assertEquals("token-1", storedAccess.accessToken);
        assertEquals(5000000001L, storedAccess.userId);
        assertNull(storedAccess.reqResult);
    }

    /**
     * A minimal bean for the canOverwrite test; its table is created by hand in that test.
     */
    public static class Probe extends BaseDataObject {
        public int shown;
        @CustomAnno(canOverwrite = false)
        public int hidden;
    }

    /** A field marked @CustomAnno(canOverwrite=false) is not written even where the table has its column. */
    @Test
    public void canOverwriteFalseFieldIsNotWritten() {
        // The table has a hidden column, so hidden staying 0 below can only come from the
        // annotation, not from a missing column.
        DBOpenHelper.getDatabase().execSQL("create table if not exists Probe(id integer PRIMARY KEY,"
                + "shown integer, hidden integer, recordTime varchar(20))");
        // Clears any row left in Probe, which openDb does not empty.
        dao.deleteAllFromTable("Probe");
        Probe probe = new Probe();
        probe.id = 1;
        probe.shown = 5;
        probe.hidden = 9;
        dao.add(probe);
        Probe stored = (Probe) dao.getById("1", Probe.class);
        assertEquals(5, stored.shown);
        assertEquals(0, stored.hidden);
    }

    /** SportCommonBean: local row id "_id" beside the server id "id". */
    @Test
    public void sportRecordKeepsRowIdUntilServerIdArrives() {
        // Server id 0 with user 7 makes this a local record not yet uploaded.
        SportCommonBean local = sport(0, 7, "120", "2024-05-01 08:00:00");
        local.rankFlag = 'A';
        local.num = 120;
        local.bpms = new ArrayList<>();
        dao.add(local);
        long rowId = local.getId();
        // With server id 0, getId returns the row id that add wrote back, so it is positive.
        assertTrue(rowId > 0);
        SportCommonBean pending = (SportCommonBean) dao.getByColumn("mainKey", "120", SportCommonBean.class);
        assertEquals(rowId, pending.getId());
        assertEquals('A', pending.rankFlag);
        // rankFlag survives the round trip but num reads back 0, so num is not written.
        assertEquals(0, pending.num);

        ContentValues uploaded = new ContentValues();
        uploaded.put("id", 880001L);
        uploaded.put("uploadStatus", 1);
        // updateByRowId finds the row by its local row id and sets the server id and uploadStatus;
        // afterwards getId returns 880001 instead of the row id.
        assertTrue(dao.updateByRowId(rowId, uploaded, SportCommonBean.class));
        SportCommonBean synced = (SportCommonBean) dao.getByColumn("mainKey", "120", SportCommonBean.class);
        assertEquals(880001L, synced.getId());
        assertEquals(1, synced.uploadStatus);

        SportCommonBean server = sport(880002L, 7, "90", "2024-05-02 08:00:00");
        // The same bean twice with server id 880002: addAll keeps one row for that id.
        dao.addAll(Arrays.asList(server, server));
        assertEquals(1, dao.countByColumn("id", "880002", SportCommonBean.class));
        dao.deleteByColumn("id", "880002", SportCommonBean.class);
        // After that delete only the synced record 880001 remains.
        assertEquals(1, dao.count(SportCommonBean.class));
    }

    /** SkipDataBean keeps the inherited field actionType; fields without a column are left out. */
    @Test
    public void skipDataStoresActionTypeAndSkipsMissingColumns() {
        SkipDataBean skip = new SkipDataBean();
        skip.actionType = 100;
        skip.taskId = 3;
        skip.status = 2;
        dao.add(skip);
        // getById takes the generated id as a string.
        SkipDataBean stored = (SkipDataBean) dao.getById(String.valueOf(skip.getId()), SkipDataBean.class);
        assertEquals(100, stored.actionType);
        assertEquals(2, stored.status);
        // taskId was set to 3 but reads back 0: the field has no column, and add leaves it out
        // instead of failing, while status and the inherited actionType are kept.
        assertEquals(0, stored.taskId);
    }

    /** Aggregates over SportCommonBean: today's count of the current user, best score. */
    @Test
    public void aggregatesCountForCurrentUserInRange() {
        // The fourth record uses userId + 1, so it belongs to another user.
        long userId = Long.parseLong(App.getUserId());
        dao.saveAll(Arrays.asList(
                sport(0, userId, "120", "2024-05-01 08:00:00"),
                sport(0, userId, "30", "2024-05-01 20:00:00"),
                sport(0, userId, "500", "2024-04-30 20:00:00"),
                sport(0, userId + 1, "70", "2024-05-01 09:00:00")), 0);
        // 150 = 120 + 30, the current user's two records on that day. The 500 from the day before
        // and the other user's 70 are left out, and mainKey is summed although it holds strings.
        assertEquals(150, dao.sumForUserBetween("mainKey", "startTime",
                "2024-05-01 00:00:00", "2024-05-01 23:59:59", SportCommonBean.class));
        // This maximum has no date range, so the 500 from the day before beats 120 and 30.
        assertEquals(500, dao.getMaxValue("mainKey", " where userId=" + userId, SportCommonBean.class));
        // A null list adds nothing, so the count stays at the four saved rows.
        dao.saveAll(null, 0);
        assertEquals(4, dao.count(SportCommonBean.class));
    }

    /**
     * Builds a skip rope record (actionType 100) whose recordTime equals startTime; id 0 stands
     * for a record with no server id.
     */
    private static SportCommonBean sport(long id, long userId, String count, String startTime) {
        SportCommonBean bean = new SportCommonBean();
        bean.id = id;
        bean.userId = userId;
        bean.actionType = 100;
        bean.mainKey = count;
        bean.startTime = startTime;
        bean.recordTime = startTime;
        return bean;
    }
}
