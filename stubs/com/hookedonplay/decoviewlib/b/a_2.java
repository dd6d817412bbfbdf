// Stands in for DecoView's event (DecoEvent, obfuscated as b.a_2): moves one series to a position; duration and delay are ignored (no animation).
package com.hookedonplay.decoviewlib.b;

public class a_2 {

    public final float position;
    public final int index;

    private a_2(float position, int index) {
        this.position = position;
        this.index = index;
    }

    public static class a_3 {
        private final float position;
        private int index;

        public a_3(float position) {
            this.position = position;
        }

        public a_3 a(int index) {
            this.index = index;
            return this;
        }

        public a_3 b(long delayMs) {
            return this;
        }

        public a_3 c(long durationMs) {
            return this;
        }

        public a_2 a() {
            return new a_2(position, index);
        }
    }
}
