package com.belvenix.shakeshake;

/** The second report screen's photo source choice: the same as the first's. */
class AgainstSwindleV1PicSourceListener extends PickSourceListener {

	AgainstSwindleV1PicSourceListener(AgainstSwindleActivity_V1 activity) {
		super(activity);
	}
}
