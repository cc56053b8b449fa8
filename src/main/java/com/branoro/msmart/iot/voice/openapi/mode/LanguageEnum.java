/*
 * Maps each selectable recognition language to a language code and an accent string.
 * MSmartVoiceSdk.setLanguage passes the chosen constant to the recognizer manager. The four
 * Chinese constants share the code zh_cn and differ only by accent.
 */
package com.branoro.msmart.iot.voice.openapi.mode;

public enum LanguageEnum {

	LANGUAGE_MANDARIN {
		
		@Override
		public String getAccent() {
			return "mandarin";
		}
		
		@Override
		public String getLanguage() {
			return "zh_cn";
		}
		
	},
	LANGUAGE_CANTONESE {
		
		@Override
		public String getAccent() {
			return "cantonese";
		}
		
		@Override
		public String getLanguage() {
			return "zh_cn";
		}
		
	},
	LANGUAGE_IMZ {
		
		@Override
		public String getAccent() {
			return "lmz";
		}
		
		@Override
		public String getLanguage() {
			return "zh_cn";
		}
		
	},
	LANGUAGE_HENANESE {
		
		@Override
		public String getAccent() {
			return "henanese";
		}
		
		@Override
		public String getLanguage() {
			return "zh_cn";
		}
		
	},
	LANGUAGE_EN_US {
	
		@Override
		public String getAccent() {
			// English has no accent variant, so callers get null here and must handle it.
			return null;
		}
		
		@Override
		public String getLanguage() {
			return "en_us";
		}
		
	};
	
	public abstract String getAccent();
	
	public abstract String getLanguage();
	
}
