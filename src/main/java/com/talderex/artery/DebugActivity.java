/*
 * Screen that shows the push service's stored settings and connection state, and from which the
 * user opens a log view or restarts or stops the service. The same activity runs in two modes.
 * When started with the "log" extra, it only renders one log file. Otherwise it builds the status
 * screen, and the non-null text fields mark that mode for onResume and onPause. While it is
 * resumed in status mode, it listens for status-change broadcasts and redraws from the values that
 * PreferenceUtils holds.
 */
package com.talderex.artery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talderex.artery.model.AppInfo;
import com.talderex.artery.service.ArteryService;
import com.talderex.artery.service.MqttProtocol;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.PreferenceUtils;

import java.util.List;

/**
 * push 服务的调试界面: 服务的基本信息, 连接状态, 服务日志和 paho 日志, 重连和停止服务
 */
public class DebugActivity extends Activity {

    private static final String EXTRA_LOG = "log";
    private static final String LOG_SERVICE = "service";
    private static final String LOG_PAHO = "paho";

    private TextView mBaseInfo;
    private TextView mBaseState;

    /**
     * Any status-change broadcast just re-reads every value from preferences; the content of the
     * intent is not used.
     */
    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In log mode the status views are never looked up, so mBaseInfo and mBaseState stay null
        // and refresh must not run.
        String log = getIntent().getStringExtra(EXTRA_LOG);
        if (log != null) {
            showLog(log);
            return;
        }
        setContentView(R.layout.act_debug);
        mBaseInfo = (TextView) findViewById(R.id.base_info);
        mBaseState = (TextView) findViewById(R.id.base_state);
        findViewById(R.id.service_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLog(LOG_SERVICE);
            }
        });
        findViewById(R.id.paho_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLog(LOG_PAHO);
            }
        });
        findViewById(R.id.reconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reconnect();
            }
        });
        findViewById(R.id.stop_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopArtery();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mBaseState is null only in log mode. The same check in onPause keeps the register and
        // unregister calls paired.
        if (mBaseState != null) {
            // The receiver is registered before the query broadcast goes out, so a status-change
            // broadcast that follows the query is caught. refresh then draws the stored state at
            // once without waiting.
            registerReceiver(mStatusReceiver, new IntentFilter(Constants.ACTION_MQTT_STATUS_CHANGE));
            sendBroadcast(new Intent("com.talderex.artery.action.QUERY_STATUS"));
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBaseState != null) {
            unregisterReceiver(mStatusReceiver);
        }
    }

    private void refresh() {
        StringBuilder info = new StringBuilder();
        info.append("service version: 5\n");
        info.append("package: ").append(getPackageName()).append('\n');
        info.append("client id: ").append(PreferenceUtils.getClientID(this)).append('\n');
        info.append("broker: ").append(PreferenceUtils.getBrokerUrl(this)).append('\n');
        info.append("topics: ").append(TextUtils.join(",", PreferenceUtils.getTopics(this))).append('\n');
        List<AppInfo> appInfos = PreferenceUtils.getAppInfos(this);
        for (AppInfo appInfo : appInfos) {
            info.append(appInfo.toString()).append('\n');
        }
        // The interval is stored in milliseconds and shown in whole seconds by integer division,
        // e.g. 90000 shows "90s" and 1500 shows "1s". Zero or less hides the line.
        long rude = PreferenceUtils.getRudeReconnect(this);
        if (rude > 0) {
            info.append("rude reconnect interval: ").append(rude / 1000).append("s\n");
        }
        mBaseInfo.setText(info.toString());
        mBaseState.setText(getStateText(PreferenceUtils.getMqttStatus(this)));
    }

    private String getStateText(int status) {
        // Once the service is not running, only a stored 1025, the value that stopArtery saves,
        // separates a deliberate stop from a kill by the system.
        if (!ArteryService.sIsRunning) {
            return getString(status == 1025 ? R.string.suicide : R.string.kill_by_system);
        }
        switch (status) {
            case 512:
                return getString(R.string.connected);
            case 769:
                return getString(R.string.registing_device);
            case 770:
                return getString(R.string.connecting);
            case 771:
                return getString(R.string.in_connect_schedule);
            case 772:
                return getString(R.string.wait_network);
            case 1025:
                return getString(R.string.suicide);
            case 1026:
            case 1027:
                return getString(R.string.connect_fail);
            // Any status not listed above is shown as its raw number.
            default:
                return String.valueOf(status);
        }
    }

    private void openLog(String log) {
        // Opens a new instance of this same activity in log mode instead of switching this
        // screen's layout.
        Intent intent = new Intent(this, DebugActivity.class);
        intent.putExtra(EXTRA_LOG, log);
        startActivity(intent);
    }

    private void showLog(String log) {
        setContentView(R.layout.act_logview);
        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.context);
        // Any log name other than the paho one falls back to the service log.
        if (LOG_PAHO.equals(log)) {
            title.setText("paho log");
            content.setText(LogUtils.readLog(MqttProtocol.getPahoLogFile(this)));
        } else {
            title.setText("service log");
            content.setText(LogUtils.readLog(LogUtils.getLogFile(this)));
        }
    }

    private Intent serviceIntent() {
        Intent intent = new Intent(this, ArteryService.class);
        intent.setAction(Constants.ACTION_REGISTER_APP);
        return intent;
    }

    /**
     * 重启服务: 断开后重新连接
     */
    private void reconnect() {
        // Stopping first and then starting gives the service a fresh start. The refresh right
        // after may still show the state stored before the service reports again; a later
        // broadcast redraws it.
        stopService(new Intent(this, ArteryService.class));
        startService(serviceIntent());
        refresh();
    }

    private void stopArtery() {
        // The 1025 status is saved before the stop, so once the service is no longer running
        // getStateText shows the deliberate-stop text and not the killed-by-system text.
        PreferenceUtils.saveMqttStatus(this, 1025);
        stopService(new Intent(this, ArteryService.class));
        refresh();
    }
}
