package com.qualara.vis.map.model;

enum Shift {

	/*
	 * No shift has occurred.
	 */
	none {

		@Override
		public double adjust(double longitude) {
			return longitude;
		}

	},

	/*
	 * A shift has occurred that requires a 360 degree translation to the east.
	 */
	east {

		@Override
		public double adjust(double longitude) {
			// Only longitudes below -120 move east by 360, so -170 becomes 190 while -100 is left
			// as it is.
			return longitude < -120 ? longitude + 360 : longitude;
		}

	},

	/*
	 * A shift has occurred that requires a 360 degree translation to the west.
	 */
	west {

		@Override
		public double adjust(double longitude) {
			// Only longitudes above 120 move west by 360, so 170 becomes -190 while 100 is left as
			// it is.
			return longitude > 120 ? longitude - 360 : longitude;
		}

	};

	public abstract double adjust(double longitude);

}
