/*
 * Pairs a work's fixed key with a replaceable database entity and a mutable flag, set by the
 * loader, telling whether saved progress exists.
 */
package com.minovex.business.self.v2;

import com.minovex.data.db.entities.MyWorkEntity;

public class MyWorkItem {

    public final String workKey;

    private MyWorkEntity entity;

    public boolean fileExists;

    public MyWorkItem(String key, MyWorkEntity e) {
        this.workKey = key;
        entity = e;
    }

    public MyWorkEntity getEntity() {
        return entity;
    }

    public void setEntity(MyWorkEntity e) {
        entity = e;
    }
}
