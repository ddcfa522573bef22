package com.welvetec.task;

import com.welvetec.opendoor.UserInfo;
import com.welvetec.opendoor.bean.DeviceInfo;
import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;
import com.welvetec.opendoor.callback.adapter.OpenDoorCallbackAdapter;
import com.welvetec.qdaccess.QDPassRecordEntity;
import com.welvetec.util.IdGenerator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 开门任务：发送开门命令（用户ID与凭证），开门成功后取回门禁存储的通行记录。
 */
public class OpenDoorTask extends DoorTask {

    private final UserInfo userInfo;
    private final int credential;
    private final OpenDoorCallbackAdapter adapter;
    private volatile boolean resultReported;

    /**
     * @param mode 1 Bluetooth, 2 Wi-Fi; the operation that carries the task decides the route
     * @param deviceList the target doors, already applied by the operation's DeviceFilter
     */
    public OpenDoorTask(int mode, UserInfo userInfo, int credential, List<DeviceInfo> deviceList,
            OpenDoorCallbackAdapter adapter) {
        this.userInfo = userInfo;
        this.credential = credential;
        this.adapter = adapter;
    }

    @Override
    public byte[] request(String name) {
        // V4 doors know the V4 inner user id, the others the V2 one.
        long userId = ProtocolVersion.parse(name) == ProtocolVersion.V4
                ? userInfo.getInnerAppUserIdV4() : userInfo.getInnerAppUserIdV2();
        String open = IdGenerator.generate(name) + "," + userId + "," + credential;
        return BleServiceUuids.command(BleServiceUuids.OPEN, open.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public byte[] onReply(String name, byte[] reply) {
        String mac = IdGenerator.generate(name);
        // As the adapter's own failures do, only V4 doors carry the pass id (the credential).
        int passId = ProtocolVersion.parse(name) == ProtocolVersion.V4 ? credential : 0;
        int status = BleServiceUuids.status(reply, BleServiceUuids.RECORDS);
        if (status == BleServiceUuids.OK) {
            adapter.onPassRecords(mac, toRecords(BleServiceUuids.payload(reply, 2)));
            return null;
        }
        if (status != -1 || resultReported) {
            return null;
        }
        resultReported = true;
        if (BleServiceUuids.status(reply, BleServiceUuids.OPEN) != BleServiceUuids.OK) {
            adapter.onOpenDoorResult(mac, passId, QDAccessResult.ERROR_OPEN_DOOR_FAILURE);
            return null;
        }
        adapter.onOpenDoorResult(mac, passId, QDAccessResult.OK);
        return BleServiceUuids.command(BleServiceUuids.RECORDS, new byte[0]);
    }

    /** After the door's answer, a missing record hand-over is no failure of the opening. */
    @Override
    public boolean onTimeout(String name) {
        return resultReported;
    }

    private static List<QDPassRecordEntity> toRecords(byte[] payload) {
        List<QDPassRecordEntity> records = new ArrayList<>();
        for (String line : new String(payload, StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.split(",");
            if (f.length == 6) {
                QDPassRecordEntity record = new QDPassRecordEntity();
                record.record_index = f[0];
                record.create_time = f[1];
                record.app_user_id = f[2];
                record.passby_method = f[3];
                record.pass_result_code = Integer.parseInt(f[4]);
                record.pass_id = Integer.parseInt(f[5]);
                records.add(record);
            }
        }
        return records;
    }
}
