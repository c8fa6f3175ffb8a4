/*
 * Builds a lookup from whole-degree temperatures to drawable resource ids, with one entry per
 * degree from -40 to 55. Negative degrees use the cm-prefixed drawables, and zero and above use
 * the c-prefixed ones. Callers read the shared static map directly. A temperature outside the
 * range gets null from SparseArray.get, since no default entry is stored.
 */
package app.core.registry;

import android.util.SparseArray;

import com.seltevex.meteotunisiearabic.R;

public class TemperatureIcons {
	
	/**
	 * Keys are degrees and values are R.drawable ids boxed as Integer; SparseArray keeps keys
	 * sorted, so inserting in ascending order appends each entry without shifting.
	 */
	public static final SparseArray<Integer> icons;
	/**
	 * Runs once when the class is first loaded, so the map is filled before any caller can read
	 * it.
	 */
	static
	{
		icons=new SparseArray<Integer>();
		
		// Everything at or below -21 shares the coldest icon
		icons.put(-40,R.drawable.cm21);
	    // Every degree gets its own key because SparseArray matches exact keys only and has no
	    // nearest-key fallback.
	    icons.put(-39,R.drawable.cm21);
	    icons.put(-38,R.drawable.cm21);
	    icons.put(-37,R.drawable.cm21);
	    icons.put(-36,R.drawable.cm21);
	    icons.put(-35,R.drawable.cm21);
	    icons.put(-34,R.drawable.cm21);
	    icons.put(-33,R.drawable.cm21);
	    icons.put(-32,R.drawable.cm21);
	    icons.put(-31,R.drawable.cm21);
	    icons.put(-30,R.drawable.cm21);
	    icons.put(-29,R.drawable.cm21);
	    icons.put(-28,R.drawable.cm21);
	    icons.put(-27,R.drawable.cm21);
	    icons.put(-26,R.drawable.cm21);
	    icons.put(-25,R.drawable.cm21);
	    icons.put(-24,R.drawable.cm21);
	    icons.put(-23,R.drawable.cm21);
	    icons.put(-22,R.drawable.cm21);
	    icons.put(-21,R.drawable.cm21);
	    // From -20 up to -1, each degree has its own icon, named after its absolute value.
	    icons.put(-20,R.drawable.cm20);
	    icons.put(-19,R.drawable.cm19);
	    icons.put(-18,R.drawable.cm18);
	    icons.put(-17,R.drawable.cm17);
	    icons.put(-16,R.drawable.cm16);
	    icons.put(-15,R.drawable.cm15);
	    icons.put(-14,R.drawable.cm14);
	    icons.put(-13,R.drawable.cm13);
	    icons.put(-12,R.drawable.cm12);
		icons.put(-11,R.drawable.cm11);
		icons.put(-10,R.drawable.cm10);
	    icons.put(-9,R.drawable.cm9);
	    icons.put(-8,R.drawable.cm8);
	    icons.put(-7,R.drawable.cm7);
	    icons.put(-6,R.drawable.cm6);
	    icons.put(-5,R.drawable.cm5);
	    icons.put(-4,R.drawable.cm4);
	    icons.put(-3,R.drawable.cm3);
	    icons.put(-2,R.drawable.cm2);
	    icons.put(-1,R.drawable.cm1);
	    // Zero uses c0, which starts the c-prefixed series that continues through the positive
	    // degrees.
	    icons.put(0,R.drawable.c0);
		
	    icons.put(1,R.drawable.c1);
	    icons.put(2,R.drawable.c2);
	    icons.put(3,R.drawable.c3);
	    icons.put(4,R.drawable.c4);
	    icons.put(5,R.drawable.c5);
	    icons.put(6,R.drawable.c6);
	    icons.put(7,R.drawable.c7);
	    icons.put(8,R.drawable.c8);
	    icons.put(9,R.drawable.c9);
	    icons.put(10,R.drawable.c10);
		icons.put(11,R.drawable.c11);
	    icons.put(12,R.drawable.c12);
	    icons.put(13,R.drawable.c13);
	    icons.put(14,R.drawable.c14);
	    icons.put(15,R.drawable.c15);
	    icons.put(16,R.drawable.c16);
	    icons.put(17,R.drawable.c17);
	    icons.put(18,R.drawable.c18);
	    icons.put(19,R.drawable.c19);
		icons.put(20,R.drawable.c20);
	    icons.put(21,R.drawable.c21);
	    icons.put(22,R.drawable.c22);
	    icons.put(23,R.drawable.c23);
		icons.put(24,R.drawable.c24);
	    icons.put(25,R.drawable.c25);
	    icons.put(26,R.drawable.c26);
	    icons.put(27,R.drawable.c27);
	    icons.put(28,R.drawable.c28);
		icons.put(29,R.drawable.c29);
		icons.put(30,R.drawable.c30);
        // Nothing above 55 is stored, so a lookup of 56, for example, finds no entry.
        icons.put(31,R.drawable.c31);
        icons.put(32,R.drawable.c32);
        icons.put(33,R.drawable.c33);
        icons.put(34,R.drawable.c34);
        icons.put(35,R.drawable.c35);
        icons.put(36,R.drawable.c36);
        icons.put(37,R.drawable.c37);
        icons.put(38,R.drawable.c38);
        icons.put(39,R.drawable.c39);
        icons.put(40,R.drawable.c40);
        icons.put(41,R.drawable.c41);
        icons.put(42,R.drawable.c42);
        icons.put(43,R.drawable.c43);
        icons.put(44,R.drawable.c44);
        icons.put(45,R.drawable.c45);
        icons.put(46,R.drawable.c46);
        icons.put(47,R.drawable.c47);
        icons.put(48,R.drawable.c48);
        icons.put(49,R.drawable.c49);
        icons.put(50,R.drawable.c50);
        icons.put(51,R.drawable.c51);
        icons.put(52,R.drawable.c52);
        icons.put(53,R.drawable.c53);
        icons.put(54,R.drawable.c54);
        icons.put(55,R.drawable.c55);
	}

}
