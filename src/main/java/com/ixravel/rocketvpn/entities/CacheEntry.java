/*
 * Describes one cached web resource by its file name. The mime type and encoding are worked out
 * once in the constructor from the name's extension through FileUtils, and the getters return
 * these fixed values.
 */
package com.ixravel.rocketvpn.entities;

import android.util.Pair;

import com.ixravel.rocketvpn.utils.FileUtils;

public class CacheEntry {
	
	private String mFileName;
	
	private String mMimeType;
	
	private String mEncoding;
	
	public CacheEntry(String fileName) {
		mFileName = fileName;
		
		Pair<String, String> mimeTypeEncodingPair = 
				FileUtils.getMimeTypeEncodingPair(FileUtils.extractFileExtension(mFileName));
		
		mMimeType = mimeTypeEncodingPair.first;
		mEncoding = mimeTypeEncodingPair.second;
	}
	
	public String getMimeType() {
		return mMimeType;
	}

	public String getEncoding() {
		return mEncoding;
	}

	public String getFileName() {
		return mFileName;
	}
	
}
