/*
 * Runs on the UI thread when the config timer fires, and applies the remote config to whichever
 * screen the task holds, unless that screen's fetched flag is already set.
 */
package com.seltevex;

class ConfigTimeoutRunnable implements Runnable {
    @Override
    public void run() {
        if (task.deep != null) {
            if (!task.deep.remoteConfigFetched) {
                task.deep.loadRemoteConfig(task.presenter);
            }
        } else if(!this.task.activity.configFetched) {
            task.activity.applyRemoteConfig(task.presenter);
        }
    }

    final ConfigTimeoutTask task;

    ConfigTimeoutRunnable(ConfigTimeoutTask task) {
        this.task = task;
    }
}
