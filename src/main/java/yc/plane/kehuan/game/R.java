package yc.plane.kehuan.game;

public final class R {
}
