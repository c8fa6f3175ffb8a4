package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaAspectRatio;

/**
 * Immutable option set, copied once from an Builder builder; later builder changes do not affect it.
 */
public final class NativeAdOptions {
    private final boolean g;
    private final int d;
    private final boolean c;
    private final boolean a;
    private final int b;
    private final MediaAspectRatio e;
    private final int h;
    private final boolean f;

    /**
     * The second parameter is not read; Builder.a() passes null.
     */
    NativeAdOptions(Builder builder, g_2 unused) {
        // The accessor letters differ from the setters: a() reads Builder.c, b() reads Builder.d,
        // c() reads Builder.h, d() reads Builder.f, e() reads Builder.g, h() reads Builder.e, and
        // f() and g() read Builder.b.
        this.a = Builder.o(builder);
        this.b = Builder.k(builder);
        this.c = Builder.n(builder);
        this.d = Builder.i(builder);
        this.e = Builder.l(builder);
        this.f = Builder.p(builder);
        this.g = Builder.m(builder);
        this.h = Builder.j(builder);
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
     * Builder defaults: the int read by NativeAdOptions.a() starts at 1, other ints at 0, flags false, and the
     * aspect ratio null unless h is called.
     */
    public static final class Builder {
        /**
         * This is set by c(int) and read as NativeAdOptions.a(); it is the only default that is
         * not zero or false.
         */
        private int e = 1;
        private boolean g = false;
        private int h = 0;
        private boolean c = false;
        private boolean a = false;
        private MediaAspectRatio d;
        private int b = 0;
        private boolean f = false;

        /**
         * These static readers let the options constructor copy the builder's private fields.
         */
        static int i(Builder builder) {
            return builder.e;
        }

        static int j(Builder builder) {
            return builder.h;
        }

        static int k(Builder builder) {
            return builder.b;
        }

        static MediaAspectRatio l(Builder builder) {
            return builder.d;
        }

        static boolean m(Builder builder) {
            return builder.g;
        }

        static boolean n(Builder builder) {
            return builder.c;
        }

        static boolean o(Builder builder) {
            return builder.a;
        }

        static boolean p(Builder builder) {
            return builder.f;
        }

        /**
         * Each call snapshots the current settings into a new NativeAdOptions, so one builder can produce
         * several differing instances.
         */
        public NativeAdOptions a() {
            return new NativeAdOptions(this, null);
        }

        /**
         * Sets a count and its flag together, read back through NativeAdOptions.f() and NativeAdOptions.g().
         */
        public Builder b(int count, boolean enabled) {
            this.g = enabled;
            this.h = count;
            return this;
        }

        public Builder c(int value) {
            this.e = value;
            return this;
        }

        public Builder d(int value) {
            this.b = value;
            return this;
        }

        public Builder e(boolean value) {
            this.f = value;
            return this;
        }

        public Builder f(boolean value) {
            this.c = value;
            return this;
        }

        public Builder g(boolean value) {
            this.a = value;
            return this;
        }

        /**
         * null is accepted and stored as is.
         */
        public Builder h(MediaAspectRatio value) {
            this.d = value;
            return this;
        }
    }
}
