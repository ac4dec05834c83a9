package com.game.space.shooter2.resources;

public final class R {
    public static final class drawable {
        public static final int notify_icon_small=0x7f020166;
    }
    public static final class string {
        public static final int app_name = 0x7f090013;
    }
    public static final class raw {
        public static final int boing=0x7f080000;
    }
}
