package org.ixrotor.dike.kit.ads.common;

/**
 * Observer a host hands to a banner through AdsBannerBuilder.observer; the banner keeps it for
 * as long as it lives.
 */
public interface AdCallback {
}
