/*
 * Shows nearby devices found by a Bluetooth scan and lets the user open a door test page for one
 * of them. Each resume checks the fine location permission and starts a scan once it is granted.
 * The scan listener passes each result to the adapter, which keeps one row per distinct result.
 * The refresh button is disabled while a scan runs and is enabled again when the scanner reports
 * that the scan has stopped. Scanning is stopped when a test page opens, before refresh restarts
 * it, and when the activity stops.
 */
package com.taldabex.qdingsmart.activity.test;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.qdingsmart.AppLog;
import com.taldabex.qdingsmart.R;
import com.welvetec.opendoor.bean.ScanResult;
import com.welvetec.opendoor.bluetooth.QDBluetoothScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描结果列表页面
 */
public class DeviceListActivity extends Activity {
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private Button refreshButton;
    /**
     * Set after a refusal so that later onResume calls stop asking again; it lasts only as long as
     * this activity instance.
     */
    private boolean locationDenied;

    private static final String TAG = DeviceListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initViews();
    }


    /**
     * 申请定位权限，已授权时开始扫描
     */
    private void requestLocationPermission() {
        int accessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        AppLog.debugWithTag(TAG, " requestLocationPermission===" + accessFineLocation);
        // Without the permission no scan starts here; it starts from the grant callback, which
        // calls this method again and takes the granted branch.
        if (accessFineLocation != PackageManager.PERMISSION_GRANTED) {
            if (locationDenied) return;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION
            }, 100);
        }else{
            startScan();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppLog.debugWithTag(TAG, " onRequestPermissionsResult...requestCode:"+requestCode);
        switch (requestCode) {
            case 100:
                // An empty grantResults array counts as a refusal, the same as an explicit denial.
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    requestLocationPermission();
                }else{
                    locationDenied = true;
                    Toast.makeText(this,"位置授权失败",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initViews() {

        recyclerView = findViewById(R.id.id_recyclerview_vertical);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Passing null starts the adapter with an empty list.
        adapter = new DeviceAdapter(getApplicationContext(),null);
        adapter.setItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, ScanResult data) {
                openOpenDoorTest(data);
                QDBluetoothScanner.getInstance().stopScan();
            }
        });

        recyclerView.setAdapter(adapter);
        refreshButton = findViewById(R.id.btn_refresh);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running scan is stopped before a new one starts, and the old rows are then
                // dropped from the list.
                QDBluetoothScanner.getInstance().stopScan();
                startScan();
                adapter.clear();
            }
        });
    }


    /**开门测试页面*/
    private void openOpenDoorTest(ScanResult result) {
        Intent intent = new Intent(this, OpenDoorTestActivity.class);
        intent.putExtra("mac", result.mac);
        startActivity(intent);
    }


    private void startScan(){
        // The button stays disabled from here until onScanStop enables it again.
        refreshButton.setText("刷新中....,请稍后再做开门测试");
        refreshButton.setEnabled(false);
        try {
            // Results and the stop notice arrive through this listener, and each result goes to
            // the adapter through addScanResult, which inserts its row or replaces it.
            QDBluetoothScanner.getInstance().startScan(getApplicationContext(), 5000, new QDBluetoothScanner.OnScanListener() {
             private boolean stopped=false;
                @Override
                public void onScanResult(ScanResult result) {
                    AppLog.debugWithTag(TAG,"onScanResult == " + result.toString());
                    addScanResult(result);
                }

                @Override
                public void onScanStop() {
                    //扫描结束
                    AppLog.debugWithTag(TAG,"onScanStop");
                    refreshButton.setText("刷新");
                    refreshButton.setEnabled(true);
                }
            });
        } catch (Exception e) {
            // If starting the scan throws, the error is logged and the scanner is told to stop.
            e.printStackTrace();
            AppLog.debugWithTag(TAG,e.toString());
            QDBluetoothScanner.getInstance().stopScan();
        }
    }




    private void addScanResult(ScanResult result) {
        adapter.addOrUpdateResult(result);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the permission check, and a new scan when it is permitted, each time the page comes
        // to the front.
        requestLocationPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Keeps the row's root view and its three text views so that binding does not have to look
     * them up each time.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView nameText;
        TextView macText;
        TextView rssiText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            rssiText = itemView.findViewById(R.id.tv_rssi);
            nameText = itemView.findViewById(R.id.tv_name);
            macText = itemView.findViewById(R.id.tv_mac);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the scan when the page is no longer visible, which includes when the test page
        // covers it.
        QDBluetoothScanner.getInstance().stopScan();
    }

    /**
     * Holds scan results in arrival order and binds each one to a row whose test button reports
     * that result to the click listener.
     */
    public static class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        public interface OnItemClickListener {
            public void onItemClick(View v, ScanResult data);
        }

        private OnItemClickListener listener;

        /**
         * Belongs to the adapter: the constructor copies into this list and does not keep the
         * caller's list.
         */
        private List<ScanResult> devices = new ArrayList<>();
        private Context context;

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public void setItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public DeviceAdapter(Context context, List<ScanResult> devices) {
            this.context = context;
            if (devices!=null) {
                this.devices.addAll(devices);
            }
        }

        public void clear(){
            devices.clear();
            notifyDataSetChanged();
        }
        /**
         * Matching uses ScanResult's equals. A result equal to one already listed replaces it at
         * the same position, and any other result is added at the end. The whole list is then
         * redrawn.
         */
        public void addOrUpdateResult(ScanResult result) {
            if (!devices.contains(result)){
                devices.add(result);
            }else{
                int index = devices.indexOf(result);
                devices.set(index,result);
            }
            notifyDataSetChanged();
        }

        public DeviceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot set to false because RecyclerView attaches the row
            // itself.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_device, parent, false);
            return new DeviceViewHolder(view);
        }

        public void bindItem(DeviceViewHolder holder, int position) {
            final ScanResult result = devices.get(position);
            // The number is joined to an empty string so that setText gets text and not an int,
            // which it would treat as a resource id.
            holder.rssiText.setText(""+result.rssi);
            holder.nameText.setText(result.mac);
            holder.macText.setText(result.address);
            // A new listener is set on each bind, so a recycled row always reports the result it
            // shows now. Clicks are ignored if no listener has been set.
            holder.view.findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v,result);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }
}
