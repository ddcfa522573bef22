package com.taldabex.qdingsmart.activity.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldabex.qdingsmart.AppLog;
import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.device.DoorAccessManager;
import com.taldabex.qdingsmart.device.OpenDoorResult;

import kotlin.Unit;

/**
 * 开门测试页面: shows the mac of the door picked in DeviceListActivity (extra "mac") and opens
 * through DoorAccessManager.openDoor, which opens a listed door in range, not that mac (the SDK
 * has no open-by-mac), showing the result code and tips.
 */
public class OpenDoorTestActivity extends Activity {
    private static final String TAG = OpenDoorTestActivity.class.getSimpleName();

    private TextView resultView;
    private Button openButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door_test);
        TextView macView = findViewById(R.id.tv_mac);
        macView.setText(getIntent().getStringExtra("mac"));
        resultView = findViewById(R.id.tv_result);
        openButton = findViewById(R.id.btn_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoor();
            }
        });
    }

    private void openDoor() {
        // The button stays disabled until the result arrives, so one open runs at a time.
        openButton.setEnabled(false);
        resultView.setText("开门中...");
        DoorAccessManager.INSTANCE.openDoor(result -> {
            AppLog.debugWithTag(TAG, "openDoor result == " + result);
            runOnUiThread(() -> showResult(result));
            return Unit.INSTANCE;
        });
    }

    private void showResult(OpenDoorResult result) {
        openButton.setEnabled(true);
        resultView.setText("code: " + result.getResult_code() + "\n" + result.getUserTips());
    }
}
