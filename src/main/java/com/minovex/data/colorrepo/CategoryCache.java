/*
 * Keeps one shared, in-memory list of categories and feeds it to registered listeners, loading
 * from the local database or the server through ColorImageRepo on the RxJava io scheduler.
 * loadCategories picks the path by policy code. Policy 3 chains a remote load after the local
 * result has been sent out. Only non-empty results replace the cached list. A local load with a
 * cached list answers at once on the caller's thread, while other results arrive on an io worker
 * thread because no observeOn is applied. The listener list is guarded by its own lock, and each
 * notification works from a copy of it.
 */
package com.minovex.data.colorrepo;

import com.minovex.data.db.entities.CategoryEntity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

/**
 * Caches categories with loading optimization.
 * Handles state synchronization and listener management.
 */
public class CategoryCache {

    /**
     * Each callback gets either a list with a null error, or a null list with the error that ended
     * the load.
     */
    public interface CategoryListener {
        void onLocalLoaded(List<CategoryEntity> categories, Throwable error);
        void onRemoteLoaded(List<CategoryEntity> categories, Throwable error);
    }

    private static CategoryCache instance;

    public static synchronized CategoryCache getInstance() {
        if(instance == null) {
            instance = new CategoryCache();
        }
        return instance;
    }


    private List<CategoryEntity> categories;
    private Disposable serverDisposable;
    private Disposable localDisposable;
    private final Object listenerLock = new Object();
    private List<CategoryListener> listeners = new LinkedList<>();

    private CategoryCache(){}

    /**
     * Scans the cached list and returns the first entry flagged selected, or null when nothing is
     * cached, the list is empty or no entry is selected.
     */
    public CategoryEntity getSelectedCategory(){
        if(categories == null || categories.isEmpty()) {
            return null;
        }
        for (CategoryEntity category : categories) {
            if(category.isSelected()){
                return category;
            }
        }
        return null;
    }

    /**
     * contains() uses equals, so adding the same listener twice still gives one callback per
     * notification.
     */
    public void addListener(CategoryListener l){
        synchronized (listenerLock) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(CategoryListener l){
        synchronized (listenerLock) {
            listeners.remove(l);
        }
    }

    // 2: local only, 1: remote only, 3: local first, then remote
    public void loadCategories(int policy) {
        // Policy 2 is local only, 1 is remote only and 3 is local then remote; any other value
        // starts no load and fires no callback.
        if(policy == 2) {
            loadLocal((c, e) -> notifyLocal(c, e));
        }
        else if(policy == 1) {
            loadRemote((c, e) -> notifyRemote(c, e));
        }
        else if(policy == 3) {
            loadLocal((c, e) -> notifyLocalThenLoadRemote(c, e));
        }
    }

    /**
     * The remote load starts after listeners have seen the local result, even if that result was
     * empty or an error, so listeners get onLocalLoaded before onRemoteLoaded.
     */
    private void notifyLocalThenLoadRemote(List<CategoryEntity> categoryEntities, Throwable throwable) {
        notifyListeners(true, categoryEntities, throwable);
        loadRemote((c, e) -> notifyRemote(c, e));
    }

    private void notifyLocal(List<CategoryEntity> categoryEntities, Throwable throwable) {
        notifyListeners(true, categoryEntities, throwable);
    }

    private void notifyRemote(List<CategoryEntity> categoryEntities, Throwable throwable) {
        notifyListeners(false, categoryEntities, throwable);
    }

    /**
     * The copy is made under the lock and callbacks run outside it, so a listener that adds or
     * removes listeners from inside a callback does not disturb the loop. Null entries are
     * skipped.
     */
    private void notifyListeners(boolean local, List<CategoryEntity> categories, Throwable throwable) {
        List<CategoryListener> snapshot = new LinkedList<>();
        synchronized (listenerLock) {
            snapshot.addAll(listeners);
        }
        for (CategoryListener l : snapshot) {
            if (l != null) {
                if(local) {
                    l.onLocalLoaded(categories, throwable);
                }
                else{
                    l.onRemoteLoaded(categories, throwable);
                }
            }
        }
    }

    /**
     * Disposing stops callbacks from loads still in flight, but the cached list is kept.
     */
    public void cancelLoads() {
        if (localDisposable != null) {
            localDisposable.dispose();
            localDisposable = null;
        }
        if(serverDisposable != null) {
            serverDisposable.dispose();
            serverDisposable = null;
        }
    }

    /**
     * If a list is already cached, from either source, the database is not read. A previous local
     * load is disposed first, so only the latest callback fires. An empty result is passed on but
     * not cached, so the next call queries again.
     */
    private void loadLocal(LoadCallback callback){
        if(categories != null) {
            callback.onLoaded(categories, null);
            return;
        }

        if (localDisposable != null) {
            localDisposable.dispose();
        }
        localDisposable = Observable.fromCallable(() -> ColorImageRepo.getInstance().loadLocalCategories())
                .subscribeOn(Schedulers.io())
                .subscribe(c -> {
                    if(c != null && !c.isEmpty()){
                        categories = c;
                    }
                    callback.onLoaded(c, null);
                }, e -> callback.onLoaded(null, e));
    }

    /**
     * Always goes to the network, with no cache check, and replaces any earlier in-flight remote
     * load.
     */
    private void loadRemote(LoadCallback callback){
        if (serverDisposable != null) {
            serverDisposable.dispose();
        }
        serverDisposable = Observable.fromCallable(() -> ColorImageRepo.getInstance().loadCategories())
                .subscribeOn(Schedulers.io())
                .subscribe(c -> {
                    if(c != null && !c.isEmpty()){
                        categories = c;
                    }
                    callback.onLoaded(c, null);
                }, e -> callback.onLoaded(null, e));
    }

    private interface LoadCallback{
        void onLoaded(List<CategoryEntity> categories, Throwable error);
    }
}
