package org.ixrotor.android.kit.srs.inter;

/**
 * 
 * @describe 混淆配置中配置了的类，都要实现此接口，实现类中的字段名是不允许混淆的
 */
public interface NotConfuseInterface {

}
