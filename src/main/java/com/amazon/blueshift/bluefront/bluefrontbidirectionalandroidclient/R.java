package com.amazon.blueshift.bluefront.bluefrontbidirectionalandroidclient;

public final class R {
	private R() {}
}
