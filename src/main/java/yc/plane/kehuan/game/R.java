package yc.plane.kehuan.game;

public final class R {

    /**
     * Holds no fields; no code refers to an attribute ID.
     */
    public static final class attr {
    }

    /**
     * The value here has to match the resource in the packaged app.
     */
    public static final class drawable {
        // 当前软件安装图标
        public static final int icon=0x7f020000;

    }

    /**
     * Layout IDs must match the packaged resources; layer_v is loaded by TruthXPlane.
     */
    public static final class layout {
        // 游戏屏幕布局
        public static final int layer_v=0x7f030000;
        public static final int main=0x7f030001;
    }

    /**
     * Sound resource IDs. They are numbered one after another in name order, so each constant has to
     * keep matching its resource in the package.
     */
    public static final class raw {
        public static final int back=0x7f040000;//背景音乐
        public static final int baozha=0x7f040001;//爆炸声音
        public static final int clear=0x7f040002;
        public static final int click=0x7f040003;
        public static final int daodan=0x7f040004;//导弹声音
        public static final int die=0x7f040005;
        public static final int fire=0x7f040006;//射击声音
        public static final int fireup=0x7f040007;
        public static final int loading=0x7f040008;
        public static final int lsns=0x7f040009;
        public static final int menu=0x7f04000a;//菜单
        public static final int money=0x7f04000b;//金钱
        public static final int scence0=0x7f04000c;
        public static final int scence1=0x7f04000d;
        public static final int scence2=0x7f04000e;
        public static final int scence3=0x7f04000f;
        public static final int scence4=0x7f040010;
        public static final int scence5=0x7f040011;
        public static final int scence6=0x7f040012;
        public static final int warning=0x7f040013;
    }

    /**
     * The string ID has to match the packaged resource table.
     */
    public static final class string {

        /**
         * 应用名称
         */
        public static final int app_name=0x7f050000;
    }
}
