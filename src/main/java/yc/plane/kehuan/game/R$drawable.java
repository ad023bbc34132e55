package yc.plane.kehuan.game;

/**
 * The value here has to match the resource in the packaged app.
 */
public final class R$drawable {
    // 当前软件安装图标
    public static final int icon=0x7f020000;

}
