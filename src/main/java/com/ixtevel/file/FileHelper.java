/*
 * Static helpers for file work: splitting path strings on '/', recursive delete and size, and
 * reading or writing text and streams. The stream writers call extractFilePath to create the
 * parent directory before opening output, and text defaults to UTF-8 when no encoding is given.
 * Every reader or writer opened here is closed in a finally block, and caught IO errors are
 * rethrown unchanged.
 */
package com.ixtevel.file;

import com.ixtevel.util.StringHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件处理工具类
 * 
 */
public class FileHelper {
	
	public static final String FILE_ENCODING = "UTF-8";
	
	/**
	 * Returns the text after the last dot, or an empty string when there is none; "b.tar.gz" gives
	 * "gz".
	 */
	public static String extractFileExt(String filePathName){
		int lastIndexOfDot=filePathName.lastIndexOf('.');
		return lastIndexOfDot>=0?filePathName.substring(lastIndexOfDot + 1):"";
	}
	
	/**
	 * Deletes depth-first so each directory is empty when its own delete runs; returns false for a
	 * missing path, otherwise only the result of deleting dir itself, ignoring child results.
	 */
	public static boolean deleteDir(File dir) {
        if (dir.exists()) {
        	if(!dir.isFile()){
        		File[] listFiles = dir.listFiles();
        		for (File file : listFiles) {
        			deleteDir(file);
        		}
        		
        	}
        	return dir.delete();
        }
        
        return false;
    }
	
	public static boolean deleteFile(String fileName){
		File file=new File(fileName);
        return file.exists()?deleteDir(file):false;
    }
	
	/**
	 * A plain file adds its own length and a directory the total beneath it; a missing path is not
	 * a directory, so it falls to length(), which gives 0.
	 */
	public static long getFileSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            for (File file : listFiles) {
                size += getFileSize(file);
            }
        } else {
            size += dir.length();
        }
        
        return size;
    }
	
	public static boolean fileExists(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * 获取文件名
	 * @param filePathName 含路径的文件名
	 * @return 文件名
	 */
	public static String extractFileName(String filePathName) {
		int lastIndexOfSlash = 0;
		// Input rejected by StringHelper.isEmpty yields null; otherwise the part after the last
		// '/', so "img/a.png" gives "a.png" and a name without '/' returns unchanged.
		if(StringHelper.isEmpty(filePathName))
			filePathName = null;
		else if((lastIndexOfSlash=filePathName.lastIndexOf('/'))!=-1)
			filePathName = filePathName.substring(lastIndexOfSlash+1);
			
		return filePathName;
	}

	/**
	 * 获取文件的路径
	 * @param filePathName 含路径的文件名
	 * @return 文件路径
	 */
	public static String extractFilePath(String filePathName) {
		int indexOfSlash = 0;
		
		// Keeps the trailing slash: "img/a.png" gives "img/", a bare name gives "" and empty input
		// gives null.
		if(StringHelper.isEmpty(filePathName))
			filePathName = null;
		else if((indexOfSlash=filePathName.lastIndexOf('/'))==-1)
			filePathName = "";
		else
			filePathName = filePathName.substring(0, indexOfSlash+1);
		
		return filePathName;
	}

	/**
	 * 读取文件，返回String
	 */
	public static String readFile(String fileName, String encoding) throws Exception {
		if (StringHelper.isEmpty(encoding))
			encoding = FILE_ENCODING;

		try {
			String result = null;

			// 通过BufferedReader读取文件，并转换为字符串
			BufferedReader reader = null;
			
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(fileName), encoding));
				StringBuilder stringBuilder = new StringBuilder();

				String line = null;

				// readLine strips line terminators and none are added back, so lines "a" and "b"
				// come back as "ab".
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}

				result = stringBuilder.toString();
			} catch (FileNotFoundException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} finally {
				if (reader != null)
					reader.close();
			}

			return result;
		} catch (Exception e) {
			throw e;
		}
	}

	public static void writeFile(String fileName, String content, String encoding) throws IOException {
		if (StringHelper.isEmpty(encoding))
			encoding = FILE_ENCODING;
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(fileName), encoding);
			writer.write(content);
		} catch (IOException e1) {
			throw e1;
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	public static void writeFile(String fileName, InputStream inputStream) throws IOException {
		FileOutputStream fos = null;
		try {
			// Parent directories are created first so opening the output stream does not fail for
			// a new folder.
			File file = new File(extractFilePath(fileName));
			if (!file.exists())
				file.mkdirs();
			fos = new FileOutputStream(fileName);

			// Copies in 10240-byte chunks, writing only the count each read returned so a short
			// final chunk adds no stale bytes.
			byte[] buffer = new byte[10240];

			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			// The caller's stream is closed here as well, so it cannot be reused after this call.
			inputStream.close();
			if (fos != null)
				fos.close();
		}
	}

	public static void writeFile(String fileName, String content) throws IOException {
		// Same copy loop as the stream overload, but the bytes always come from the content
		// encoded as UTF-8.
		InputStream inputStream = new ByteArrayInputStream(content.getBytes(FILE_ENCODING));
		FileOutputStream fos = null;
		try {
			File file = new File(extractFilePath(fileName));
			if (!file.exists())
				file.mkdirs();
			fos = new FileOutputStream(fileName);

			byte[] buffer = new byte[10240];

			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			inputStream.close();
			if (fos != null)
				fos.close();
		}
	}
}
