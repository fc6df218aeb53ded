package app.pelsanix.rostam_mobile;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.TaggedTask;

/**
 * Runs job 9451, which RostamPushHelper.scheduleSyncJob schedules: the feed check runs on its own
 * thread because it is blocking network I/O, and the thread reports jobFinished itself.
 */
public final class RostamNotificationSyncJobService extends JobService {
    /** Set when the system stops the job; a check that has not started yet is then skipped. */
    public volatile boolean stopRequested = false;

    @Override public boolean onStartJob(JobParameters params) {
        stopRequested = false;
        new Thread(new TaggedTask(16, this, params)).start();
        // The work goes on after this returns.
        return true;
    }

    @Override public boolean onStopJob(JobParameters params) {
        stopRequested = true;
        // The periodic job runs again at its next period.
        return false;
    }
}
