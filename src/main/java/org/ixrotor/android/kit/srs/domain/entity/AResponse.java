/*
 * Abstract response entity whose subclasses report a status code, paging figures, an error of type
 * E and a list payload of type LD; setProperty does nothing unless overridden.
 */
package org.ixrotor.android.kit.srs.domain.entity;

import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

public abstract class AResponse<E extends AError,LD> implements NotConfuseInterface {

    public abstract int getCode();

    public abstract int getPageNo();

    public abstract int getPageSize();

    public abstract int getRealSize();

    public abstract int getTotalSize();

    public abstract E getError();

    public abstract LD getListData();

    public <T> void setProperty(String name, T val) {
    }
    
}
