package media.player.core;

/**
 * 媒体资源准备成功的回调接口
 */
public interface OnPreparedListener {
    /**
     * 媒体资源已经初始化完成，可以开始使用了
     */
    void onPrepared();
}
