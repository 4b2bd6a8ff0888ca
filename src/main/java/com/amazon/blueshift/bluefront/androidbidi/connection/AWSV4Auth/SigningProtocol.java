/*
 * Contract that signs a whole Uri with a credential and returns the signed result as a string.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import android.net.Uri;

import java.net.MalformedURLException;

import com.amazon.blueshift.bluefront.androidbidi.common.BluefrontCredential;

public interface SigningProtocol {
	
	public String sign(Uri uri, BluefrontCredential credential) throws MalformedURLException;

}
