/*
 * Writes a byte array to a named file in the folder BaseUtil.getAppDir returns, replacing any
 * existing content, and reports success as a boolean.
 */
package com.altevan.Fitness.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 保存到sd卡的应用目录（与 BaseUtil.writeFile 同一目录），成功返回true
	 * @param fileName
	 * @param data
	 * @return
	 */
	public boolean saveFileToSdcardDir(String fileName, byte[] data) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(BaseUtil.getAppDir(), fileName));
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					// close runs in finally so the stream is released even after a failed write; a
					// close error is only logged and leaves the returned value unchanged.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
