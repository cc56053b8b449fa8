/*
 * Lists the selectable synthesizer voices, each supplying a fixed name string through getName.
 * MSmartVoiceSdk.setVoiceType passes the chosen constant to the synthesizer manager. Each constant
 * overrides getName, so every value returns a non-null string.
 */
package com.branoro.msmart.iot.voice.openapi.mode;

public enum VoiceTypeEnum {

	XIAO_YAN {

		@Override
		public String getName() {
			return "xiaoyan";
		}

	},
	XIAO_YU {

		@Override
		public String getName() {
			return "xiaoyu";
		}

	},
	CATHERINE {

		@Override
		public String getName() {
			// This is the only name that starts with a capital letter. Any case-sensitive match on
			// it must keep that spelling.
			return "Catherine";
		}

	},
	HENRY {

		@Override
		public String getName() {
			return "henry";
		}

	},

	VIMARY {

		@Override
		public String getName() {
			return "vimary";
		}

	},
	
	VIXY {
		
		@Override
		public String getName() {
			return "vixy";
		}
		
	},
	
	VIXQ  {
		
		@Override
		public String getName() {
			return "vixq";
		}
		
	},	

	VIXF {
		
		@Override
		public String getName() {
			return "vixf";
		}
		
	},

	VIXM {
		
		@Override
		public String getName() {
			return "vixm";
		}
		
	},

	VIXL {
		
		@Override
		public String getName() {
			return "vixl";
		}
		
	},

	VIXR {
		
		@Override
		public String getName() {
			return "vixr";
		}
		
	},

	VIXYUN {
		
		@Override
		public String getName() {
			return "vixyun";
		}
		
	},

	VIXK {
		
		@Override
		public String getName() {
			return "vixk";
		}
		
	},

	VIXQA {
		
		@Override
		public String getName() {
			return "vixqa";
		}
		
	},

	VIXYING {
		
		@Override
		public String getName() {
			return "vixying";
		}
		
	},

	VIXX {
		
		@Override
		public String getName() {
			return "vixx";
		}
		
	},

	VINN {
		
		@Override
		public String getName() {
			return "vinn";
		}
		
	},

	VILS {
		
		@Override
		public String getName() {
			return "vils";
		}
		
	};
	
	/**
	 * Implemented by every constant, so callers never get the abstract method.
	 */
	public abstract String getName();
	
}
