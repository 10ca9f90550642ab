/*
 * Abstract error entity whose subclasses supply a numeric code and a description; setProperty does
 * nothing unless overridden.
 */
package org.ixrotor.android.kit.srs.domain.entity;

import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

public abstract class AError implements NotConfuseInterface {

    public abstract int getCode();

    public abstract String getDescription();

    public <T> void setProperty(String name, T val) {
    }
    
}
