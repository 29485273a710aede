package com.talderex.artery;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a6;
    }
    public static final class layout {
        public static final int act_debug=0x7f030022;
        public static final int act_logview=0x7f030027;
        public static final int main=0x7f030050;
    }
    public static final class string {
        public static final int app_name=0x7f0b002c;
        public static final int connect_fail=0x7f0b003b;
        public static final int connected=0x7f0b003c;
        public static final int connecting=0x7f0b003d;
        public static final int in_connect_schedule=0x7f0b007c;
        public static final int kill_by_system=0x7f0b0082;
        public static final int registing_device=0x7f0b00b6;
        public static final int suicide=0x7f0b00cd;
        public static final int version_code=0x7f0b00fd;
        public static final int version_name=0x7f0b00fe;
        public static final int wait_network=0x7f0b00ff;
    }
    public static final class id {
        public static final int base_info=0x7f080021;
        public static final int base_state=0x7f080022;
        public static final int context=0x7f080030;
        public static final int paho_log=0x7f08004d;
        public static final int reconnect=0x7f080056;
        public static final int service_log=0x7f08005a;
        public static final int stop_service=0x7f08005b;
        public static final int textView=0x7f0800a1;
        public static final int title=0x7f08005d;
    }
    public static final class color {
        public static final int transparent=0x7f07001b;
    }
    public static final class style {
        public static final int Theme=0x7f0c0052;
    }
}
