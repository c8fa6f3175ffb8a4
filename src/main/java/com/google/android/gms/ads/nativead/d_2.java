package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaAspectRatio;

/**
 * Immutable option set, copied once from an a_2 builder; later builder changes do not affect it.
 */
public final class d_2 {
    private final boolean g;
    private final int d;
    private final boolean c;
    private final boolean a;
    private final int b;
    private final MediaAspectRatio e;
    private final int h;
    private final boolean f;

    /**
     * The second parameter is not read; a_2.a() passes null.
     */
    d_2(a_2 builder, g_2 unused) {
        this.a = a_2.o(builder);
        this.b = a_2.k(builder);
        this.c = a_2.n(builder);
        this.d = a_2.i(builder);
        this.e = a_2.l(builder);
        this.f = a_2.p(builder);
        this.g = a_2.m(builder);
        this.h = a_2.j(builder);
    }

    public int a() {
        return this.d;
    }

    public int b() {
        return this.b;
    }

    public MediaAspectRatio c() {
        return this.e;
    }

    public boolean d() {
        return this.c;
    }

    public boolean e() {
        return this.a;
    }

    public final int f() {
        return this.h;
    }

    public final boolean g() {
        return this.g;
    }

    public final boolean h() {
        return this.f;
    }

    /**
     * Builder defaults: the int read by d_2.a() starts at 1, other ints at 0, flags false, and the
     * aspect ratio null unless h is called.
     */
    public static final class a_2 {
        private int e = 1;
        private boolean g = false;
        private int h = 0;
        private boolean c = false;
        private boolean a = false;
        private MediaAspectRatio d;
        private int b = 0;
        private boolean f = false;

        static int i(a_2 builder) {
            return builder.e;
        }

        static int j(a_2 builder) {
            return builder.h;
        }

        static int k(a_2 builder) {
            return builder.b;
        }

        static MediaAspectRatio l(a_2 builder) {
            return builder.d;
        }

        static boolean m(a_2 builder) {
            return builder.g;
        }

        static boolean n(a_2 builder) {
            return builder.c;
        }

        static boolean o(a_2 builder) {
            return builder.a;
        }

        static boolean p(a_2 builder) {
            return builder.f;
        }

        /**
         * Each call snapshots the current settings into a new d_2, so one builder can produce
         * several differing instances.
         */
        public d_2 a() {
            return new d_2(this, null);
        }

        /**
         * Sets a count and its flag together, read back through d_2.f() and d_2.g().
         */
        public a_2 b(int count, boolean enabled) {
            this.g = enabled;
            this.h = count;
            return this;
        }

        public a_2 c(int value) {
            this.e = value;
            return this;
        }

        public a_2 d(int value) {
            this.b = value;
            return this;
        }

        public a_2 e(boolean value) {
            this.f = value;
            return this;
        }

        public a_2 f(boolean value) {
            this.c = value;
            return this;
        }

        public a_2 g(boolean value) {
            this.a = value;
            return this;
        }

        public a_2 h(MediaAspectRatio value) {
            this.d = value;
            return this;
        }
    }
}
