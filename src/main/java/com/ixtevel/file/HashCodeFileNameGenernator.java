/*
 * Names files by the key's String hashCode in decimal, so equal keys share a name.
 */
package com.ixtevel.file;

/**
 * 根据字符串进行特征值策略
 */
public class HashCodeFileNameGenernator implements FileNameGenernator {
	/**
	 * 生成文件名
	 */
	@Override
	public String genernate(String url) {
		return String.valueOf(url.hashCode());
	}
}
