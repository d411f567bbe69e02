/*
 * Maps a numeric icon index to a drawable resource id through one fixed switch. Indexes 0 to 113
 * each have a case; anything else, including negatives, returns 0. Callers holding an index depend
 * on these numbers staying put, so reassigning a case changes which picture an existing index
 * shows. COUNT sits beside the method, but the method never reads it.
 */
package com.obmevia.photo.util;

import com.obmevia.photo.R;

public class EggplantIconUtil {
	/**
	 * Public, static and not final, so any class may reassign it; it is 99 while the switch covers
	 * 0 to 113.
	 */
	public static int COUNT = 99;
	public static int getDrawableId(int index){
		// Stays 0 for any index without a case, e.g. -1 or 114; Android uses 0 to mean no
		// resource.
		int result = 0;
		switch(index){
		// Indexes 0 to 7 hold the base v4 icons, and later cases add second variants, e.g. 1 gives
		// v4near and 18 gives v4near2.
		case 0:
			result = R.drawable.v4new;
			break;
		case 1:
			result = R.drawable.v4near;
			break;
		case 2:
			result = R.drawable.v4theme;
			break;
		case 3:
			result = R.drawable.v4xiaoxiao;
			break;
		case 4:
			result = R.drawable.v4game;
			break;
		case 5:
			result = R.drawable.v4joy;
			break;
		case 6:
			result = R.drawable.v4moive;
			break;
		case 7:
			result = R.drawable.v4eshop;
			break;
		// 8 to 13 switch to the v5 set before the v4 set resumes at 14.
		case 8:
			result = R.drawable.v5task;
			break;
		case 9:
			result = R.drawable.v5dream;
			break;
		case 10:
			result = R.drawable.v5mine;
			break;
		case 11:
			result = R.drawable.v5account;
			break;
		case 12:
			result = R.drawable.v5sponor;
			break;
		case 13:
			result = R.drawable.v5history;
			break;
		case 14:
			result = R.drawable.v4manhua;
			break;
		case 15:
			result = R.drawable.v4audio;
			break;
		case 16:
			result = R.drawable.v4tuya;
			break;
		case 17:
			result = R.drawable.v4eshop2;
			break;
		case 18:
			result = R.drawable.v4near2;
			break;
		case 19:
			result = R.drawable.v4gaobige;
			break;
		case 20:
			result = R.drawable.v4gaobige2;
			break;
		case 21:
			result = R.drawable.v4card;
			break;
		case 22:
			result = R.drawable.v4card2;
			break;
		case 23:
			result = R.drawable.v4screenshot;
			break;
		case 24:
			result = R.drawable.v4screenshot2;
			break;
		case 25:
			result = R.drawable.v4audio2;
			break;
		case 26:
			result = R.drawable.v4video;
			break;
		case 27:
			result = R.drawable.v4video2;
			break;
		case 28:
			result = R.drawable.v4manhua2;
			break;
		case 29:
			result = R.drawable.v4tuya2;
			break;
		case 30:
			result = R.drawable.v4wenyi;
			break;
		case 31:
			result = R.drawable.v4wenyi2;
			break;
		case 32:
			result = R.drawable.v4recorment;
			break;
		case 33:
			result = R.drawable.v4recorment2;
			break;
		case 34:
			result = R.drawable.v4xiaoxiao2;
			break;
		case 35:
			result = R.drawable.v4moive2;
			break;
		case 36:
			result = R.drawable.v4game2;
			break;
		case 37:
			result = R.drawable.v4enjoy2;
			break;
		// The pairing is not always base then variant: 38 gives v4capture2 and 39 gives v4capture,
		// and 41 to 44 follow the same reversed order.
		case 38:
			result = R.drawable.v4capture2;
			break;
		case 39:
			result = R.drawable.v4capture;
			break;
		case 40:
			result = R.drawable.v4theme2;
			break;
		case 41:
			result = R.drawable.v4highest2;
			break;
		case 42:
			result = R.drawable.v4highest;
			break;
		case 43:
			result = R.drawable.v4higtestpv2;
			break;
		case 44:
			result = R.drawable.v4higtestpv;
			break;
		case 45:
			result = R.drawable.v4new2;
			break;
		case 46:
			result = R.drawable.v4history;
			break;
		case 47:
			result = R.drawable.v4history2;
			break;
		case 48:
			result = R.drawable.v4read;
			break;
		case 49:
			result = R.drawable.v4read2;
			break;
		// 50 is the only case outside the v-prefixed and two-letter groups.
		case 50:
			result = R.drawable.emoment;
			break;
		case 51:
			result = R.drawable.v4daily;
			break;
		case 52:
			result = R.drawable.v4daily2;
			break;
		case 53:
			result = R.drawable.v4stick;
			break;
		case 54:
			result = R.drawable.v4stick2;
			break;
		// From 55 the ids come in numbered groups: qs_1 to qs_5 at 55 to 59, sb_1 to sb_4 at 60 to
		// 63, and rb_1 to rb_5 at 64 to 68.
		case 55:
			result = R.drawable.qs_1;
			break;
		case 56:
			result = R.drawable.qs_2;
			break;
		case 57:
			result = R.drawable.qs_3;
			break;
		case 58:
			result = R.drawable.qs_4;
			break;
		case 59:
			result = R.drawable.qs_5;
			break;
		case 60:
			result = R.drawable.sb_1;
			break;
		case 61:
			result = R.drawable.sb_2;
			break;
		case 62:
			result = R.drawable.sb_3;
			break;
		case 63:
			result = R.drawable.sb_4;
			break;
		case 64:
			result = R.drawable.rb_1;
			break;
		case 65:
			result = R.drawable.rb_2;
			break;
		case 66:
			result = R.drawable.rb_3;
			break;
		case 67:
			result = R.drawable.rb_4;
			break;
		case 68:
			result = R.drawable.rb_5;
			break;
		// From here to the end of the switch xs_n sits at index n + 68, e.g. 69 gives xs_1 and 100
		// gives xs_32.
		case 69:
			result = R.drawable.xs_1;
			break;
		case 70:
			result = R.drawable.xs_2;
			break;
		case 71:
			result = R.drawable.xs_3;
			break;
		case 72:
			result = R.drawable.xs_4;
			break;
		case 73:
			result = R.drawable.xs_5;
			break;
		case 74:
			result = R.drawable.xs_6;
			break;
		case 75:
			result = R.drawable.xs_7;
			break;
		case 76:
			result = R.drawable.xs_8;
			break;
		case 77:
			result = R.drawable.xs_9;
			break;
		case 78:
			result = R.drawable.xs_10;
			break;
		case 79:
			result = R.drawable.xs_11;
			break;
		case 80:
			result = R.drawable.xs_12;
			break;
		case 81:
			result = R.drawable.xs_13;
			break;
		case 82:
			result = R.drawable.xs_14;
			break;
		case 83:
			result = R.drawable.xs_15;
			break;
		case 84:
			result = R.drawable.xs_16;
			break;
		case 85:
			result = R.drawable.xs_17;
			break;
		case 86:
			result = R.drawable.xs_18;
			break;
		case 87:
			result = R.drawable.xs_19;
			break;
		case 88:
			result = R.drawable.xs_20;
			break;
		case 89:
			result = R.drawable.xs_21;
			break;
		case 90:
			result = R.drawable.xs_22;
			break;
		case 91:
			result = R.drawable.xs_23;
			break;
		case 92:
			result = R.drawable.xs_24;
			break;
		case 93:
			result = R.drawable.xs_25;
			break;
		case 94:
			result = R.drawable.xs_26;
			break;
		case 95:
			result = R.drawable.xs_27;
			break;
		case 96:
			result = R.drawable.xs_28;
			break;
		case 97:
			result = R.drawable.xs_29;
			break;
		case 98:
			result = R.drawable.xs_30;
			break;
		case 99:
			result = R.drawable.xs_31;
			break;
		case 100:
			result = R.drawable.xs_32;
			break;
		case 101:
			result = R.drawable.xs_33;
			break;
		case 102:
			result = R.drawable.xs_34;
			break;
		case 103:
			result = R.drawable.xs_35;
			break;
		case 104:
			result = R.drawable.xs_36;
			break;
		case 105:
			result = R.drawable.xs_37;
			break;
		case 106:
			result = R.drawable.xs_38;
			break;
		case 107:
			result = R.drawable.xs_39;
			break;
		case 108:
			result = R.drawable.xs_40;
			break;
		case 109:
			result = R.drawable.xs_41;
			break;
		case 110:
			result = R.drawable.xs_42;
			break;
		case 111:
			result = R.drawable.xs_43;
			break;
		case 112:
			result = R.drawable.xs_44;
			break;
		// 113 is the highest index with a case; 113 minus 68 is 45, so it returns xs_45.
		case 113:
			result = R.drawable.xs_45;
			break;
		}
		// With no default branch the switch leaves result at 0 for any other value, so no index
		// throws.
		return result;
	}
}
