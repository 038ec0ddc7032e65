/*
 * Registers a daily periodic job with JobScheduler; the job itself only logs and finishes
 * immediately.
 */
package com.talretra.everydayenglish.common;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

public class AppJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("TAG","==========任务执行=========");

        // false tells the system no work remains running, so the job ends when this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
    
    public static void scheduleJob(Context context){
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job ID 1 repeats every 86,400,000 ms, which is one day.
        scheduler.schedule(new JobInfo.Builder(1, new ComponentName(context, AppJobService.class))
                .setPeriodic(24 * 3600 * 1000L)
                .build());
    }
    
}
