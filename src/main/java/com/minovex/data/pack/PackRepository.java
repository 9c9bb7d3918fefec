/*
 * Loads the pack list, joins each pack with the user's work on its picture, and caches the result
 * for synchronous reads.
 */
package com.minovex.data.pack;

import com.minovex.common.data.Result;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.restful.bean.pack.PackResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** The jigsaw packs the server offers, each with the user's work on its picture. */
public class PackRepository {
    private static final PackRepository INSTANCE = new PackRepository();
    /**
     * The list is volatile and replaced whole, never edited, so a reader on any thread sees either
     * the old list or the new one; it stays empty until a load succeeds.
     */
    private volatile List<PackInfo> packList = Collections.emptyList();

    public static PackRepository getInstance() {
        return INSTANCE;
    }

    /** Loads the packs; emits the list in a Result, or Result.FAILURE when the server fails. */
    public Observable<Result> fetchPacks() {
        // Any error, including one from the database read in onLoaded, becomes Result.FAILURE, and
        // the cached list then stays as it was.
        return ColorImageRepo.getInstance().fetchPackList()
                .map(this::onLoaded)
                .onErrorReturnItem(Result.FAILURE)
                .subscribeOn(Schedulers.io());
    }

    private Result onLoaded(PackResp resp) {
        // Works are indexed by id once, so each pack is matched with one lookup.
        Map<String, MyWorkEntity> works = new HashMap<>();
        for (MyWorkEntity work : ColorImageRepo.getInstance().getDatabase().myWorkDao().getAll()) {
            works.put(work.getId(), work);
        }
        List<PackInfo> list = new ArrayList<>();
        for (PackInfo pack : resp.getData()) {
            // Packs without a picture are dropped. With packs P1 (picture a), P2 (none) and P3
            // (picture b), and a work only for a, the list holds P1 with its work and P3 with
            // null.
            if (pack.image == null) continue;
            pack.setWork(works.get(pack.image.getId()));
            list.add(pack);
        }
        packList = list;
        return new Result<>(list);
    }

    public List<PackInfo> getPackList() {
        return packList;
    }
}
