/*
 * Pairs a picture with its unlock record, which may be null; isLocked reads the access on each
 * call, and pictures of any other access value are never locked.
 */
package com.minovex.business.library.gallery;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ImgRecord;

/** A picture with its unlock record: a picture of access 10 is locked until it has one. */
public class ImgEntityAccessProxy {
    private final ImgEntity entity;
    private final ImgRecord record;

    public ImgEntityAccessProxy(ImgEntity entity, ImgRecord record) {
        this.entity = entity;
        this.record = record;
    }

    public ImgEntity getEntity() {
        return entity;
    }

    public boolean isLocked() {
        return entity.getAccess() == 10 && record == null;
    }
}
