/*
 * Base for permission pages that fixes onFinish as an empty step subclasses cannot override.
 */
package app.permission;

/**
 * 权限请求界面抽象类
 */
public abstract class AbstractPermissionPage implements PermissionPage{

    @Override
    public final void onFinish(){

    }

}
