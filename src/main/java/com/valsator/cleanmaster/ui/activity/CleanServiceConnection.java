/*
 * Connects the bound CleanService to DeepCleanDetailActivity: on connect it stores the binder in
 * the activity's cleanTask and runs a DeepCleanSection on the UI thread to fill the list; on
 * disconnect it clears cleanTask.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valsator.cleanmaster.service.CleanService;

public class CleanServiceConnection implements ServiceConnection {
    public final DeepCleanDetailActivity activity;

    public CleanServiceConnection(DeepCleanDetailActivity deepCleanDetailActivity) {
        activity = deepCleanDetailActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cleanTask = (CleanService.CleanBinder)binder;
        // DeepCleanSection reads cleanTask without a null check, so it has to run after the
        // assignment above.
        activity.runOnUiThread(new DeepCleanSection(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cleanTask = null;
    }
}
