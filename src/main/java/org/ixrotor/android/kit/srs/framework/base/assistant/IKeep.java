package org.ixrotor.android.kit.srs.framework.base.assistant;

/**
 * 标记接口
 */
public interface IKeep {
}
