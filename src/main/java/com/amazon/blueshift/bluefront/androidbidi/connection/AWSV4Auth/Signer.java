/*
 * Contract that turns a signing request and a credential into a signed URI.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import android.net.Uri;

import com.amazon.blueshift.bluefront.androidbidi.common.BluefrontCredential;

public interface Signer {
	
	public Uri sign(SigningRequest signingRequest, BluefrontCredential credential);

}
