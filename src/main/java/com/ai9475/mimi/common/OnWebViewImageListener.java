/*
 * Single-method callback interface that passes an implementer one image URL string.
 */
package com.ai9475.mimi.common;

public interface OnWebViewImageListener {
	public void onImageClick(String bigImageUrl);
}
