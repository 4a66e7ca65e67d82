/*
 * Runs database work off the main thread and reports back on it. execute calls progressbarShow on
 * the calling thread and runs run(db) on one shared background thread. It then closes the database
 * and posts progressEnd and end to the main looper. Subclasses override only the hooks they need;
 * end is the only required one.
 */
package com.evterio.neimeng.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A database job: execute() runs run(db) on the one database thread (so jobs keep their order),
 * then progressEnd() and end() on the main thread.
 */
public abstract class DBTask {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private Context context;

    public DBTask(Context context) {
        // The application context is kept so a job that outlives its screen does not hold that
        // screen's context.
        this.context = context.getApplicationContext();
    }

    public void execute() {
        progressbarShow();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DBHelper helper = new DBHelper(context);
                DBTask.this.run(helper.getWritableDatabase());
                helper.close();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        progressEnd();
                        end();
                    }
                });
            }
        });
    }

    public void progressbarShow() {
    }

    protected void progressEnd() {
    }

    public void run(SQLiteDatabase db) {
    }

    public abstract void end();
}
