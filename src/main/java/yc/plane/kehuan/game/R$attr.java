package yc.plane.kehuan.game;

/**
 * Holds no fields; attribute IDs are not referenced in the shown code.
 */
public final class R$attr {
}
