package yc.plane.kehuan.game;

/**
 * The string ID has to match the packaged resource table.
 */
public final class R$string {

	/**
	 * 应用名称
	 */
    public static final int app_name=0x7f050000;
}
