package com.zenvora.ccbft.es.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.ProviderNotFoundException;
import java.nio.file.StandardCopyOption;

/**
 * java 从Jar包中加载动态链接库:
 * 将jar中的动态链接库拷贝到临时目录, 再用 System.load 加载.
 */
public class NativeUtils {
	
	/**
	 * Minimum filename length.
	 */
	private static final int MIN_FILENAME_LENGTH = 3;
	public static final String NATIVE_FOLDER_PATH_PREFIX = "nativetools";
	
	/* temporary Dir */
	private static File temporaryDir;
	
	private NativeUtils() {
		//这个类不允许实例化
	}
	
	/**
	 *  从JAR包中加载本地动态链接库. 参数是该文件在JAR中的绝对路径

	 * @param path
	 * @throws IOException
	 */
	public static void loadLibraryFromJar(String path) throws IOException {
		/* 使用null或者非绝对路径都是不可以的 */
		if (null == path || !path.startsWith("/")) {
			throw new IllegalArgumentException("The path has to be absolute (start with '/').");
		}
		
		/* 从路径中获得文件名字 */
		String[] parts = path.split("/");
		// A path of just "/" splits into no parts, so filename is null and is rejected below.
		String filename = (parts.length > 1) ? parts[parts.length - 1] : null;
		
		/* 文件名至少需要3个字符 */
		if (filename == null || filename.length() < MIN_FILENAME_LENGTH) {
			throw new  IllegalArgumentException("The filename has to be at least 3 characters long.");
		}

		/* 创建临时文件夹, 在程序退出后, 自动删除临时文件 */
		if (temporaryDir == null) {
			// A fresh folder under java.io.tmpdir, open to this user alone, is created once and reused
			// by every later call in this JVM.
			temporaryDir = createTempDirectory(NATIVE_FOLDER_PATH_PREFIX);
			temporaryDir.deleteOnExit();		
		}
		
		/* 动态链接库文件 */
		File temp = new File(temporaryDir, filename);
		
		/* 如果文件已经存在, 把文件删除掉 */
		if(temp.exists()) {
			// Removes a copy left by an earlier call in this JVM so the jar's version is the one loaded.
			temp.delete();
		}

		/* 将JAR中的资源拷贝到临时文件; 资源不存在时 getResourceAsStream 返回 null, 由 Files.copy 抛出 NullPointerException */
		try (InputStream is = NativeUtils.class.getResourceAsStream(path)) {
			Files.copy(is, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			temp.delete();
			throw e;
        } catch (NullPointerException e) {
             temp.delete();
            throw new FileNotFoundException("File " + path + " was not found inside JAR.");
        }
		
		/* 加载本地动态链接库 */
        try {
          // On POSIX the file is deleted right after loading; elsewhere deletion waits until the
          // JVM exits.
          System.load(temp.getAbsolutePath());
        } finally {
        	//在POSIX系统中,删除可执行文件是安全的
            if (isPosixCompliant()){
                // Assume POSIX compliant file system, can be deleted after loading
                temp.delete();
            } else {
                // Assume non-POSIX, and don't delete until last file descriptor closed
                temp.deleteOnExit();
            }
        	// deleteOnExit on the folder only succeeds if the folder is empty by then.
        	temporaryDir.deleteOnExit();
        }
 
	}
	
	/**
	 * 检查默认文件系统是否支持POSIX文件属性.
	 */
	private static boolean isPosixCompliant() {
		try {
			return FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
			
        } catch (FileSystemNotFoundException
                | ProviderNotFoundException
                | SecurityException e) {
        	//如果无法确定文件系统类型,则假定系统不兼容
            return false;
        }
	}
	
	/**
	 * 在系统临时目录下新建一个以prefix开头的临时文件夹, 名字随机, 只有本用户可以读写
	 * @param prefix
	 * @throws IOException
	 */
	private static File createTempDirectory(String prefix) throws IOException {
		String tempDir = System.getProperty("java.io.tmpdir");
		/* 每次都新建, 不复用别人事先建好的同名文件夹; java.io.tmpdir 必须已经存在 */
		return Files.createTempDirectory(Paths.get(tempDir), prefix).toFile();
	}
}
