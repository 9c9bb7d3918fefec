/*
 * Acts as the singleton gateway to the Room database "pbn.db" and to an OkHttp client, both built
 * lazily by init(), which nearly every method calls before touching them. Blocking methods fetch
 * image detail, categories and news over HTTP and return simple fallback values instead of
 * throwing. Methods returning Observable build a new HTTP call for each subscription and cancel it
 * on dispose. The database side stores image extras and classify rows, deletes per-image download
 * and progress data, and replaces the category table with each server response. Classify reads and
 * writes run on one shared single-thread executor, so they execute in the order they were
 * submitted.
 */
package com.minovex.data.colorrepo;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.common.log.LogUtil;
import com.minovex.App;
import com.minovex.abtest.AbTestManager;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.news.NewsBean;
import com.minovex.business.news.NewsResp;
import com.minovex.color.img.cache.ImgCacheHelper;
import com.minovex.common.data.Result;
import com.minovex.data.colorrepo.callback.ImgSortsCallback;
import com.minovex.data.colorrepo.callback.UserHistoryCallback;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.ImgExtraDao;
import com.minovex.data.db.entities.ClassifyEntity;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ImgRecord;
import com.minovex.restful.bean.CategoryResp;
import com.minovex.restful.bean.ErrorResp;
import com.minovex.restful.bean.ImgDetailResp;
import com.minovex.restful.bean.ImgEntityResp;
import com.minovex.restful.bean.UpdateResp;
import com.minovex.restful.bean.pack.PackResp;
import com.minovex.restful.net.OkHttpFactory;
import com.minovex.restful.net.RequestFactory;
import com.minovex.restful.net.ResponseParser;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ColorImageRepo {

    /**
     * Base URL passed to every RequestFactory request built here.
     */
    public static final String baseUrl = com.minovex.AppConfig.baseUrl;
    /**
     * It has a single thread, so loadClassify and saveClassify never run concurrently and run in
     * the order they were subscribed.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static ColorImageRepo instance;
    public synchronized static ColorImageRepo getInstance() {
        if (instance == null) {
            instance = new ColorImageRepo();
        }
        return instance;
    }

    /**
     * Volatile so the unsynchronized "if (!initialized)" checks elsewhere see the flag that init()
     * sets last, after both database and httpClient have been assigned.
     */
    private volatile boolean initialized;
    private ColorDatabase database;

    private OkHttpClient httpClient;

    /**
     * Synchronized plus the flag means concurrent first callers build the database once.
     * Migrations run in steps from 2 to 7, and each step rethrows SQL failures so Room fails the
     * open instead of recording the new version. For a start version with no registered path, such
     * as 1, fallbackToDestructiveMigration makes Room drop and recreate the tables, losing their
     * rows. allowMainThreadQueries lets the DAO calls in this class run on whatever thread calls
     * them.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        LogUtil.info("ColorImageRepo2" , "init()");
        database = Room.databaseBuilder(App.getInstance(),
                ColorDatabase.class, "pbn.db")
                .addMigrations(new Migration(2, 3) {
                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        String sql = "ALTER TABLE color_imgs ADD COLUMN coloredUrls text";
                        try {
                            database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                })
                .addMigrations(new Migration(3, 4) {
                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        String sql = "CREATE TABLE IF NOT EXISTS `bonus_record` ("
                                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                + "`linkId` TEXT, `imgId` TEXT, `claim_time` INTEGER NOT NULL, "
                                + "`sort` INTEGER NOT NULL)";
                        try {
                            database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                })
                .addMigrations(new Migration(4, 5) {
                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        String sql = "ALTER TABLE color_imgs ADD COLUMN type text";
                        try {
                            database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                })
                .addMigrations(new Migration(5, 6) {
                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        String sql = "CREATE TABLE IF NOT EXISTS `img_download_cache` ("
                                + "`img_id` TEXT NOT NULL, "
                                + "`origin` TEXT, `region` TEXT, `colored` TEXT, "
                                + "PRIMARY KEY(`img_id`))";
                        try {
                            database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                })
                .addMigrations(new Migration(6, 7) {
                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        // Order matters: the unlock_record table and the access column are created
                        // before ImgAccessMigration runs, and the img_classify table is created
                        // after it.
                        String sql1 = "CREATE TABLE IF NOT EXISTS `unlock_record` ("
                                + "`img_id` TEXT NOT NULL, "
                                + "`update_time` INTEGER NOT NULL, "
                                + "PRIMARY KEY(`img_id`))";
                        try {
                            LogUtil.info("ColorImageRepo2", sql1);
                            database.execSQL(sql1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }

                        String sql2 = "ALTER TABLE `color_imgs` ADD COLUMN `access` INTEGER NOT NULL default 0";
                        try {
                            LogUtil.info("ColorImageRepo2", sql2);
                            database.execSQL(sql2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }

                       ImgAccessMigration.migrate(database);

                        String sql4 = "CREATE TABLE IF NOT EXISTS `img_classify` ("
                                + "`img_id` TEXT NOT NULL, "
                                + "`classify` INTEGER NOT NULL, "
                                + "`update_time` INTEGER NOT NULL, "
                                + "PRIMARY KEY(`img_id`))";
                        try {
                            LogUtil.info("ColorImageRepo2", sql4);
                            database.execSQL(sql4);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                })
                .addCallback(new UserHistoryCallback())
                .addCallback(new ImgSortsCallback())
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
        // The client is created after the database, and initialized is set only once both exist.
        httpClient = OkHttpFactory.create(App.getInstance(), true);
        initialized = true;
    }

    /**
     * Calls init() each time, which is cheap after the first call but still takes the instance
     * lock.
     */
    public ColorDatabase getDatabase() {
        init();
        return database;
    }

    public OkHttpClient getHttpClient() {
        init();
        return httpClient;
    }

    /**
     * A blocking network call that returns (code, entity). The code is -1 when the request or
     * parsing threw or gave no response object, and 0 with the entity on success. When the server
     * sends no entity, the local row for imgId is deleted and the server's error code is returned.
     */
    public Pair<Integer, ImgEntity> loadImgDetail(String imgId) {
        if (!initialized) {
            init();
        }
        LogUtil.info("ColorImageRepo2", "loadImgDetailSync");
        LogUtil.debug("ColorImageRepo2", "send request");
        Request req = RequestFactory.imgDetailRequest(baseUrl, imgId);
        ImgDetailResp resp = null;
        try {
            Response okResp = httpClient.newCall(req).execute();
            resp = ResponseParser.parse(okResp, ImgDetailResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resp == null) {
            return new Pair<>(-1, null);
        }
        ImgEntity entity = resp.getData();
        if (entity == null) {
            // delete from db
            LogUtil.debug("ColorImageRepo2", "delete from db");
            database.imgDao().deleteById(imgId);
            ErrorResp error = resp.getError();
            // With no error object the code is 999; for example, a response of {data: null, error:
            // null} yields (999, null).
            int errorCode = error == null ? 999 : error.getCode();
            return new Pair<>(errorCode, null);
        } else {
            return new Pair<>(0, entity);
        }
    }

    /**
     * Never returns null; a null from the DAO becomes an empty list.
     */
    public List<CategoryEntity> loadLocalCategories() {
        if (!initialized) {
            init();
        }
        LogUtil.info("ColorImageRepo2", "loadLocalCategoriesSync");
        List<CategoryEntity> entities = database.categoryDao().getAll();
        if (entities == null) {
            return new LinkedList<>();
        } else {
            return entities;
        }
    }

    /**
     * Although it declares IOException, every request or parse exception is caught, and a failed
     * request returns an empty list without touching the database. Once a response is parsed, the
     * category table is replaced in a transaction, so a response whose data is null still empties
     * the table.
     */
    public List<CategoryEntity> loadCategories() throws IOException {
        if (!initialized) {
            init();
        }
        LogUtil.info("ColorImageRepo2", "loadCategoriesSync");
        LogUtil.debug("ColorImageRepo2", "send request");
        Request req = RequestFactory.categoriesRequest(baseUrl);
        CategoryResp resp = null;
        try {
            Response okResp = httpClient.newCall(req).execute();
            resp = ResponseParser.parse(okResp, CategoryResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resp == null) {
            LogUtil.error("ColorImageRepo2", "request fail");
            return new LinkedList<>();
        }
        List<CategoryEntity> entities = resp.getData();
        LogUtil.debug("ColorImageRepo2", "update db");
        database.runInTransaction(() -> saveCategories(entities));
        if (entities == null) {
            return new LinkedList<>();
        } else {
            return entities;
        }
    }


    /**
     * Delete-then-insert; the caller wraps it in runInTransaction so both steps commit together.
     */
    private void saveCategories(List<CategoryEntity> categories) {
        CategoryDao dao = database.categoryDao();
        dao.deleteAll();
        if (categories != null && categories.size() > 0) {
            dao.insertAll(categories);
        }
    }

    /**
     * A blocking call that returns (list, etag). The list is null when the request failed and
     * empty when the response has no data or no list.
     */
    public Pair<List<NewsBean>, String> loadNewsBeans(String lang) {
        if(!initialized) {
            init();
        }
        LogUtil.info("ColorImageRepo2", "loadNesBeanSync");
        LogUtil.debug("ColorImageRepo2", "send request");
        Request req = RequestFactory.newsRequest(baseUrl, lang);
        NewsResp resp = null;
        String etag = null;
        try {
            Response okResp = httpClient.newCall(req).execute();
            Pair<NewsResp, String> pair = ResponseParser.parseWithEtag(okResp, NewsResp.class);
            if(pair != null) {
                resp = pair.first;
                etag = pair.second;
            }
            etag = okResp.header("Etag");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if (resp == null) {
            LogUtil.error("ColorImageRepo2", "request null");
            return new Pair<>(null, etag);
        }
        List<NewsBean> list = resp.getData() == null ? null : resp.getData().getList();
        if (list == null) {
            return new Pair<>(new LinkedList<>(), etag);
        } else {
            return new Pair<>(list, etag);
        }
    }

    /**
     * A cold Observable: each subscription creates a new call and runs it synchronously on the
     * subscribing thread. Disposing cancels the call, and isDisposed reports whether it was
     * cancelled.
     */
    public Observable<ImgEntityResp> fetchImgDetail() {
        return new Observable<ImgEntityResp>() {
            @Override
            protected void subscribeActual(Observer<? super ImgEntityResp> observer) {
                if (!initialized) {
                    init();
                }
                Request req = RequestFactory.imgRequest(baseUrl);
                Call call = httpClient.newCall(req);
                observer.onSubscribe(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });
                ImgEntityResp resp;
                try {
                   resp = ResponseParser.parse(call.execute(), ImgEntityResp.class);
                }
                catch (IOException e){
                    e.printStackTrace();
                    observer.onError(e);
                    return;
                }

                if(resp == null) {
                    observer.onError(new IOException("err resp"));
                    return;
                }
                // If data is present but holds no image entity, the stream fails. If data is null,
                // the response is still emitted without caching. A found entity is cached before
                // onNext.
                if(resp.getData() != null) {
                    ImgEntity entity = resp.getData().getImgEntity();
                    if(entity == null){
                        observer.onError(new IOException("err resp"));
                        return;
                    }
                    ImgCacheHelper.cache(entity);
                }
                observer.onNext(resp);
                observer.onComplete();
            }
        };
    }

    /**
     * Same as the two-argument form with the A/B test applied.
     */
    public List<ImgEntityAccessProxy> toProxies(List<ImgEntity> imgs) {
        return toProxies(imgs, true);
    }

    /**
     * Null input returns null, and empty input returns an empty list without calling init(). Group
     * 2 is used when the test is disabled. Otherwise "a" maps to 1, "b" to 2 and any other value,
     * including null, to 3. Group 1 drops images typed "colored", group 2 keeps every image
     * unchanged, and group 3 sets access to 10 on "colored" images, changing the caller's
     * entities. Only images with access 10 trigger an ImgRecord lookup, one DAO query each. For
     * example, a "colored" image with access 0 is dropped in group 1, gets a null record in group
     * 2, and in group 3 gets access 10 plus a lookup.
     */
    public List<ImgEntityAccessProxy> toProxies(List<ImgEntity> imgs, boolean enableAbTest) {
        if (imgs == null) {
            return null;
        }
        List<ImgEntityAccessProxy> proxies = new ArrayList<>(imgs.size());
        if (imgs.size() == 0) {
            return proxies;
        }
        if (!initialized) {
            init();
        }
        ImgExtraDao imgExtraDao = database.imgExtraDao();
        int abTestGroup = 2;
        if (enableAbTest) {
            String group = AbTestManager.getInstance().getConfig(App.getInstance()).group;
            if ("a".equals(group)) {
                abTestGroup = 1;
            } else if ("b".equals(group)) {
                abTestGroup = 2;
            } else {
                abTestGroup = 3;
            }
        }
        if(abTestGroup == 1) {
            for (int i = 0; i < imgs.size(); i++) {
                ImgEntity img = imgs.get(i);
                if("colored".equals(img.getType())){
                    continue;
                }
                if (img.getAccess() == 10) {
                    ImgRecord record = imgExtraDao.get(img.getId());
                    if (record == null) {
                        proxies.add(new ImgEntityAccessProxy(img, null));
                    } else {
                        proxies.add(new ImgEntityAccessProxy(img, record));
                    }
                } else {
                    proxies.add(new ImgEntityAccessProxy(img, null));
                }
            }
        }
        else if(abTestGroup == 2){
            for (int i = 0; i < imgs.size(); i++) {
                ImgEntity img = imgs.get(i);
                if (img.getAccess() == 10) {
                    ImgRecord record = imgExtraDao.get(img.getId());
                    if (record == null) {
                        proxies.add(new ImgEntityAccessProxy(img, null));
                    } else {
                        proxies.add(new ImgEntityAccessProxy(img, record));
                    }
                } else {
                    proxies.add(new ImgEntityAccessProxy(img, null));
                }
            }
        }
        else{
            for (int i = 0; i < imgs.size(); i++) {
                ImgEntity img = imgs.get(i);
                if("colored".equals(img.getType())) {
                    img.setAccess(10);
                }
                if (img.getAccess() == 10) {
                    ImgRecord record = imgExtraDao.get(img.getId());
                    if (record == null) {
                        proxies.add(new ImgEntityAccessProxy(img, null));
                    } else {
                        proxies.add(new ImgEntityAccessProxy(img, record));
                    }
                } else {
                    proxies.add(new ImgEntityAccessProxy(img, null));
                }
            }
        }

        return proxies;
    }

    /**
     * A null id returns null without starting the database.
     */
    public ImgRecord loadImgExtra(String imgId) {
        if (imgId == null) {
            return null;
        }
        if (!initialized) {
            init();
        }
        ImgExtraDao imgExtraDao = database.imgExtraDao();
        return imgExtraDao.get(imgId);
    }

    /**
     * The record is stamped with the current time in milliseconds. A null id is ignored.
     */
    public void saveImgExtra(String imgId) {
        if (imgId == null) {
            return;
        }
        if (!initialized) {
            init();
        }
        ImgRecord record = new ImgRecord();
        record.setImgId(imgId);
        record.setUpdateTime(System.currentTimeMillis());
        database.imgExtraDao().insert(record);
    }

    /**
     * Fire-and-forget on the io scheduler; the caller gets no result or completion signal.
     */
    public void deleteImgAsync(String imgId) {
       Observable.fromCallable(() -> deleteImgData(imgId))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Returns 1 only because RxJava 2's fromCallable treats a null return as an error.
     */
    private Integer deleteImgData(String imgId) throws Exception {
        if (!initialized) {
            init();
        }
        database.downloadCacheDao().deleteByImgId(imgId);
        database.progressDao().deleteByImgId(imgId);
        return 1;
    }

    /**
     * Same call-per-subscription pattern as fetchImgDetail; the stream fails when the response is
     * null or not marked successful.
     */
    public Observable<PackResp> fetchPackList(){
        return new Observable<PackResp>() {
            @Override
            protected void subscribeActual(Observer<? super PackResp> observer) {
                if (!initialized) {
                    init();
                }
                Request req = RequestFactory.packRequest(baseUrl);
                Call call = httpClient.newCall(req);
                observer.onSubscribe(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });
                PackResp resp;
                try {
                    resp = ResponseParser.parse(call.execute(), PackResp.class);
                }
                catch (IOException e){
                    e.printStackTrace();
                    observer.onError(e);
                    return;
                }

                if(resp == null) {
                    observer.onError(new IOException("err resp"));
                    return;
                }
                if(!resp.isSuccess()) {
                    observer.onError(new IOException("err resp"));
                    return;
                }
                observer.onNext(resp);
                observer.onComplete();
            }
        };
    }

    /**
     * After a successful update response, a HEAD request to the returned URL reads Content-Length
     * and stores it as the size. For example, "Content-Length: 1048576" sets size 1048576. A
     * missing or non-numeric header makes Long.valueOf throw, and that reaches onError.
     */
    public Observable<UpdateResp> fetchUpdate(){
        return new Observable<UpdateResp>() {
            @Override
            protected void subscribeActual(Observer<? super UpdateResp> observer) {
                if (!initialized) {
                    init();
                }
                Request req = RequestFactory.updateRequest(baseUrl);
                Call call = httpClient.newCall(req);
                observer.onSubscribe(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });
                UpdateResp resp;
                try {
                    resp = ResponseParser.parse(call.execute(), UpdateResp.class);
                }
                catch (IOException e){
                    e.printStackTrace();
                    observer.onError(e);
                    return;
                }

                if(resp == null) {
                    observer.onError(new IOException("err resp"));
                    return;
                }
                if(!resp.isSuccess()) {
                    observer.onError(new IOException("err resp"));
                    return;
                }
                String url = resp.getData().getUrl();
                Request headReq = new Request.Builder()
                        .head()
                        .url(url)
                        .build();
                long size;
                try {
                    Response apkResp = httpClient.newCall(headReq).execute();
                    String stringSize = apkResp.header("Content-Length");
                    // The HEAD response is closed before the header is parsed, so its connection
                    // is released even when parsing fails.
                    apkResp.close();
                    size = Long.valueOf(stringSize);
                    resp.getData().setSize(size);
                }
                catch (Exception e){
                    e.printStackTrace();
                    observer.onError(e);
                    return;
                }
                observer.onNext(resp);
                observer.onComplete();
            }
        };
    }

    /**
     * Builds a new CategoryStore over the shared database on every call.
     */
    public CategoryStore getCategoryStore() {
        if(!initialized){
            init();
        }
        return new CategoryStore(database);
    }

    /**
     * Emits Result.empty() for a null or empty id, or when no row exists; it runs on the
     * single-thread executor.
     */
    public Observable<Result<ClassifyEntity>> loadClassify(String imgId) {
        return Observable.fromCallable(() -> queryClassify(imgId))
                        .subscribeOn(Schedulers.from(executor));
    }

    private Result<ClassifyEntity> queryClassify(String imgId) throws Exception {
        if(TextUtils.isEmpty(imgId)) {
            return Result.empty();
        }
        if(!initialized) {
            init();
        }
        ClassifyEntity entity = database.classifyDao().get(imgId);
        return entity == null ? Result.empty() : new Result<>(entity);
    }

    public Observable<Long> saveClassify(ClassifyEntity entity) {
        return Observable.fromCallable(() -> insertClassify(entity))
                .subscribeOn(Schedulers.from(executor));
    }

    /**
     * Null input yields -1. Classify values 4, 0 and 5 are skipped with 0 before init(), so they
     * never open the database. Any other value is inserted and the DAO's row id is returned.
     */
    private Long insertClassify(ClassifyEntity entity) throws Exception {
        if(entity == null) {
            return -1L;
        }
        int classify = entity.getClassify();
        if(classify == 4) {
            LogUtil.info("ColorImageRepo2", "ignore insert for classify", entity.getImgId(), classify);
            return 0L;
        }
        if(classify == 0) {
            LogUtil.info("ColorImageRepo2", "ignore insert for classify", entity.getImgId(), classify);
            return 0L;
        }
        if(classify == 5) {
            LogUtil.info("ColorImageRepo2", "ignore insert for classify", entity.getImgId(), classify);
            return 0L;
        }
        if(!initialized) {
            init();
        }
        LogUtil.info("ColorImageRepo2", "insert classify thread : "+Thread.currentThread().getId()+", db isOpen : "+database.isOpen(), entity.getImgId(), classify);
        long row = database.classifyDao().insert(entity);
        LogUtil.info("ColorImageRepo2", "insert classify result : "+row);
        return row;
    }
}
