/*
 * Loads every saved work record from the database off the main thread and wraps each in a
 * MyWorkItem flagged with whether saved progress exists on disk. It then sorts them so works not
 * in state 2 come before those in state 2, newest first within each group, and finds where the
 * state-2 block starts. start() runs the task on the shared thread pool, and onPostExecute hands
 * the result to the callback on the main thread. Cancelling clears the callback, so a cancelled
 * task delivers nothing.
 */
package com.minovex.business.self.v2;

import android.os.AsyncTask;
import android.support.v4.util.Consumer;

import com.minovex.business.color.storage.ColorStorage;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class LoadMyWorksTask extends AsyncTask<Void, Void, LoadMyWorksTask.LoadResult> {
    private Consumer<LoadResult> callback;


    public LoadMyWorksTask(Consumer<LoadResult> c) {
        callback = c;
    }

    /**
     * The pool executor lets this load run alongside other AsyncTasks instead of queuing behind
     * them on the default serial executor.
     */
    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // deliverResult checks for null, so clearing the callback here also drops the fragment or
        // activity it may reference.
        callback = null;
    }

    @Override
    protected LoadResult doInBackground(Void... voids) {
        return loadWorks(voids);
    }

    @Override
    protected void onPostExecute(LoadMyWorksTask.LoadResult loadResult) {
        deliverResult(loadResult);
    }


    protected final LoadResult loadWorks(Void... voids) {
        // The order returned here does not matter because the list is sorted below. An empty table
        // yields an empty list with startIndex -1.
        List<MyWorkEntity> newList = ColorImageRepo.getInstance().getDatabase().myWorkDao().getAll();

        List<MyWorkItem> list = new LinkedList<>();
        for (MyWorkEntity e : newList) {
            String key = e.getId();
            MyWorkItem item = new MyWorkItem(key, e);
            // This check runs once per work, on the background thread.
            item.fileExists = ColorStorage.hasSavedProgress(key);
            list.add(item);
        }
        sortWorks(list);
        // The sort puts every state-2 work last, so the first match marks the boundary. For
        // example, states [1, 0, 2, 2] give 2, and no state-2 work gives -1.
        int completeIndex = indexOfCompleted(list);
        return new LoadResult(list, completeIndex);
    }

    protected final void deliverResult(LoadResult result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.accept(result);
        }
    }

    /**
     * Status 2 sorts after any other status. Otherwise the newer updateTime comes first, e.g. 9
     * before 5; statuses other than 2 count as one group.
     */
    private static final Comparator<MyWorkItem> ORDER = new Comparator<MyWorkItem>() {
        public int compare(MyWorkItem a, MyWorkItem b) {
            return compareStateThenTime(a, b);
        }

        public int compareStateThenTime(MyWorkItem a, MyWorkItem b) {
            int statusA = a.getEntity().getState();
            int statusB = b.getEntity().getState();
            if ((statusA == 2) == (statusB == 2)) {
                // Only the sign of the long difference is returned, so a large gap cannot be cut
                // short as it would be by casting it to int.
                long timeDiff = a.getEntity().getUpdateTime() - b.getEntity().getUpdateTime();
                if (timeDiff > 0) {
                    return -1;
                } else if (timeDiff < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
            // Completed works (status 2) are placed after the others
            if (statusA == 2) {
                return 1;
            }
            if (statusB == 2) {
                return -1;
            }
            return 0;
        }
    };

    private static void sortWorks(List<MyWorkItem> list) {
        // Collections.sort is stable, so works with the same group and the same updateTime keep
        // the DAO's order.
        Collections.sort(list, ORDER);
    }

    private static int indexOfCompleted(List<MyWorkItem> list) {
        int i = 0;
        int n = list.size();
        for (; i < n; ++i) {
            MyWorkItem item = list.get(i);
            if (item.getEntity().getState() == 2) {
                return i;
            }
        }
        return -1;
    }



    /**
     * items is the sorted list, and startIndex is the index of its first state-2 work, or -1 if
     * there is none.
     */
    public static class LoadResult {

        public final List<MyWorkItem> items;

        public final int startIndex;

        LoadResult(List<MyWorkItem> list, int index) {
            items = list;
            startIndex = index;
        }

    }

}
