package com.ixtevel.file;

/**
 * 文件命名策略
 * 
 */
public interface FileNameGenernator {
	/**
	 * 生成文件名
	 * @param key (url)关键字
	 * @return 文件名
	 */
	String genernate(String key);
}
