/*
 * Shows an idol-trends view and runs a rolling tip loop on it through MediaService. The bind and
 * unbind overrides add a second connection, tipLoopConnection, on top of whatever the base class
 * binds. Once that connection arrives, the service is told to start looping tips into the view
 * created in onCreate. Pausing the page calls stopAll on the service if one is available.
 */
package com.sybeno.superidol.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.view.IdolTrendsView;

/**
 * 偶像动态页
 */
public class IdolActivity extends BaseActivity {
    private static final String TAG = "IdolActivity";
    private IdolTrendsView mainView;

    /**
     * 滚动更新
     */
    protected ServiceConnection tipLoopConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                IBinder service) {
            Log.i(TAG, "mediaService connected-------------------");
            mediaService = ((MediaService.MyBinder) service).getService();
            // mainView must already have been assigned in onCreate, because the service receives
            // this exact view instance to drive the tip loop.
            mediaService.startTipLoop(mainView);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = new IdolTrendsView(this);
    }

    @Override
    protected void bindMediaService() {
        super.bindMediaService();
        Intent i = new Intent(this, MediaService.class);
        // The binding uses the application context, so the unbind below must go through the same
        // context with the same connection object.
        getApplicationContext().bindService(i, tipLoopConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void unbindMediaService() {
        super.unbindMediaService();
        getApplicationContext().unbindService(tipLoopConnection);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // back key is reported as not handled, without the default processing
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that happens before the service has connected, or after it
        // has disconnected.
        if (getMediaService() != null) {
            getMediaService().stopAll();
        }
    }
}
