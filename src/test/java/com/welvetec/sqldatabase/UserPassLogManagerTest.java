/*
 * Tests UserPassLogManager.addPassRecords by writing QDPassRecordEntity batches and reading the
 * userpasslog table back through TestSupport.rows as "/"-joined columns. It also checks
 * DatabaseManager.insertAll directly and the Parcel round trip of UserPassLogV4. setUp builds the
 * manager and empties the table before each test, because the database outlives a test method.
 */
package com.welvetec.sqldatabase;

import android.content.ContentValues;
import android.os.Parcel;

import com.welvetec.opendoor.OpenDoorManager;
import com.welvetec.qdaccess.QDPassRecordEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static support.TestSupport.rows;

/** Rules of the pass-log table: the row cap, method-10 records taking their result from method 12, all-or-nothing batches. */
@RunWith(RobolectricTestRunner.class)
public class UserPassLogManagerTest {
    private static final String MAC = "QD2A00000001";

    @Before
    public void setUp() {
        new OpenDoorManager(RuntimeEnvironment.getApplication());
        // The SDK's database singleton outlives a test method.
        DatabaseManager.getInstance().deleteWhere("userpasslog", null, null);
    }

    @Test
    public void aBatchArrivingOverTwoHundredRowsFirstDropsTheOldestHundred() {
        List<QDPassRecordEntity> batch = new ArrayList<>();
        for (int i = 0; i < 201; i++) {
            batch.add(record(1700000000 + i, "1", "30001"));
        }
        UserPassLogManager.getInstance().addPassRecords(MAC, batch);
        assertEquals(Collections.singletonList("201/1700000000"), rows("select count(*), min(createtime) from userpasslog"));
        UserPassLogManager.getInstance().addPassRecords(MAC, Arrays.asList(record(1700000500, "1", "30001")));
        assertEquals(Collections.singletonList("102/1700000100"), rows("select count(*), min(createtime) from userpasslog"));
    }

    @Test
    public void method12RecordsAreDroppedAfterGivingTheirCodeToMethod10OfTheSameTime() {
        // A method-10 record at 1700000000 with result code 9. The method-12 record of the same
        // time carries "3" in its app-user-id field, and 3 is expected to replace the 9.
        QDPassRecordEntity open = record(1700000000, "10", "30001");
        open.pass_result_code = 9;
        UserPassLogManager.getInstance().addPassRecords(MAC, Arrays.asList(open,
                record(1700000001, "12", "4"), record(1700000000, "12", "3")));
        assertEquals(Collections.singletonList("10/3"), rows("select passmethod, passresultcode from userpasslog"));
    }

    @Test
    public void aMatchingMethod12RecordWithAnEmptyAppUserIdStillLetsTheBatchIn() {
        // The matching method-12 record has an empty app-user-id, and the method-10 row is still
        // stored, with result code 0.
        UserPassLogManager.getInstance().addPassRecords(MAC, Arrays.asList(record(1700000000, "10", "30001"),
                record(1700000000, "12", "")));
        assertEquals(Collections.singletonList("10/0"), rows("select passmethod, passresultcode from userpasslog"));
    }

    @Test
    public void aBatchWithARowThatFailsToInsertStoresNoRow() {
        ContentValues row = new ContentValues();
        row.put("id", 1);
        // Both rows carry id 1, so the second insert fails. The whole batch must be refused, with
        // no row left behind.
        assertFalse(DatabaseManager.getInstance().insertAll("userpasslog", Arrays.asList(row, row)));
        assertEquals(Collections.singletonList("0"), rows("select count(*) from userpasslog"));
    }

    @Test
    public void aV4LogReadFromAParcelKeepsItsOwnFields() {
        UserPassLogV4 log = new UserPassLogV4();
        log.setPass_id(7);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(log, 0);
        // The position is reset to 0 after writing, so the read starts at the parcelled object.
        parcel.setDataPosition(0);
        assertEquals(7, ((UserPassLogV4) parcel.readParcelable(getClass().getClassLoader())).getPass_id());
    }

    private static QDPassRecordEntity record(long createTime, String method, String appUserId) {
        QDPassRecordEntity record = new QDPassRecordEntity();
        record.create_time = String.valueOf(createTime);
        // The record index is the offset from 1700000000: 0 for the first record of a batch.
        record.record_index = String.valueOf(createTime - 1700000000);
        record.passby_method = method;
        record.app_user_id = appUserId;
        return record;
    }
}
