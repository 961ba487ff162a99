package com.evernote.android.job;

import com.evernote.android.job.util.JobCat;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of android-job under Robolectric, where nothing runs scheduled jobs: runs the
 * pending requests of a tag the way the platform's job service would (JobProxy.Common).
 */
public final class HostJobs {
    private HostJobs() {
    }

    /** Runs every pending request with this tag to its end; returns how many ran. */
    public static int runPending(String tag) {
        int ran = 0;
        for (JobRequest request : JobManager.create(RuntimeEnvironment.getApplication()).getAllJobRequestsForTag(tag)) {
            JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("HostJobs"), request.getJobId());
            JobRequest pending = common.getPendingRequest(true, true);
            if (pending != null) {
                common.executeJobRequest(pending, null);
                ran++;
            }
        }
        return ran;
    }
}
