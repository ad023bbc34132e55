package yc.plane.kehuan.game;

/**
 * Layout IDs must match the packaged resources; layer_v is loaded by TruthXPlane.
 */
public final class R$layout {
    // 游戏屏幕布局
    public static final int layer_v=0x7f030000;
    public static final int main=0x7f030001;
}
