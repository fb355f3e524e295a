/*
 * Wraps a platform AsyncTask so that subclasses implement a parameterless doInBackground and an
 * onPostExecute taking an Object. It also tracks status: RUNNING from execute, and FINISHED just
 * before onPostExecute or onCancelled runs.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs onPreExecute() on the main thread, doInBackground() off it, then onPostExecute(result), or
 * onCancelled() when cancelled, on the main thread.
 */
public abstract class BaseAsyncTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Volatile, so a read from any thread sees the latest write.
     */
    public volatile Status status = Status.PENDING;

    private final AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
        @Override
        protected void onPreExecute() {
            BaseAsyncTask.this.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            return BaseAsyncTask.this.doInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {
            status = BaseAsyncTask.Status.FINISHED;
            BaseAsyncTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            status = BaseAsyncTask.Status.FINISHED;
            BaseAsyncTask.this.onCancelled();
        }
    };

    public final void execute(Void... params) {
        status = Status.RUNNING;
        // The inner AsyncTask runs at most once. A second execute throws IllegalStateException
        // after status has already been set to RUNNING.
        task.execute(params);
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected void onCancelled() {
    }
}
