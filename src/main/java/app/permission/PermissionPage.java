package app.permission;

import java.util.LinkedList;

/**
 * 权限请求界面接口
 */
public interface PermissionPage {

    /**
     * 获取权限名称
     */
    String getPermissionName();

    /**
     * 权限请求完成更新权限授权列表
     * @param items 被请求的权限列表
     */
    void updateItems(LinkedList<PermissionItem> items);

    /**
     * 完成权限请求
     */
    void onFinish();
}
