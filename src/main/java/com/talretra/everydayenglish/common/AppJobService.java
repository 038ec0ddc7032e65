package com.talretra.everydayenglish.common;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

public class AppJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("TAG","==========任务执行=========");

        // Returning false tells the system the work is already finished, so no jobFinished call is
        // expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
    
    public static void scheduleJob(Context context){

    }
    
}
