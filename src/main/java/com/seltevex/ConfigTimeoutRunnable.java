package com.seltevex;

class ConfigTimeoutRunnable implements Runnable {
    @Override
    public void run() {
        if(!this.task.activity.configFetched) {
            task.activity.applyRemoteConfig(task.presenter);
        }
    }

    final ConfigTimeoutTask task;

    ConfigTimeoutRunnable(ConfigTimeoutTask task) {
        this.task = task;
    }
}
