/*
 * Runs the picture data layer under Robolectric against the content server that TestSupport
 * starts, with the singletons reset before each test. Categories fetched through CategoryCache are
 * read back from storage after a second reset. Image details, unlock records and classify records
 * go through ColorImageRepo. A news request is answered by a swapped-in HTTP client. Image lists
 * are turned into access proxies whose locking follows the ab_group preference.
 */
package com.minovex.data;

import android.support.v4.util.Pair;

import com.minovex.TestSupport;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.common.data.Result;
import com.minovex.data.colorrepo.CategoryCache;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ClassifyEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ImgRecord;
import com.minovex.library.base.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final ColorImageRepo repo = ColorImageRepo.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.startContentServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void categoriesComeFromTheServerIntoTheDatabaseAndBackOffline() throws Exception {
        // These are holders that the anonymous listener can write to and the polling test thread
        // can read.
        AtomicReference<List<CategoryEntity>> local = new AtomicReference<>();
        AtomicReference<List<CategoryEntity>> remote = new AtomicReference<>();
        CategoryCache.getInstance().addListener(new CategoryCache.CategoryListener() {
            @Override
            public void onLocalLoaded(List<CategoryEntity> categories, Throwable error) {
                local.set(categories);
            }

            @Override
            public void onRemoteLoaded(List<CategoryEntity> categories, Throwable error) {
                remote.set(categories);
            }
        });
        CategoryCache.getInstance().loadCategories(3);
        // Only the remote callback is awaited. onLocalLoaded must have run as well, or local.get()
        // below would be null, and its list is empty because nothing was stored yet.
        TestSupport.waitFor(() -> remote.get() != null);
        assertTrue(local.get().isEmpty());
        assertEquals(3, remote.get().size());

        // A second reset drops the in-memory instances, so the reads that follow show what the
        // remote load left in storage.
        TestSupport.resetSingletons();
        List<CategoryEntity> offline = ColorImageRepo.getInstance().loadLocalCategories();
        // The stored order keeps animals first, and the third category keeps its hidden flag
        // through storage.
        assertEquals("animals", offline.get(0).getId());
        assertTrue(offline.get(2).isHidden());
        List<ImgEntity> animals = ColorImageRepo.getInstance().getCategoryStore().getImgs("animals");
        assertEquals(2, animals.size());
        assertEquals("p1", animals.get(0).getId());
        assertTrue(animals.get(0).getThumbUrl(128).endsWith("/files/p1/thumb.png?size=128"));
    }

    @Test
    public void imageDetailOfAKnownAndAnUnknownPicture() {
        // loadImgDetail returns a pair of a status code and the entity: 0 with the image for a
        // known id, and 404 with null for an id the server does not know.
        Pair<Integer, ImgEntity> known = repo.loadImgDetail("p2");
        assertEquals(0, (int) known.first);
        assertEquals(10, known.second.getAccess());
        Pair<Integer, ImgEntity> unknown = repo.loadImgDetail("nope");
        assertEquals(404, (int) unknown.first);
        assertNull(unknown.second);
    }

    @Test
    public void aNewsAnswerWithoutDataGivesAnEmptyList() throws Exception {
        repo.init();
        // The private httpClient field is replaced by reflection after init(), so the request made
        // by loadNewsBeans reaches this client and not the content server.
        java.lang.reflect.Field client = ColorImageRepo.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        // The interceptor answers every request itself with HTTP 200 and a JSON body that has
        // success but no data field. This yields an empty list in first rather than an error.
        client.set(repo, new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"success\":true}")).build()).build());
        assertTrue(repo.loadNewsBeans("en").first.isEmpty());
    }

    @Test
    public void unlockRecordIsStoredAndStampedAgain() throws Exception {
        // No record exists before the first save, and saving p2 leaves p1 without one.
        assertNull(repo.loadImgExtra("p2"));
        repo.saveImgExtra("p2");
        ImgRecord first = repo.loadImgExtra("p2");
        assertNotNull(first);
        // The sleep lets the clock move on before the second save, because the check below needs a
        // strictly later update time, which shows the existing record was stamped again.
        Thread.sleep(5);
        repo.saveImgExtra("p2");
        assertTrue(repo.loadImgExtra("p2").getUpdateTime() > first.getUpdateTime());
        assertNull(repo.loadImgExtra("p1"));
    }

    @Test
    public void classifyRecordIsStoredExceptTheIgnoredKinds() {
        ClassifyEntity entity = new ClassifyEntity();
        entity.setImgId("p1");
        entity.setClassify(2);
        entity.setTime(1L);
        // Kind 2 is stored, and the save emits a positive value.
        assertTrue(repo.saveClassify(entity).blockingFirst() > 0);
        Result<ClassifyEntity> stored = repo.loadClassify("p1").blockingFirst();
        assertEquals(2, stored.value.getClassify());

        entity.setImgId("p3");
        entity.setClassify(4);
        // Kind 4 is one of the ignored kinds: the save emits 0, nothing is stored, and the load
        // gives the shared Result.EMPTY instance, compared by identity.
        assertEquals(0L, (long) repo.saveClassify(entity).blockingFirst());
        assertTrue(repo.loadClassify("p3").blockingFirst() == Result.EMPTY);
    }

    @Test
    public void proxiesFollowTheAccessRulesOfEachGroup() {
        // This unlock record is what lets the last access-10 image count as unlocked below.
        repo.saveImgExtra("locked-unlocked");
        List<ImgEntity> imgs = new ArrayList<>();
        imgs.add(img("plain", "normal", 0));
        imgs.add(img("colored", "colored", 0));
        imgs.add(img("locked", "normal", 10));
        imgs.add(img("locked-unlocked", "normal", 10));

        // toProxies reads the ab_group preference on every call, so the same list is mapped three
        // times, under groups a, b and c.
        PrefUtil.putString("ab_group", "a");
        List<ImgEntityAccessProxy> a = repo.toProxies(imgs);
        // Group a keeps three of the four images and only the second is locked. Group b keeps all
        // four with the second unlocked, and group c locks the second.
        assertEquals(3, a.size());
        assertFalse(a.get(0).isLocked());
        assertTrue(a.get(1).isLocked());
        assertFalse(a.get(2).isLocked());

        PrefUtil.putString("ab_group", "b");
        List<ImgEntityAccessProxy> b = repo.toProxies(imgs);
        assertEquals(4, b.size());
        assertFalse(b.get(1).isLocked());

        PrefUtil.putString("ab_group", "c");
        List<ImgEntityAccessProxy> c = repo.toProxies(imgs);
        assertTrue(c.get(1).isLocked());
        // The second image was built with access 0, so one of the toProxies calls wrote access 10
        // into the caller's own entity.
        assertEquals(10, imgs.get(1).getAccess());
    }

    /**
     * Builds a bare entity with only its id, type and access set.
     */
    private static ImgEntity img(String id, String type, int access) {
        ImgEntity e = new ImgEntity();
        e.setId(id);
        e.setType(type);
        e.setAccess(access);
        return e;
    }
}
