/*
 * Holds shared constants, mainly the drawable tables behind won gift surfaces. A surface's type (0
 * bubbles, 1 backgrounds, 2 caps) picks a row of TYPES and TYPE_SIZE, and its content id indexes
 * within that row. Array order therefore defines what stored content ids mean.
 */
package com.FensaNia.news.util;

import com.FensaNia.game.R;

public class AppConstant {
	public static final String CONFLICT = "com.chat.conflict";
	public class HTTP {
		public static final String ASK = "json";
		public static final String WEBERROR = "-1";
	}
	

	public static class SurfaceResource {
		public static final int TYPE_PAOPAO = 0;
		public static final int TYPE_TFBG = 1;
		public static final int TYPE_CAPS = 2;
		/**
		 * Each bubble pair holds the receive selector at index 0 and the send selector at index 1.
		 */
		public static final int[] bubble1 = { R.drawable.bubble1_receive_selector,
				R.drawable.bubble1_send_selector };
		public static final int[] bubble2 = { R.drawable.bubble2_receive_selector,
				R.drawable.bubble2_send_selector };
		public static final int[] bubble3 = { R.drawable.bubble3_receive_selector,
				R.drawable.bubble3_send_selector };
		public static final int[] bubble4 = { R.drawable.bubble4_receive_selector,
				R.drawable.bubble4_send_selector };
		public static final int[] bubble5 = { R.drawable.bubble5_receive_selector,
				R.drawable.bubble5_send_selector };
		public static final int[] bubble6 = { R.drawable.bubble6_receive_selector,
				R.drawable.bubble6_send_selector };
		public static final int[] bubble7 = { R.drawable.bubble7_receive_selector,
				R.drawable.bubble7_send_selector };
		public static final int[] bubble8 = { R.drawable.bubble8_receive_selector,
				R.drawable.bubble8_send_selector };
		public static final int[] bubble9 = { R.drawable.bubble9_receive_selector,
				R.drawable.bubble9_send_selector };
		public static final int[] bubble10 = { R.drawable.bubble10_receive_selector,
				R.drawable.bubble10_send_selector };
		public static final int[] bubble11 = { R.drawable.bubble11_receive_selector,
				R.drawable.bubble11_send_selector };
		public static final int[] bubble12 = { R.drawable.bubble12_receive_selector,
				R.drawable.bubble12_send_selector };
		public static final int[] bubble13 = { R.drawable.bubble13_receive_selector,
				R.drawable.bubble13_send_selector };
		public static final int[] bubble14 = { R.drawable.bubble14_receive_selector,
				R.drawable.bubble14_send_selector };
		public static final int[] bubble15 = { R.drawable.chatfrom_bg,
				R.drawable.chatto_bg };

		/**
		 * bubble15 comes first, so content id 0 maps to the chatfrom/chatto pair, the default
		 * type-0 surface that CheckSurfaceExpiredThread writes. PAOPAOTITLE must keep the same
		 * order, so that one index gives both a pair and its preview.
		 */
		public static final int[][] PAOPAO = { bubble15, bubble1, bubble2,
				bubble3, bubble4, bubble5, bubble6, bubble7, bubble8, bubble9,
				bubble10, bubble11, bubble12, bubble13, bubble14 };

		public static final int[] PAOPAOTITLE = { R.drawable.bubble15,
				R.drawable.bubble1, R.drawable.bubble2, R.drawable.bubble3,
				R.drawable.bubble4, R.drawable.bubble5, R.drawable.bubble6,
				R.drawable.bubble7, R.drawable.bubble8, R.drawable.bubble9,
				R.drawable.bubble10, R.drawable.bubble11, R.drawable.bubble12,
				R.drawable.bubble13, R.drawable.bubble14 };

		public static final int[] TFBOYS = { R.drawable.chat_bg_0,R.drawable.chat_bg_1,
				R.drawable.chat_bg_2, R.drawable.chat_bg_3, R.drawable.chat_bg_4,
				R.drawable.chat_bg_5, R.drawable.chat_bg_6, R.drawable.chat_bg_7,
				R.drawable.chat_bg_8, R.drawable.chat_bg_9, R.drawable.chat_bg_10,
				R.drawable.chat_bg_11, R.drawable.chat_bg_12 };
		

		/**
		 * Entries are ordered by position, not by number: cap_07 is absent and cap_11 is last. So
		 * content id 19 gives cap_11, and moving entries changes which cap any stored id shows.
		 */
		public static final int[] CAPS = { R.drawable.cap_01, R.drawable.cap_02,
				R.drawable.cap_03, R.drawable.cap_04, R.drawable.cap_05,
				R.drawable.cap_06, R.drawable.cap_08, R.drawable.cap_09,
				R.drawable.cap_10, R.drawable.cap_12, R.drawable.cap_13,
				R.drawable.cap_14, R.drawable.cap_15, R.drawable.cap_16,
				R.drawable.cap_17, R.drawable.cap_18, R.drawable.cap_19,
				R.drawable.cap_20,R.drawable.cap_21, R.drawable.cap_11
				};
		/**
		 * This evaluates to {15, 13, 20}. AsynSaveLotteryTask indexes this array by type and draws
		 * content ids below these bounds, so the three type constants must stay 0, 1 and 2.
		 */
		public static final int [] TYPE_SIZE = { PAOPAO.length, TFBOYS.length, CAPS.length };
		/**
		 * TYPES[type][contentId] gives the preview drawable; the bubble row uses the title images,
		 * not the selector pairs.
		 */
		public static final int[][] TYPES = {PAOPAOTITLE,TFBOYS,CAPS};
	}
}
